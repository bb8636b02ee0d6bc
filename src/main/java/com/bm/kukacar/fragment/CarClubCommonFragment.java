/*
 * Lists news items of one category from "/api/newsinfo/list" in a pull-to-refresh list, ten per
 * page, with an optional date filter. The category index type comes from the fragment arguments.
 * It picks the request's "type" value from CarClubAcitivity.SRC_FILTER_DATA, and it is also passed
 * to the adapter and to the detail screen. Pull-down, automatic refresh and filterUpdateFragment
 * load page 1 and replace mList; pull-up loads currentPage + 1 and appends it. Only a non-zero
 * type makes init start a load by itself; type 0 waits for a pull or a filter call.
 */
package com.bm.kukacar.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarClubAcitivity;
import com.bm.kukacar.activity.CarClubDetailActivity;
import com.bm.kukacar.adapter.CarClubAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.CarClubItemBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CarClubCommonFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
		PullToRefreshBase.OnAutoRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Argument key under which the caller passes the category index read into type.
	 */
	public static final String CAR_CLUB_MODEL_TYPE = "car_club_model_type";

	private PullToRefreshListView mListView;
	private CarClubAdapter mAdapter;
	private ArrayList<CarClubItemBean> mList = new ArrayList<CarClubItemBean>();
	/**
	 * Index into CarClubAcitivity.SRC_FILTER_DATA. It stays 0 when the fragment has no arguments.
	 */
	private int type;
	private int currentPage;
	/**
	 * Date filter set by filterUpdateFragment. It is sent only when it is greater than 0, and it
	 * is kept for later page loads, so paging stays inside the same filter.
	 */
	private int filterFlag;

	@Override
	protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.common_listview, null);
	}

	@Override
	protected void findViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_contains);
	}

	@Override
	protected void init() {
		if (getArguments() != null) {
			type = getArguments().getInt(CAR_CLUB_MODEL_TYPE);
		}

		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter receives true only for category 0.
		mAdapter = new CarClubAdapter(getActivity(), mList, type == 0);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		// Only non-zero categories load on their own when created; category 0 stays empty until a
		// pull or filterUpdateFragment.
		if (type != 0) {
			mListView.setAutoRefreshListener(this);
			mListView.autoRefreshing();
		}
	}

	@Override
	protected void addListeners() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onAutoRefreshing() {
		getData(1);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getData(currentPage + 1);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(getActivity(), CarClubDetailActivity.class);
		intent.putExtra("detail_type", type);
		// Positions are offset by one from mList indices, hence i - 1. There is no try block here,
		// unlike the used-car list.
		intent.putExtra("detail_id", mList.get(i - 1).id);
		startActivity(intent);
	}

	/**
	 * Stores the filter, shows the progress dialog and reloads page 1. Both callbacks in getData
	 * close the dialog.
	 */
	public void filterUpdateFragment(int flag) {
		filterFlag = flag;
		mDialogHelper.startProgressDialog();
		getData(1);
	}

	private <T> void getData(final int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		// type must be a valid index into SRC_FILTER_DATA, or building the request throws.
		params.put("type", CarClubAcitivity.SRC_FILTER_DATA[type]);
		params.put("page", String.valueOf(page));
		params.put("rows", "10");
		// With filterFlag 0 the "dateFilter" key is left out entirely rather than sent as "0".
		if (filterFlag > 0) {
			params.put("dateFilter", String.valueOf(filterFlag));
		}
		ApiClient.getCustomApiClient(null).customPostMethod("/api/newsinfo/list", params, new Callback<BaseData<T>>() {

			@Override
			public void success(BaseData<T> baseData, Response response) {
				mListView.onRefreshComplete();
				mDialogHelper.stopProgressDialog();
				// A null body only stops the refresh and the dialog; no message is shown.
				if (baseData != null) {
					if (baseData.flag && baseData.data != null && baseData.data.newsinfos != null) {
						// Page 1 clears the rows; empty pages give a toast but still advance
						// currentPage. For example, an empty page 2 makes the next pull-up ask for
						// page 3.
						if (page == 1) {
							mList.clear();
							if (baseData.data.newsinfos.size() == 0) {
								showToast("暂无相关数据");
							}
						} else {
							if (baseData.data.newsinfos.size() == 0) {
								showToast("已到最底");
							}
						}
						mList.addAll(baseData.data.newsinfos);
						currentPage = page;
						mAdapter.notifyDataSetChanged();
					} else {
						showError(baseData.message);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				mListView.onRefreshComplete();
				mDialogHelper.stopProgressDialog();
				showToast("获取数据失败");
			}
		});
	}
}

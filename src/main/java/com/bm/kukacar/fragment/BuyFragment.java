/*
 * Shows a paged list of used cars from "/api/usedCar/list" in a pull-to-refresh list, asking for
 * ten rows per page. Pull-down and the automatic refresh both load page 1, which empties the
 * shared list before filling it again. Pull-up loads currentPage + 1 and appends it. The adapter
 * is built over the same list object in init, so each success only has to change the list and call
 * notifyDataSetChanged. Tapping a row opens the detail screen with that row's bean.
 */
package com.bm.kukacar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.UsedCarDetailInfoActivity;
import com.bm.kukacar.adapter.BuyListAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.BuyCarBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BuyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
		PullToRefreshBase.OnAutoRefreshListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView;
	private List<BuyCarBean> list = new ArrayList<BuyCarBean>();
	private BuyListAdapter adapter;
	/**
	 * Last page that loaded successfully. It starts at 0 and changes only in success, so a failed
	 * pull-up asks for the same page again. For example, after pages 1 and 2 have loaded it is 2,
	 * and the next pull-up asks for page 3.
	 */
	private int currentPage;

	@Override
	protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.common_listview_with_devider, null);
	}

	@Override
	protected void findViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_contains);
	}

	@Override
	protected void init() {
		// BOTH turns on the pull-down gesture (reload page 1) and the pull-up gesture (next page).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new BuyListAdapter(mContext, list);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void addListeners() {
		mListView.setOnRefreshListener(this);
		mListView.setAutoRefreshListener(this);
		// Called once the auto-refresh listener above is set; onAutoRefreshing then loads page 1.
		mListView.autoRefreshing();
		mListView.setOnItemClickListener(this);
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
	public void onAutoRefreshing() {
		getData(1);
	}

	private <T> void getData(final int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("rows", "10");
		ApiClient.getCustomApiClient(null).customPostMethod("/api/usedCar/list", params, new Callback<BaseData<T>>() {

			@Override
			public void success(BaseData<T> baseData, Response response) {
				mListView.onRefreshComplete();
				// If flag is false or the data is missing, only the error message is shown; the
				// rows and currentPage stay as they were.
				if (baseData.flag && baseData.data != null && baseData.data.usedCars != null) {
					// Page 1 replaces the rows and later pages append. An empty page still moves
					// currentPage forward: if page 3 comes back empty, currentPage becomes 3 and
					// the next pull-up asks for page 4.
					if (page == 1) {
						list.clear();
						if (baseData.data.usedCars.size() == 0) {
							showToast("暂无相关记录");
						}
					} else {
						if (baseData.data.usedCars.size() == 0) {
							showToast("已到最底");
						}
					}
					currentPage = page;
					list.addAll(baseData.data.usedCars);
					adapter.notifyDataSetChanged();
				} else {
					showError(baseData.message);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// onRefreshComplete is called on both the success and failure paths, so the
				// refresh indicator stops either way.
				mListView.onRefreshComplete();
				showToast("获取数据失败");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		try {
			Intent intent = new Intent(getActivity(), UsedCarDetailInfoActivity.class);
			Bundle b = new Bundle();
			// Click positions run one ahead of list indices, hence the -1. An exception thrown
			// here, such as one from an out-of-range index, is only printed.
			b.putSerializable("buycarBean", list.get(position - 1));
			intent.putExtras(b);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Lists service stores in a pull-to-refresh grid, ten per page, fetched from /api/store/list near
 * the saved location. Auto-refresh and pull-down load page 1 and replace the list; pull-up loads
 * the next page and appends to it. mList is shared with StoreAdapter, so each change is followed
 * by notifyDataSetChanged. Tapping a store opens CarStoreDetailActivity with its id.
 */
package com.bm.kukacar.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarStoreDetailActivity;
import com.bm.kukacar.adapter.StoreAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.StoreBean;
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreFragment extends BaseFragmentWithTitleBar implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnAutoRefreshListener {

	private PullToRefreshGridView mGvContain;

	private StoreAdapter mAdapter;
	/**
	 * Backs the adapter; it is changed only in the success callback and then announced to the
	 * adapter.
	 */
	private ArrayList<StoreBean> mList = new ArrayList<StoreBean>();

	/**
	 * Last page loaded successfully; it is 0 before any load, so the first pull-up asks for page
	 * 1.
	 */
	private int currentPage;

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_store;
	}

	@Override
	protected void findViews(View view) {
		mGvContain = (PullToRefreshGridView) view.findViewById(R.id.gv_contains);
	}

	@Override
	protected void init() {
		setTitleText("服务门店");
		hideIvLeftOperate();
		// BOTH turns on pull-down (refresh) and pull-up (next page).
		mGvContain.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new StoreAdapter(getActivity(), mList);
		mGvContain.setAdapter(mAdapter);
		mGvContain.autoRefreshing();
	}

	@Override
	protected void addListeners() {
		mGvContain.setAutoRefreshListener(this);
		mGvContain.setOnRefreshListener(this);
		mGvContain.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(getActivity(), CarStoreDetailActivity.class);
		// The grid position indexes mList directly, since the adapter shows the same list in the
		// same order.
		intent.putExtra("store_id", mList.get(i).id);
		startActivity(intent);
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
		// currentPage only advances after a successful response, so a failed pull-up retries the
		// same page.
		getData(currentPage + 1);
	}

	private <T> void getData(final int page) {
		SharedPreferencesUtil locationSp = new SharedPreferencesUtil(getActivity(), "location");
		// Coordinates stay 0 if the saved strings are missing or unparsable. If latitude parses as
		// 31.2 but longitude fails, the request sends lat 31.2 and lng 0.
		double latitude = 0, longitude = 0;
		try {
			latitude = Double.valueOf(locationSp.getStringByKey("latitude"));
			longitude = Double.valueOf(locationSp.getStringByKey("longitude"));
		} catch(Exception e) {}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lng", String.valueOf(longitude));
		params.put("lat", String.valueOf(latitude));
		params.put("page", String.valueOf(page));
		params.put("rows", "10");
		params.put("selectTop", "1");
		ApiClient.getCustomApiClient(null).customPostMethod("/api/store/list", params,
				new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData<T> baseData, Response response) {
						// Ends the pull animation first, whatever the response holds.
						mGvContain.onRefreshComplete();
						if (baseData != null) {
							if (baseData.flag && baseData.data != null && baseData.data.stores != null) {
								// Page 1 clears the list so a refresh replaces the old rows; an
								// empty page 1 means no stores, while an empty later page means
								// the end was reached.
								if (page == 1) {
									mList.clear();
									if (baseData.data.stores.size() == 0)
										showToast("暂无相关数据");
								} else if (baseData.data.stores.size() == 0)
									showToast("已到最底");

								mList.addAll(baseData.data.stores);
								// Set only here, so the next pull-up continues from the last page
								// that was added.
								currentPage = page;
								mAdapter.notifyDataSetChanged();
							} else
								showError(baseData.message);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showToast("获取数据失败");
						mGvContain.onRefreshComplete();
					}
				});
	}

}

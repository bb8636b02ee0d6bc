/*
 * Lists service stores that offer washing in a pull-to-refresh grid, ten per page, sorted by the
 * request's location parameters. Pull-down and the first auto-refresh load page 1 and replace the
 * list. Pull-up loads currentPage + 1 and appends to it. Tapping a store opens
 * CarStoreDetailActivity with its id.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.StoreAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.StoreBean;
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class VipWashCarActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView>,PullToRefreshBase.OnAutoRefreshListener {

	private PullToRefreshGridView mGvContain;
	private ArrayList<StoreBean> mList = new ArrayList<>();
	private StoreAdapter mAdapter;
	/**
	 * Last page that loaded successfully; a pull-up requests the page after it.
	 */
	private int currentPage;

	@Override
	public void findViews() {
		mGvContain = (PullToRefreshGridView) findViewById(R.id.gv_contains);
	}

	@Override
	public int inflateContentView() {
		return R.layout.fragment_store;
	}

	@Override
	public void init() {
		setTitleText("服务门店");
		setLeftOperateIcon(R.mipmap.icon_back);
		// BOTH enables pull-down to reload and pull-up to load more.
		mGvContain.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new StoreAdapter(this, mList);
		mGvContain.setAdapter(mAdapter);
		// Starts the first load through the auto-refresh callback, which requests page 1.
		mGvContain.autoRefreshing();
	}

	@Override
	public void addListeners() {
		mGvContain.setAutoRefreshListener(this);
		mGvContain.setOnRefreshListener(this);
		mGvContain.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this, CarStoreDetailActivity.class);
		// Grid positions match mList indexes because the adapter shows mList directly.
		intent.putExtra("store_id", mList.get(position).id);
		startActivity(intent);
	}

	@Override
	public void onAutoRefreshing() {
		getData(1);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// For example, after page 2 has loaded, a pull-up requests page 3.
		getData(currentPage + 1);
	}

	/**
	 * 获取门店数据
	 */
	private <T> void getData(final int page) {
		
		// Location comes from the "location" preferences as strings; a missing or unparsable value
		// keeps its default of 0.
		SharedPreferencesUtil mLocationSp = new SharedPreferencesUtil(this,
				"location");
		double latitude = 0;
		double longitude = 0;
		try {
			latitude = Double.valueOf(mLocationSp.getStringByKey("latitude"));
			longitude = Double.valueOf(mLocationSp.getStringByKey("longitude"));
		} catch (Exception e) {

		}
		HashMap<String, String> params = new HashMap<>();
		params.put("isWash", "1");
		params.put("lng", String.valueOf(longitude));
		params.put("lat", String.valueOf(latitude));
		params.put("page", String.valueOf(page));
		// Page size is fixed at 10 rows.
		params.put("rows", "10");
		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/store/list", params, new retrofit.Callback<BaseData<T>>() {

					@Override
					public void success(BaseData<T> baseData, Response response) {
						// The refresh indicator is stopped before the response is checked, so it
						// also ends on a rejected response.
						mGvContain.onRefreshComplete();
						if (null != baseData) {
							if (baseData.flag && baseData.data != null
									&& baseData.data.stores != null) {
								// Page 1 clears the list first. An empty first page shows a
								// no-data toast, and an empty later page shows a
								// reached-the-bottom toast.
								if (page == 1) {
									mList.clear();
									if (baseData.data.stores.size() == 0) {
										showToast("暂无相关数据");
									}
								} else {
									if (baseData.data.stores.size() == 0) {
										showToast("已到最底");
									}
								}
								mList.addAll(baseData.data.stores);
								// Only a successful response moves currentPage, so a failed
								// pull-up asks for the same page again.
								currentPage = page;
								mAdapter.notifyDataSetChanged();
							} else {
								showError(baseData.message);
							}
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

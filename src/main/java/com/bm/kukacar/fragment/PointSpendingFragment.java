/*
 * Shows the user's point records as a paged pull-to-refresh list loaded from
 * "/api/user/pointlist", with the del field sent as the "oper" parameter. Auto-refresh and
 * pull-down both load page 1, and pull-up loads the page after currentPage. The shared list backs
 * the adapter: a page-1 result replaces its contents and later pages are appended. currentPage
 * moves forward only when a request succeeds.
 */
package com.bm.kukacar.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.PointIncomeAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.PointDetailBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 库币支出
 * 
 */
@SuppressWarnings("rawtypes")
public class PointSpendingFragment extends BaseFragmentWithTitleBar implements
		PullToRefreshBase.OnAutoRefreshListener, PullToRefreshBase.OnRefreshListener2 {

	private PointIncomeAdapter mAdapter;
	private PullToRefreshListView mListView;
	private ArrayList<PointDetailBean> list = new ArrayList<PointDetailBean>();
	/**
	 * Last page loaded successfully. It starts at 0, so a pull-up before any load asks for page 1,
	 * and that clears the list like a refresh.
	 */
	private int currentPage;

	private String del = "DEL";
	private Context mContext;

	@Override
	protected int inflateContentView() {

		return R.layout.fragment_point_spending;
	}

	@Override
	protected void findViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
	}

	@Override
	protected void init() {
		mContext = getActivity();
		hideTitleBar();
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new PointIncomeAdapter(list, mContext);
		mListView.setAdapter(mAdapter);
		// Starts the first load through the auto-refresh callback, which asks for page 1.
		mListView.autoRefreshing();
	}

	@Override
	protected void addListeners() {
		mListView.setOnRefreshListener(this);
		mListView.setAutoRefreshListener(this);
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
		// Example: with currentPage 2, a pull-up asks for page 3, and currentPage becomes 3 only
		// if that request succeeds.
		getData(currentPage + 1);

	}

	/***
	 * 获取数据
	 */
	@SuppressWarnings("unchecked")
	private <T> void getData(final int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oldToken",
				UserInfoUtil.getInstance(getActivity()).getToken());
		params.put("oper", del);
		params.put("page", String.valueOf(page));
		// Asks for ten rows per page.
		params.put("rows", "10");

		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/user/pointlist", params, new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData<T> baseData, Response response) {
						// Stops the refresh indicator first, so it also stops when the response
						// carries an error flag or no data.
						mListView.onRefreshComplete();
						if (baseData != null) {
							// A non-empty Token in the response replaces the stored token even
							// when flag is false.
							if (baseData.data != null
									&& !TextUtils.isEmpty(baseData.data.Token)) {
								UserInfoUtil.getInstance(getActivity())
										.setToken(baseData.data.Token);
							}
							if (baseData.flag && baseData.data != null
									&& baseData.data.points != null) {
								// Page 1 clears the list so a refresh replaces the old rows. An
								// empty later page only shows the end-of-list toast, but
								// currentPage still advances to it.
								if (page == 1) {
									list.clear();
									if (baseData.data.points.size() == 0) {
										showToast("暂无相关数据");
									}
								} else if (baseData.data.points.size() == 0) {
									showToast("已到最底");
								}
								list.addAll(baseData.data.points);
								currentPage = page;
								mAdapter.notifyDataSetChanged();
							} else {
								showError(baseData.message);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// On failure the list and currentPage stay as they were, so the next
						// pull-up asks for the same page again.
						mListView.onRefreshComplete();
						showToast("获取数据失败");
					}
				});
	}

}

/*
 * Shows the user's point income records as a paged pull-to-refresh list, with every request
 * sending oper "ADD". The title bar is hidden. Auto refresh and pull down request page 1 and
 * replace the records, and pull up requests currentPage + 1 and appends to them. A token returned
 * with a response is saved for the next request.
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
 * 积分收益
 */
public class PointIncomeFragment extends BaseFragmentWithTitleBar implements
        PullToRefreshBase.OnAutoRefreshListener,
        PullToRefreshBase.OnRefreshListener2 {
    private Context mContext;
    private PullToRefreshListView mListView;
    private int currentPage;
    private PointIncomeAdapter mAdapter;
    /**
     * The adapter works on this list itself; getData changes it and then notifies the adapter.
     */
    private ArrayList<PointDetailBean> list = new ArrayList<PointDetailBean>();
    /**
     * Sent as "oper" with every request.
     */
    private String add = "ADD";

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_point_income;
    }

    @Override
    protected void findViews(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
    }

    @Override
    protected void init() {
        mContext = getActivity();
        hideTitleBar();
        // BOTH enables pull down to refresh and pull up to load more.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new PointIncomeAdapter(list, mContext);
        mListView.setAdapter(mAdapter);
        // Starts a refresh, which reaches onAutoRefreshing and loads page 1.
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
        // currentPage changes only when a request succeeds, so a failed pull up asks for the same
        // page again.
        getData(currentPage + 1);
    }

    private <T> void getData(final int page) {
        HashMap<String, String> params = new HashMap<>();
        // The saved token is sent as oldToken; the response may carry a replacement.
        params.put("oldToken", UserInfoUtil.getInstance(getActivity()).getToken());
        params.put("oper", add);
        params.put("page", String.valueOf(page));
        // Each page holds at most 10 records.
        params.put("rows", "10");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/user/pointlist", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // The refresh indicator is ended first, whatever the response holds.
                mListView.onRefreshComplete();
                if (baseData != null) {
                    // A returned token is saved even when flag is false.
                    if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                        UserInfoUtil.getInstance(getActivity()).setToken(baseData.data.Token);
                    }
                    if (baseData.flag && baseData.data != null && baseData.data.points != null) {
                        if (page == 1) {
                            // Page 1 clears the records before adding, so a refresh replaces them;
                            // an empty first page shows a toast and leaves the list empty.
                            list.clear();
                            if (baseData.data.points.size() == 0) {
                                showToast("暂无相关数据");
                            }
                        } else {
                            if (baseData.data.points.size() == 0) {
                                showToast("已到最底");
                            }
                        }
                        list.addAll(baseData.data.points);
                        // Example: after a pull up loads page 2, currentPage is 2 and the next
                        // pull up requests page 3.
                        currentPage = page;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Reached when flag is false or data or points is missing; the server
                        // message is shown.
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mListView.onRefreshComplete();
                showToast("获取数据失败");
            }
        });
    }

}

/*
 * Shows the user's orders as a paged pull-to-refresh list, filtered by the type given under
 * ORDER_TYPE in the arguments. onCreate checks the type and creates the adapter on mOrderList.
 * onCreateView builds the list view once and starts the first load. Auto refresh and pull down
 * request page 1 and replace the list, and pull up requests currentPage + 1 and appends to it. A
 * token returned with a response is saved for the next request.
 */
package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.OrderDetailActivity;
import com.bm.kukacar.adapter.OrderAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.OrderBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @Description: 订单列表
 */
public class OrderFragment extends BaseFragment implements
        PullToRefreshBase.OnAutoRefreshListener, PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {
    /**
     * Passed under ORDER_TYPE; any other value makes onCreate throw.
     */
    public final static int TYPE_WASH_ORDER = 0;
    public final static int TYPE_OTHER_ORDER = 1;
    public final static int TYPE_CANCEL_ORDER = 2;
    public final static String ORDER_TYPE = "order_type";
    private PullToRefreshListView mListView;
    private OrderAdapter mAdapter;
    private int type;
    private int currentPage;
    private ArrayList<OrderBean> mOrderList = new ArrayList<>();

    /**
     * The view is built in onCreateView below instead, so these base hooks are left empty.
     */
    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void findViews(View view) {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; a missing key gives -1, which
        // fails the check.
        type = getArguments().getInt(ORDER_TYPE, -1);
        if (type != TYPE_CANCEL_ORDER && type != TYPE_OTHER_ORDER && type != TYPE_WASH_ORDER) {
            throw new IllegalArgumentException("订单列表类型错误");
        }
        // The adapter works on mOrderList itself; getData changes that list and then notifies the
        // adapter.
        mAdapter = new OrderAdapter(getActivity(), mOrderList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The list view is kept across view recreation, so the adapter, listeners and loaded
        // orders survive and the first auto refresh runs once. When the view is recreated it is
        // taken off the parent it had before.
        if (mListView == null) {
            mListView = (PullToRefreshListView) inflater.inflate(R.layout.common_listview, null);
            mListView.getRefreshableView().setOnItemClickListener(this);
            // BOTH enables pull down to refresh and pull up to load more.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.setAdapter(mAdapter);
            mListView.setOnRefreshListener(this);
            mListView.setAutoRefreshListener(this);
            mListView.autoRefreshing();
        } else if (mListView.getParent() != null) {
            ((ViewGroup) mListView.getParent()).removeView(mListView);
        }
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            // The pull-to-refresh list puts a header row at position 0, so tapped positions are
            // one ahead of list indexes; a tap that matches no order is caught here.
            intent.putExtra("order_bean", mOrderList.get(position - 1));
            // onActivityResult does not check this code and reloads page 1 on any RESULT_OK.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mListView.autoRefreshing();
        }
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
        // The saved token is sent as oldToken; a response may return a replacement.
        params.put("oldToken", UserInfoUtil.getInstance(getActivity()).getToken());
        // TYPE_CANCEL_ORDER filters by "state" = "1", while the other two types filter by
        // "orderType" "1" or "2".
        if (type == TYPE_CANCEL_ORDER) {
            params.put("state", "1");
        } else if (type == TYPE_WASH_ORDER) {
            params.put("orderType", "1");
        } else if (type == TYPE_OTHER_ORDER) {
            params.put("orderType", "2");
        }
        params.put("page", String.valueOf(page));
        params.put("rows", "10");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/order/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // The refresh indicator is ended first, whatever the response holds.
                mListView.onRefreshComplete();
                if (baseData != null) {
                    // A returned token is saved even when flag is false.
                    if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                        UserInfoUtil.getInstance(getActivity()).setToken(baseData.data.Token);
                    }
                    if (baseData.flag && baseData.data != null && baseData.data.orders != null) {
                        if (page == 1) {
                            mOrderList.clear();
                            // Page 1 clears the list before adding, so a refresh replaces the
                            // orders instead of adding to them; an empty first page shows a toast
                            // and leaves the list empty.
                            if (baseData.data.orders.size() == 0) {
                                showToast("暂无相关数据");
                            }
                        } else {
                            if (baseData.data.orders.size() == 0) {
                                showToast("已到最底");
                            }
                        }
                        mOrderList.addAll(baseData.data.orders);
                        // Example: after a pull up loads page 2, currentPage is 2 and the next
                        // pull up requests page 3.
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
                showToast("获取数据失败");
            }
        });
    }
}

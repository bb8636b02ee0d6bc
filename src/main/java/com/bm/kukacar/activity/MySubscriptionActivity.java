/*
 * Shows the user's subscriptions loaded page by page from /api/user/mytake, 10 rows per page,
 * sending the saved token as oldToken and saving any Token returned in the response. Auto refresh
 * and pull-down load page 1 and replace the list, and pull-up loads currentPage + 1 and appends.
 * Tapping a row opens CarClubDetailActivity with detail type 0 and the item's id.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MySubscriptionAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.CarClubItemBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的订阅
 */
public class MySubscriptionActivity extends BaseActivity {

    private PullToRefreshListView lvContent;
    private List<CarClubItemBean> listData = new ArrayList<>();
    private MySubscriptionAdapter mAdapter;
    private Context mContext;
    /**
     * The last page that loaded successfully; it defaults to 0, so a pull-up before any success
     * asks for page 1.
     */
    private int currentPage;

    @Override
    public int inflateContentView() {
        return R.layout.common_listview;
    }

    @Override
    public void findViews() {
        lvContent = (PullToRefreshListView) findViewById(R.id.lv_contains);
    }

    @Override
    public void init() {
        setTitleText("我的订阅");
        mContext = this;
        mAdapter = new MySubscriptionAdapter(mContext, listData);
        lvContent.setAdapter(mAdapter);
        lvContent.setMode(PullToRefreshBase.Mode.BOTH);

        // The initial load goes through the auto-refresh callback, which asks for page 1.
        lvContent.autoRefreshing();
    }

    @Override
    public void addListeners() {
        lvContent.setOnRefreshListener(mRefreshListener);
        lvContent.setAutoRefreshListener(autoRefreshListener);
        lvContent.setOnItemClickListener(mItemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener2 mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(currentPage + 1);
        }
    };

    private PullToRefreshBase.OnAutoRefreshListener autoRefreshListener = new PullToRefreshBase.OnAutoRefreshListener() {
        @Override
        public void onAutoRefreshing() {
            getData(1);
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表带有下拉刷新头部，position需减1
            CarClubItemBean bean = listData.get(position - 1);
            // With the offset above, tapping the first data row arrives as position 1 and opens
            // listData.get(0); the detail screen gets type 0 and that item's id.
            Intent intent = new Intent(mContext, CarClubDetailActivity.class);
            intent.putExtra("detail_type", 0);
            intent.putExtra("detail_id", bean.id);
            startActivity(intent);
        }
    };

    private <T> void getData(final int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Each request sends the stored token under the key oldToken.
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("page", String.valueOf(page));
        params.put("rows", "10");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/user/mytake", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                lvContent.onRefreshComplete();
                if (baseData != null) {
                    if (baseData.data != null) {
                        // A new Token is saved whenever data carries one, even when flag is false,
                        // so the next request sends the new value.
                        if (!TextUtils.isEmpty(baseData.data.Token)) {
                            UserInfoUtil.getInstance(MySubscriptionActivity.this).setToken(baseData.data.Token);
                        }
                    }

                    // Subscription items arrive under newsinfos. Page 1 clears the list first and
                    // other pages append; an empty page shows a toast but still sets currentPage,
                    // so an empty page 3 makes the next pull-up ask for page 4.
                    if (baseData.flag && baseData.data != null && baseData.data.newsinfos != null) {
                        if (page == 1) {
                            listData.clear();
                            if (baseData.data.newsinfos.size() == 0) {
                                showToast("暂无相关数据");
                            }
                        } else {
                            if (baseData.data.newsinfos.size() == 0) {
                                showToast("已到最底");
                            }
                        }
                        listData.addAll(baseData.data.newsinfos);
                        currentPage = page;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A false flag or a missing newsinfos list shows the server message and
                        // leaves the list and currentPage unchanged. A null response only stops
                        // the indicator.
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure stops the indicator and keeps the current rows and page.
                lvContent.onRefreshComplete();
                showToast("获取数据失败");
            }
        });
    }
}

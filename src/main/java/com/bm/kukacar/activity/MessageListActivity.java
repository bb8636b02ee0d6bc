/*
 * Shows the user's messages loaded page by page from /api/message/list, 10 rows per page, sending
 * the saved token as oldToken. A Token in any response is saved back for later requests. Auto
 * refresh and pull-down load page 1 and replace the list, and pull-up loads currentPage + 1 and
 * appends.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ListView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MessageListAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.MessageBean;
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
 * 消息列表
 */
public class MessageListActivity extends BaseActivity {

    private PullToRefreshListView lvContent;
    private List<MessageBean> listData = new ArrayList<>();
    private MessageListAdapter mAdapter;
    private Context mContext;
    /**
     * The last page that loaded successfully; starting at 0 makes a pull-up before any success ask
     * for page 1.
     */
    private int currentPage = 0;

    @Override
    public int inflateContentView() {
        return R.layout.activity_message_list;
    }

    @Override
    public void findViews() {
        lvContent = (PullToRefreshListView) findViewById(R.id.lv_content);
    }

    @Override
    public void init() {
        setTitleText("消息列表");
        mContext = this;
        mAdapter = new MessageListAdapter(mContext, listData);
        lvContent.setAdapter(mAdapter);
        lvContent.setMode(PullToRefreshBase.Mode.BOTH);

        // The initial load goes through the auto-refresh callback, which asks for page 1.
        lvContent.autoRefreshing();
    }

    @Override
    public void addListeners() {
        lvContent.setOnRefreshListener(mRefreshListener);
        lvContent.setAutoRefreshListener(autoRefreshListener);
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

    private <T> void getData(final int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Each request sends the stored token under the key oldToken.
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("page", String.valueOf(page));
        params.put("rows", "10");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/message/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                lvContent.onRefreshComplete();
                if (baseData != null) {
                    if (baseData.data != null) {
                        // A new Token is saved whenever data carries one, even when flag is false,
                        // so the next request sends the new value.
                        if (!TextUtils.isEmpty(baseData.data.Token)) {
                            UserInfoUtil.getInstance(MessageListActivity.this).setToken(baseData.data.Token);
                        }
                    }

                    // Page 1 clears the list first and other pages append. An empty page shows a
                    // toast but still sets currentPage; for example, an empty page 2 makes the
                    // next pull-up ask for page 3.
                    if (baseData.flag && baseData.data != null && baseData.data.messages != null) {
                        if (page == 1) {
                            listData.clear();
                            if (baseData.data.messages.size() == 0) {
                                showToast("暂无相关数据");
                            }
                        } else {
                            if (baseData.data.messages.size() == 0) {
                                showToast("已到最底");
                            }
                        }
                        listData.addAll(baseData.data.messages);
                        currentPage = page;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A false flag or a missing message list shows the server message and
                        // leaves the list and currentPage unchanged. A null response only stops
                        // the indicator.
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                lvContent.onRefreshComplete();
                showToast("获取数据失败");
            }
        });
    }
}

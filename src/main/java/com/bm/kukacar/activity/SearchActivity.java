/*
 * Shows a paged grid of products matching a keyword, optionally limited to one store, both read
 * from the Intent extras under SEARCH_KEY_WORD and SEARCH_STORE_ID. The grid refreshes in both
 * directions: a pull down or the automatic refresh started in init loads page 1, and a pull up
 * loads the page after currentPage. getData posts to /api/product/list and merges the result into
 * mList, the list the adapter reads. Tapping a product opens its detail screen with that product,
 * and the right-hand title area, showing the user's points when logged in, opens the points detail
 * screen.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MallListAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.MallBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnAutoRefreshListener, View.OnClickListener {
    private PullToRefreshGridView mGvContain;
    private MallListAdapter mAdapter;
    /**
     * Shared with MallListAdapter: getData changes it and then calls notifyDataSetChanged, and
     * onItemClick indexes it by grid position.
     */
    private List<MallBean> mList = new ArrayList<>();
    private ImageView ivIcon;
    private RelativeLayout rlRight;

    public static final String SEARCH_KEY_WORD = "search_key_word";
    public static final String SEARCH_STORE_ID = "search_store_id";
    /**
     * Last page loaded successfully; only the success path in getData sets it.
     */
    private int currentPage;
    private String keyWord;
    private String storeId;

    @Override
    public int inflateContentView() {
        return R.layout.activity_search;
    }

    @Override
    public void findViews() {
        mGvContain = (PullToRefreshGridView) findViewById(R.id.gv_contains);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        rlRight = (RelativeLayout) findViewById(R.id.rl_right_operate);
    }

    @Override
    public void init() {
        setTitleText("商城");
        // When logged in, the title's right side shows the current user's points formatted by
        // Tools.getFloatDotStr with a points suffix; otherwise the icon and that text are hidden.
        if (UserInfoUtil.getInstance(SearchActivity.this).isLogin()) {
            setRightOperateText(Tools.getFloatDotStr(UserInfoUtil.getInstance(SearchActivity.this).getCurrentUser().point) + "积分");
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
            hideTvRightOperate();
        }
        keyWord = getIntent().getStringExtra(SEARCH_KEY_WORD);
        storeId = getIntent().getStringExtra(SEARCH_STORE_ID);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        mGvContain.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new MallListAdapter(this, mList);
        mGvContain.setAdapter(mAdapter);
        // The auto refresh is handled by onAutoRefreshing, which loads page 1.
        mGvContain.autoRefreshing();
    }

    @Override
    public void addListeners() {
        rlRight.setOnClickListener(this);
        mGvContain.setAutoRefreshListener(this);
        mGvContain.setOnRefreshListener(this);
        mGvContain.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProductDetailInfoActivity.class);
        Bundle bundle = new Bundle();
        // position indexes mList directly, so the grid must show mList in the same order; the
        // product goes across as a Serializable under productInfo.
        bundle.putSerializable("productInfo", mList.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // currentPage only moves on a successful load, so a failed pull-up asks for the same page
        // again.
        getData(currentPage + 1);
    }

    @Override
    public void onAutoRefreshing() {
        getData(1);
    }

    /**
     * Posts the search for one page of 10 rows; title is sent even when keyWord is null, while
     * storeId is left out unless it has text.
     */
    private <T> void getData(final int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", keyWord);
        if(!TextUtils.isEmpty(storeId)){
            params.put("storeId", storeId);
        }
        params.put("page", String.valueOf(page));
        params.put("rows", "10");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/product/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // The refresh indicator is stopped first on every outcome, so the grid can be
                // pulled again whether or not the data was usable.
                mGvContain.onRefreshComplete();
                if (baseData.flag && baseData.data != null && baseData.data.products != null) {
                    // Page 1 replaces the list and later pages append. An empty later page still
                    // becomes currentPage: after pages 1 to 3, an empty page 4 sets it to 4, and
                    // the next pull-up asks for 5.
                    if (page == 1) {
                        mList.clear();
                        if (baseData.data.products.size() == 0) {
                            showToast("暂无相关记录");
                        }
                    } else {
                        if (baseData.data.products.size() == 0) {
                            showToast("已到最底");
                        }
                    }
                    currentPage = page;
                    mList.addAll(baseData.data.products);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A false flag or a missing product list keeps mList and currentPage as they
                    // were and shows the server message.
                    showError(baseData.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mGvContain.onRefreshComplete();
                // A failed request keeps the current list and page.
                showToast("获取数据失败");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the right operate area starts a screen; any other view leaves intent null and
        // nothing happens.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rl_right_operate:
                intent = new Intent(SearchActivity.this, IntegralDetailActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

    }
}

/*
 * Shows a paged, pull-to-refresh list of comments for one item and lets a logged-in user post a
 * new one. The caller passes the item's genre, id and description as intent extras. init reads
 * them, binds the adapter to mAppraiseList and starts an automatic refresh. Every refresh path
 * calls getData with a page number; getData posts to /api/comment/list and, on success, replaces
 * the list for page 1 or appends for later pages. Returning from PostAppraiseActivity with
 * RESULT_OK reloads from page 1.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.AppraiseAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.AppraiseBean;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppraiseAcitivty extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnAutoRefreshListener, View.OnClickListener {

    private PullToRefreshListView mLvAppraise;

    /**
     * Backing list handed to the adapter; getData clears or extends it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<AppraiseBean> mAppraiseList = new ArrayList<>();
    private AppraiseAdapter mAppraiseAdapter;
    private TextView mTvAppraise;

    /**
     * Genre codes sent as the genre parameter; getData also uses them to choose whether id goes
     * out as storeId or newsId.
     */
    public static final int APPRAISE_TYPE_CAR_STORE = 1;    //汽车销售店
    public static final int APPRAISE_TYPE_CAR_ENCYCLOPEDIA = 2;    //汽车百科
    public static final int APPRAISE_TYPE_SPORT_ACTIVITIES = 3;
    public static final int APPRAISE_TYPE_SALE_PROMOTION = 4;    //促销活动
    public static final int APPRAISE_TYPE_WASH_CAR_CARD = 5;    //洗车卡

    /**
     * Intent extra keys, used both to read this screen's input and to forward the same values to
     * PostAppraiseActivity.
     */
    public static final String APPRAISE_TYPE = "appraise_type";
    public static final String APPRAISE_ID = "appraise_id";
    public static final String APPRAISE_DES = "appraise_des";

    private int type;
    private String id;
    private String des;

    @Override
    public int inflateContentView() {
        return R.layout.activity_appraise_layout;
    }

    @Override
    public void findViews() {
        mLvAppraise = (PullToRefreshListView) findViewById(R.id.lv_contains);
        mTvAppraise = (TextView) findViewById(R.id.tv_extend);

    }

    @Override
    public void init() {
        setTitleText("评论列表");
        // A missing extra gives -1, which matches no case in getData, so only genre -1 is sent
        // with no id; type 5 likewise sends no id.
        type = getIntent().getIntExtra(APPRAISE_TYPE, -1);
        id = getIntent().getStringExtra(APPRAISE_ID);
        des = getIntent().getStringExtra(APPRAISE_DES);

        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        mLvAppraise.setMode(PullToRefreshBase.Mode.BOTH);
        mAppraiseAdapter = new AppraiseAdapter(this, mAppraiseList);
        mLvAppraise.setAdapter(mAppraiseAdapter);
        mLvAppraise.autoRefreshing();
    }

    @Override
    public void addListeners() {
        mLvAppraise.setOnRefreshListener(this);
        mLvAppraise.setAutoRefreshListener(this);
        mTvAppraise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_extend:
                // Guests go to LoginActivity with plain startActivity, so no result comes back
                // here; only the logged-in branch waits for a result that triggers a reload.
                if (!UserInfoUtil.getInstance(this).isLogin()) {    //未登录
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(this, PostAppraiseActivity.class);
                    intent.putExtra(APPRAISE_TYPE, type);
                    intent.putExtra(APPRAISE_ID, id);
                    intent.putExtra(APPRAISE_DES, des);
                    startActivityForResult(intent, APPRAISE_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAutoRefreshing() {
        // Auto refresh and pull-down both restart at page 1, so on success the list is cleared
        // before page 1 is added.
        getData(1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // currentPage starts at 0 and changes only after a successful response, so a failed load
        // asks for the same next page again.
        getData(currentPage + 1);
    }

    private int currentPage;
    /**
     * Request code 0 identifies the PostAppraiseActivity launch in onActivityResult.
     */
    public static final int APPRAISE_REQUEST_CODE = 0x0000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful post (RESULT_OK) reloads; cancelling leaves the list as it was.
        if(requestCode == APPRAISE_REQUEST_CODE && resultCode == RESULT_OK) {
            mLvAppraise.autoRefreshing();
        }
    }

    /**
     * Builds the request for one page and, on success, updates mAppraiseList, the adapter and
     * currentPage from the reply.
     */
    private <T> void getData(final int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("genre", String.valueOf(type));
        switch (type) {
            case APPRAISE_TYPE_CAR_STORE:
                params.put("storeId", id);
                break;
            case APPRAISE_TYPE_CAR_ENCYCLOPEDIA:
            case APPRAISE_TYPE_SPORT_ACTIVITIES:
            case APPRAISE_TYPE_SALE_PROMOTION:
                params.put("newsId", id);
                break;

        }

        // Page numbers sent start at 1, and rows fixes the page size at 10, so page 3 asks for
        // comments 21 to 30.
        params.put("page", String.valueOf(page));
        params.put("rows", "10");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/comment/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // Stops the refresh indicator before the body is checked, so it ends even when
                // flag is false; a null body does nothing further.
                mLvAppraise.onRefreshComplete();
                if (baseData != null) {
                    if (baseData.flag && baseData.data != null && baseData.data.comments != null) {
                        // Page 1 replaces the list and a later page appends. An empty page 1 shows
                        // 暂无相关数据 and an empty later page shows 已到最底, yet both still reach addAll
                        // and the adapter notify.
                        if(page  == 1) {
                            mAppraiseList.clear();
                            if (baseData.data.comments.size() == 0) {
                                showToast("暂无相关数据");
                            }
                        } else {
                            if (baseData.data.comments.size() == 0) {
                                showToast("已到最底");
                            }
                        }
                        mAppraiseList.addAll(baseData.data.comments);
                        // Also advances on an empty page, e.g. an empty page 3 sets currentPage to
                        // 3 and the next pull-up asks for page 4.
                        currentPage = page;
                        mAppraiseAdapter.notifyDataSetChanged();
                    } else {
                        // A false flag or missing comments shows the server message and leaves
                        // both the list and currentPage unchanged.
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or conversion failure leaves the displayed list untouched.
                showToast("获取数据失败");
                mLvAppraise.onRefreshComplete();
            }
        });
    }
}

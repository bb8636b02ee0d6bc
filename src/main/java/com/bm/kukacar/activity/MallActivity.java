/*
 * Shows a product grid loaded page by page from /api/product/list, 10 rows per page. It can be
 * filtered by genre, by points or cash exchange, and by an optional store id from the intent. The
 * filters are read from the two label TextViews at request time, so a dialog choice only rewrites
 * a label and starts an auto refresh, which reloads page 1. The genre choices are fetched once
 * from /api/product/genre/list, and the points choices are fixed. Tapping a product opens its
 * detail, the search button opens SearchActivity with the typed word, and the right title area
 * opens the points detail screen.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MallListAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.MallBean;
import com.bm.kukacar.bean.ProductGenreBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.ProductClassifyDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MallActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2,
        PullToRefreshBase.OnAutoRefreshListener, View.OnClickListener {
    /**
     * Intent extra key for the store id; when it is absent or empty, product requests carry no
     * storeId.
     */
    public static final String STORE_ID = "store_id";
    private PullToRefreshGridView mGvContain;
    private ImageView ivIcon;
    private Button btnSearch;
    private MallListAdapter mAdapter;
    private List<MallBean> mList = new ArrayList<>();
    private EditText mEditSearch;
    private RelativeLayout rlRight;
    private TextView tvClassify, tvJiFen;
    private String mStoreId;
    /**
     * The option lists for the two dialogs each start with "全部", which getData treats as no
     * filter. classifyList and bujianList fill from the server and jifenList holds three fixed
     * entries.
     */
    private ArrayList<String> classifyList = new ArrayList<>();
    private ArrayList<String> bujianList = new ArrayList<>();
    private ArrayList<String> jifenList = new ArrayList<>();
    /**
     * The last page that loaded successfully. Pull-up requests currentPage + 1, and the field
     * starts at 0.
     */
    private int currentPage;

    @Override
    public int inflateContentView() {
        return R.layout.activity_mall;
    }

    @Override
    public void findViews() {
        mGvContain = (PullToRefreshGridView) findViewById(R.id.gv_contains);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        btnSearch = (Button) findViewById(R.id.btn_search);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        rlRight = (RelativeLayout) findViewById(R.id.rl_right_operate);
        tvClassify = (TextView) findViewById(R.id.tv_classify);
        tvJiFen = (TextView) findViewById(R.id.tv_jifen);
    }

    @Override
    public void init() {
        setTitleText("商城");
        // The points balance appears in the title bar only for a logged-in user; otherwise both
        // the points text and the icon are hidden.
        if (UserInfoUtil.getInstance(this).isLogin()) {
            setRightOperateText(Tools.getFloatDotStr(UserInfoUtil.getInstance(this).getCurrentUser().point) + "积分");
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
            hideTvRightOperate();
        }
        // Keeps the keyboard hidden on entry even though the screen holds a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mStoreId = getIntent().getStringExtra(STORE_ID);

        // BOTH enables pull-down, which loads page 1, and pull-up, which loads the next page.
        mGvContain.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new MallListAdapter(this, mList);
        mGvContain.setAdapter(mAdapter);
        // The first load goes through the auto-refresh path, which onAutoRefreshing answers with
        // page 1.
        mGvContain.autoRefreshing();

        doHttpProductGenreList();
    }

    /**
     * This appends to the option lists, so it relies on running once from init. The response
     * arrives asynchronously, so a genre dialog opened before it shows only "全部".
     */
    private <T> void doHttpProductGenreList() {
        jifenList.add("全部");
        jifenList.add("积分兑换");
        jifenList.add("现金兑换");

        classifyList.add("全部");
        bujianList.add("全部");
        HashMap<String, String> params = new HashMap<String, String>();
        ApiClient.getCustomApiClient(null).customPostMethod("/api/product/genre/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                if (baseData.flag && baseData.data != null && baseData.data.productGenres != null) {
                    for (ProductGenreBean p : baseData.data.productGenres) {
                        // Genres other than these two labels are dropped, and titles keep the
                        // server's order after the leading "全部".
                        if (p.genre.equals("汽车美容")) {
                            classifyList.add(p.title);
                        } else if (p.genre.equals("维修配件")) {
                            bujianList.add(p.title);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void addListeners() {
        mGvContain.setAutoRefreshListener(this);
        mGvContain.setOnRefreshListener(this);
        mGvContain.getRefreshableView().setOnItemClickListener(this);
        btnSearch.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        tvClassify.setOnClickListener(this);
        tvJiFen.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        Intent intent = new Intent(this, ProductDetailInfoActivity.class);
        // The listener is on the inner grid, so position maps straight into mList. The whole
        // MallBean goes into the extra, so it must be Parcelable or Serializable.
        intent.putExtra("productInfo", mList.get(position));
        startActivity(intent);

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
        String genre = tvClassify.getText().toString().trim();
        String isPoint = tvJiFen.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        // "分类" is the label's placeholder before any choice. Both it and "全部" send no genre;
        // choosing a title T sends genre=T.
        if (!genre.equals("分类") && !genre.equals("全部")) {// 全部
            params.put("genre", genre);
        }
        // isPoint is 1 for points exchange, 2 for cash exchange, and omitted for "全部" or the
        // placeholder label.
        if (isPoint.equals("积分兑换")) {
            params.put("isPoint", "1");
        } else if (isPoint.equals("现金兑换")) {
            params.put("isPoint", "2");
        }

        if (!TextUtils.isEmpty(mStoreId)) {
            params.put("storeId", mStoreId);
        }
        params.put("page", String.valueOf(page));
        // The page size is fixed at 10.
        params.put("rows", "10");

        ApiClient.getCustomApiClient(null).customPostMethod("/api/product/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // The refresh indicator is stopped first on both success and failure, so the grid
                // never stays stuck in its loading state.
                mGvContain.onRefreshComplete();
                if (baseData.flag && baseData.data != null && baseData.data.products != null) {
                    // Page 1 replaces the list and later pages append. An empty page still moves
                    // currentPage: if page 3 comes back empty, currentPage becomes 3 and the next
                    // pull-up asks for page 4.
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
                    // A false flag or a missing product list shows the server message and leaves
                    // mList and currentPage unchanged.
                    showError(baseData.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mGvContain.onRefreshComplete();
                showToast("获取数据失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_search:
                // An empty or whitespace-only search word is rejected here, and the return skips
                // startActivity.
                if (mEditSearch.getText().toString().trim().length() == 0) {
                    showToast("搜索内容不能为空");
                    return;
                }
                intent = new Intent(this, SearchActivity.class);
                intent.putExtra("search_key_word", mEditSearch.getText().toString().trim());
                intent.putExtra("search_store_id", mStoreId);
                break;
            case R.id.tv_classify:
                showMyDialog(1);
                break;
            case R.id.tv_jifen:
                showMyDialog(2);
                break;
            case R.id.rl_right_operate:
                intent = new Intent(this, IntegralDetailActivity.class);
                break;
            default:
                break;
        }

        // The dialog cases leave intent null, so only the search and points-detail cases start a
        // screen.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Tag 1 shows the two genre lists and tag 2 shows the points list passed as both lists. These
     * are the only tags passed in; any other tag would leave the dialog null.
     */
    private void showMyDialog(final int tag) {

        ProductClassifyDialog classifyDialog = null;
        if (tag == 1) {
            classifyDialog = new ProductClassifyDialog(this, classifyList, bujianList, tag);
        } else if (tag == 2) {
            classifyDialog = new ProductClassifyDialog(this, jifenList, jifenList, tag);
        }
        classifyDialog.show();
        // A choice writes the name into the matching label and starts an auto refresh, so getData
        // reads the new filter and reloads from page 1.
        classifyDialog.setOnclassifyListener(new ProductClassifyDialog.OnClassifyListener() {
            @Override
            public void OnClick(String name) {
                if (tag == 1) {
                    tvClassify.setText(name);
                } else if (tag == 2) {
                    tvJiFen.setText(name);
                }
                mGvContain.autoRefreshing();
            }
        });
    }

}

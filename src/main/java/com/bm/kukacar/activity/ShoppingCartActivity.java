/*
 * Shows the user's cart as a paged list fetched from the cart list endpoint, ten rows at a time.
 * Pull-down reloads page 1 and pull-up appends the next page. All cart beans live in mList, which
 * the adapter displays, so every change to it is followed by notifyDataSetChanged. Item taps and
 * the select-all box both write each bean's isSelected flag, and the bottom button reads those
 * flags. It either passes the selected beans to ConfirmOrderActivity or, in edit mode, sends their
 * ids to the delete endpoint and drops them locally, while the title bar's icon and text switch
 * edit mode on and off.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.ShoppingCartListAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shopping cart list, loaded page by page. The bottom button checks out the selected items, or
 * deletes them when edit mode is on.
 */
public class ShoppingCartActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        PullToRefreshBase.OnAutoRefreshListener, View.OnClickListener {
    private PullToRefreshListView mListView;
    /**
     * Shared with the adapter created in init; getData clears and refills it, and a successful
     * delete shrinks it.
     */
    private ArrayList<ShoppingCartBean> mList = new ArrayList<ShoppingCartBean>();
    private ShoppingCartListAdapter mListAdapter;
    private ImageView ivRight;
    private TextView tvRight;
    /**
     * When true, the bottom button deletes the selected items instead of checking them out; only
     * the two title bar controls in onClick change it.
     */
    private boolean isEditMode;
    /**
     * Last page loaded with a flagged response; it stays 0 until the first success, and pull-up
     * asks for currentPage + 1.
     */
    private int currentPage;

    // 结算
    private TextView tvJieSuan;

    // 全选
    private CheckBox mCbAllSeletor;

    @Override
    public int inflateContentView() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    public void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_contains);
        ivRight = (ImageView) findViewById(R.id.iv_right_operate);
        tvRight = (TextView) findViewById(R.id.tv_right_operate);
        tvJieSuan = (TextView) findViewById(R.id.tv_jiesuan);

        mCbAllSeletor = (CheckBox) findViewById(R.id.cb_all_seletor);
    }

    @Override
    public void init() {
        setTitleText("购物车");

        customTitleBar.mIvRightOperate.setVisibility(View.GONE);
        setRightOperateIcon(R.mipmap.icon_editor);

        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page,
        // through the callbacks below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListAdapter = new ShoppingCartListAdapter(this, mList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setAutoRefreshListener(this);
        // Starts the first load as soon as the screen opens; onAutoRefreshing handles it like a
        // pull-down by asking for page 1.
        mListView.autoRefreshing();
    }

    @Override
    public void addListeners() {
        tvJieSuan.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        // Item 点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions run one ahead of mList indexes, so tapping position 1 toggles
                // mList[0]; a tap with no matching item throws, is caught below and changes
                // nothing.
                try {
                    // 每一个Item点击修改选择状态
                    ShoppingCartBean bean = mList.get(position - 1);
                    bean.isSelected = !bean.isSelected;
                    mListAdapter.notifyDataSetChanged();

                    // 判断是否全部选中
                    boolean isAllSelect = true;
                    // Stops at the first unselected item, so the select-all box ends up checked
                    // only when every loaded item is selected, e.g. 3 of 3 but not 2 of 3.
                    for (ShoppingCartBean item : mList) {
                        if (!item.isSelected) {
                            isAllSelect = false;
                            break;
                        }
                    }

                    mCbAllSeletor.setChecked(isAllSelect);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 全选/全不选
        mCbAllSeletor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when this click runs, so its new state is copied to
                // every loaded item.
                if (mCbAllSeletor.isChecked()) {
                    for (ShoppingCartBean bean : mList) {
                        bean.isSelected = true;
                    }
                } else {
                    for (ShoppingCartBean bean : mList) {
                        bean.isSelected = false;
                    }
                }

                mListAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts from page 1, which clears mList once the response succeeds.
        getData(1);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With pages 1 and 2 loaded, currentPage is 2 and this requests page 3.
        getData(currentPage + 1);
    }

    @Override
    public void onAutoRefreshing() {
        getData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jiesuan:
                // Collects the same bean objects that mList holds, so the delete callback can
                // remove exactly these from mList.
                ArrayList<ShoppingCartBean> selectedList = new ArrayList<ShoppingCartBean>();
                for(ShoppingCartBean bean : mList) {
                    if (bean.isSelected)
                        selectedList.add(bean);
                }
                // An empty selection never reaches doHttpDelCartItem, which needs at least one
                // item.
                if (selectedList.size() != 0){
                    if (!isEditMode){
                        Intent intent = new Intent(this, ConfirmOrderActivity.class);
                        // The whole list travels as a serializable extra under "orderList", so
                        // ShoppingCartBean must be serializable.
                        intent.putExtra("orderList", selectedList);
                        startActivity(intent);
                    } else {
                        doHttpDelCartItem(selectedList);
                    }
                } else {
                    showToast("您还未选中任何商品!");
                }
                break;
            case R.id.iv_right_operate:
                // The visibility check ignores taps while the icon is hidden; entering edit mode
                // swaps the icon for the done text and relabels the bottom button as delete.
                if (!isEditMode && ivRight.getVisibility() == View.VISIBLE) {
                    customTitleBar.mIvRightOperate.setVisibility(View.GONE);
                    setRightOperateText("完成");
                    isEditMode = true;
                    tvJieSuan.setText("删除");
                }
                break;
            case R.id.tv_right_operate:
                // Leaves edit mode only while the text is showing, restoring the edit icon and the
                // checkout label; current selections are kept.
                if (isEditMode && tvRight.getVisibility() == View.VISIBLE) {
                    customTitleBar.mTvRightOperate.setVisibility(View.GONE);
                    setRightOperateIcon(R.mipmap.icon_editor);
                    isEditMode = false;
                    tvJieSuan.setText("结算");
                }
                break;
        }
    }

    /**
     * Sends the selected cart item ids as one comma-separated string and, on a flagged success,
     * removes those beans from mList; the progress dialog covers the whole call and both callbacks
     * stop it.
     */
    private <T> void doHttpDelCartItem(final ArrayList<ShoppingCartBean> selectedList) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectedList.size(); i++) {
            ShoppingCartBean bean = selectedList.get(i);
            sb.append(bean.cartItem.id+",");
        }
        // Drops the trailing comma: ids 5 and 9 build "5,9," and "5,9" is sent.
        sb.delete(sb.length()-1,sb.length());

        HashMap<String, String> params = new HashMap<String, String>();
        // The token is read fresh for each request, because responses may replace it.
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("ids", sb.toString());

        mDialogHelper.startProgressDialog();
        ApiClient.getCustomApiClient(null).customPostMethod("/api/cartItem/del", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(
                            BaseData<T> baseData,
                            Response response) {
                        mDialogHelper.stopProgressDialog();
                        // A null body only stops the dialog; here the token is saved only when
                        // flag is true, unlike in getData.
                        if (baseData != null) {
                            if (baseData.flag) {
                                if (baseData.data != null && baseData.data.Token != null) {
                                    UserInfoUtil.getInstance(ShoppingCartActivity.this).setToken(
                                            baseData.data.Token);
                                }
                                for(int i=0;i<selectedList.size();i++){
                                    mList.remove(selectedList.get(i));
                                }
                                mListAdapter.notifyDataSetChanged();
                            } else {
                                showError(baseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("删除购物车商品失败");
                    }
                });
    }


    /**
     * Requests one page of ten cart items, where page 1 replaces mList and later pages append.
     * currentPage moves only after a flagged response with cartItems, so a failed pull-up asks for
     * the same page next time.
     */
    private <T> void getData(final int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("rows", "10");
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());

        ApiClient.getCustomApiClient(null).customPostMethod("/api/cartItem/list", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(
                            BaseData<T> baseData,
                            Response response) {
                        // Ends the pull indicator first so it stops whatever the response holds.
                        mListView.onRefreshComplete();
                        if (baseData != null) {
                            // Saved before the flag check, so even a response with flag false can
                            // update the token.
                            if (baseData.data != null && baseData.data.Token != null) {
                                UserInfoUtil.getInstance(ShoppingCartActivity.this).setToken(
                                        baseData.data.Token);
                            }

                            if(baseData.flag&&baseData.data!=null&&baseData.data.cartItems!=null) {
                                // Page 1 clears before adding. An empty later page still sets
                                // currentPage, so if page 3 comes back empty the next pull-up asks
                                // for page 4.
                                if (page == 1) {
                                    mList.clear();
                                    if (baseData.data.cartItems.size() == 0) {
                                        showToast("购物车内暂无商品");
                                    }
                                } else {
                                    if (baseData.data.cartItems.size() == 0) {
                                        showToast("已到最底");
                                    }
                                }
                                currentPage = page;
                                mList.addAll(baseData.data.cartItems);
                                mListAdapter.notifyDataSetChanged();
                            }else {
                                // Reached when flag is false or data or cartItems is null; mList
                                // is left as it was.
                                showError(baseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mListView.onRefreshComplete();
                        showToast("获取数据失败");
                        Log.d("SSS", "接口返回失敗");
                    }
                });
    }
}

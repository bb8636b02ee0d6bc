/*
 * After a payment, looks up the order for the pay number passed in the intent and fills in its
 * store, product, cover image, order number and key. init starts the request only when a pay_no
 * extra exists, and getData hands the first returned order to updateView. Both the back key and
 * the title bar's left button go to MainActivity with FLAG_ACTIVITY_CLEAR_TOP rather than back to
 * the screen that opened this one.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.OrderBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.UserInfoUtil;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShowTicketActivity extends BaseActivity {

    /**
     * Pay number from the launching intent; it stays null when the extra is absent, and then no
     * request is made.
     */
    private String payNO;

    private ImageView mIvLogo;
    private TextView mTvLocation;
    private TextView mTvOrderNo;
    private TextView mTvOrderKey;
    private TextView mTvName;
    private TextView mTvServiceType;

    @Override
    public int inflateContentView() {
        return R.layout.activity_show_ticket_layout;
    }

    @Override
    public void findViews() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvServiceType = (TextView) findViewById(R.id.tv_order_type);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_number);
        mTvOrderKey = (TextView) findViewById(R.id.tv_key);
    }

    @Override
    public void init() {
        setTitleText("支付完成");

        // The extra is tested with getSerializableExtra but read as a string, so it is expected to
        // be a String; without it the views keep their layout text.
        if (getIntent().getSerializableExtra("pay_no") != null) {
            payNO = getIntent().getStringExtra("pay_no");

            getData();
        }
    }

    @Override
    public void addListeners() {
        customTitleBar.mIvLeftOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowTicketActivity.this, MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP finishes the activities above
                // it, so the payment screens are not left behind.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, and MainActivity is then started the same way as from
        // the title bar button.
        super.onBackPressed();
        Intent intent = new Intent(ShowTicketActivity.this,
                MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void updateView(OrderBean orderBean) {
        // A null order leaves every view unchanged.
        if (orderBean != null) {
            mTvName.setText(orderBean.storeName);
            mTvServiceType.setText(orderBean.productTitle);
            mTvLocation.setText(orderBean.storeAddress);
            // The order's cover path is appended to a fixed server base, and the default icon
            // shows while it loads or if it fails.
            PicassoFactory
                    .createPicasso(ShowTicketActivity.this)
                    .load("http://203.0.113.10/kuka/" + orderBean.productCover)
                    .placeholder(R.mipmap.default_icon)
                    .error(R.mipmap.default_icon).into(mIvLogo);
            mTvOrderNo.setText(orderBean.orderNo);
            mTvOrderKey.setText(orderBean.orderKey);
        }
    }

    /**
     * Posts the token and pay number to the order list endpoint behind a progress dialog that both
     * callbacks stop.
     */
    private <T> void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("payNo", payNO);

        mDialogHelper.startProgressDialog();
        ApiClient.getCustomApiClient(null).customPostMethod("/api/order/list", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(
                            BaseData<T> baseData,
                            Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null) {
                            // The stored token is replaced only when the response carries a
                            // non-empty one.
                            if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                                UserInfoUtil.getInstance(ShowTicketActivity.this).setToken(
                                        baseData.data.Token);
                            }
                            // Needs at least one order and shows only the first; every other case
                            // shows the server message instead.
                            if (baseData.flag&&baseData.data!=null&&baseData.data.orders!=null&&baseData.data.orders.size()>=1) {
                                updateView(baseData.data.orders.get(0));
                            }
                            else{
                                showError(baseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("获取数据失败");
                    }
                });
    }
}

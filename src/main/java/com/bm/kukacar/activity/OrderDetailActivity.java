/*
 * Shows one order's details, taken from an OrderBean passed as a serializable intent extra under
 * ORDER_BEAN. init reads the extra and calls updateView, which fills in the store name, service
 * title, address, status badge, cover image and the order's number, key, time, amounts and pay
 * type. setOrderStatus maps the numeric state to a label and a background. Tapping the store block
 * opens CarStoreDetailActivity with the order's store id. Each step checks orderBean for null, so
 * with no extra the views keep their layout defaults and the store tap does nothing.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.OrderBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.Tools;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which callers put the OrderBean to display.
     */
    public static final String ORDER_BEAN = "order_bean";
    /**
     * 商户信息
     */
    private View mStoreContain;
    /**
     * 商户名
     */
    private TextView mTvName;
    /**
     * 服务名称
     */
    private TextView mTvServiceType;
    /**
     * 订单状态
     */
    private TextView mTvOrderState;
    /**
     * logo
     */
    private ImageView mIvLogo;
    /**
     * 商户地址
     */
    private TextView mTvLocation;
    /**
     * 订单编号
     */
    private TextView mTvOrderNo;
    /**
     * 验证码
     */
    private TextView mTvOrderKey;
    /**
     * 订单金额
     */
    private TextView mTvOrderTotalPrice;
    /**
     * 积分
     */
    private TextView mTvOrderIntegral;
    /**
     * 支付类型
     */
    private TextView mTvOrderPayType;
    /**
     * 实付金额
     */
    private TextView mTvOrderRealyAmount;
    /**
     * 订单时间
     */
    private TextView mTvOrderTime;
    /**
     * 订单实体对象
     */
    private OrderBean orderBean;

    @Override
    public int inflateContentView() {
        return R.layout.activity_order_detail_layout;
    }

    @Override
    public void findViews() {
        mStoreContain = findViewById(R.id.ll_store_detail);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvServiceType = (TextView) findViewById(R.id.tv_order_type);
        mTvOrderState = (TextView) findViewById(R.id.tv_order_status);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_number);
        mTvOrderKey = (TextView) findViewById(R.id.tv_key);

        mTvOrderTime = (TextView) findViewById(R.id.tv_order_detail_time);
        mTvOrderTotalPrice = (TextView) findViewById(R.id.tv_order_detail_total_price);
        mTvOrderIntegral = (TextView) findViewById(R.id.tv_order_detail_integral);
        mTvOrderPayType = (TextView) findViewById(R.id.tv_order_detail_pay_type);
        mTvOrderRealyAmount = (TextView) findViewById(R.id.tv_order_realy_amount);
    }

    @Override
    public void init() {
        setTitleText("订单详情");
        // The extra is read only when present; otherwise orderBean stays null and updateView
        // leaves every view untouched.
        if (getIntent().getSerializableExtra(ORDER_BEAN) != null) {
            orderBean = (OrderBean) getIntent().getSerializableExtra(ORDER_BEAN);
        }
        // Relies on findViews having run already, since updateView writes into the views found
        // there.
        updateView();

    }

    @Override
    public void addListeners() {
        mStoreContain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_store_detail:
                // Without an order there is no store id to pass, so the tap is ignored.
                if (orderBean == null) {
                    break;
                }
                //跳转到商户详情界面
                Intent intent = new Intent(this, CarStoreDetailActivity.class);
                intent.putExtra("store_id", orderBean.storeId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 更新界面数据
     */
    private void updateView() {
        // The cover image URL is a fixed server prefix plus productCover, and default_icon is
        // shown both while the image loads and if loading fails.
        if (orderBean != null) {
            mTvName.setText(orderBean.storeName);
            mTvServiceType.setText(orderBean.productTitle);
            mTvLocation.setText(orderBean.storeAddress);
            //初始化订单状态
            setOrderStatus(orderBean.state);
            //设置图片
            PicassoFactory.createPicasso(this)
                    .load("http://203.0.113.10/kuka/" + orderBean.productCover)
                    .placeholder(R.mipmap.default_icon)
                    .error(R.mipmap.default_icon)
                    .into(mIvLogo);
            //订单内容
            mTvOrderNo.setText(orderBean.orderNo);
            mTvOrderKey.setText(orderBean.orderKey);
            mTvOrderTime.setText(Tools.getTime2(orderBean.updateDate));
            // amount is shown as received, unlike money below, which gets a ¥ prefix before
            // display.
            mTvOrderTotalPrice.setText(orderBean.amount);
            mTvOrderIntegral.setText(orderBean.point);
            mTvOrderPayType.setText(orderBean.payType);
            mTvOrderRealyAmount.setText("¥" + orderBean.money);

        }
    }

    /**
     * 设置订单状态
     */
    private void setOrderStatus(int state) {
        // Only states 1, 2 and 3 are mapped, to cancelled, completed and awaiting store
        // confirmation, each with its own background; any other value leaves the status view as
        // the layout defines it.
        switch (state) {
            case 1:
                mTvOrderState.setText("已取消");
                mTvOrderState.setBackgroundResource(R.mipmap.bg_btn3);
                break;
            case 2:
                mTvOrderState.setText("已完成");
                mTvOrderState.setBackgroundResource(R.mipmap.bg_btn2);
                break;
            case 3:
                mTvOrderState.setText("商户待确定");
                mTvOrderState.setBackgroundResource(R.mipmap.bg_btn);
                break;
        }
    }

}

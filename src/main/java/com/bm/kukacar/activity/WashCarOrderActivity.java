/*
 * Confirms a wash-car card order. init sets the title and loads the product image through a
 * Picasso instance from PicassoFactory. Tapping confirm opens the payment-choice page with cash
 * payment and 500.0 as both total and cash amount; tapping the card row opens the card detail
 * page.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.views.CustomSelfProportionImageView;
import com.squareup.picasso.Picasso;

/**
 * ClassName:WashCarOrderActivity
 * 确认订单的界面
 */
public class WashCarOrderActivity extends BaseActivity implements View.OnClickListener {
    private CustomSelfProportionImageView ivLogo;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvInfo;
    private Button btnConfirm;

    private RelativeLayout rlWashCarCard;


    /**
     * Created once in init from PicassoFactory and used for the single product image.
     */
    private Picasso imageLoader;

    @Override
    public int inflateContentView() {
        return R.layout.activity_wash_car_order;
    }

    @Override
    public void findViews() {
        ivLogo = (CustomSelfProportionImageView) findViewById(R.id.iv_product_img);
        tvName = (TextView) findViewById(R.id.tv_product_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        rlWashCarCard = (RelativeLayout) findViewById(R.id.rl_wash_car_card);
    }

    @Override
    public void init() {
        setTitleText("确认订单");
        imageLoader = PicassoFactory.createPicasso(this);
        // The default icon is shown while the image loads and stays if loading fails.
        imageLoader.load("http://sports.eastday.com/eastday/node29270/node29290/images/00237806.jpg")
                .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(ivLogo);
    }

    @Override
    public void addListeners() {
        btnConfirm.setOnClickListener(this);
        rlWashCarCard.setOnClickListener(this);
    }
    //点击事件跳转到其他界面
    @Override
    public void onClick(View view) {
        // Remains null unless the tap came from one of the two handled views, so nothing starts
        // otherwise.
        Intent intent = null;
        switch (view.getId()){
            case R.id.btn_confirm:
                intent = new Intent(WashCarOrderActivity.this,ChoosePayWayActivity.class);
                // 洗车卡 500 元，现金支付
                intent.putExtra(ChoosePayWayActivity.PAY_TYPE, ChoosePayWayActivity.PAY_BY_CASH);
                // Both extras are put as doubles, so the payment page must read them as doubles;
                // total and cash amount are equal, so the whole 500 is paid in cash.
                intent.putExtra(ChoosePayWayActivity.PAY_AMOUNT, 500.0);
                intent.putExtra(ChoosePayWayActivity.PAY_CASH_AMOUNT, 500.0);
                break;
            case R.id.rl_wash_car_card:
                // Starts a new card detail activity on top of this one; from there the buy button
                // leads back to an order page.
                intent = new Intent(WashCarOrderActivity.this,WashCarCardActivity.class);
                break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }
}

/*
 * Shows the outcome of a payment, chosen by an int extra under PAY_FALG, and offers a follow-up
 * action. init sets the icon, message and button label for success or failure. The button then
 * either opens ShowTicketActivity with the order number from PAY_NO or, after a failure, closes
 * this screen. The title bar's back icon and the system back key both return to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;

/**
 * 支付结果界面
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    public static final String PAY_FALG = "pay_falg";
    public static final String PAY_NO = "pay_no";

    /**
     * 支付成功标志
     */
    public static final int PAY_SUCCESS = 1;
    /**
     * 支付失败标志
     */
    public static final int PAY_FAILED = 2;

    /**
     * 当前的状态标志
     */
    private int flag;
    /**
     * 订单编号
     */
    private String mOrderNo;
    /**
     * 成功或失败
     */
    private ImageView mIvResult;
    /**
     * 支付结果信息描述
     */
    private TextView mTvResult;
    /**
     * 确定按钮
     */
    private Button btnConfirm;

    @Override
    public int inflateContentView() {
        return R.layout.activity_pay_result_layout;
    }

    @Override
    public void findViews() {
        mIvResult = (ImageView) findViewById(R.id.iv_pay_result);
        mTvResult = (TextView) findViewById(R.id.tv_pay_result);
        btnConfirm = (Button) findViewById(R.id.bt_pay_result);

    }

    @Override
    public void init() {
        setTitleText("支付结果");
        // A missing flag reads as 0, which matches neither constant and falls through to the
        // exception below, so callers must pass PAY_SUCCESS or PAY_FAILED.
        flag = getIntent().getIntExtra(PAY_FALG, 0);
        mOrderNo = getIntent().getStringExtra(PAY_NO);
        if (flag == PAY_SUCCESS) {
            //支付成功
            mIvResult.setImageResource(R.mipmap.pay_success);
            mTvResult.setText("恭喜您,支付成功!");
            btnConfirm.setText("查看库卡劵");
        } else if (flag == PAY_FAILED) {
            //支付失败
            mIvResult.setImageResource(R.mipmap.pay_failed);
            mTvResult.setText("抱歉,支付失败!");
            btnConfirm.setText("重新支付");
        } else {
            throw new RuntimeException("支付结果参数错误");
        }
    }

    @Override
    public void addListeners() {
        customTitleBar.mIvLeftOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayResultActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay_result:
                // After success the ticket screen opens only when an order number was passed in;
                // with an empty or absent number the tap does nothing.
                if (flag == PAY_SUCCESS && !TextUtils.isEmpty(mOrderNo)) {
                    Intent intent = new Intent(this, ShowTicketActivity.class);
                    intent.putExtra(PAY_NO, mOrderNo);
                    startActivity(intent);

                } else if (flag == PAY_FAILED) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then MainActivity is started with CLEAR_TOP so
        // the user lands on the home screen.
        super.onBackPressed();
        //跳转到首页
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}

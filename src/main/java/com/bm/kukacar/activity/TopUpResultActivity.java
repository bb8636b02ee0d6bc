/*
 * Shows the outcome of a top-up by choosing the success or failure layout from a boolean extra,
 * marking the payment method and showing the amount; the confirm button just closes the screen.
 */
package com.bm.kukacar.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bm.kukacar.R;

public class TopUpResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys this screen reads: the launcher puts the result as a boolean and the amount as a
     * string.
     */
    public static String PAY_RESULT_STATE = "pay_result_state";
    public static String PAY_MONEY = "pay_money";

    private RadioGroup mPayType;
    private TextView mMoney;
    private Button btnConfirm;

    @Override
    public int inflateContentView() {
        // A missing flag counts as failure; both layouts must contain btn_confirm, ataawGroup and
        // tv_money, because findViews and init use them without null checks.
        return (getIntent().getBooleanExtra(PAY_RESULT_STATE, false)) ? R.layout.activity_top_up_success
                : R.layout.activity_top_up_fail;
    }

    @Override
    public void findViews() {
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        mPayType = (RadioGroup) findViewById(R.id.ataawGroup);
        mMoney = (TextView) findViewById(R.id.tv_money);
    }

    @Override
    public void init() {
        setTitleText("充值结果");

        // The extra defaults to 0, and a value matching neither pay constant checks no radio
        // button here.
        if (getIntent().getIntExtra(TopUpTypeActivity.PAY_TYPE, 0) == TopUpTypeActivity.PAY_BY_ALIPAY) {
            mPayType.check(R.id.cb_alipay);
        } else if (getIntent().getIntExtra(TopUpTypeActivity.PAY_TYPE, 0) == TopUpTypeActivity.PAY_BY_WEIXIN) {
            mPayType.check(R.id.cb_weixin);
        }

        // The amount string is shown unchanged after the yuan sign.
        mMoney.setText("¥" + getIntent().getStringExtra(PAY_MONEY));
    }

    @Override
    public void addListeners() {
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                finish();
                break;
        }
    }

}

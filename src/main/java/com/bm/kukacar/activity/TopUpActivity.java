/*
 * Shows the logged-in user's balance, and its button opens TopUpTypeActivity to choose how to top
 * up.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;

public class TopUpActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvAccount;
    private Button btnTopUp;

    @Override
    public int inflateContentView() {
        return R.layout.activity_top_up;
    }

    @Override
    public void findViews() {
        mTvAccount = (TextView) findViewById(R.id.tv_account);
        btnTopUp = (Button) findViewById(R.id.btn_top_up);
    }

    @Override
    public void init() {
        setTitleText("充值");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart rather than init, so the balance is shown again each time the screen
        // becomes visible, e.g. after returning from a top-up; with no user or no balance the text
        // keeps its layout value.
        UserBean user = UserInfoUtil.getInstance(this).getCurrentUser();
        if (user != null && user.balance != null) {
            mTvAccount.setText(Tools.getFloatDotStr(user.balance.doubleValue()));
        }
    }

    @Override
    public void addListeners() {
        btnTopUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_up:
                startActivity(new Intent(TopUpActivity.this, TopUpTypeActivity.class));
                break;
        }
    }
}

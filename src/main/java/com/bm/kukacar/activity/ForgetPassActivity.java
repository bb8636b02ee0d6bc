/*
 * First step of password recovery. The user enters a phone number and asks for an SMS code through
 * the sendCode endpoint, then submits the phone and code to the findpwd endpoint. On success the
 * returned token is stored and ForgetPassNextActivity is opened. Repeat code requests are
 * throttled by the canGetAuth flag together with a 60-second DownTimer: getVerifyCode clears the
 * flag and starts the timer, and only onFinish sets it back.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 找回密码
 */
public class ForgetPassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for opening the second step with startActivityForResult; onActivityResult only
     * delegates to the superclass, so the result is not acted on here.
     */
    private static final int NEXT_CODE = 1;
    private Context mContext;
    private Button btNext, btGetAuth;
    private EditText etPhone, etAuth;
    private String phone, authCode;

    /** 是否可以获取验证码的标记 */
    private boolean canGetAuth = true;

    /**
     * Created in init; its tick and finish callbacks drive the get-code button label and turn
     * requests back on.
     */
    private DownTimer mTimer;

    @Override
    public int inflateContentView() {
        return R.layout.activity_forget_pass;
    }

    @Override
    public void findViews() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAuth = (EditText) findViewById(R.id.et_auth);
        btGetAuth = (Button) findViewById(R.id.bt_authcode);
        btNext = (Button) findViewById(R.id.bt_next);
    }

    @Override
    public void init() {
        setTitleText("找回密码");
        // Runs for 60 000 ms with 1000 ms steps, so the button counts down roughly once per second
        // until onFinish.
        mTimer = new DownTimer(60 * 1000, 1000);
        // Kept so the dialogs, and the Intent built inside the network callback, get the activity,
        // since this inside an anonymous callback refers to the callback.
        mContext = this;
    }

    @Override
    public void addListeners() {
        btGetAuth.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_authcode:
            getVerifyCode();
            break;
        case R.id.bt_next:
            // The request is sent only when every check passes; a failing check has already shown
            // its own dialog.
            if (checkString()) {
                doHttpFindPwd();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super stops further onTick and onFinish calls from updating views
        // after the screen is destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * 检查手机号，验证码是否正确
     */
    private boolean checkString() {
        // Stores the trimmed texts in phone and authCode, then checks them in order and stops at
        // the first failure, showing one dialog: empty phone, then format via Tools.validatePhone,
        // then empty code. Input of only spaces trims to empty and hits the first dialog; flag
        // stays false unless all three pass.
        boolean flag = false;
        phone = etPhone.getText().toString().trim();
        authCode = etAuth.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号不能为空");
        } else if (!Tools.validatePhone(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号格式不正确");
        } else if (TextUtils.isEmpty(authCode)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "验证码不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取验证码
     */
    private <T> void getVerifyCode() {
        // While a countdown runs the click is ignored without any message.
        if (canGetAuth) {
            phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "请输入手机号码");
            } else if (!Tools.validatePhone(phone)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号码格式有误");
            } else {
                // The label is set to 59s at once so a countdown shows before the timer's first
                // tick; the color and background changes mark the waiting state and are undone in
                // onFinish.
                btGetAuth.setText("59s");
                btGetAuth.setTextColor(getResources().getColor(R.color.general_text_color2));
                btGetAuth.setBackgroundResource(R.mipmap.btn_code_next);
                btNext.setTextColor(getResources().getColor(R.color.btn_crimson));
                // The flag is cleared and the timer started before the request, so the cooldown
                // holds even when sending fails.
                canGetAuth = false;
                mTimer.start();
                doHttpSendCode();
            }
        }
    }

    /**
     * Inner class so its callbacks can reach the activity's buttons and canGetAuth.
     */
    class DownTimer extends CountDownTimer {
        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59 999 ms left becomes 59, shown as 59s.
            long seconds = millisUntilFinished / 1000;
            btGetAuth.setText(seconds + "s");
        }

        @Override
        public void onFinish() {
            // Re-enables getVerifyCode and restores the resend label, the button background and
            // both text colors.
            canGetAuth = true;
            btGetAuth.setText("重新发送");
            btGetAuth.setBackgroundResource(R.mipmap.btn_code);
            btGetAuth.setTextColor(getResources().getColor(R.color.btn_yellow));
            btNext.setTextColor(getResources().getColor(R.color.bg_yellow));
        }
    }

    /**
     * 发送验证码
     */
    private <T> void doHttpSendCode() {
        // Reads the field again instead of the phone field; getVerifyCode has just validated the
        // same text.
        String phone = etPhone.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // On success a toast appears only when flag is true; a false flag shows nothing. Any
        // RetrofitError shows the failure toast, and neither path resets the countdown.
        ApiClient.getCustomApiClient(null).customPostMethod("/api/sendCode", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData<T> baseData, Response response) {
                if (baseData.flag) {
                    showToast("验证码发送成功");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("验证码发送失败");
            }
        });
    }

    /**
     * 找回密码
     */
    private <T> void doHttpFindPwd() {
        // Both values are trimmed; checkString has already confirmed they are non-empty and that
        // the phone has a valid format.
        String phone = etPhone.getText().toString().trim();
        String code = etAuth.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        ApiClient.getCustomApiClient(null).customPostMethod("/api/findpwd", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData<T> baseData, Response response) {
                // A null body produces no message and no navigation.
                if (baseData != null) {
                    if (baseData.flag) {
                        // The token is saved only when data and Token are both present;
                        // ForgetPassNextActivity sends the stored token as oldToken, so a missing
                        // token leaves the previously stored one unchanged.
                        if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                            UserInfoUtil.getInstance(ForgetPassActivity.this).setToken(baseData.data.Token);
                        }
                        Intent intent = new Intent(mContext, ForgetPassNextActivity.class);
                        // This screen stays on the back stack beneath the second step.
                        startActivityForResult(intent, NEXT_CODE);
                    } else {
                        // A false flag shows the server's message.
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("操作失败");
            }
        });
    }
}

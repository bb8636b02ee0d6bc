/*
 * Verifies a phone number by SMS code and returns the verified number as this activity's result.
 * The code button validates the number, locks itself behind a 60-second countdown, and posts the
 * number to the send-code endpoint. The next button checks both fields and posts number and code
 * to the validation endpoint; on success the phone goes back to the caller and the activity
 * finishes. The canGetAuth flag, cleared by the button and set again only when the countdown ends,
 * is the state the code button and the timer share.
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
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.bm.kukacar.utils.Tools;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone, etAuth;
    private Button btGetAuth, btNext;

    private SharedPreferencesUtil sp;

    private String phone, authCode;
    private boolean isAgree = false;
    /**
     * False while the countdown runs; code-button clicks in that time do nothing.
     */
    private boolean canGetAuth = true;

    private DownTimer mTimer;
    private Context mContext;
    private static final int NEXT_CODE = 1;

    @Override
    public int inflateContentView() {
        return R.layout.activity_check_phone_layout;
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
        setTitleText("注册");
        sp = new SharedPreferencesUtil(this, "user_info");
        // A 60,000 ms countdown with a tick each 1,000 ms.
        mTimer = new DownTimer(60000, 1000);
        mContext = this;
    }


    @Override
    public void addListeners() {
        btGetAuth.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_authcode://验证码
                getVerifyCode();
                break;
            case R.id.bt_next://下一步
                if (checkString()) {
                    doHttpCheck();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its callbacks no longer change the button after the activity is
        // destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    // 检查输入的手机号和验证码
    private boolean checkString() {
        // Stores the trimmed inputs in the fields; checks run in order (empty phone, phone format,
        // empty code), and only the first failure is shown.
        phone = etPhone.getText().toString().trim();
        authCode = etAuth.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号不能为空");
            return false;
        } else if (!Tools.validatePhone(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号格式不正确");
            return false;
        } else if (TextUtils.isEmpty(authCode)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "验证码不能为空");
            return false;
        }
        return true;
    }

    // 获取验证码
    private <T> void getVerifyCode() {
        if (canGetAuth) {
            phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "请输入手机号码");
            } else if (!Tools.validatePhone(phone)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号码格式有误");
            } else {
                // The flag is cleared before the request is sent, so a second tap cannot send
                // twice; a failed send does not reset it, so the user waits out the countdown.
                canGetAuth = false;
                // Shown right away so the button changes before the first timer tick.
                btGetAuth.setText("59s");
                btGetAuth.setTextColor(getResources().getColor(R.color.general_text_color2));
                btGetAuth.setBackgroundResource(R.mipmap.btn_code_next);
                mTimer.start();
                doHttpSendCode();
            }
        }
    }

    // 发送验证码
    private <T> void doHttpSendCode() {
        // Reads the field again instead of using the phone value checked by the caller.
        String phone = etPhone.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        // Posts only the phone number; a success toast appears only when the server sets flag.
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

    // 验证验证码
    private <T> void doHttpCheck() {
        // Final so the callback can put it into the result intent.
        final String phone = etPhone.getText().toString().trim();
        String code = etAuth.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);

        ApiClient.getCustomApiClient(null).customPostMethod("/api/validator", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // A null response body leaves the screen unchanged, and a false flag shows the
                // server's message.
                if (baseData != null) {
                    if (baseData.flag) {
                        // The caller gets the phone when this activity finishes.
                        Intent data = new Intent(CheckPhoneActivity.this, RevisePersonalInfoActivity.class);
                        data.putExtra("phone", phone);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or HTTP failures show the error's text as a toast; the activity stays
                // open.
                showToast(error.toString());
            }
        });

    }

    // 验证码发送倒计时
    class DownTimer extends CountDownTimer {
        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 59,400 ms left shows "59s".
            long seconds = millisUntilFinished / 1000;
            btGetAuth.setText(seconds + "s");
        }

        @Override
        public void onFinish() {
            // Allows a new code request and swaps the button back to its normal colour and
            // background.
            canGetAuth = true;
            btGetAuth.setText("重新发送");
            btGetAuth.setBackgroundResource(R.mipmap.btn_code);
            btGetAuth.setTextColor(getResources().getColor(R.color.btn_yellow));
        }
    }

}

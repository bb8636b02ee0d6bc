/*
 * Registers a new user with a phone number and an SMS verification code. Tapping the code button
 * validates the phone, locks the button, starts a 60-second DownTimer that shows the remaining
 * seconds and unlocks the button when it finishes, and asks the server to send a code. The next
 * button runs checkString(): the phone must be present and well formed, the code present, and the
 * agreement ticked. It then posts the phone and code to the register endpoint. On success, the
 * returned token is saved in the "user_info" preferences and RegisterNextActivity is opened for a
 * result.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone,etAuth;
    private Button btNext,btGetAuth;
    private ImageView ivAgree;
    private TextView tvAgreement;
    /**
     * Toggled by the agreement icon; checkString() refuses to register until it is true.
     */
    private boolean isAgree = false;
    /**
     * Gate for requesting another code. It is cleared when a request starts and set again only by
     * DownTimer.onFinish().
     */
    private boolean canGetAuth = true;
    private String phone,authCode;
    private DownTimer mTimer;
    private static final int NEXT_CODE = 1;
    private Context mContext;
    private SharedPreferencesUtil sp;

    @Override
    public int inflateContentView() {
        return R.layout.activity_register;
    }

    @Override
    public void findViews() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAuth =(EditText) findViewById(R.id.et_auth);
        btGetAuth =(Button) findViewById(R.id.bt_authcode);
        btNext =(Button) findViewById(R.id.bt_next);
        ivAgree =(ImageView) findViewById(R.id.iv_agree);
        tvAgreement =(TextView) findViewById(R.id.tv_agreement);
    }

    @Override
    public void init() {
        setTitleText("注册");
        // The preferences file where doHttpRegister() stores the token under "token".
        sp = new SharedPreferencesUtil(this, "user_info");
        // Runs 60000 ms in 1000 ms steps, so the code button counts down for one minute before it
        // can be used again.
        mTimer = new DownTimer(60000, 1000);
        mContext = this;
    }

    @Override
    public void addListeners() {
        btGetAuth.setOnClickListener(this);
        btNext.setOnClickListener(this);
        ivAgree.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_authcode:
                getVerifyCode();
                break;
            case R.id.bt_next:
                if (checkString()) {
                    doHttpRegister();
                }
                break;
            case R.id.iv_agree:
                isAgree = !isAgree;
                showAgree();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this,ProtocolActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from calling onTick or onFinish, which update btGetAuth,
        // after the activity is destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    private void showAgree() {
        if (isAgree) {
            ivAgree.setImageDrawable(getResources().getDrawable(R.mipmap.choose_icon));
        } else {
            ivAgree.setImageDrawable(getResources().getDrawable(R.mipmap.choose_not_icon));
        }
    }

    /**
     * The checks run in order and only the first failure is shown in a dialog. For example, an
     * empty code with the agreement unticked reports only the missing code.
     */
    private boolean checkString() {
        phone = etPhone.getText().toString().trim();
        authCode = etAuth.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号不能为空");
        } else if (!Tools.validatePhone(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号格式不正确");
        } else if (TextUtils.isEmpty(authCode)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "验证码不能为空");
        } else if (!isAgree) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "请查看并勾选注册协议");
        } else {
            return true;
        }
        return false;
    }

    private <T>void getVerifyCode() {
        if (canGetAuth) {
            phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "请输入手机号码");
            } else if (!Tools.validatePhone(phone)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "手机号码格式有误");
            } else {
                // blocked until the countdown finishes
                canGetAuth = false;
                // The label is set to "59s" at once so the button changes before the timer's first
                // tick. The timer starts before the request, so a failed send still locks the
                // button for the full minute.
                btGetAuth.setText("59s");
                btGetAuth.setTextColor(getResources().getColor(R.color.general_text_color2));
                btGetAuth.setBackgroundResource(R.mipmap.btn_code_next);
                mTimer.start();
                doHttpSendCode();
            }
        }
    }

    private <T> void doHttpSendCode(){
        String phone = etPhone.getText().toString().trim();
        HashMap<String,String> params = new HashMap<>();
        params.put("phone",phone);
        ApiClient.getCustomApiClient(null).customPostMethod("/api/sendCode", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                if(baseData.flag){
                    showToast("验证码发送成功");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("验证码发送失败");
            }
        });
    }

    private <T> void doHttpRegister(){
        String phone = etPhone.getText().toString().trim();
        String code = etAuth.getText().toString().trim();
        HashMap<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("code",code);
        ApiClient.getCustomApiClient(null).customPostMethod("/api/register", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                    // onActivityResult in this class only forwards to the superclass, so the
                    // result coming back under NEXT_CODE from RegisterNextActivity is not handled
                    // here.
                    if(baseData.flag){
                        sp.saveString("token",baseData.data.Token);
                        showToast("注册成功");
                        Intent intent = new Intent(RegisterActivity.this,RegisterNextActivity.class);
                        startActivityForResult(intent,NEXT_CODE);
                    }else {
                        showToast(baseData.message);
                    }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast(error.toString());
            }
        });
    }
    class DownTimer extends CountDownTimer {

        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction of a second; for example, 58400 ms shows "58s".
            long seconds = millisUntilFinished / 1000;
            btGetAuth.setText(seconds + "s");
        }

        @Override
        public void onFinish() {
            // Reopens getVerifyCode() and restores the button's original colours with a resend
            // label.
            canGetAuth = true;
            btGetAuth.setText("重新发送");
            btGetAuth.setBackgroundResource(R.mipmap.btn_code);
            btGetAuth.setTextColor(getResources().getColor(R.color.btn_yellow));
        }
    }
}

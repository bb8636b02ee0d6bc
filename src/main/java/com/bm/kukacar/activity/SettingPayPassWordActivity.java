/*
 * Form for setting the user's payment password. It validates the two entries, posts the password
 * with the stored token to "/api/setpwd", and on success marks the cached user as having a
 * password and closes. A server refusal shows the server's message, and a network failure shows a
 * generic toast.
 */
package com.bm.kukacar.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingPayPassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtPassWord, mEtPassWord1;
    private TextView mBtSubmit;

    @Override
    public int inflateContentView() {
        return R.layout.setting_pay_password_layout;
    }

    @Override
    public void findViews() {
        mEtPassWord = (EditText) findViewById(R.id.et_pay_pw);
        mEtPassWord1 = (EditText) findViewById(R.id.et_pay_pw1);
        mBtSubmit = (TextView) findViewById(R.id.tv_ok);
    }

    @Override
    public void init() {
        setTitleText("支付密码");
    }

    @Override
    public void addListeners() {
        mBtSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                checkInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: empty password, shorter than six characters, empty confirmation,
     * mismatch. The first failure shows a toast and returns. For example, "12345" stops at the
     * length check, and "123456" with "123457" stops at the mismatch. T only types the callback's
     * BaseData payload.
     */
    private <T> void checkInfo() {
        String pw1 = mEtPassWord.getText().toString();
        String pw2 = mEtPassWord1.getText().toString();
        if (TextUtils.isEmpty(pw1)) {
            showToast("请输入支付密码");
            return;
        }
        if (pw1.length() < 6) {
            showToast("支付密码不能小于6位");
            return;
        }
        if (TextUtils.isEmpty(pw2)) {
            showToast("请输入确认支付密码");
            return;
        }
        if (!pw1.equals(pw2)) {
            showToast("确认支付密码输入不一致");
            return;
        }
        // The progress dialog is stopped in both the success and failure callbacks.
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("请稍等...");
        HashMap<String, String> params = new HashMap<>();
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("password",pw1);
        ApiClient.getCustomApiClient(null).customPostMethod("/api/setpwd", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                // A false flag means the server refused the request, and its message is shown
                // through `showError`.
                if (baseData.flag) {
                    UserBean user = UserInfoUtil.getInstance(SettingPayPassWordActivity.this).getCurrentUser();
                    // Saving "1" back through `setCurrentUser` makes later reads of the stored
                    // user see that a payment password exists.
                    user.isPassword="1";
                    UserInfoUtil.getInstance(SettingPayPassWordActivity.this).setCurrentUser(user);
                    showToast("支付密码设置成功");
                    finish();
                } else {
                    showError(baseData.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
                showToast("支付密码设置失败");
            }
        });

    }
}

/*
 * Lets the user set a password during registration. It checks the two password fields, then posts
 * the new password along with the stored token. On success it saves the returned token and returns
 * to the login screen. findViews has to run before init and addListeners, because both use the
 * views it assigns. A click on the next button runs checkString, and registerRequest runs only if
 * checkString returns true.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.SharedPreferencesUtil;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterNextActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText etPass, etPassnext;
    private Button btNext;
    private Context mContext;
    /**
     * Trimmed copies of the two fields, refreshed by each checkString call.
     */
    private String passnext, pass;
    private String token;
    private SharedPreferencesUtil sp;

    @Override
    public int inflateContentView() {
        return R.layout.activity_register_next;
    }

    @Override
    public void findViews() {
        etPass = (EditText) findViewById(R.id.et_pass);
        etPassnext = (EditText) findViewById(R.id.et_pass_next);
        btNext = (Button) findViewById(R.id.bt_next);
    }

    @Override
    public void init() {
        setTitleText("设置密码");
        mContext = this;
        // The token is read once here and later sent as oldToken by registerRequest. On success,
        // the same preferences file receives the new token under the same key.
        sp = new SharedPreferencesUtil(this, "user_info");
        token = sp.getStringByKey("token");
    }

    @Override
    public void addListeners() {
        btNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                if (checkString())
                    registerRequest();
                break;
        }
    }

    /**
     * Runs the checks in order and shows a dialog for only the first one that fails: empty
     * password, length outside 6 to 16 after trimming, empty confirmation, then mismatch. Returns
     * true only when every check passes. For example, "  abc123  " trims to six characters and
     * passes the length check, while "abc12" stops there.
     */
    private boolean checkString() {
        boolean flag = false;
        pass = etPass.getText().toString().trim();
        passnext = etPassnext.getText().toString().trim();

        if (TextUtils.isEmpty(pass)) {
            FastDialogUtils
                    .getInstance()
                    .createSingleButtonDialog(mContext, "密码不能为空");
        } else if (pass.length() > 16 || pass.length() < 6) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext,
                    "密码长度应该为6-16位");
        } else {
            if (TextUtils.isEmpty(passnext)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(
                        mContext, "请再次输入密码");
            } else {
                if (!pass.equals(passnext)) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(
                            mContext, "两次输入的密码不一致");
                } else {
                    flag = true;
                }
            }
        }

        return flag;
    }

    // 注册请求
    private <T> void registerRequest() {
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在注册...");
        // Rereads and trims the first field rather than using pass, which gives the same text
        // checkString just validated.
        final String newPwd = etPass.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oldToken", token);
        params.put("password", newPwd);

        // The request is asynchronous, so the progress dialog started above is stopped in both
        // callbacks before anything else happens.
        ApiClient.getCustomApiClient(null).customPostMethod("/api/setpwd",
                params, new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void success(final BaseData<T> baseData,
                            Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData.flag) {
                            showToast("注册成功");
                            // Stores the token the server returned under the key init read from,
                            // before the login screen is started.
                            sp.saveString("token", baseData.data.Token);
                            Intent i = new Intent(mContext, LoginActivity.class);// 登陆界面
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转到回退栈的指定界面并清除其上的所有activity
                            startActivity(i);

                        } else {
                            // On a false flag the server's message is shown and the user stays on
                            // this screen, where another click reruns the checks and the request.
                            showToast(baseData.message);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("注册失败");
                    }
                });

    }
}

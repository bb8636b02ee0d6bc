/*
 * Second step of password recovery. The user types a new password twice, checkString validates it,
 * and setPwd posts it to the setpwd endpoint together with the token ForgetPassActivity saved,
 * sent under the key oldToken. A successful response opens LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. A false flag shows the server message and a network failure shows a
 * toast. forgetPass shows a progress dialog for two seconds and then a confirmation dialog whose
 * button opens the login screen, without contacting the server.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.UserInfoUtil;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 找回密码（第二步）
 */
public class ForgetPassNextActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private Button btNext;
    private EditText etPass, etPassnext;
    private String pass, passnext;

    @Override
    public int inflateContentView() {
        return R.layout.activity_forget_pass_next;
    }

    @Override
    public void findViews() {
        etPass = (EditText) findViewById(R.id.et_pass);
        etPassnext = (EditText) findViewById(R.id.et_pass_next);
        btNext = (Button) findViewById(R.id.bt_next);
    }

    @Override
    public void init() {
        setTitleText("找回密码");
        mContext = this;
    }

    @Override
    public void addListeners() {
        btNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_next:
            if (checkString()) {
                setPwd();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 确定之前检查密码是否相同
     */
    private boolean checkString() {
        // Checks stop at the first failure: empty first field, empty second field, trimmed first
        // entry shorter than 6 or longer than 16, then mismatch. For example abc12 has length 5
        // and fails the length rule, while abc123 against abc124 passes the length rule but fails
        // equality. Checking only the first entry's length is enough, because equality is also
        // required.
        boolean flag = false;
        pass = etPass.getText().toString().trim();
        passnext = etPassnext.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "密码不能为空");
        } else if (TextUtils.isEmpty(passnext)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "请再次输入密码");
        } else if (pass.length() > 16 || pass.length() < 6) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "密码长度应该为6-16位");
        } else if (!pass.equals(passnext)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "两次输入的密码不一致");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 设置新的密码
     */
    private void forgetPass() {
        // The dialog is hidden by a Runnable posted on a Handler of the calling thread, 2000 ms
        // later.
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在重设密码...");
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mDialogHelper.stopProgressDialog();
                FastDialogUtils.getInstance().createSingleButtonDialog(ForgetPassNextActivity.this.mContext, "提示",
                        "密码重设成功", "确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                // If a LoginActivity is already in the task, CLEAR_TOP removes the
                                // activities above it, both recovery steps included.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
            }
        }, 2000);
    }

    /**
     * 设置密码
     */
    private <T> void setPwd() {
        // The progress dialog is started before the request and stopped on both the success and
        // the failure path.
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在注册...");
        // Sends the trimmed text, the same value checkString validated.
        String newPwd = etPass.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        // Token saved by ForgetPassActivity after the code check.
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("password", newPwd);

        ApiClient.getCustomApiClient(null).customPostMethod("/api/setpwd", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                // On success the login screen is opened the same way as in forgetPass.
                if (baseData.flag) {
                    showToast("密码设置成功");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    showError(baseData.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
                showToast("密码设置失败");
            }
        });
    }
}

/*
 * Lets a signed-in user change their password: the confirm button validates the three fields and,
 * when all pass, doHttp posts the old and new passwords with the session token to
 * /api/user/updatepwd. Validation failures show a single-button dialog, with a toast for the last
 * check, and a successful response shows a dialog whose button closes the screen. mContext is set
 * in init and used by every dialog, so init must run before any click.
 */
package com.bm.kukacar.activity;

import android.content.Context;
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

public class RevisePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditOldPwd;
    private EditText mEditNewPwd;
    private EditText mEditConfirmPwd;
    private Button btnConfirm;

    /**
     * Set to this activity in init; the dialog builders here and in the request callback take it
     * as their context.
     */
    private Context mContext;

    @Override
    public int inflateContentView() {
        return R.layout.activity_revise_pwd;
    }

    @Override
    public void findViews() {
        mEditOldPwd = (EditText) this.findViewById(R.id.edit_old_pwd);
        mEditNewPwd = (EditText) this.findViewById(R.id.edit_new_pwd);
        mEditConfirmPwd = (EditText) this.findViewById(R.id.edit_confirm_pwd);
        btnConfirm = (Button) this.findViewById(R.id.btn_confirm);
    }

    @Override
    public void init() {
        setTitleText("密码修改");
        mContext = this;

    }

    @Override
    public void addListeners() {
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                String oldPwd = mEditOldPwd.getText().toString().trim();
                String newPwd = mEditNewPwd.getText().toString().trim();
                String confirmPwd = mEditConfirmPwd.getText().toString().trim();
                // Checks stop at the first failure, in order: empty fields, then lengths, then
                // match, then sameness. For example new 'abc123' with confirm 'abc12' fails on the
                // confirm length of 5 before the mismatch check is reached.
                if (oldPwd.length() == 0) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "原始密码不能为空", "确认");
                } else if (newPwd.length() == 0) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "新密码不能为空", "确认");
                } else if (confirmPwd.length() == 0) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "确认密码不能为空", "确认");
                } else if (newPwd.length() < 6 || newPwd.length() > 16) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "密码长度6-16位字符", "确认");
                } else if (confirmPwd.length() < 6 || confirmPwd.length() > 16) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "密码长度6-16位字符", "确认");
                } else if (!newPwd.equals(confirmPwd)) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "两次密码输入不一致", "确认");
                } else if (oldPwd.equals(newPwd)) {
                    showToast("新密码不能与老密码相同");
                } else {
                    doHttp(oldPwd, newPwd);
                }
                break;
        }

    }

    private <T> void doHttp(final String oldPwd, final String newPwd) {
        final UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(this);
        // Returns with no message or dialog when nobody is logged in, before the progress dialog
        // starts.
        if (!userInfoUtil.isLogin()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("更新中...");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/user/updatepwd", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null) {
                    if (baseData.flag) {
                        // The screen closes only when the user presses the dialog's button, not as
                        // soon as the response arrives.
                        FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "密码修改成功", "确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        // A false flag shows the server's message; a null body leaves only the
                        // stopped progress dialog.
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Unlike a rejection from the server, a transport failure shows a fixed toast.
                mDialogHelper.stopProgressDialog();
                showToast("修改密码失败");
            }
        });
    }

}

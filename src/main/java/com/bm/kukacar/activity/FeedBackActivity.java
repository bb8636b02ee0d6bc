/*
 * Collects a feedback text and posts it to the server. The click handler checks for empty content,
 * then commit posts it with the stored token and shows a progress dialog. The reply callback
 * refreshes the stored token if one comes back, shows a confirm dialog that closes the screen, or
 * reports the server's error message.
 */
package com.bm.kukacar.activity;

import android.content.Context;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private EditText etContent;
    private Button btCommit;

    @Override
    public int inflateContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void findViews() {
        etContent = (EditText) findViewById(R.id.et_content);
        btCommit = (Button) findViewById(R.id.bt_commit);
    }

    @Override
    public void init() {
        setTitleText("意见反馈");
        mContext = this;
    }

    @Override
    public void addListeners() {
        btCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_operate:
                finish();
                break;
            case R.id.bt_commit:
                // Input is trimmed first, so a message of only spaces counts as empty and is not
                // sent.
                String content = etContent.getText().toString().trim();
                if (Tools.isNull(content)) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "内容不能为空");
                    return;
                } else {
                    commit(content);
                }
                break;
            default:
                break;
        }
    }

    private <T> void commit(String content) {
        // The dialog is stopped in both success and failure, so it cannot stay open after a reply.
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在提交...");
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the current token as "oldToken" and the text under the key "context".
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("context", content);
        ApiClient.getCustomApiClient(null).customPostMethod("/api/feedback/submit", params,
                new retrofit.Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData<T> baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // A null body only closes the progress dialog, with no message to the
                        // user.
                        if (baseData != null) {
                            if (baseData.flag) {
                                // The server may return a new token; it replaces the stored one
                                // only when the token is non-empty.
                                if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                                    UserInfoUtil.getInstance(FeedBackActivity.this).setToken(baseData.data.Token);
                                }
                                FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "提交成功", "确认",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The screen closes only after the user confirms the
                                                // success dialog.
                                                FeedBackActivity.this.finish();
                                            }
                                        });
                            } else {
                                showError(baseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("操作失败");
                    }
                });
    }
}

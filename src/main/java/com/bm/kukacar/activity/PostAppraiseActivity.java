/*
 * Lets the user post a comment on a store or an article and sends it to the server's
 * /api/comment/post endpoint. init reads the comment type, target id and target title from intent
 * extras. The commit button rejects blank input, and commit then builds the request parameters and
 * posts them while a progress dialog is shown. On success any returned token replaces the stored
 * one, and a confirmation dialog ends the screen with RESULT_OK; otherwise an error is shown and
 * the screen stays open.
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
 * 发表评论界面
 */
public class PostAppraiseActivity extends BaseActivity implements View.OnClickListener {
    private EditText etContent;
    private Button btCommit;
    /**
     * 评论类型
     */
    private int type;
    /**
     * 文章ID或商户ID
     */
    private String id;
    /**
     * 文章标题或商户名称
     */
    private String des;

    /**
     * 上下文
     */
    private Context mContext;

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
        setTitleText("发表评论");
        etContent.setHint("请输入您的评论(200字符)");
        // Without the extra the type is -1, which matches no case in commit, so only token,
        // content and genre are sent.
        type = getIntent().getIntExtra("appraise_type", -1);
        id = getIntent().getStringExtra("appraise_id");
        des = getIntent().getStringExtra("appraise_des");
        mContext = this;


    }

    @Override
    public void addListeners() {
        btCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_commit:
                String content = etContent.getText().toString().trim();
                // The text is trimmed before this check, so input made only of spaces reaches
                // Tools.isNull as an empty string.
                if (Tools.isNull(content)) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "内容不能为空");
                    return;
                }
                commit(content);
                break;
        }
    }

    private <T> void commit(String content) {
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在提交...");
        HashMap<String, String> params = new HashMap<String, String>();
        // The stored token is sent as oldToken; a successful reply may return a new one that
        // replaces it.
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("context", content);
        params.put("genre", String.valueOf(type));
        // The type decides which id and title keys are added: a store comment sends storeId and
        // storeName, the three article types send newsId and newsTitle, and any other type adds
        // neither.
        switch (type) {
            case AppraiseAcitivty.APPRAISE_TYPE_CAR_STORE:
                //需要传商户ID和商户名称
                params.put("storeId", id);
                params.put("storeName", des);
                break;
            case AppraiseAcitivty.APPRAISE_TYPE_CAR_ENCYCLOPEDIA:
            case AppraiseAcitivty.APPRAISE_TYPE_SPORT_ACTIVITIES:
            case AppraiseAcitivty.APPRAISE_TYPE_SALE_PROMOTION:
                //需要传文章ID和文章标题
                params.put("newsId", id);
                params.put("newsTitle", des);
                break;
        }
        ApiClient.getCustomApiClient(null).customPostMethod("/api/comment/post", params,
                new retrofit.Callback<BaseData<T>>() {

                    @Override
                    public void success(final BaseData<T> baseData, Response response) {
                        mDialogHelper.stopProgressDialog();

                        // If the body is null or flag is false, the progress dialog closes, the
                        // server's message (or a general one) appears and the screen stays open.
                        if (baseData != null && baseData.flag) {

                            //接口返回成功，先更新token
                            if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                                // The token is replaced only when the reply carries a non-empty
                                // one; otherwise the old value is kept.
                                UserInfoUtil.getInstance(PostAppraiseActivity.this).setToken(baseData.data.Token);
                            }
                            // The dialog's button sets RESULT_OK and then finishes, so the caller
                            // sees RESULT_OK only after the user confirms.
                            FastDialogUtils.getInstance().createSingleButtonDialog(mContext, "提示", "提交成功", "确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //resultCode返回 RESULT_OK
                                    PostAppraiseActivity.this.setResult(RESULT_OK);
                                    //提交成功后，关闭该界面
                                    finish();

                                }
                            });
                        } else {
                            showError(baseData == null ? null : baseData.message);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a Retrofit failure the progress dialog is closed and a toast is
                        // shown; the screen stays open and the text is kept for another try.
                        mDialogHelper.stopProgressDialog();
                        showToast("评论失败");

                    }
                });
    }

}

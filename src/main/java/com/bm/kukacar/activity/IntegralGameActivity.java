/*
 * Points game screen: a WebView posts the current user's id to a prize page and lets that page
 * report a new point balance back to the app. After each page load, updatePointListener defines a
 * script function, callpoint, that forwards its argument to the Java object exposed as
 * updatePointListner. updatePoint parses that value, stores it in the current user and refreshes
 * the title-bar text. The right-hand title area shows the balance only when logged in, and a tap
 * on it opens IntegralDetailActivity.
 */
package com.bm.kukacar.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.Logger;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.utils.constant.URLs;
import com.bm.kukacar.views.CustomWebView;

import org.apache.http.util.EncodingUtils;

/**
 * 积分游戏
 */
public class IntegralGameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivIcon;
    private RelativeLayout rlRight;
    private CustomWebView mWebView;

    @Override
    public int inflateContentView() {
        return R.layout.activity_integral_game;
    }

    @Override
    public void findViews() {
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        rlRight = (RelativeLayout) findViewById(R.id.rl_right_operate);
        mWebView = (CustomWebView) findViewById(R.id.wv_contain);
    }

    @Override
    public void init() {
        setTitleText("积分游戏");
        if (UserInfoUtil.getInstance(this).isLogin()) {
            setRightOperateText(Tools.getFloatDotStr(UserInfoUtil.getInstance(this).getCurrentUser().point) + "积分");
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
            hideTvRightOperate();
        }

        initWebView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        // Uses cached content when it is available, otherwise loads from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setClickable(true);

        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        // This name must match the one the injected script calls, spelling included.
        mWebView.addJavascriptInterface(new JavascriptInterface(this), "updatePointListner");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-injects callpoint on every page finish, so each newly loaded page gets its
                // own definition.
                super.onPageFinished(view, url);
                // 页面加载完成后注入积分回调
                updatePointListener();
            }
        });
        UserBean user = UserInfoUtil.getInstance(this).getCurrentUser();
        // With no current user nothing is posted and the WebView stays blank.
        if (user != null) {
            // The form-encoded body for a user with id 42 is userId=42, sent as UTF-8 bytes.
            String postData = "userId=" + user.id;
            mWebView.postUrl(URLs.server("http://203.0.113.10/kuka//api/prize/page"), EncodingUtils.getBytes(postData, "utf-8"));
        }
    }

    private void updatePointListener() {
        // callpoint(point) only forwards its argument to updatePoint on the exposed object.
        mWebView.loadUrl("javascript:var callpoint=function(point){window.updatePointListner.updatePoint(point);}");
    }

    @Override
    public void addListeners() {

        rlRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
        case R.id.rl_right_operate:
            intent = new Intent(this, IntegralDetailActivity.class);
            break;
        }
        // Only the right-hand area sets an intent; any other id starts nothing.
        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * Only its methods marked with the android.webkit.JavascriptInterface annotation can be called
     * from page script on API 17 and above.
     */
    public class JavascriptInterface {
        private Context context = null;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 更新积分
         */
        @android.webkit.JavascriptInterface
        public void updatePoint(String point) {
            UserBean user = UserInfoUtil.getInstance(IntegralGameActivity.this).getCurrentUser();
            if (user != null) {
                // Double.valueOf throws on non-numeric text such as abc, and the catch only logs,
                // leaving the stored user unchanged. Text 120.5 sets point to 120.5, saves the
                // user and reads it back to format the title.
                try {
                    user.point = Double.valueOf(point);
                    UserInfoUtil.getInstance(IntegralGameActivity.this).setCurrentUser(user);
                    setRightOperateText(Tools.getFloatDotStr(UserInfoUtil.getInstance(IntegralGameActivity.this)
                            .getCurrentUser().point) + "积分");
                } catch (Exception e) {
                    Logger.d(IntegralGameActivity.class.getSimpleName(), "积分解析错误");
                }
            }
        }

    }

}

/*
 * Shows a web page in a WebView, with the title and URL passed as intent extras under TITLE and
 * URL. The title falls back to "详情" when empty. init configures the WebView before loading the
 * URL. Both the title bar's left icon and the system back key step back through the page history
 * before closing the activity.
 */
package com.bm.kukacar.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bm.kukacar.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewActivity extends BaseActivity {
    public static final String TITLE = "title";
    public static final String URL = "url";
    private WebView mWebView;


    @Override
    public int inflateContentView() {
        return R.layout.activity_webview_layout;
    }

    @Override
    public void findViews() {
        mWebView = (WebView) findViewById(R.id.wv_contain);
    }

    @Override
    public void init() {
        // Routes the title bar's left icon through onBackPressed so it follows the same history
        // rule as the back key.
        customTitleBar.mIvLeftOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String title = getIntent().getStringExtra(TITLE);
        String url = getIntent().getStringExtra(URL);
        if(TextUtils.isEmpty(title)){
            title = "详情";
        }
        setTitleText(title);
        // The settings must be applied before loadUrl so that they take effect for this first
        // load.
        initWebView();
        mWebView.loadUrl(url);
    }

    @Override
    public void addListeners() {

    }
    private void initWebView() {
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired and goes to the
        // network only when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setClickable(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // setDisplayZoomControls needs API 11, which the class's HONEYCOMB target annotation
        // covers.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // SINGLE_COLUMN lays page content out in one column that fits the view's width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
    }

    @Override
    public void onBackPressed() {
        // After following two links inside the page, back returns twice through the history before
        // the activity itself closes.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            super.onBackPressed();
        }
    }
}

package com.bm.kukacar.activity;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;

import com.bm.kukacar.R;
import com.bm.kukacar.views.CustomWebView;

/**
 * 关于我们
 *
 */

public class AboutActivity extends BaseActivity {

    private CustomWebView mWebViem;

    @Override
    public int inflateContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void findViews() {
        mWebViem = (CustomWebView) findViewById(R.id.wv_protocol);
        // Settings are applied before loadUrl so the first page load already uses them.
        initWebView();
        mWebViem.loadUrl("file:///android_asset/about_me.html");
    }

    @Override
    public void init() {
        setTitleText("关于我们");
    }

    @Override
    public void addListeners() {

    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // A cached copy is served when present, even if stale; the network is used only on a cache
        // miss.
        mWebViem.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebViem.setClickable(true);
        mWebViem.getSettings().setBuiltInZoomControls(false);
        mWebViem.getSettings().setDisplayZoomControls(false);
        mWebViem.getSettings().setUseWideViewPort(false);

        mWebViem.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebViem.setHorizontalScrollBarEnabled(false);
        // JavaScript is turned on for the bundled page, which is why the lint warning is
        // suppressed.
        mWebViem.getSettings().setJavaScriptEnabled(true);

        mWebViem.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebViem.getSettings().setLoadsImagesAutomatically(true);
    }

}

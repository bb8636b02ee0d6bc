/*
 * Shows a static about page, bundled in the app's assets, inside a custom web view titled 关于我们.
 * findViews looks up the view, configures it through initWebView, and only then loads the page, so
 * the settings already apply to the first load.
 */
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

    private CustomWebView mWebView;

    @Override
    public int inflateContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void findViews() {
        mWebView = (CustomWebView) findViewById(R.id.wv_protocol);
        initWebView();
        mWebView.loadUrl("file:///android_asset/about_me.html");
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
        // Prefers any cached copy over a network fetch, whatever its age.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setClickable(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled so scripts in the asset page can run; the SuppressLint annotation
        // above silences the lint warning for this.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // One-column layout with the wide viewport off keeps the page to the screen width,
        // matching the disabled horizontal scroll bar.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
    }

}

/*
 * Reuses the AboutActivity screen but loads the bundled asset protocol.html into the wv_protocol
 * web view and sets its own title.
 */
package com.bm.kukacar.activity;

import com.bm.kukacar.R;
import com.bm.kukacar.views.CustomWebView;

/**
 * 注册协议：与关于我们相同的网页界面，加载内置的协议页面
 */
public class ProtocolActivity extends AboutActivity {

    @Override
    public void findViews() {
        super.findViews();
        ((CustomWebView) findViewById(R.id.wv_protocol)).loadUrl("file:///android_asset/protocol.html");
    }

    @Override
    public void init() {
        setTitleText("注册协议");
    }
}

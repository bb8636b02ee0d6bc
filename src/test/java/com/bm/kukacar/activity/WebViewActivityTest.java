/*
 * Checks the in-app web page opened from a banner. The test takes the banner with link type 2 from
 * the server's banner list and starts the screen with that banner's url and linkTitle. It then
 * checks the title and the loaded url. The title bar's back button steps back through web history
 * while the page can go back, and finishes the activity once it cannot.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestBase {

    @Test
    public void bannerLinkLoadsServedPageAndBackStepsThroughHistory() {
        JsonObject banner = null;
        // If several banners have link 2, the last one is kept; if none does, assertNotNull fails.
        for (JsonElement b : post("api/banner/list").getAsJsonObject("data").getAsJsonArray("banners")) {
            if (b.getAsJsonObject().get("link").getAsInt() == 2) {
                banner = b.getAsJsonObject();
            }
        }
        assertNotNull(banner);
        String url = banner.get("url").getAsString();
        // as FindFragment opens a banner with link 2
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", banner.get("linkTitle").getAsString());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("夏日洗车节", activity.customTitleBar.mTvTitle.getText().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_contain));
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(url.startsWith(server.baseUrl()));

        // setCanGoBack on the shadow chooses the branch. With history, one tap calls goBack once
        // and leaves the screen open. Without history, the same tap finishes the activity.
        web.setCanGoBack(true);
        activity.customTitleBar.mIvLeftOperate.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.customTitleBar.mIvLeftOperate.performClick();
        assertTrue(activity.isFinishing());
    }
}

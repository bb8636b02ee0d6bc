package com.bm.kukacar.activity;

import android.view.View;
import android.webkit.WebView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = IntegralGameActivityTest.PostingWebView.class)
public class IntegralGameActivityTest extends AppTestBase {

    /** Robolectric's WebView with postUrl recorded (its own shadow drops it). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            data = postData;
        }
    }

    @Test
    public void prizePageDrawsAndBridgeShowsNewTotal() throws Exception {
        loginAs("13800138000");
        PostingWebView.url = null;
        IntegralGameActivity activity = Robolectric.buildActivity(IntegralGameActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.wv_contain);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_icon).getVisibility());
        String before = server.userByPhone("13800138000").get("point").getAsString();
        assertEquals(String.format("%.2f积分", Double.parseDouble(before)), activity.customTitleBar.mTvRightOperate.getText().toString());

        // the WebView's POST goes to the stand-in's prize page, which draws and hands the total to callpoint
        assertEquals(server.baseUrl() + "/api/prize/page", PostingWebView.url);
        int records = server.points().size();
        String page = postForm(PostingWebView.url, new String(PostingWebView.data, StandardCharsets.UTF_8));
        List<JsonObject> points = server.points();
        assertEquals("积分游戏", points.get(records).get("record").getAsString());
        assertEquals("1", points.get(records).get("userId").getAsString());
        Matcher total = Pattern.compile("var total='(\\d+)'").matcher(page);
        assertTrue(page, total.find() && page.contains("callpoint(total)"));
        assertEquals(Double.parseDouble(total.group(1)), server.userByPhone("13800138000").get("point").getAsDouble(), 0);

        // on load the app defines callpoint over its bridge; the page calls it from the bridge thread
        shadowOf(web).getWebViewClient().onPageFinished(web, PostingWebView.url);
        assertEquals("javascript:var callpoint=function(point){window.updatePointListner.updatePoint(point);}",
                shadowOf(web).getLastLoadedUrl());
        IntegralGameActivity.JavascriptInterface bridge =
                (IntegralGameActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("updatePointListner");
        Thread js = new Thread(() -> bridge.updatePoint(total.group(1)));
        js.start();
        js.join();
        idle();
        assertEquals(total.group(1) + ".00积分", activity.customTitleBar.mTvRightOperate.getText().toString());
        assertEquals(Double.parseDouble(total.group(1)), UserInfoUtil.getInstance(activity).getCurrentUser().point, 0);

        activity.findViewById(R.id.rl_right_operate).performClick();
        assertEquals(IntegralDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutShowsNoPointsAndPostsNothing() {
        PostingWebView.url = null;
        IntegralGameActivity activity = Robolectric.buildActivity(IntegralGameActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, activity.customTitleBar.mTvRightOperate.getVisibility());
        assertNull(PostingWebView.url);
    }
}

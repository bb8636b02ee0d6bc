/*
 * Tests the points game screen. PostingWebView replaces Robolectric's WebView shadow so that
 * postUrl is recorded in static fields. Both tests clear those fields before building the
 * activity, since statics survive between tests. The logged-in test checks the title's points, the
 * posted body, and the script injected on page load. It calls the JavaScript bridge from another
 * thread and checks the new total, then opens the points detail. The logged-out test expects no
 * points and no post.
 */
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = IntegralGameActivityTest.PostingWebView.class)
public class IntegralGameActivityTest extends AppTestBase {

    /** Robolectric's WebView with postUrl recorded (its own shadow drops it). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, because the shadow instance is created by Robolectric and the test has no handle
         * to it; the last postUrl call overwrites both fields.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            data = postData;
        }
    }

    @Test
    public void postsToPrizePageAndBridgeShowsNewTotal() throws Exception {
        loginAs("13800138000");
        PostingWebView.url = null;
        IntegralGameActivity activity = Robolectric.buildActivity(IntegralGameActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.wv_contain);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_icon).getVisibility());
        String before = server.userByPhone("13800138000").get("point").getAsString();
        // The title shows the server's points with two decimals followed by "积分".
        assertEquals(String.format("%.2f积分", Double.parseDouble(before)), activity.customTitleBar.mTvRightOperate.getText().toString());

        // the WebView posts the user's id to the prize page
        assertEquals(server.baseUrl() + "/api/prize/page", PostingWebView.url);
        // The request body is the form text "userId=1", read as UTF-8.
        assertEquals("userId=1", new String(PostingWebView.data, StandardCharsets.UTF_8));

        // on load the app defines callpoint over its bridge; the page calls it with the new total from the bridge thread
        String total = "790";
        // onPageFinished is called by hand, since the shadow loads no page; the client then loads
        // a javascript: URL defining callpoint over the updatePointListner bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, PostingWebView.url);
        assertEquals("javascript:var callpoint=function(point){window.updatePointListner.updatePoint(point);}",
                shadowOf(web).getLastLoadedUrl());
        IntegralGameActivity.JavascriptInterface bridge =
                (IntegralGameActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("updatePointListner");
        // The bridge is called from a separate thread as a page would; join waits for it, and idle
        // runs the UI update it posted to the main thread.
        Thread js = new Thread(() -> bridge.updatePoint(total));
        js.start();
        js.join();
        idle();
        // A total of "790" is shown as "790.00积分" and is stored as 790 on the cached user.
        assertEquals(total + ".00积分", activity.customTitleBar.mTvRightOperate.getText().toString());
        assertEquals(Double.parseDouble(total), UserInfoUtil.getInstance(activity).getCurrentUser().point, 0);

        activity.findViewById(R.id.rl_right_operate).performClick();
        assertEquals(IntegralDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutShowsNoPointsAndPostsNothing() {
        PostingWebView.url = null;
        IntegralGameActivity activity = Robolectric.buildActivity(IntegralGameActivity.class).setup().get();
        // With no user logged in, the icon and the points text are hidden, and the WebView posts
        // nothing, so url stays null.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, activity.customTitleBar.mTvRightOperate.getVisibility());
        assertNull(PostingWebView.url);
    }
}

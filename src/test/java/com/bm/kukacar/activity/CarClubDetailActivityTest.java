/*
 * Tests the news and activity detail screen against the backend server: view counting, toggling
 * like and subscribe, opening a product from the page's script bridge, opening comments, signing
 * up by phone, and the login prompt when logged out. marked and seeCount read the server's tables
 * directly, so each assertion checks what the server stored as well as what the screen shows.
 */
package com.bm.kukacar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarClubDetailActivityTest extends AppTestBase {

    private static CarClubDetailActivity open(int type, String id) {
        Intent intent = new Intent().putExtra(CarClubDetailActivity.DETAIL_TYPE, type)
                .putExtra(CarClubDetailActivity.DETAIL_ID, id);
        return Robolectric.buildActivity(CarClubDetailActivity.class, intent).setup().get();
    }

    private static TextView textView(CarClubDetailActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * True when any row of the table joins the user to the news item; liking fills "likes" and
     * subscribing fills "takes".
     */
    private static boolean marked(String table, String userId, String newsId) {
        return server.table(table).stream().anyMatch(m -> userId.equals(m.get("userId").getAsString())
                && newsId.equals(m.get("newsId").getAsString()));
    }

    /**
     * Reads the news item's view count on the server; get throws if no item has the id.
     */
    private static int seeCount(String newsId) {
        return server.table("newsinfos").stream().filter(n -> newsId.equals(n.get("id").getAsString()))
                .findFirst().get().get("seeCount").getAsInt();
    }

    @Test
    public void likeAndSubscribeToggleAndProductImageOpensProduct() {
        loginAs("13800138000");
        // Read before opening, because opening the page counts one more view.
        int seen = seeCount("601");
        CarClubDetailActivity activity = open(0, "601");
        WebView web = (WebView) activity.findViewById(R.id.wv_detail_content);
        // The page arrives as data loaded with a base URL, which also shows the server's reply has
        // been applied.
        waitFor("the news item", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(seen + 1, seeCount("601"));
        TextView like = textView(activity, R.id.tv_dianzan_number);
        assertEquals("1", like.getText().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("data-id=\"501\""));
        // The base URL is the configured server address, so relative links in the page resolve
        // against the server.
        assertEquals(System.getProperty("kukacar.server"), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        // The logged-in user already likes item 601, so the first tap removes the like: 1 becomes
        // 0.
        like.performClick();
        waitFor("the unlike", () -> like.getText().toString().equals("0"));
        assertEquals("取消点赞", lastToast());
        assertFalse(marked("likes", "1", "601"));
        like.performClick();
        waitFor("the like", () -> like.getText().toString().equals("1"));
        assertEquals("点赞成功", lastToast());
        assertTrue(marked("likes", "1", "601"));

        TextView subscribe = textView(activity, R.id.tv_dingyue_number);
        // Subscribing toggles the same way, adding a row to "takes" and removing it on the second
        // tap.
        subscribe.performClick();
        waitFor("the subscription", () -> "订阅成功".equals(lastToast()));
        assertTrue(marked("takes", "1", "601"));
        subscribe.performClick();
        waitFor("the unsubscription", () -> "取消订阅".equals(lastToast()));
        assertFalse(marked("takes", "1", "601"));

        ((CarClubDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner")).openProduct("501");
        Intent product = nextStarted(activity);
        assertEquals(ProductDetailInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("501", product.getStringExtra("product_id"));
    }

    @Test
    public void activityOpensCommentsAndSignUpDialsItsPhone() {
        // A second user, for an activity-type item.
        loginAs("13900139000");
        CarClubDetailActivity activity = open(1, "605");
        TextView comments = textView(activity, R.id.tv_look_number);
        // The comment count shown doubles as the sign that the item has loaded.
        waitFor("the news item", () -> comments.getText().toString().equals("1"));
        comments.performClick();
        Intent appraise = nextStarted(activity);
        assertEquals(AppraiseAcitivty.class.getName(), appraise.getComponent().getClassName());
        // An activity opened as detail type 1 asks the comments screen for comments of type 3.
        assertEquals(3, appraise.getIntExtra("appraise_type", -1));
        assertEquals("605", appraise.getStringExtra("appraise_id"));
        assertEquals("周末自驾游", appraise.getStringExtra("appraise_des"));

        TextView signUp = textView(activity, R.id.tv_extend);
        assertEquals("我要报名", signUp.getText().toString());
        signUp.performClick();
        // Signing up shows a confirm dialog; its positive button leads to the dial screen.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = nextStarted(activity);
        // Only the dialer opens with the number, so nothing is called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-63210100", dial.getDataString());
    }

    @Test
    public void loggedOutTapAsksForLogin() {
        // Detail type 2 sets this title.
        CarClubDetailActivity activity = open(2, "608");
        assertEquals("活动详情", activity.customTitleBar.mTvTitle.getText().toString());
        // Logged out, tapping the like count starts the login screen instead of sending a like.
        textView(activity, R.id.tv_dianzan_number).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // No like for item 608 reaches the server.
        assertEquals(0, server.table("likes").stream().filter(m -> m.get("newsId").getAsString().equals("608")).count());
    }
}

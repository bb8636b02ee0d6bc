/*
 * Checks the ticket screen opened for a payment number. A logged-in user sees the ticket's code
 * and order details filled in from the server reply. A logged-out user sees only the server's
 * message and an empty code. In both cases, leaving the screen opens the main screen on a cleared
 * back stack. Both tests start the screen through start, which passes the payment number under
 * PayResultActivity.PAY_NO, the key the pay-result screen uses.
 */
package com.bm.kukacar.activity;

import android.content.Intent;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowTicketActivityTest extends AppTestBase {

    private static ShowTicketActivity start(String payNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTicketActivity.class)
                .putExtra(PayResultActivity.PAY_NO, payNo);
        return Robolectric.buildActivity(ShowTicketActivity.class, intent).setup().get();
    }

    /**
     * The flags are masked, so other flags may also be set; FLAG_ACTIVITY_CLEAR_TOP only has to be
     * present.
     */
    private static void assertOpensMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void showsTheOrderOfThePayNoWithItsCodeAndBackGoesToMain() {
        loginAs("13800138000");
        ShowTicketActivity activity = start("P1301");
        // The fields fill in asynchronously, so the test waits until the key text is non-empty
        // before reading any of them.
        waitFor("the ticket", () -> text(activity, R.id.tv_key).length() > 0);
        assertEquals("58213467", text(activity, R.id.tv_key));
        assertEquals("KK1301", text(activity, R.id.tv_order_number));
        assertEquals("示例洗车(人民广场店)", text(activity, R.id.tv_name));
        assertEquals("洗车服务", text(activity, R.id.tv_order_type));
        assertEquals("上海市黄浦区人民大道100号", text(activity, R.id.tv_location));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertOpensMain(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loggedOutShowsServerMessageAndTitleBackGoesToMain() {
        ShowTicketActivity activity = start("P1301");
        waitFor("the server's message", () -> "请先登录".equals(lastToast()));
        assertEquals("", text(activity, R.id.tv_key));
        // The title bar's left icon must lead to the main screen the same way the system back
        // press does.
        activity.customTitleBar.mIvLeftOperate.performClick();
        assertOpensMain(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Covers the top-up payment screen reached from the account screen's top-up button. The screen
 * rejects a missing amount or a missing store, and lists the server's top stores in a dialog. A
 * failed Alipay payment opens the result screen. WeChat is refused at confirm time, and a WeChat
 * result delivered through a new intent becomes one result screen marked as WeChat. The account
 * screen shows the logged-in user's balance with two decimals.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.UserBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopUpTypeActivityTest extends AppTestBase {

    /**
     * The top-up screen is built from the intent the account screen actually started, so the test
     * also covers the button's destination. The balance uses "%.2f", so a balance of 123.5 would
     * read "123.50".
     */
    private static TopUpTypeActivity openTopUp() {
        UserBean user = loginAs("13800138000");
        TopUpActivity account = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        assertEquals(String.format("%.2f", user.balance.doubleValue()), text(account, R.id.tv_account));
        account.findViewById(R.id.btn_top_up).performClick();
        return Robolectric.buildActivity(TopUpTypeActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    @Test
    public void alipayTopUpNeedsAmountAndStoreThenShowsFailure() {
        TopUpTypeActivity activity = openTopUp();
        activity.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("充值金额不能为空", lastToast());
        ((EditText) activity.findViewById(R.id.edit_num)).setText("50");
        activity.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("推荐门店不能为空", lastToast());

        activity.findViewById(R.id.rl_select).performClick();
        waitFor("the recommended stores", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView stores = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        List<String> names = new ArrayList<>();
        // The expected names are rebuilt from the server's stores table, keeping rows whose isTop
        // is the string "1", in table order. Both the dialog's count and the name picked at
        // position 1 therefore follow that table.
        for (JsonObject s : server.table("stores")) {
            if ("1".equals(s.get("isTop").getAsString())) {
                names.add(s.get("name").getAsString());
            }
        }
        assertEquals(names.size(), stores.getAdapter().getCount());
        // Position 1 is the second top store, so the chosen-store text must equal names.get(1);
        // the table needs at least two top stores for this.
        stores.performItemClick(null, 1, 1);
        assertEquals(names.get(1), text(activity, R.id.tv_chooseStore));

        activity.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("支付失败", lastToast());
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        // The default is true, so a missing extra fails the check; the failure has to be stated in
        // the intent.
        assertFalse(result.getBooleanExtra(TopUpResultActivity.PAY_RESULT_STATE, true));
        TopUpResultActivity shown = Robolectric.buildActivity(TopUpResultActivity.class, result).setup().get();
        assertEquals("¥50", text(shown, R.id.tv_money));
        // The result screen reads the amount and the method back from the intent: 50 shows as
        // "¥50", and the alipay button is checked.
        assertEquals(R.id.cb_alipay, ((RadioGroup) shown.findViewById(R.id.ataawGroup)).getCheckedRadioButtonId());
        shown.findViewById(R.id.btn_confirm).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void weChatIsNotSupported() {
        TopUpTypeActivity activity = openTopUp();
        ((EditText) activity.findViewById(R.id.edit_num)).setText("20");
        ((TextView) activity.findViewById(R.id.tv_chooseStore)).setText("示例洗车(人民广场店)");
        ((RadioGroup) activity.findViewById(R.id.ataawGroup)).check(R.id.cb_weixin);
        activity.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("当前不支持微信支付", lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** The screen started after WeChat pays 20 with the result code; on success, once the balance is re-read. */
    private static Intent weChatResult(int resultCode) {
        ActivityController<TopUpTypeActivity> screen = Robolectric.buildActivity(TopUpTypeActivity.class).setup();
        TopUpTypeActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.edit_num)).setText("20");
        ((TextView) activity.findViewById(R.id.tv_chooseStore)).setText("示例洗车(人民广场店)");
        ((RadioGroup) activity.findViewById(R.id.ataawGroup)).check(R.id.cb_weixin);
        activity.findViewById(R.id.btn_confirm).performClick();
        // Delivering isWeiXinPay and resultCode through newIntent is how the running screen learns
        // the payment outcome here.
        screen.newIntent(new Intent().putExtra("isWeiXinPay", true).putExtra("resultCode", resultCode));
        Intent result = nextStarted(activity);
        // For a non-zero code the wait ends at once. For code 0 it lasts until the latest dialog,
        // the one shown while the balance is re-read, has closed.
        waitFor("the balance update", () -> resultCode != 0 || !ShadowDialog.getLatestDialog().isShowing());
        idle();
        // Once the one result intent has been taken, nothing more may be queued, so a single
        // outcome opens exactly one result screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(TopUpTypeActivity.PAY_BY_WEIXIN, result.getIntExtra(TopUpTypeActivity.PAY_TYPE, 0));
        return result;
    }

    @Test
    public void weChatResultOpensOneResultScreenMarkedWeChat() {
        loginAs("13800138000");
        // Code 0 must mark the result as a success and code -2 as a failure. Each default is the
        // opposite value, so a missing extra fails the check.
        assertTrue(weChatResult(0).getBooleanExtra(TopUpResultActivity.PAY_RESULT_STATE, false));
        assertFalse(weChatResult(-2).getBooleanExtra(TopUpResultActivity.PAY_RESULT_STATE, true));
    }
}

/*
 * Exercises payment and the pay result screen against the server. buyNow makes a buy-now cart
 * item, start opens the pay screen with the extras a caller would send, and pay ticks a method,
 * confirms and types the password into the newest dialog. result then takes the started result
 * screen, waits on success until the cached user matches the server's balance and points, and
 * asserts no second screen was started. The tests compare server balance, points and stored orders
 * before and after a wrong password (111111) and a right one (654321).
 */
package com.bm.kukacar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment and the pay result screen. */
public class ChoosePayWayActivityTest extends AppTestBase {

    /** The user's buy-now cart item of the product, from the stand-in (set-up). */
    static ShoppingCartBean buyNow(String phone, String productId) {
        // The reply's data.cartItems2 object is mapped straight onto ShoppingCartBean by Gson, so
        // its field names must match the bean's.
        JsonObject reply = post("api/cartItem/buynow", "oldToken", server.tokenFor(phone), "productId", productId);
        return new Gson().fromJson(reply.getAsJsonObject("data").get("cartItems2"), ShoppingCartBean.class);
    }

    private static double balance() {
        // balance and points both read account 13800138000 from the server, so tests comparing
        // them must log in as that phone.
        return server.userByPhone("13800138000").get("balance").getAsDouble();
    }

    private static double points() {
        return server.userByPhone("13800138000").get("point").getAsDouble();
    }

    private static JsonObject order(String payNo) {
        // Finds the stored order by its pay number; findFirst().get() throws if no order carries
        // that payNo, which fails the test.
        return server.table("orders").stream().filter(o -> payNo.equals(o.get("payNo").getAsString())).findFirst().get();
    }

    /** Opened as ConfirmOrderActivity (item) or a store's wash button (no item) opens it. */
    private static ChoosePayWayActivity start(int payType, double amount, ShoppingCartBean item) {
        // Pay type 2 puts the amount under pay_integral_amount and any other type under
        // pay_cash_amount, so start(2, 100, …) sends 100 as a points amount.
        Intent intent = new Intent().putExtra("pay_type", payType).putExtra("pay_amount", amount)
                .putExtra(payType == 2 ? "pay_integral_amount" : "pay_cash_amount", amount);
        if (item != null) {
            ArrayList<ShoppingCartBean> list = new ArrayList<>();
            list.add(item);
            intent.putExtra("order_list", list);
        } else {
            // Without a cart item the screen is opened as a wash of store 101, which is how
            // washSendsThePayPasswordWhichTheServerChecks reaches the wash path.
            intent.putExtra("is_wash_car_service", true).putExtra("wash_car_store_id", "101");
        }
        return Robolectric.buildActivity(ChoosePayWayActivity.class, intent).setup().get();
    }

    private static void confirm(ChoosePayWayActivity activity, int method) {
        // Method 0 leaves every radio unticked, used both to provoke the no-method toast and for
        // points payment, which needs no method ticked.
        if (method != 0) {
            ((RadioButton) activity.findViewById(method)).setChecked(true);
        }
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    static void pay(ChoosePayWayActivity activity, int method, String password) {
        confirm(activity, method);
        // The password dialog is taken as the latest one shown, so pay must follow confirm without
        // another dialog opening between them.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.tv_password_ok).performClick();
    }

    /** The pay result screen started, checked (after the user is re-read on success) to be the only one. */
    private static Intent result(ChoosePayWayActivity activity, int flag) {
        Intent intent = nextStarted(activity);
        if (flag == 1) {
            // On success the screen re-reads the user in the background; waiting until the cached
            // balance and points equal the server's keeps the next check from racing that update.
            waitFor("the user re-read", () -> {
                UserBean user = UserInfoUtil.getInstance(activity).getCurrentUser();
                return user.balance == balance() && user.point == points();
            });
        }
        idle();
        assertEquals(PayResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(flag, intent.getIntExtra("pay_falg", 0));
        // A null here proves the payment started exactly one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return intent;
    }

    @Test
    public void balancePaymentRecordsTheOrderAndOpensOneResultScreen() {
        loginAs("13800138000");
        double before = balance();
        ChoosePayWayActivity activity = start(1, 39, buyNow("13800138000", "501"));
        // A pay amount of 39 is shown as "¥39.00", with two decimals.
        assertEquals("¥39.00", text(activity, R.id.tv_sum));
        pay(activity, R.id.cb_yue, "111111");
        // The wrong password gives flag 2 and leaves the balance unchanged; the same screen then
        // pays with the right password and the balance drops by exactly 39.
        result(activity, 2);
        assertEquals(before, balance(), 0.001);

        pay(activity, R.id.cb_yue, "654321");
        JsonObject order = order(result(activity, 1).getStringExtra("pay_no"));
        assertEquals(before - 39, balance(), 0.001);
        assertEquals("余额支付", order.get("payType").getAsString());
    }

    @Test
    public void pointsPaymentDeductsPoints() {
        loginAs("13800138000");
        double before = points();
        ChoosePayWayActivity activity = start(2, 100, buyNow("13800138000", "504"));
        pay(activity, 0, "654321");
        String payNo = result(activity, 1).getStringExtra("pay_no");
        assertEquals(before - 100, points(), 0.001);
        assertEquals("积分支付", order(payNo).get("payType").getAsString());
    }

    @Test
    public void washSendsThePayPasswordWhichTheServerChecks() {
        loginAs("13800138000");
        double before = balance();
        ChoosePayWayActivity activity = start(1, 15, null);
        pay(activity, R.id.cb_yue, "111111");
        result(activity, 2);
        assertEquals(before, balance(), 0.001);

        pay(activity, R.id.cb_yue, "654321");
        JsonObject order = order(result(activity, 1).getStringExtra("pay_no"));
        assertEquals(before - 15, balance(), 0.001);
        assertEquals("1", order.get("orderType").getAsString());
        // A wash order gets order type "1" and an eight-digit order key.
        assertTrue(order.get("orderKey").getAsString().matches("\\d{8}"));
    }

    @Test
    public void payMethodChecksAndUnpaidChannels() {
        loginAs("13900139000");
        ChoosePayWayActivity activity = start(1, 39, buyNow("13900139000", "501"));
        confirm(activity, 0);
        assertEquals("请选择支付方式", lastToast());
        // With the first method ticked, this account is sent to SettingPayPassWordActivity instead
        // of a password dialog.
        confirm(activity, R.id.cb_yue);
        MallActivityTest.started(activity, SettingPayPassWordActivity.class);
        confirm(activity, R.id.cb_zhifubao);
        // The cb_zhifubao choice starts the failure result screen at once and shows the failure
        // toast.
        result(activity, 2);
        assertEquals("支付失败", lastToast());
        confirm(activity, R.id.cb_wx);
        // The cb_wx choice only toasts; nothing further is asserted as started.
        assertEquals("当前不支持微信支付", lastToast());
    }

    private static PayResultActivity payResult(int flag) {
        Intent intent = new Intent().putExtra("pay_falg", flag).putExtra("pay_no", "P1301");
        return Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
    }

    @Test
    public void payResultOffersTheTicketOrToPayAgainAndBackGoesToMain() {
        // Flag 1 offers the ticket for the pay number, and back opens MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP; flag 2 relabels the same button, and tapping it just finishes
        // the screen.
        PayResultActivity activity = payResult(1);
        assertEquals("恭喜您,支付成功!", text(activity, R.id.tv_pay_result));
        activity.findViewById(R.id.bt_pay_result).performClick();
        assertEquals("P1301", MallActivityTest.started(activity, ShowTicketActivity.class).getStringExtra("pay_no"));
        activity.onBackPressed();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, MallActivityTest.started(activity, MainActivity.class).getFlags());

        activity = payResult(2);
        assertEquals("重新支付", text(activity, R.id.bt_pay_result));
        activity.findViewById(R.id.bt_pay_result).performClick();
        assertTrue(activity.isFinishing());
    }
}

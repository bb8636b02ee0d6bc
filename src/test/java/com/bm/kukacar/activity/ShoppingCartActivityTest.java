/*
 * Tests of the cart and the confirm-order screen. The cart tests add items over the API and
 * compare the list against server rows counted by cartRows. The order tests share the fields
 * activity and footer, which start sets, so start must run before confirm, typePoints or toPay.
 * Each confirm returns the Intent started, or null when the form refuses.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Cart and confirm order. */
public class ShoppingCartActivityTest extends AppTestBase {

    /**
     * This counts non-temporary cart rows of user id "2", optionally only the row with the given
     * id. A null id counts them all.
     */
    private static long cartRows(String id) {
        return server.table("cartItems").stream().filter(c -> c.get("userId").getAsString().equals("2")
                && !c.get("temp").getAsBoolean() && (id == null || id.equals(c.get("id").getAsString()))).count();
    }

    @Test
    public void selectSettleAndDeleteItems() {
        loginAs("13900139000");
        for (String product : new String[] {"502", "506", "508"}) {
            // The products are added through the API with the user's token, so the server already
            // holds them when the cart loads.
            post("api/cartItem/add", "oldToken", server.tokenFor("13900139000"), "productId", product);
        }
        long items = cartRows(null);
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
        // The adapter holds one entry more than there are cart rows. Position 1 is the first cart
        // item.
        waitFor("the cart", () -> list.getAdapter().getCount() == items + 1);
        TextView settle = (TextView) activity.findViewById(R.id.tv_jiesuan);
        CheckBox all = (CheckBox) activity.findViewById(R.id.cb_all_seletor);

        settle.performClick();
        assertEquals("您还未选中任何商品!", lastToast());
        MallActivityTest.clickItem(list, 1);
        // Selecting a single item leaves select-all unchecked.
        assertFalse(all.isChecked());
        all.performClick();
        settle.performClick();
        // Settling with everything selected sends every cart row to ConfirmOrderActivity.
        Intent confirm = MallActivityTest.started(activity, ConfirmOrderActivity.class);
        assertEquals(items, ((ArrayList<?>) confirm.getSerializableExtra("orderList")).size());

        all.performClick();
        // This unchecks all items, then switches to delete mode, where the settle button reads 删除.
        activity.findViewById(R.id.iv_right_operate).performClick();
        assertEquals("删除", settle.getText().toString());
        MallActivityTest.clickItem(list, 1);
        // The id is read before deleting, so the server row can be checked afterwards.
        String deleted = ((ShoppingCartBean) list.getAdapter().getItem(1)).cartItem.id;
        settle.performClick();
        waitFor("the delete", () -> list.getAdapter().getCount() == items);
        assertEquals(0, cartRows(deleted));
    }

    /** A reply that confirms the request with no data payload. */
    static final String WITHOUT_DATA = "{\"flag\":true,\"message\":\"操作成功\"}";

    @Test
    public void deleteConfirmedWithoutDataDropsTheItem() throws IOException {
        loginAs("13900139000");
        post("api/cartItem/add", "oldToken", server.tokenFor("13900139000"), "productId", "502");
        long items = cartRows(null);
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
        waitFor("the cart", () -> list.getAdapter().getCount() == items + 1);
        activity.findViewById(R.id.iv_right_operate).performClick();
        MallActivityTest.clickItem(list, 1);
        // From here on every request gets this reply. The item must still be dropped from the
        // list.
        answerEveryRequestWith(WITHOUT_DATA);
        activity.findViewById(R.id.tv_jiesuan).performClick();
        waitFor("the delete", () -> list.getAdapter().getCount() == items);
    }

    private ConfirmOrderActivity activity;
    private View footer;

    /** Logs in with the points and opens the screen with buy-now items of the products. */
    private void start(String phone, double point, String... productIds) {
        UserBean user = loginAs(phone);
        user.point = point;
        UserInfoUtil.getInstance(RuntimeEnvironment.getApplication()).setCurrentUser(user);
        ArrayList<ShoppingCartBean> items = new ArrayList<>();
        for (String id : productIds) {
            items.add(ChoosePayWayActivityTest.buyNow(phone, id));
        }
        activity = Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent().putExtra("orderList", items)).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
        // The last adapter entry holds the pay-mode buttons, the points field and the total.
        footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The payment screen (ChoosePayWayActivity) confirming with the pay mode opened, or null. */
    private Intent confirm(int mode) {
        ((RadioButton) footer.findViewById(mode)).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        // A null result means the form refused and started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void typePoints(String points) {
        ((TextView) footer.findViewById(R.id.edit_jifen)).setText(points);
    }

    private String toPay() {
        return text(footer, R.id.tv_price_pay);
    }

    @Test
    public void totalIsTheSumAndEachPayModeOpensPayment() {
        start("13800138000", 800, "504", "510");
        // Products 504 and 510 total ¥300.00.
        assertEquals("¥300.00", toPay());

        assertEquals(2, ((ArrayList<?>) confirm(R.id.cb_xianjin).getSerializableExtra("order_list")).size());

        Intent points = confirm(R.id.cb_jifen);
        // Points-only payment is pay_type 2 and covers the whole 300.
        assertEquals(2, points.getIntExtra("pay_type", 0));
        assertEquals(300, points.getDoubleExtra("pay_integral_amount", 0), 0.001);

        ((RadioButton) footer.findViewById(R.id.cb_xianjin_jifen)).performClick();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.rl_money_and_jifen).getVisibility());
        typePoints("50");
        // Typing 50 points leaves 300 − 50 = 250 to pay in cash.
        assertEquals("¥250.00", toPay());
        Intent both = confirm(R.id.cb_xianjin_jifen);
        assertEquals(ChoosePayWayActivity.class.getName(), both.getComponent().getClassName());
        // Mixed payment is pay_type 3 and splits into 50 points plus 250 cash.
        assertEquals(3, both.getIntExtra("pay_type", 0));
        assertEquals(50, both.getDoubleExtra("pay_integral_amount", 0), 0.001);
        assertEquals(250, both.getDoubleExtra("pay_cash_amount", 0), 0.001);
    }

    @Test
    public void pointsNeedPointProductsAndEnoughPoints() {
        start("13800138000", 800, "501", "504");
        // Product 501 cannot be paid with points, so the whole order refuses points.
        assertNull(confirm(R.id.cb_jifen));
        assertEquals("此订单不支持积分支付", lastToast());

        // This user has only 20 points against a total of 100, so paying only with points, or
        // typing 30, is refused.
        start("13900139000", 20, "504");
        assertNull(confirm(R.id.cb_jifen));
        assertEquals("用户积分不足", lastToast());
        typePoints("30");
        assertNull(confirm(R.id.cb_xianjin_jifen));
        assertEquals("用户积分不足", lastToast());

        typePoints("150");
        // After this toast the mixed payment goes through as 15 points plus 85 cash, which makes
        // up the 100 total.
        assertEquals("积分已大于订单总金额", lastToast());
        Intent both = confirm(R.id.cb_xianjin_jifen);
        assertEquals(15, both.getDoubleExtra("pay_integral_amount", 0), 0.001);
        assertEquals(85, both.getDoubleExtra("pay_cash_amount", 0), 0.001);
    }
}

package com.bm.kukacar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChoosePayWayActivityTest extends AppTestBase {

    /** Posts a form to the stand-in, as the app does, for setting up a test; answers the reply. */
    static JsonObject post(String path, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** A buy-now cart item of the user, as ProductDetailInfoActivity hands it on. */
    static ShoppingCartBean buyNow(String phone, String productId) throws Exception {
        JsonObject reply = post("api/cartItem/buynow", "oldToken", server.tokenFor(phone), "productId", productId);
        return new Gson().fromJson(reply.getAsJsonObject("data").get("cartItems2"), ShoppingCartBean.class);
    }

    private static double balance(String phone) {
        return server.userByPhone(phone).get("balance").getAsDouble();
    }

    private static double points(String phone) {
        return server.userByPhone(phone).get("point").getAsDouble();
    }

    private static List<JsonObject> orders(String payNo) {
        return server.orders().stream().filter(o -> payNo.equals(o.get("payNo").getAsString())).collect(Collectors.toList());
    }

    private static ChoosePayWayActivity start(int payType, double amount, ShoppingCartBean item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePayWayActivity.class)
                .putExtra("pay_type", payType).putExtra("pay_amount", amount);
        intent.putExtra(payType == 2 ? "pay_integral_amount" : "pay_cash_amount", amount);
        if (item != null) {
            ArrayList<ShoppingCartBean> list = new ArrayList<>();
            list.add(item);
            intent.putExtra("order_list", list);
        } else {
            intent.putExtra("is_wash_car_service", true).putExtra("wash_car_store_id", "101");
        }
        return Robolectric.buildActivity(ChoosePayWayActivity.class, intent).setup().get();
    }

    /** Confirms with the pay method (0: none shown) and types the password into the dialog. */
    private static void pay(ChoosePayWayActivity activity, int method, String password) {
        if (method != 0) {
            ((RadioButton) activity.findViewById(method)).setChecked(true);
        }
        activity.findViewById(R.id.btn_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.tv_password_ok).performClick();
    }

    /** The pay result screen started, checked (after the user is re-read on success) to be the only one. */
    private static Intent result(ChoosePayWayActivity activity, String phone, int flag) {
        Intent intent = nextStarted(activity);
        if (flag == 1) {
            waitFor("the user re-read", () -> UserInfoUtil.getInstance(activity).getCurrentUser().balance == balance(phone)
                    && UserInfoUtil.getInstance(activity).getCurrentUser().point == points(phone));
        }
        idle();
        assertEquals(PayResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(flag, intent.getIntExtra("pay_falg", 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        return intent;
    }

    @Test
    public void balancePaymentRecordsTheOrderAndOpensOneResultScreen() throws Exception {
        loginAs("13800138000");
        double before = balance("13800138000");
        ChoosePayWayActivity activity = start(1, 39, buyNow("13800138000", "501"));
        assertEquals("¥39.00", ((TextView) activity.findViewById(R.id.tv_sum)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_jifen).getVisibility());
        pay(activity, R.id.cb_yue, "654321");
        String payNo = result(activity, "13800138000", 1).getStringExtra("pay_no");
        assertEquals(before - 39, balance("13800138000"), 0.001);
        List<JsonObject> orders = orders(payNo);
        assertEquals(1, orders.size());
        assertEquals("501", orders.get(0).get("productId").getAsString());
        assertEquals("余额支付", orders.get(0).get("payType").getAsString());
    }

    @Test
    public void pointsPaymentChecksThePasswordThenDeductsPoints() throws Exception {
        loginAs("13800138000");
        double before = points("13800138000");
        ChoosePayWayActivity activity = start(2, 100, buyNow("13800138000", "504"));
        assertEquals("100.00积分", ((TextView) activity.findViewById(R.id.tv_sum)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ataawGroup).getVisibility());
        pay(activity, 0, "111111");
        result(activity, "13800138000", 2);
        assertEquals(before, points("13800138000"), 0.001);

        pay(activity, 0, "654321");
        String payNo = result(activity, "13800138000", 1).getStringExtra("pay_no");
        assertEquals(before - 100, points("13800138000"), 0.001);
        assertEquals("积分支付", orders(payNo).get(0).get("payType").getAsString());
    }

    @Test
    public void washSendsThePayPasswordWhichTheServerChecks() {
        loginAs("13800138000");
        double before = balance("13800138000");
        ChoosePayWayActivity activity = start(1, 15, null);
        pay(activity, R.id.cb_yue, "111111");
        result(activity, "13800138000", 2);
        assertEquals(before, balance("13800138000"), 0.001);

        pay(activity, R.id.cb_yue, "654321");
        String payNo = result(activity, "13800138000", 1).getStringExtra("pay_no");
        assertEquals(before - 15, balance("13800138000"), 0.001);
        JsonObject order = orders(payNo).get(0);
        assertEquals("1", order.get("orderType").getAsString());
        assertEquals("101", order.get("storeId").getAsString());
        assertTrue(order.get("orderKey").getAsString().matches("\\d{8}"));
    }

    @Test
    public void payMethodChecksAndUnpaidChannels() throws Exception {
        loginAs("13900139000");
        ChoosePayWayActivity activity = start(1, 39, buyNow("13900139000", "501"));
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择支付方式", lastToast());

        ((RadioButton) activity.findViewById(R.id.cb_yue)).setChecked(true);
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(SettingPayPassWordActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        ((RadioButton) activity.findViewById(R.id.cb_zhifubao)).setChecked(true);
        activity.findViewById(R.id.btn_confirm).performClick();
        result(activity, "13900139000", 2);
        assertEquals("支付失败", lastToast());

        ((RadioButton) activity.findViewById(R.id.cb_wx)).setChecked(true);
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("当前不支持微信支付", lastToast());
    }
}

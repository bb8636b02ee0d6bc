/*
 * Tests the car store page: what it shows for a store, the screen each of its buttons starts, and
 * the rules for buying a car wash. open starts the page for a store id and waits until the store's
 * name is shown; click taps a view and waits for the activity it starts. The wash tests log in a
 * user, set or pick a car type, and check the price the pay screen shows and the balance the
 * server keeps after paying.
 */
package com.bm.kukacar.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.ImageTextBean;
import com.bm.kukacar.bean.MapDialogBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarStoreDetailActivityTest extends AppTestBase {
    /**
     * Set by open; click and the assertions all work on it.
     */
    private CarStoreDetailActivity activity;

    /** Opens the store's page as the store tab does, and waits for the store. */
    private void open(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarStoreDetailActivity.class)
                .putExtra("store_id", storeId);
        activity = Robolectric.buildActivity(CarStoreDetailActivity.class, intent).setup().get();
        // The store's name shows only once the server's reply has been applied, so an empty name
        // means still loading.
        waitFor("the store", () -> text(activity, R.id.tv_store_name).length() > 0);
    }

    /**
     * Fails the test if the tap starts no activity within the wait's timeout.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return nextStarted(activity);
    }

    @Test
    public void showsStoreWithServicesAndCommentsAndEachButtonOpensItsScreen() {
        open("101");
        assertEquals("示例洗车(人民广场店)", text(activity, R.id.tv_store_name));
        assertEquals("上海市黄浦区人民大道100号", text(activity, R.id.tv_store_location));
        // Store 101 has two adverts in the pager and three services in the row.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_advert)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.ll_support_project)).getChildCount());
        // other tests may comment on this store: compare with the stand-in's state
        int comments = 0;
        for (JsonObject c : server.table("comments")) {
            // Only comments of genre 1 that name store 101 count toward the number in brackets.
            if ("1".equals(c.get("genre").getAsString()) && "101".equals(c.get("storeId").getAsString())) comments++;
        }
        assertEquals("(" + comments + ")", text(activity, R.id.tv_appraise_number));
        ListView list = (ListView) activity.findViewById(R.id.lv_appraise);
        // The more-comments link turns visible only once the comments have loaded.
        waitFor("the comments", () -> activity.findViewById(R.id.tv_more_appraise).getVisibility() == View.VISIBLE);
        // The page shows at most five comments, so with eight on the server it expects five rows.
        assertEquals(Math.min(5, comments), list.getAdapter().getCount());

        Intent map = click(R.id.iv_store_location);
        assertEquals("LocationActivity", screen(map));
        MapDialogBean bean = (MapDialogBean) map.getSerializableExtra("map_dialogbean");
        assertEquals("示例洗车(人民广场店)", bean.title);
        // Compared within 1e-9 because the latitude is a double.
        assertEquals(31.2325, bean.latitude, 1e-9);
        Intent services = click(R.id.ll_support_project);
        assertEquals("ServiceDetailActivity", screen(services));
        // The services screen gets the same three services the row shows.
        assertEquals(3, ((ArrayList<ImageTextBean>) services.getSerializableExtra("service_car_store")).size());
        Intent more = click(R.id.tv_more_appraise);
        assertEquals("AppraiseAcitivty", screen(more));
        assertEquals(1, more.getIntExtra("appraise_type", -1));
        assertEquals("101", more.getStringExtra("appraise_id"));
        assertEquals("示例洗车(人民广场店)", more.getStringExtra("appraise_des"));
        activity.findViewById(R.id.iv_phone).performClick();
        // The phone button asks first; only confirming opens the dialer.
        confirmDialog();
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-63210001", dial.getData().toString());

        // Logged out, both the more-services and the wash buttons lead to login.
        assertEquals("LoginActivity", screen(click(R.id.tv_more_server)));
        assertEquals("LoginActivity", screen(click(R.id.tv_wash_car)));
        loginAs("13800138000");
        // Car type 1 can be washed, so the wash goes to payment at 15.
        setCarType("1");
        Intent mall = click(R.id.tv_more_server);
        assertEquals("MallActivity", screen(mall));
        assertEquals("101", mall.getStringExtra("store_id"));
        activity.findViewById(R.id.tv_wash_car).performClick();
        // The wash asks for confirmation before the pay screen starts.
        confirmDialog();
        Intent pay = nextStarted(activity);
        assertEquals("ChoosePayWayActivity", screen(pay));
        assertEquals(15.0, pay.getDoubleExtra("pay_amount", 0), 0);
        assertTrue(pay.getBooleanExtra("is_wash_car_service", false));
        assertEquals("101", pay.getStringExtra("wash_car_store_id"));
    }

    @Test
    public void washNeedsAWashStoreAndACarTypeThatWashes() {
        loginAs("13800138000");
        setCarType("1");
        open("103");
        // Store 103 has no comments, so its more-comments link stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_more_appraise).getVisibility());
        activity.findViewById(R.id.tv_wash_car).performClick();
        // Store 103 offers no wash, which the toast reports for car type 1.
        assertEquals("该门店不支持洗车服务", lastToast());
        setCarType("4");
        // With car type 4 the car-type message shows even at this store, so that check runs before
        // the store's.
        activity.findViewById(R.id.tv_wash_car).performClick();
        assertEquals("其他车型请到店消费", lastToast());
    }

    @Test
    public void carTypePickedAtTheWashPromptIsWhatTheServerCharges() {
        // a new user with no car type yet
        loginAs("13600136000");
        open("104");
        activity.findViewById(R.id.tv_wash_car).performClick();
        // Confirming the prompt for a user without a car type opens the car-type picker, not
        // payment.
        confirmDialog();
        Intent picker = nextStarted(activity);
        assertEquals("CarTypeActivity", screen(picker));
        // The picker answers with the type's name; the server stores it as "3".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("car_type", "越野车"));
        // The update reaches the server on another thread, so it is polled for.
        waitFor("the car type on the server", () -> server.userByPhone("13600136000").has("carType"));
        assertEquals("3", server.userByPhone("13600136000").get("carType").getAsString());

        activity.findViewById(R.id.tv_wash_car).performClick();
        confirmDialog();
        ChoosePayWayActivity pay = Robolectric.buildActivity(ChoosePayWayActivity.class, nextStarted(activity)).setup().get();
        // Type 3 at store 104 costs 28, shown with two decimals.
        assertEquals("¥28.00", text(pay, R.id.tv_sum));
        ChoosePayWayActivityTest.pay(pay, R.id.cb_yue, "654321");
        assertEquals("PayResultActivity", screen(nextStarted(pay)));
        // Paying 28 from the balance leaves 72, so the new user starts with 100.
        assertEquals(72, server.userByPhone("13600136000").get("balance").getAsDouble(), 0.001);

        // the user the server handed back after paying still has the car type
        activity.findViewById(R.id.tv_wash_car).performClick();
        confirmDialog();
        // The second wash goes straight to payment, with no picker shown.
        assertEquals("ChoosePayWayActivity", screen(nextStarted(activity)));
    }
}

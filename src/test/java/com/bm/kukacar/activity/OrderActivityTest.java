/*
 * Tests the order screen's tabs against the server's orders table. Tab 0 holds type 1, tab 1 type
 * 2, and tab 2 state 1. A tapped order opens a detail that shows its store, key and amount and
 * links to the store. It also checks that a reused row view clears its status, and that a detail
 * with no order ignores the store tap.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.adapter.OrderAdapter;
import com.bm.kukacar.bean.OrderBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrderActivityTest extends AppTestBase {

    /**
     * Counts user 1's orders whose field has the given value, which gives the row count each tab
     * should reach.
     */
    private static long orders(String field, String value) {
        return server.table("orders").stream().filter(o -> o.get("userId").getAsString().equals("1")
                && o.get(field).getAsString().equals(value)).count();
    }

    /**
     * Switches the pager to the tab and idles, so its fragment view exists. Then it waits for the
     * expected rows plus the header.
     */
    private static ListView tab(OrderActivity activity, int index, long rows) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_contain);
        pager.setCurrentItem(index);
        idle();
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        PullToRefreshListView pull = (PullToRefreshListView) fragment.getView().findViewById(R.id.lv_contains);
        ListView list = pull.getRefreshableView();
        waitFor("the orders of tab " + index, () -> list.getAdapter().getCount() == rows + 1);
        return list;
    }

    @Test
    public void tabsListOrdersByKindAndATapOpensTheDetail() {
        loginAs("13800138000");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        tab(activity, 1, orders("orderType", "2"));
        ListView cancelled = tab(activity, 2, orders("state", "1"));
        // Position 1 is the first order, just below the header.
        assertEquals("1303", ((OrderBean) cancelled.getAdapter().getItem(1)).id);
        ListView wash = tab(activity, 0, orders("orderType", "1"));

        MallActivityTest.clickItem(wash, 1);
        Intent intent = MallActivityTest.started(activity, OrderDetailActivity.class);
        String id = ((OrderBean) intent.getSerializableExtra("order_bean")).id;
        JsonObject order = server.table("orders").stream().filter(o -> o.get("id").getAsString().equals(id)).findFirst().get();

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        assertEquals(order.get("storeName").getAsString(), text(detail, R.id.tv_name));
        assertEquals(order.get("orderKey").getAsString(), text(detail, R.id.tv_key));
        // The amount is shown as ¥ followed by the stored money text.
        assertEquals("¥" + order.get("money").getAsString(), text(detail, R.id.tv_order_realy_amount));
        detail.findViewById(R.id.ll_store_detail).performClick();
        assertEquals(order.get("storeId").getAsString(),
                MallActivityTest.started(detail, CarStoreDetailActivity.class).getStringExtra("store_id"));
    }

    @Test
    public void aRowBoundAgainForAnotherStateKeepsNoEarlierStatus() {
        OrderBean done = new OrderBean();
        done.state = 2;
        OrderBean other = new OrderBean();
        other.state = 0;
        OrderAdapter adapter = new OrderAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(done, other)));
        View row = adapter.getView(0, null, null);
        TextView status = (TextView) row.findViewById(R.id.tv_order_status);
        assertEquals("已完成", status.getText().toString());
        // The reused row view must come back as the same view with an empty status and no
        // background. State 0 sets neither, so whatever the state 2 binding left behind would show
        // otherwise.
        assertEquals(row, adapter.getView(1, row, null));
        assertEquals("", status.getText().toString());
        assertNull(status.getBackground());
    }

    @Test
    public void detailOpenedWithoutAnOrderIgnoresTheStoreTap() {
        // Opened without an order extra, the detail starts nothing when the store row is tapped.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        detail.findViewById(R.id.ll_store_detail).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}

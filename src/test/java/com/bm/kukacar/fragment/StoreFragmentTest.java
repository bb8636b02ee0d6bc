/*
 * Robolectric test for the store tab of MainActivity. It seeds a saved location, opens the tab,
 * and pages the pull-to-refresh grid: the first page, an appended second page, the end-of-list
 * toast and a reload. It then taps a store and checks the detail intent.
 */
package com.bm.kukacar.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarStoreDetailActivity;
import com.bm.kukacar.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StoreFragmentTest extends AppTestBase {
    private MainActivity activity;
    private PullToRefreshGridView refresh;
    private GridView grid;

    private void startStoreTab() {
        // the fix the map tab stores: the store tab sends it
        RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit()
                .putString("latitude", "31.2304").putString("longitude", "121.4737").commit();
        // The wokespace menu entry shows the fragment tagged "store", whose grid is read from that
        // fragment's view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_menu_wokespace).performClick();
        idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("store").getView();
        refresh = (PullToRefreshGridView) root.findViewById(R.id.gv_contains);
        grid = refresh.getRefreshableView();
    }

    /**
     * Builds a fresh row from the adapter with no convertView, so each call reads that position's
     * own data.
     */
    private String rowText(int position, int id) {
        return text(grid.getAdapter().getView(position, null, grid), id);
    }

    @Test
    public void pagedStoreGridRefreshesAndTapOpensStoreDetail() {
        startStoreTab();
        // The first page holds ten stores.
        waitFor("the first page", () -> grid.getAdapter().getCount() == 10);
        assertFalse(refresh.isRefreshing());
        // top stores first, each group by distance
        assertEquals("示例洗车(人民广场店)", rowText(0, R.id.tv_store_name));
        assertEquals("320m", rowText(0, R.id.tv_store_distance));
        assertEquals("上海市黄浦区人民大道100号", rowText(0, R.id.tv_store_location));
        assertEquals("示例维修中心(外滩店)", rowText(1, R.id.tv_store_name));
        assertEquals("2km", rowText(1, R.id.tv_store_distance));

        refresh.simulatePullUp();
        // Pulling up appends a one-store page, making 11. The next pull finds nothing more,
        // toasts, and leaves the count at 11. Pulling down reloads only the first ten.
        waitFor("the second page", () -> grid.getAdapter().getCount() == 11);
        assertEquals("示例快修(苏州新区店)", rowText(10, R.id.tv_store_name));
        refresh.simulatePullUp();
        waitFor("the end", () -> "已到最底".equals(lastToast()));
        assertEquals(11, grid.getAdapter().getCount());
        refresh.simulatePullDown();
        waitFor("the first page again", () -> grid.getAdapter().getCount() == 10);

        // Position 2 is the third store, whose id travels as the store_id extra.
        grid.performItemClick(null, 2, 2);
        Intent detail = nextStarted(activity);
        assertEquals(CarStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("106", detail.getStringExtra("store_id"));
    }
}

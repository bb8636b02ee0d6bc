/*
 * Checks the wash-store grid. With a saved location it lists only the server's wash stores,
 * nearest first, with distance text. Pulling up for a second page reports the end and adds no
 * items. Tapping a cell opens that store's detail. When the server cannot be reached, the grid
 * stays empty and a failure message appears.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.GridView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class VipWashCarActivityTest extends AppTestBase {

    private static String nameAt(GridView grid, int i) {
        return text(grid.getChildAt(i), R.id.tv_store_name);
    }

    @Test
    public void listsWashStoresNearestFirstPagedAndOpensStoreDetail() {
        SharedPreferencesUtil location = new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "location");
        // These coordinates in the "location" preferences are the origin for the ordering and the
        // distances; from here the nearest store reads 320m.
        location.saveString("latitude", "31.2304");
        location.saveString("longitude", "121.4737");
        VipWashCarActivity activity = Robolectric.buildActivity(VipWashCarActivity.class).setup().get();
        PullToRefreshGridView list = (PullToRefreshGridView) activity.findViewById(R.id.gv_contains);
        GridView grid = list.getRefreshableView();
        waitFor("the wash stores", () -> grid.getChildCount() == 4);
        // only the four wash stores (not 103, 105), nearest first
        assertEquals("示例洗车(人民广场店)", nameAt(grid, 0));
        assertEquals("示例快修(新天地店)", nameAt(grid, 1));
        assertEquals("示例汽车美容(南京东路店)", nameAt(grid, 2));
        assertEquals("示例洗车(陆家嘴店)", nameAt(grid, 3));
        assertEquals("320m", text(grid.getChildAt(0), R.id.tv_store_distance));

        // The pull-up asks for page 2. The server has no more wash stores, so the end-of-list
        // toast appears and the adapter still holds four items.
        list.simulatePullUp();
        waitFor("page 2", () -> !list.isRefreshing());
        assertEquals("已到最底", lastToast());
        assertEquals(4, grid.getAdapter().getCount());

        // Grid position 3 is the fourth nearest wash store, whose id 106 goes to the detail screen
        // as a string under STORE_ID.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent detail = nextStarted(activity);
        assertEquals(CarStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("106", detail.getStringExtra(CarStoreDetailActivity.STORE_ID));
    }

    @Test
    public void unreachableServerShowsFailure() {
        System.setProperty("kukacar.server", "http://127.0.0.1:1/kuka/");
        VipWashCarActivity activity = Robolectric.buildActivity(VipWashCarActivity.class).setup().get();
        PullToRefreshGridView list = (PullToRefreshGridView) activity.findViewById(R.id.gv_contains);
        waitFor("the failure", () -> !list.isRefreshing());
        assertEquals("获取数据失败", lastToast());
        assertEquals(0, list.getRefreshableView().getAdapter().getCount());
    }
}

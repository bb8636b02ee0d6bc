/*
 * Tests of product search, built from the same extras the mall screen passes. They check the paged
 * grid, the product-detail Intent, searches limited to one store, the empty result, and the points
 * display shown when logged in.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.bean.MallBean;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends AppTestBase {

    /** SearchActivity as MallActivity starts it. */
    private static SearchActivity search(String keyWord, String storeId) {
        // A null store id searches across all stores; a store id limits the results to that store.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_key_word", keyWord).putExtra("search_store_id", storeId);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static PullToRefreshGridView list(SearchActivity a) {
        return (PullToRefreshGridView) a.findViewById(R.id.gv_contains);
    }

    @Test
    public void listsMatchingProductsPagedAndOpensProductDetail() {
        SearchActivity activity = search("洗车", null);
        GridView grid = list(activity).getRefreshableView();
        // The test data has exactly two products matching 洗车.
        waitFor("the products", () -> grid.getChildCount() == 2);
        assertEquals("洗车券(积分兑换)", text(grid.getChildAt(0), R.id.tv_name));
        assertEquals("精致洗车套餐", text(grid.getChildAt(1), R.id.tv_name));
        // logged out: no points in the title bar
        assertEquals(View.GONE, activity.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_right_operate).getVisibility());

        // Pulling up asks for page 2. An empty page ends the refresh and shows "已到最底".
        list(activity).simulatePullUp();
        waitFor("page 2", () -> !list(activity).isRefreshing());
        assertEquals("已到最底", lastToast());

        // Position 1 is the second product, which the Intent carries as a serializable MallBean
        // with id 501.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent detail = nextStarted(activity);
        assertEquals(ProductDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", ((MallBean) detail.getSerializableExtra("productInfo")).id);
    }

    @Test
    public void searchesOnlyTheStoreAndSaysWhenNothingMatches() {
        SearchActivity inStore = search("积分", "101");
        GridView grid = list(inStore).getRefreshableView();
        waitFor("the store's products", () -> !list(inStore).isRefreshing() && grid.getChildCount() == 1);
        assertEquals("洗车券(积分兑换)", text(grid.getChildAt(0), R.id.tv_name));
        // Store 103 has no match, so the screen shows "暂无相关记录" and the adapter is empty.
        SearchActivity other = search("积分", "103");
        waitFor("the empty reply", () -> !list(other).isRefreshing());
        assertEquals("暂无相关记录", lastToast());
        assertEquals(0, list(other).getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void loggedInUserSeesPointsThatOpenPointsDetail() {
        UserBean user = loginAs("13800138000");
        SearchActivity activity = search("洗车", null);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_icon).getVisibility());
        // The points text is Tools.getFloatDotStr of the user's points followed by 积分.
        assertEquals(Tools.getFloatDotStr(user.point) + "积分", text(activity, R.id.tv_right_operate));
        activity.findViewById(R.id.rl_right_operate).performClick();
        assertEquals(IntegralDetailActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}

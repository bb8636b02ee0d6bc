/*
 * Tests the mall grid: paging, the genre and points filters picked through their dialogs, search,
 * and opening a product. It also tests the product detail: loading, carousel, the rich-text page,
 * and add-to-cart and buy-now before and after login. clickItem and started are shared with the
 * order tests, and cart effects are counted in the server's cartItems table.
 */
package com.bm.kukacar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.bean.MallBean;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall with its filter dialog (ProductClassifyDialog), and the product detail. */
public class MallActivityTest extends AppTestBase {

    /**
     * Makes the row view through the adapter and passes the position as both position and id. This
     * runs the list's item click listener as a real tap would.
     */
    static void clickItem(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Takes the next started intent off the screen's queue and checks its target class. A second
     * call sees the next start, not the same one.
     */
    static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Picks the named row of a filter dialog's list. */
    private static void pick(MallActivity activity, int label, int button, int list, String name) {
        activity.findViewById(label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (button != 0) {
            dialog.findViewById(button).performClick();
        }
        ListView rows = (ListView) dialog.findViewById(list);
        waitFor("the genre list", () -> rows.getAdapter().getCount() > 2);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                clickItem(rows, i);
            }
        }
        assertEquals(name, text(activity, label));
    }

    /**
     * Counts user 1's non-temp cart rows for product 504. Buy now must leave this count unchanged
     * even though it opens the order screen.
     */
    private static long cartRows() {
        return server.table("cartItems").stream().filter(c -> c.get("userId").getAsString().equals("1")
                && c.get("productId").getAsString().equals("504") && !c.get("temp").getAsBoolean()).count();
    }

    @Test
    public void productsLoadInPagesFiltersReloadAndSearchNeedsAKeyword() {
        MallActivity activity = Robolectric.buildActivity(MallActivity.class).setup().get();
        PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.gv_contains);
        GridView grid = pull.getRefreshableView();
        // The first page holds 10 products. Pulling up adds the 11th, the last one.
        waitFor("page 1", () -> grid.getAdapter().getCount() == 10);
        pull.simulatePullUp();
        waitFor("page 2", () -> grid.getAdapter().getCount() == 11);

        pick(activity, R.id.tv_classify, R.id.btn_accessory, R.id.listView1, "机油滤芯");
        waitFor("the parts genre", () -> grid.getAdapter().getCount() == 2);
        pick(activity, R.id.tv_jifen, 0, R.id.listView, "积分兑换");
        // The points-only filter matches nothing, so the grid empties and the no-records toast
        // appears.
        waitFor("no points products", () -> grid.getAdapter().getCount() == 0);
        assertEquals("暂无相关记录", lastToast());
        pick(activity, R.id.tv_jifen, 0, R.id.listView, "现金兑换");
        waitFor("cash products", () -> grid.getAdapter().getCount() == 2);
        clickItem(grid, 1);
        assertEquals("506", ((MallBean) started(activity, ProductDetailInfoActivity.class).getSerializableExtra("productInfo")).id);

        // An empty keyword only shows a toast and starts nothing. The typed keyword is then passed
        // on as search_key_word.
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("搜索内容不能为空", lastToast());
        ((TextView) activity.findViewById(R.id.edit_search)).setText("镀晶");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("镀晶", started(activity, SearchActivity.class).getStringExtra("search_key_word"));
    }

    @Test
    public void productDetailShowsThenNeedsALoginForCartAndBuyNow() {
        Intent start = new Intent().putExtra(ProductDetailInfoActivity.PRODUCT_ID, "504");
        ProductDetailInfoActivity activity = Robolectric.buildActivity(ProductDetailInfoActivity.class, start).setup().get();
        waitFor("the product", () -> text(activity, R.id.tv_title).equals("洗车券(积分兑换)"));
        assertEquals("¥100.0", text(activity, R.id.tv_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_jifen).getVisibility());
        assertEquals(1, ((CarouselAdvertAdapter) ((ViewPager) activity.findViewById(R.id.vp_advert)).getAdapter()).getRealCount());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals(server.baseUrl(), page.baseUrl);
        assertTrue(page.data.contains("凭券到店洗车一次。"));
        // Logged out, both cart and buy now open the login screen instead of calling the server.
        activity.findViewById(R.id.tv_add).performClick();
        started(activity, LoginActivity.class);
        activity.findViewById(R.id.tv_exchange).performClick();
        started(activity, LoginActivity.class);

        loginAs("13800138000");
        long inCart = cartRows();
        activity.findViewById(R.id.tv_add).performClick();
        waitFor("the cart dialog", () -> "加入购物车成功".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(inCart + 1, cartRows());
        activity.findViewById(R.id.tv_exchange).performClick();
        // Peeks without taking the intent, so started can still check and take it below.
        waitFor("buy now", () -> shadowOf(activity).peekNextStartedActivity() != null);
        ArrayList<ShoppingCartBean> items = (ArrayList<ShoppingCartBean>)
                started(activity, ConfirmOrderActivity.class).getSerializableExtra("orderList");
        assertEquals("504", items.get(0).product.id);
        assertEquals(inCart + 1, cartRows());
    }

    private static ActivityController<ProductDetailInfoActivity> product(String id) {
        return Robolectric.buildActivity(ProductDetailInfoActivity.class,
                new Intent().putExtra(ProductDetailInfoActivity.PRODUCT_ID, id)).setup();
    }

    @Test
    public void addToCartNeedsTheLoadedProductAndTakesAReplyWithoutData() throws Exception {
        loginAs("13800138000");
        // Id 999 fails to load. A later add tap must not open the cart dialog.
        ProductDetailInfoActivity gone = product("999").get();
        waitFor("the failed load", () -> "获得商品详情失败".equals(lastToast()));
        gone.findViewById(R.id.tv_add).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ProductDetailInfoActivity activity = product("504").get();
        waitFor("the product", () -> text(activity, R.id.tv_title).equals("洗车券(积分兑换)"));
        // From here on, every request gets a reply without a data field. Adding to the cart must
        // still report success.
        answerEveryRequestWith(ShoppingCartActivityTest.WITHOUT_DATA);
        activity.findViewById(R.id.tv_add).performClick();
        waitFor("the cart dialog", () -> "加入购物车成功".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void productCarouselStopsWhenClosed() {
        ActivityController<ProductDetailInfoActivity> detail = product("501");
        waitFor("the product", () -> text(detail.get(), R.id.tv_title).equals("精致洗车套餐"));
        RentCarActivityTest.carouselStopsWhenClosed(detail);
    }
}

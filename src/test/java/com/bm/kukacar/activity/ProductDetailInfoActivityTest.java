package com.bm.kukacar.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.bean.MallBean;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailInfoActivityTest extends AppTestBase {

    private static long cartRows(String userId, String productId, boolean temp) {
        return server.cartItems().stream().filter(c -> userId.equals(c.get("userId").getAsString())
                && productId.equals(c.get("productId").getAsString()) && c.get("temp").getAsBoolean() == temp).count();
    }

    private static String text(ProductDetailInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void productShowsThenGoesToCartAndBuysNow() {
        loginAs("13800138000");
        Intent start = new Intent().putExtra(ProductDetailInfoActivity.PRODUCT_ID, "501");
        ProductDetailInfoActivity activity = Robolectric.buildActivity(ProductDetailInfoActivity.class, start).setup().get();
        waitFor("the product", () -> text(activity, R.id.tv_title).equals("精致洗车套餐"));
        assertEquals("¥39.0", text(activity, R.id.tv_price));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_jifen).getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_advert);
        assertEquals(2, ((CarouselAdvertAdapter) pager.getAdapter()).getRealCount());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals(server.baseUrl(), page.baseUrl);
        assertTrue(page.data.contains("外观清洗、内饰除尘、轮毂清洁。"));

        long inCart = cartRows("1", "501", false);
        activity.findViewById(R.id.tv_add).performClick();
        waitFor("the cart dialog", () -> "加入购物车成功".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(inCart + 1, cartRows("1", "501", false));

        activity.findViewById(R.id.tv_exchange).performClick();
        Intent confirm = nextStarted(activity);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        ArrayList<ShoppingCartBean> items = (ArrayList<ShoppingCartBean>) confirm.getSerializableExtra("orderList");
        assertEquals(1, items.size());
        assertEquals("501", items.get(0).product.id);
        JsonObject row = server.cartItems().stream().filter(c -> c.get("id").getAsString().equals(items.get(0).cartItem.id))
                .findFirst().get();
        assertTrue(row.get("temp").getAsBoolean());
    }

    @Test
    public void pointsProductFromMallPreviewsCashAndNeedsLogin() {
        MallBean bean = new MallBean();
        bean.id = "504";
        bean.title = "洗车券(积分兑换)";
        bean.price = 100;
        bean.isPoint = "1";
        bean.images = "images/product.png";
        bean.context = "<p>凭券到店洗车一次。</p>";
        Intent start = new Intent().putExtra("productInfo", bean);
        ProductDetailInfoActivity activity = Robolectric.buildActivity(ProductDetailInfoActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_jifen).getVisibility());
        ((TextView) activity.findViewById(R.id.edit_jifen)).setText("30");
        assertEquals("+70.0", text(activity, R.id.tv_extend_price));
        ((TextView) activity.findViewById(R.id.edit_jifen)).setText("120");
        assertEquals("+0", text(activity, R.id.tv_extend_price));

        activity.findViewById(R.id.tv_add).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_exchange).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

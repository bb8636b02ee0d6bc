package com.bm.kukacar.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarClubAcitivity;
import com.bm.kukacar.activity.CarClubDetailActivity;
import com.bm.kukacar.activity.CarStoreDetailActivity;
import com.bm.kukacar.activity.CommonDetailActivity;
import com.bm.kukacar.activity.FinanceServiceActivity;
import com.bm.kukacar.activity.IntegralGameActivity;
import com.bm.kukacar.activity.LoginActivity;
import com.bm.kukacar.activity.MainActivity;
import com.bm.kukacar.activity.MallActivity;
import com.bm.kukacar.activity.ProductDetailInfoActivity;
import com.bm.kukacar.activity.TopUpActivity;
import com.bm.kukacar.activity.VipWashCarActivity;
import com.bm.kukacar.activity.WebViewActivity;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.indicator.IconPagerAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FindFragmentTest extends AppTestBase {
    private MainActivity activity;
    private View root;

    private void startFind() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_menu_onlyhire).performClick();
        idle();
        root = activity.getSupportFragmentManager().findFragmentByTag("find").getView();
    }

    private Intent click(int id) {
        root.findViewById(id).performClick();
        return nextStarted(activity);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A new user, through the stand-in's third-party login, stored as logged in; nobody else signs it in. */
    private UserBean loginNewUser() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("kukacar.server") + "api/three/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("threeFrom=QQ&threeUid=find" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, JsonObject.class).getAsJsonObject("data");
        }
        UserBean user = new Gson().fromJson(data.get("user"), UserBean.class);
        UserInfoUtil.getInstance(activity).setToken(data.get("Token").getAsString());
        UserInfoUtil.getInstance(activity).setCurrentUser(user);
        return user;
    }

    @Test
    public void bannersLoadAndEachLinkOpensItsScreen() {
        startFind();
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_advert);
        waitFor("the banners", () -> ((IconPagerAdapter) pager.getAdapter()).getRealCount() == 10);
        Intent[] opened = new Intent[10];
        for (int i = 0; i < 10; i++) {
            pager.setCurrentItem(i, false);
            idle();
            pager.findViewWithTag(i).performClick();
            opened[i] = nextStarted(activity);
        }
        ImageView first = (ImageView) pager.findViewWithTag(9);
        waitFor("a banner image", () -> first.getDrawable() != null
                && first.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        assertOpens(ProductDetailInfoActivity.class, opened[0]);
        assertEquals("501", opened[0].getStringExtra("product_id"));
        assertOpens(CarStoreDetailActivity.class, opened[1]);
        assertEquals("101", opened[1].getStringExtra("store_id"));
        int[] detailTypes = {1, 0, 2};
        String[] newsIds = {"605", "601", "608"};
        for (int i = 0; i < 3; i++) {
            assertOpens(CarClubDetailActivity.class, opened[3 + i]);
            assertEquals(detailTypes[i], opened[3 + i].getIntExtra("detail_type", -1));
            assertEquals(newsIds[i], opened[3 + i].getStringExtra("detail_id"));
        }
        int[] serviceTypes = {7, 4, 5, 6};
        for (int i = 0; i < 4; i++) {
            Intent intent = opened[i == 0 ? 2 : 5 + i];
            assertOpens(CommonDetailActivity.class, intent);
            assertEquals(serviceTypes[i], intent.getIntExtra("service_type", 0));
        }
        assertOpens(WebViewActivity.class, opened[9]);
        assertEquals(System.getProperty("kukacar.server") + "page/summer.html", opened[9].getStringExtra("url"));
        assertEquals("夏日洗车节", opened[9].getStringExtra("title"));
    }

    @Test
    public void shortcutsOpenTheirScreensRechargeAndLotteryAfterLogin() {
        startFind();
        assertOpens(FinanceServiceActivity.class, click(R.id.tv_finance));
        Intent rent = click(R.id.tv_rent_car);
        assertOpens(CommonDetailActivity.class, rent);
        assertEquals(7, rent.getIntExtra("service_type", 0));
        Intent sale = click(R.id.tv_sale);
        assertOpens(CarClubAcitivity.class, sale);
        assertEquals(2, sale.getIntExtra("item_model_type", -1));
        assertOpens(VipWashCarActivity.class, click(R.id.iv_car_wash_card));
        Intent shopping = click(R.id.iv_shopping);
        assertOpens(MallActivity.class, shopping);
        assertNull(shopping.getStringExtra("store_id"));
        Intent club = click(R.id.iv_car_club);
        assertOpens(CarClubAcitivity.class, club);
        assertEquals(-1, club.getIntExtra("item_model_type", -1));
        assertOpens(LoginActivity.class, click(R.id.tv_recharge));
        assertOpens(LoginActivity.class, click(R.id.iv_lottery));

        loginAs("13800138000");
        assertOpens(TopUpActivity.class, click(R.id.tv_recharge));
        assertOpens(IntegralGameActivity.class, click(R.id.iv_lottery));
    }

    @Test
    public void signInAddsPointsOnceADayAndWoTabShowsThem() throws Exception {
        startFind();
        assertOpens(LoginActivity.class, click(R.id.tv_right_operate));

        UserBean user = loginNewUser();
        root.findViewById(R.id.tv_right_operate).performClick();
        waitFor("the sign-in dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "签到成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(user.point + 10, UserInfoUtil.getInstance(activity).getCurrentUser().point, 0);

        activity.findViewById(R.id.ll_menu_wo).performClick();
        idle();
        View wo = activity.getSupportFragmentManager().findFragmentByTag("wo").getView();
        assertEquals(String.format("%.2f积分", user.point + 10), ((TextView) wo.findViewById(R.id.tv_jifen)).getText().toString());

        activity.findViewById(R.id.ll_menu_onlyhire).performClick();
        idle();
        root.findViewById(R.id.tv_right_operate).performClick();
        waitFor("the second reply", () -> "今日已签到".equals(lastToast()));
        assertEquals(user.point + 10, UserInfoUtil.getInstance(activity).getCurrentUser().point, 0);
    }
}

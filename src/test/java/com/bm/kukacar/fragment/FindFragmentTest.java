/*
 * Drives the find tab of the main screen. Every banner and shortcut is tapped, and describe
 * reduces each started intent to its screen name and sorted extras, so one list comparison checks
 * every destination. The recharge and lottery shortcuts open the login screen until a user is
 * logged in. Sign-in adds points once per day, and the wo tab then shows the new total. startFind
 * must run first, because click and every test read the activity and root fields it sets.
 */
package com.bm.kukacar.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.activity.MainActivity;
import com.bm.kukacar.activity.RevisePersonalInfoActivityTest;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.indicator.IconPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FindFragmentTest extends AppTestBase {
    private MainActivity activity;
    private View root;

    private void startFind() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_menu_onlyhire).performClick();
        idle();
        // Tapping the tab adds the fragment under the tag "find", and idle lets that transaction
        // finish before getView is called.
        root = activity.getSupportFragmentManager().findFragmentByTag("find").getView();
    }

    private Intent click(int id) {
        root.findViewById(id).performClick();
        return nextStarted(activity);
    }

    /** A new user (nobody else signs it in) from the stand-in's third-party login, stored as logged in. */
    private static UserBean loginNewUser() {
        // A threeUid built from System.nanoTime differs on every call, which is what makes the
        // server create a new user.
        return RevisePersonalInfoActivityTest.storeLogin(post("api/three/login", "threeFrom", "QQ", "threeUid", "find" + System.nanoTime()));
    }

    /** The screen and the extras an Intent hands it, e.g. "CommonDetailActivity service_type=7". */
    private static String describe(Intent intent) {
        // The regex drops everything up to the last dot, so
        // com.bm.kukacar.activity.WebViewActivity becomes WebViewActivity. The keys pass through a
        // TreeSet so the extras come out sorted, e.g. detail_id before detail_type, whatever order
        // the Bundle keeps.
        StringBuilder sb = new StringBuilder(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        if (intent.getExtras() != null) {
            for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return sb.toString();
    }

    @Test
    public void bannersLoadAndEachLinkOpensItsScreen() {
        startFind();
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_advert);
        // The test waits until the adapter reports ten real banners, one for each expected
        // destination below.
        waitFor("the banners", () -> ((IconPagerAdapter) pager.getAdapter()).getRealCount() == 10);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each banner view is tagged with its index, so after moving to page i without
            // animation, the view tagged i is the one tapped.
            pager.setCurrentItem(i, false);
            idle();
            pager.findViewWithTag(i).performClick();
            opened.add(describe(nextStarted(activity)));
        }
        // Image loading is checked only on the last banner, after all the taps, by the same
        // Picasso class-name test used for the start pages.
        ImageView last = (ImageView) pager.findViewWithTag(9);
        waitFor("a banner image", () -> last.getDrawable() != null
                && last.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals(Arrays.asList("ProductDetailInfoActivity product_id=501", "CarStoreDetailActivity store_id=101",
                "CommonDetailActivity service_type=7", "CarClubDetailActivity detail_id=605 detail_type=1",
                "CarClubDetailActivity detail_id=601 detail_type=0", "CarClubDetailActivity detail_id=608 detail_type=2",
                "CommonDetailActivity service_type=4", "CommonDetailActivity service_type=5", "CommonDetailActivity service_type=6",
                "WebViewActivity title=夏日洗车节 url=" + System.getProperty("kukacar.server") + "page/summer.html"), opened);
    }

    @Test
    public void shortcutsOpenTheirScreensRechargeAndLotteryAfterLogin() {
        startFind();
        int[] ids = {R.id.tv_finance, R.id.tv_rent_car, R.id.tv_sale, R.id.iv_car_wash_card, R.id.iv_shopping,
                R.id.iv_car_club, R.id.tv_recharge, R.id.iv_lottery};
        List<String> opened = new ArrayList<>();
        for (int id : ids) {
            opened.add(describe(click(id)));
        }
        // The expected list follows the ids array in order; the last two entries are LoginActivity
        // because no one is logged in yet.
        assertEquals(Arrays.asList("FinanceServiceActivity", "CommonDetailActivity service_type=7",
                "CarClubAcitivity item_model_type=2", "VipWashCarActivity", "MallActivity", "CarClubAcitivity",
                "LoginActivity", "LoginActivity"), opened);

        loginAs("13800138000");
        assertEquals("TopUpActivity", describe(click(R.id.tv_recharge)));
        assertEquals("IntegralGameActivity", describe(click(R.id.iv_lottery)));
    }

    @Test
    public void signInAddsPointsOnceADayAndWoTabShowsThem() {
        startFind();
        assertEquals("LoginActivity", describe(click(R.id.tv_right_operate)));

        UserBean user = loginNewUser();
        root.findViewById(R.id.tv_right_operate).performClick();
        // String.valueOf turns the dialog's CharSequence message into a String so that equals can
        // compare it with the expected text.
        waitFor("the sign-in dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "签到成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Sign-in adds 10 to the stored user's points, compared with a zero delta because point is
        // a floating value; a new user with 0 points must then hold 10.
        assertEquals(user.point + 10, UserInfoUtil.getInstance(activity).getCurrentUser().point, 0);

        activity.findViewById(R.id.ll_menu_wo).performClick();
        idle();
        View wo = activity.getSupportFragmentManager().findFragmentByTag("wo").getView();
        // The wo tab shows the same total with two decimals followed by 积分, so 10 points read
        // "10.00积分".
        assertEquals(String.format("%.2f积分", user.point + 10), text(wo, R.id.tv_jifen));

        activity.findViewById(R.id.ll_menu_onlyhire).performClick();
        idle();
        root.findViewById(R.id.tv_right_operate).performClick();
        // A second tap on the same day gets the already-signed toast and leaves the points
        // unchanged.
        waitFor("the second reply", () -> "今日已签到".equals(lastToast()));
        assertEquals(user.point + 10, UserInfoUtil.getInstance(activity).getCurrentUser().point, 0);
    }
}

package com.bm.kukacar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the finance services screen and the single-service detail screen. assertShown polls a page
 * until its title is set and its first image holds a Picasso-loaded drawable, then checks the text
 * and the call button. assertCalls confirms the call dialog and checks the dial intent. The pager
 * test loads two tabs; the detail test shows one service, then points the app at an unreachable
 * server and expects a failure toast with the call button hidden.
 */
public class FinanceServiceActivityTest extends AppTestBase {

    /** Waits for the service page in the view to show its loaded title, then checks text and first image. */
    private static void assertShown(View page, String title, String text) {
        TextView name = (TextView) page.findViewById(R.id.tv_name);
        ImageView image = (ImageView) page.findViewById(R.id.iv_img1);
        // The drawable's class name is compared as a string, so the wait ends only after the image
        // has been loaded into the view.
        waitFor(title, () -> name.getText().length() > 0 && image.getDrawable() != null
                && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals(title, name.getText().toString());
        assertEquals(text, text(page, R.id.tv_content));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_call_phone).getVisibility());
    }

    /** Taps the call button and confirms: the dialler opens with the number. */
    private static void assertCalls(Activity activity, View page, String phone) {
        page.findViewById(R.id.tv_call_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dial intent is started from the dialog's click, so idle runs pending work before the
        // started activity is read.
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled data is the number with a tel: prefix, for example "tel:021-63210300" for
        // the car-loan tab.
        assertEquals("tel:" + phone, dial.getDataString());
    }

    @Test
    public void financeTabsLoadTheirGenreAndCall() {
        FinanceServiceActivity activity = Robolectric.buildActivity(FinanceServiceActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_contain);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals("车贷", adapter.getPageTitle(0));
        assertShown(adapter.getItem(0).getView(), "车贷", "新车、二手车贷款，最快当天放款。");
        assertCalls(activity, adapter.getItem(0).getView(), "021-63210300");
        // Page 2 is selected and the looper idled so the third tab's fragment has a view and
        // starts loading before assertShown reads it.
        pager.setCurrentItem(2);
        idle();
        assertShown(adapter.getItem(2).getView(), "保险服务", "交强险、商业险一站式办理。");
    }

    @Test
    public void commonDetailShowsOneTypeAndServerDownSaysSo() {
        Intent rent = new Intent(RuntimeEnvironment.getApplication(), CommonDetailActivity.class).putExtra("service_type", 7);
        CommonDetailActivity activity = Robolectric.buildActivity(CommonDetailActivity.class, rent).setup().get();
        // Service type 7 sets the title bar to the rent service.
        assertEquals("租车", activity.customTitleBar.mTvTitle.getText().toString());
        View page = activity.findViewById(R.id.fragment_contain);
        assertShown(page, "租车", "经济型、商务型、豪华型车辆日租月租。");
        assertCalls(activity, page, "021-63210200");

        // Port 1 on localhost refuses connections, so the type-5 detail built next fails its load;
        // the property is set before the build so the new activity uses that address.
        System.setProperty("kukacar.server", "http://127.0.0.1:1/kuka/");
        Intent mortgage = new Intent(RuntimeEnvironment.getApplication(), CommonDetailActivity.class).putExtra("service_type", 5);
        CommonDetailActivity down = Robolectric.buildActivity(CommonDetailActivity.class, mortgage).setup().get();
        assertEquals("车辆抵押", down.customTitleBar.mTvTitle.getText().toString());
        waitFor("the failure", () -> "操作失败".equals(lastToast()));
        // After a failed load the call button stays hidden.
        assertEquals(View.GONE, down.findViewById(R.id.tv_call_phone).getVisibility());
    }
}

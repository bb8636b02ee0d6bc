/*
 * Tests of the tabbed service-detail screen. One test opens it from the Intent a store page builds
 * and expects one tab per service that store supports, each page showing that service. The other
 * test loads the finance service's detail and follows its call button to a dial Intent.
 */
package com.bm.kukacar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

public class ServiceDetailActivityTest extends AppTestBase {

    /**
     * This returns the root view of the fragment the adapter gives for page i.
     */
    private static View page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    @Test
    public void oneTabPerStoreServiceFromStoreDetail() {
        // the Intent the store page builds for 示例汽车美容(南京东路店): 保养 and 洗车 only
        Intent toStore = new Intent(RuntimeEnvironment.getApplication(), CarStoreDetailActivity.class).putExtra("store_id", "102");
        CarStoreDetailActivity store = Robolectric.buildActivity(CarStoreDetailActivity.class, toStore).setup().get();
        // Store 102 supports two services, and the test waits until both are listed before using
        // the row.
        waitFor("the store", () -> ((ViewGroup) store.findViewById(R.id.ll_support_project)).getChildCount() == 2);
        store.findViewById(R.id.ll_support_project).performClick();
        Intent intent = nextStarted(store);

        ServiceDetailActivity activity = Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_contain);
        // The tab views are children of the strip's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pst_tab)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("保养服务", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("洗车服务", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Clicking a tab switches the pager to that page.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        View wash = page(pager, 1);
        assertEquals("标准洗车", text(wash, R.id.tv_name));
        assertEquals("外观清洗。", text(wash, R.id.tv_content));
        // The icon comes from the service type; washing uses mipmap xicheicon.
        assertEquals(R.mipmap.xicheicon, shadowOf(((ImageView) wash.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        // The call button stays hidden for store services.
        assertEquals(View.GONE, wash.findViewById(R.id.tv_call_phone).getVisibility());
        ImageView image = (ImageView) wash.findViewById(R.id.iv_img1);
        // The image loads asynchronously, and it counts as done once Picasso's drawable is set.
        waitFor("the service image", () -> image.getDrawable() != null
                && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("美容保养", text(page(pager, 0), R.id.tv_name));
    }

    @Test
    public void financeTypeLoadsItsDetailAndCalls() {
        FinanceServiceActivity finance = Robolectric.buildActivity(FinanceServiceActivity.class).setup().get();
        ViewPager pager = (ViewPager) finance.findViewById(R.id.vp_contain);
        View loan = page(pager, 0);
        waitFor("the car loan detail", () -> text(loan, R.id.tv_name).equals("车贷"));
        assertEquals("新车、二手车贷款，最快当天放款。", text(loan, R.id.tv_content));
        assertEquals(View.VISIBLE, loan.findViewById(R.id.tv_call_phone).getVisibility());
        loan.findViewById(R.id.tv_call_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts ACTION_DIAL with the detail's number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = nextStarted(finance);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-63210300", dial.getData().toString());
    }
}

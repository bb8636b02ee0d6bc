/*
 * Covers used-car sales inside the car club screen started with item model type 3. The list loads
 * four cars, and a tap opens the detail screen for that car. The detail screen's price, brand,
 * mileage, two-image carousel and HTML description come from the car's fields. Its confirm button
 * asks before dialling the seller. A car with no phone shows a no-contact toast, and the carousel
 * stopping on close is checked through RentCarActivityTest's shared helper.
 */
package com.bm.kukacar.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarClubAcitivity;
import com.bm.kukacar.activity.RentCarActivityTest;
import com.bm.kukacar.activity.UsedCarDetailInfoActivity;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.bean.BuyCarBean;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyFragmentTest extends AppTestBase {

    @Test
    public void approvedCarsListAndTapShowsCarAndCallsSeller() {
        CarClubAcitivity club = Robolectric.buildActivity(CarClubAcitivity.class,
                new Intent().putExtra(CarClubAcitivity.ITEM_MODEL_TYPE, 3)).setup().get();
        assertEquals("二手车买卖", club.customTitleBar.mTvTitle.getText().toString());
        ListView list = ((PullToRefreshListView) club.findViewById(R.id.lv_contains)).getRefreshableView();
        waitFor("the used cars", () -> list.getAdapter().getCount() == 4);
        // Position 1 must map to the car with id 801, which reaches the detail screen as a
        // serialised BuyCarBean under buycarBean.
        list.performItemClick(null, 1, 0);
        Intent intent = nextStarted(club);
        assertEquals(UsedCarDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("801", ((BuyCarBean) intent.getSerializableExtra("buycarBean")).id);

        UsedCarDetailInfoActivity detail = Robolectric.buildActivity(UsedCarDetailInfoActivity.class, intent).setup().get();
        assertEquals("¥6.8万", text(detail, R.id.tv_price));
        assertEquals("大众 朗逸", text(detail, R.id.tv_pinpai));
        assertEquals("3.5万公里", text(detail, R.id.tv_licheng));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_advert);
        assertEquals(2, ((CarouselAdvertAdapter) pager.getAdapter()).getRealCount());
        WebView web = (WebView) detail.findViewById(R.id.webView);
        // The description is loaded as data with the server address as its base URL, so relative
        // paths inside it resolve against the server.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("一手车，按时保养。"));
        assertEquals(System.getProperty("kukacar.server"), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        detail.findViewById(R.id.btn_confirm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dial intent only starts after the dialog's positive button is pressed, and idle lets
        // that click's work run first. ACTION_DIAL with a tel: URI opens the dialler without
        // placing a call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());
    }

    @Test
    public void carWithoutPhoneSaysNoContact() {
        // This car has no contact number, so confirm shows the no-contact toast instead of a
        // dialog.
        BuyCarBean car = new BuyCarBean("别克 英朗", "轿车", null, "8.0", null, "2", "images/car.png");
        car.images = "images/car.png";
        UsedCarDetailInfoActivity detail = Robolectric.buildActivity(UsedCarDetailInfoActivity.class,
                new Intent().putExtra("buycarBean", car)).setup().get();
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("暂无联系方式", lastToast());
    }

    @Test
    public void detailCarouselStopsWhenClosed() {
        // The first usedCars row of the server table, turned into a BuyCarBean with Gson, gives
        // the detail screen a real car for the carousel check.
        BuyCarBean car = new Gson().fromJson(server.table("usedCars").get(0), BuyCarBean.class);
        RentCarActivityTest.carouselStopsWhenClosed(Robolectric.buildActivity(UsedCarDetailInfoActivity.class,
                new Intent().putExtra("buycarBean", car)).setup());
    }
}

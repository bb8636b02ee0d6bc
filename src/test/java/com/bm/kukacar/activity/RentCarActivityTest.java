/*
 * Tests the rental grid and its detail. Search is by title, and an empty keyword or no match is
 * reported in a toast. A tap opens the detail, which shows the car, its images and a phone dial.
 * The shared carouselStopsWhenClosed check, also used by the mall tests, makes sure the
 * auto-turning image carousel stops after the screen is destroyed.
 */
package com.bm.kukacar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.bean.RentCarBean;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RentCarActivityTest extends AppTestBase {

    @Test
    public void searchByTitleAndTapShowsRentalAndCalls() {
        RentCarActivity activity = Robolectric.buildActivity(RentCarActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_contains)).getRefreshableView();
        // All 3 rentals load first. Searching "别克" then leaves only car 902.
        waitFor("the rentals", () -> grid.getAdapter().getCount() == 3);
        ((EditText) activity.findViewById(R.id.edit_search)).setText("别克");
        activity.findViewById(R.id.btn_search).performClick();
        waitFor("the search", () -> grid.getAdapter().getCount() == 1);
        // A null view is enough here: the grid's listener only needs the position.
        grid.performItemClick(null, 0, 0);
        Intent intent = nextStarted(activity);
        assertEquals(RentCarDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("902", ((RentCarBean) intent.getSerializableExtra(RentCarDetailInfoActivity.CAR_BEAN)).id);

        RentCarDetailInfoActivity detail = Robolectric.buildActivity(RentCarDetailInfoActivity.class, intent).setup().get();
        assertEquals("别克 GL8 商务车", text(detail, R.id.tv_name));
        assertEquals("7座", text(detail, R.id.tv_seat));
        assertEquals(1, ((CarouselAdvertAdapter) ((ViewPager) detail.findViewById(R.id.vp_advert)).getAdapter()).getRealCount());
        detail.findViewById(R.id.tv_extend).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-63210200", dial.getDataString());
    }

    @Test
    public void emptySearchIsRefusedAndNoMatchSaysSo() {
        RentCarActivity activity = Robolectric.buildActivity(RentCarActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_contains)).getRefreshableView();
        waitFor("the rentals", () -> grid.getAdapter().getCount() == 3);
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("搜索内容不能为空", lastToast());
        ((EditText) activity.findViewById(R.id.edit_search)).setText("法拉利");
        activity.findViewById(R.id.btn_search).performClick();
        // No title matches, so the grid empties and the no-data toast appears.
        waitFor("the empty search", () -> grid.getAdapter().getCount() == 0);
        assertEquals("暂无相关数据", lastToast());
    }

    /** Checks that the screen's image carousel turns a page every 2 s, and turns none once the screen is closed. */
    public static void carouselStopsWhenClosed(ActivityController<?> screen) {
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.vp_advert);
        int page = pager.getCurrentItem();
        // Two seconds later the pager must be exactly one page on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(page + 1, pager.getCurrentItem());
        screen.pause().stop().destroy();
        // Six more seconds would be three more turns if the timer were still running. The page
        // must stay where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(page + 1, pager.getCurrentItem());
    }

    @Test
    public void detailCarouselStopsWhenClosed() {
        // Builds the detail's extra from the first rents row through Gson, the same way the bean
        // would look from the server.
        RentCarBean car = new Gson().fromJson(server.table("rents").get(0), RentCarBean.class);
        carouselStopsWhenClosed(Robolectric.buildActivity(RentCarDetailInfoActivity.class,
                new Intent().putExtra(RentCarDetailInfoActivity.CAR_BEAN, car)).setup());
    }
}

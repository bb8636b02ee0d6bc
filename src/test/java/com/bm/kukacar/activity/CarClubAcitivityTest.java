/*
 * Tests the car-club list screen: choosing a section from the home menu popup, filtering a section
 * by time, opening a row's detail, and pulling up past the last page. Helpers read rows through
 * the pull-to-refresh list's adapter, offsetting by its header views. pick clicks a row in the
 * newest popup window and runs the main looper.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.CarClubItemBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarClubAcitivityTest extends AppTestBase {

    /**
     * Opens the screen straight on a section, given by the ITEM_MODEL_TYPE extra.
     */
    private static CarClubAcitivity open(int type) {
        return Robolectric.buildActivity(CarClubAcitivity.class,
                new Intent().putExtra(CarClubAcitivity.ITEM_MODEL_TYPE, type)).setup().get();
    }

    private static ListView list(CarClubAcitivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
    }

    /** Rows of the list, without the pull-to-refresh header. */
    private static int rows(ListView list) {
        // The adapter also counts the pull-to-refresh header views, which are subtracted here.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static String title(ListView list, int row) {
        // Shifts the row index past the header views before reading the item.
        return ((CarClubItemBean) list.getAdapter().getItem(row + list.getHeaderViewsCount())).title;
    }

    /** Picks a row of the popup last shown. */
    private static void pick(int position) {
        // The newest popup the application showed, found through the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = (ListView) popup.getContentView();
        // A null view is enough, because only the position reaches the item listener.
        rows.performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void homeMenuChoosingEncyclopediaShowsItsList() throws InterruptedException {
        // With no section given, the home menu popup shows once the window gains focus, which pick
        // then uses.
        CarClubAcitivity activity = Robolectric.buildActivity(CarClubAcitivity.class).setup()
                .windowFocusChanged(true).get();
        ListView list = list(activity);
        // nothing loads until a section is chosen, so the list is asked for once
        Thread.sleep(500);
        idle();
        // Nothing is loaded before a section is chosen.
        assertEquals(0, rows(list));
        pick(0);
        assertEquals("汽车百科", activity.customTitleBar.mTvTitle.getText().toString());
        // Choosing the first section sets the title and loads its list, four rows here.
        waitFor("the 汽车百科 list", () -> rows(list) == 4);
        assertEquals("夏季爱车保养小贴士", title(list, 0));

        activity.customTitleBar.mTvTitle.performClick();
        // Choosing a section from the title's menu starts a new list screen for it rather than
        // reloading this one.
        pick(3);
        Intent next = nextStarted(activity);
        assertEquals(CarClubAcitivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra(CarClubAcitivity.ITEM_MODEL_TYPE, -1));
    }

    @Test
    public void timeFilterReloadsSectionAndRowOpensDetail() {
        CarClubAcitivity activity = open(1);
        ListView list = list(activity);
        waitFor("the 车友活动 list", () -> rows(list) == 3);
        // The right title-bar button opens the time filter popup; its second row narrows section 1
        // to a single row.
        activity.customTitleBar.mIvRightOperate.performClick();
        pick(1);
        waitFor("the last week's 车友活动", () -> rows(list) == 1);
        assertEquals("周末自驾游", title(list, 0));

        // Adapter position 1 is the first data row, the header being at position 0.
        list.performItemClick(null, 1, 0);
        Intent detail = nextStarted(activity);
        assertEquals(CarClubDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra(CarClubDetailActivity.DETAIL_TYPE, -1));
        assertEquals("605", detail.getStringExtra(CarClubDetailActivity.DETAIL_ID));
    }

    @Test
    public void pullUpPastTheLastPageKeepsTheListAndSaysSo() {
        CarClubAcitivity activity = open(2);
        ListView list = list(activity);
        waitFor("the 促销活动 list", () -> rows(list) == 3);
        PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.lv_contains);
        // Pulling up asks for the next page; the server has no more, so the row count stays at
        // three.
        refresh.simulatePullUp();
        waitFor("the end of the list", () -> !refresh.isRefreshing());
        assertEquals("已到最底", lastToast());
        assertEquals(3, rows(list));
    }
}

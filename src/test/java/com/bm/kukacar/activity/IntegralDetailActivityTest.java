package com.bm.kukacar.activity;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests the points detail screen. tab waits for a pager tab's pull-to-refresh list to stop
 * refreshing, and rows flattens each data row into "record date point" text. One test creates a
 * sign-in and a 100-point payment on the server before logging in. It checks the total and the
 * income and spending tabs. The other checks that paging past the end and an expired token leave
 * the rows as they were and show the server's messages.
 */
public class IntegralDetailActivityTest extends AppTestBase {

    /** The list of the tab's fragment, once its first page is in. */
    private static PullToRefreshListView tab(IntegralDetailActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        PullToRefreshListView list = (PullToRefreshListView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(position).getView().findViewById(R.id.listview);
        // The list refreshes while its first page loads, so !isRefreshing is used as the loaded
        // signal.
        waitFor("the points of tab " + position, () -> !list.isRefreshing());
        return list;
    }

    /** Each row as "record date point" (date to the minute). */
    private static List<String> rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> rows = new ArrayList<>();
        // Rows start after the header views, and getView with a null convertView builds a fresh
        // row to read, so nothing depends on what is on screen.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            rows.add(text(row, R.id.own_tv_record) + " " + text(row, R.id.own_tv_date) + " " + text(row, R.id.own_tv_point));
        }
        return rows;
    }

    @Test
    public void showsTotalIncomeAndSpendingWithSignInAndPointPayment() {
        String token = server.tokenFor("13800138000");
        // The server allows this sign-in once a day.
        post("api/sign/signin", "oldToken", token); // once a day
        String item = ChoosePayWayActivityTest.buyNow("13800138000", "504").cartItem.id;
        post("api/order/pay", "oldToken", token, "tempCartItemIds", item,
                "isPoint", "1", "point", "100", "password", "654321", "payNo", "T" + item);
        // Logging in after both posts makes the cached point total include the sign-in and the
        // payment.
        double total = loginAs("13800138000").point;

        IntegralDetailActivity activity = Robolectric.buildActivity(IntegralDetailActivity.class).setup().get();
        // The total is shown with two decimals, for example 790 as "790.00".
        assertEquals(String.format("%.2f", total), text(activity, R.id.tv_integration));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<String> income = rows(tab(activity, 0));
        // Each income row must carry " +" and each spending row " -"; the newest spending row is
        // the 100-point exchange made today.
        assertTrue(income.toString(), income.stream().anyMatch(r -> r.startsWith("签到 " + today) && r.endsWith(" +10")));
        assertTrue(income.toString(), income.stream().allMatch(r -> r.contains(" +")));
        List<String> spending = rows(tab(activity, 1));
        assertTrue(spending.toString(), spending.get(0).startsWith("积分兑换 洗车券(积分兑换) " + today) && spending.get(0).endsWith(" -100"));
        assertTrue(spending.toString(), spending.stream().allMatch(r -> r.contains(" -")));
    }

    @Test
    public void pagingStopsAtTheEndAndBadSessionShowsServerMessage() {
        loginAs("13800138000");
        IntegralDetailActivity activity = Robolectric.buildActivity(IntegralDetailActivity.class).setup().get();
        PullToRefreshListView income = tab(activity, 0);
        int count = rows(income).size();
        assertTrue(count > 0 && count < 10);

        income.simulatePullUp();
        waitFor("page 2", () -> !income.isRefreshing());
        assertEquals("已到最底", lastToast());
        assertEquals(count, rows(income).size());

        // An invalid token makes the reload fail with the server's login message, and the rows
        // already shown stay.
        UserInfoUtil.getInstance(activity).setToken("expired");
        income.simulatePullDown();
        waitFor("page 1", () -> !income.isRefreshing());
        assertEquals("请先登录", lastToast());
        assertEquals(count, rows(income).size());
    }
}

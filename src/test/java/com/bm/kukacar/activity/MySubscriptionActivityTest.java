/*
 * Checks the subscription list: a logged-in user sees subscribed news, and a tap opens the detail
 * with type 0 and the item id. With no login or no subscriptions, the screen says why in a toast.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.ListView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.CarClubItemBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MySubscriptionActivityTest extends AppTestBase {

    private static ListView list(MySubscriptionActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
    }

    @Test
    public void listsSubscribedNewsAndOpensDetail() {
        loginAs("13800138000");
        MySubscriptionActivity activity = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
        ListView list = list(activity);
        // More than one row, because position 0 holds the header.
        waitFor("the subscriptions", () -> list.getAdapter().getCount() > 1);
        int position = 1;
        // Starts past the header and scans until id 605. If the id is not there, it runs off the
        // end and throws.
        while (!"605".equals(((CarClubItemBean) list.getAdapter().getItem(position)).id)) {
            position++;
        }
        list.performItemClick(null, position, 0);
        Intent detail = nextStarted(activity);
        assertEquals(CarClubDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra(CarClubDetailActivity.DETAIL_TYPE, -1));
        assertEquals("605", detail.getStringExtra(CarClubDetailActivity.DETAIL_ID));
    }

    @Test
    public void noLoginOrNoSubscriptionsSayWhy() {
        MySubscriptionActivity activity = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
        waitFor("the refusal", () -> "请先登录".equals(lastToast()));
        // Only the header row stays when there is no login.
        assertEquals(1, list(activity).getAdapter().getCount());

        // This phone's user has no subscriptions, so the reply is empty.
        loginAs("13900139000");
        Robolectric.buildActivity(MySubscriptionActivity.class).setup();
        waitFor("the empty reply", () -> "暂无相关数据".equals(lastToast()));
    }
}

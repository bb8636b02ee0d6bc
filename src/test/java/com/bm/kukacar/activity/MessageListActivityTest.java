/*
 * Tests the message list for a logged-in user: rows come newest first after a header row, and each
 * row's text can be expanded and collapsed. It also tests the end-of-list and lost-session toasts.
 * loaded waits for each refresh to finish before asserting.
 */
package com.bm.kukacar.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.MessageBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageListActivityTest extends AppTestBase {

    /**
     * Returns once the list is no longer refreshing, which is how each load is seen to end.
     */
    private static PullToRefreshListView loaded(MessageListActivity activity) {
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.lv_content);
        waitFor("the messages", () -> !list.isRefreshing());
        return list;
    }

    @Test
    public void listsUsersMessagesNewestFirstAndRowsExpand() {
        loginAs("13800138000");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = loaded(activity).getRefreshableView();
        assertEquals(1 + 3, list.getAdapter().getCount()); // header row, user 1's two and the broadcast one
        String[] titles = {"新品上架", "周末自驾游", "系统通知"};
        for (int i = 0; i < titles.length; i++) {
            // Offset by one, because adapter position 0 is the header row.
            assertEquals(titles[i], ((MessageBean) list.getAdapter().getItem(i + 1)).title);
        }

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("新品上架", text(row, R.id.tv_name));
        TextView content = (TextView) row.findViewById(R.id.tv_content);
        ImageView open = (ImageView) row.findViewById(R.id.iv_open);
        assertEquals(1, content.getMaxLines());
        open.performClick();
        // The tap only changes the state the adapter keeps. Binding the same row view again
        // applies it, here as unlimited lines and the up arrow.
        list.getAdapter().getView(1, row, list);
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        assertEquals(R.mipmap.arrow_top, shadowOf(open.getDrawable()).getCreatedFromResId());
        open.performClick();
        list.getAdapter().getView(1, row, list);
        assertEquals(1, content.getMaxLines());
        assertEquals(R.mipmap.arrow_buttom, shadowOf(open.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullUpPastTheEndAndLostSessionShowMessages() {
        loginAs("13800138000");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        PullToRefreshListView list = loaded(activity);
        // There is no second page, so pulling up keeps the 4 rows and shows the bottom toast.
        list.simulatePullUp();
        loaded(activity);
        assertEquals("已到最底", lastToast());
        assertEquals(1 + 3, list.getRefreshableView().getAdapter().getCount());

        // With the token removed, a refresh shows the login toast instead of the list.
        UserInfoUtil.getInstance(activity).setToken(null);
        list.simulatePullDown();
        loaded(activity);
        assertEquals("请先登录", lastToast());
    }
}

package com.bm.kukacar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.AppraiseBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppraiseAcitivtyTest extends AppTestBase {

    private static long comments(String field, String id) {
        return server.comments().stream().filter(c -> c.has(field) && id.equals(c.get(field).getAsString())).count();
    }

    private static ListView list(AppraiseAcitivty activity, long rows) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
        waitFor("the comments", () -> list.getAdapter().getCount() == rows + 1);
        return list;
    }

    private static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void storeCommentsAndAPostedOneComesFirst() {
        loginAs("13800138000");
        Intent start = new Intent().putExtra("appraise_type", 1).putExtra("appraise_id", "101")
                .putExtra("appraise_des", "库卡洗车(人民广场店)");
        AppraiseAcitivty activity = Robolectric.buildActivity(AppraiseAcitivty.class, start).setup().get();
        long rows = comments("storeId", "101");
        list(activity, rows);

        activity.findViewById(R.id.tv_extend).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostAppraiseActivity.class.getName(), intent.getComponent().getClassName());
        PostAppraiseActivity post = Robolectric.buildActivity(PostAppraiseActivity.class, intent).setup().get();
        TextView content = (TextView) post.findViewById(R.id.et_content);
        content.setText("  ");
        post.findViewById(R.id.bt_commit).performClick();
        assertEquals("内容不能为空", dialogMessage());
        content.setText("车洗得很亮");
        post.findViewById(R.id.bt_commit).performClick();
        waitFor("the posted dialog", () -> "提交成功".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        ListView list = list(activity, rows + 1);
        AppraiseBean first = (AppraiseBean) list.getAdapter().getItem(1);
        assertEquals("车洗得很亮", first.context);
        assertEquals("库卡车主", first.userName);
    }

    @Test
    public void newsCommentsAndPostingNeedsALogin() {
        Intent start = new Intent().putExtra("appraise_type", 2).putExtra("appraise_id", "601");
        AppraiseAcitivty activity = Robolectric.buildActivity(AppraiseAcitivty.class, start).setup().get();
        ListView list = list(activity, comments("newsId", "601"));
        assertEquals("很实用。", ((AppraiseBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).context);
        activity.findViewById(R.id.tv_extend).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

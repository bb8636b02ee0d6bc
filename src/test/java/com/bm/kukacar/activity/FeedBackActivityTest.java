package com.bm.kukacar.activity;

import android.app.AlertDialog;
import android.widget.EditText;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the feedback screen. It submits blank text, checks the alert message, and confirms nothing
 * reached the server's feedback table. It then submits unique text, waits for the matching row and
 * the success alert, and checks the screen finishes only after the alert's positive button.
 */
public class FeedBackActivityTest extends AppTestBase {

    private static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void feedbackRefusesEmptyTextThenPostsIt() {
        loginAs("13800138000");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.et_content);
        int before = server.table("feedback").size();
        // Spaces alone are refused like empty text, and the unchanged table size proves no request
        // was stored.
        content.setText("   ");
        activity.findViewById(R.id.bt_commit).performClick();
        idle();
        assertEquals("内容不能为空", dialogMessage());
        assertEquals(before, server.table("feedback").size());

        // nanoTime makes the text unique, so the match below finds this run's row even when the
        // table already holds older feedback.
        String text = "洗车排队太久 " + System.nanoTime();
        content.setText(text);
        activity.findViewById(R.id.bt_commit).performClick();
        waitFor("the feedback to be stored", () -> server.table("feedback").stream()
                .anyMatch(f -> f.get("context").getAsString().equals(text) && f.get("userPhone").getAsString().equals("13800138000")));
        waitFor("the success dialog", () -> "提交成功".equals(dialogMessage()));
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}

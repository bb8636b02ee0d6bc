/*
 * Drives the comment list, posting a comment and the local photo picker through Robolectric
 * against the backend server. The comment test counts the expected rows from the server's comments
 * table, opens the posting screen from the result of the list's button, and feeds the post's
 * result back to the list to reload it. The picker test writes three images with set modification
 * times to the mounted SD card and checks their order and the picked paths handed back.
 */
package com.bm.kukacar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.AppraiseBean;
import com.bm.kukacar.bean.ImageBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments, posting one, and the photo picker. */
public class AppraiseAcitivtyTest extends AppTestBase {

    /**
     * Waits until the adapter holds one more item than there are comments; that extra item is the
     * list's header, which is why the newest comment is later read at adapter position 1.
     */
    private static ListView list(AppraiseAcitivty activity, long rows) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
        waitFor("the comments", () -> list.getAdapter().getCount() == rows + 1);
        return list;
    }

    /** Whether the row of the comment shows the seed avatar's grey. */
    private static boolean avatarShown(ListView list, String id) {
        // Only rows on screen have child views, so child i shows the item at the first visible
        // position plus i.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof AppraiseBean && ((AppraiseBean) item).id.equals(id)) {
                Drawable logo = ((ImageView) list.getChildAt(i).findViewById(R.id.iv_logo)).getDrawable();
                // Reads the top-left pixel of the loaded bitmap and compares it with grey 200,
                // 200, 200; any other drawable, such as a placeholder, counts as no avatar.
                return logo instanceof BitmapDrawable
                        && ((BitmapDrawable) logo).getBitmap().getPixel(0, 0) == Color.rgb(0xc8, 0xc8, 0xc8);
            }
        }
        // Fails the test when the comment has no visible row, rather than answering false.
        throw new AssertionError("no row for comment " + id);
    }

    private static String dialogMessage() {
        // The message is a CharSequence, and String.valueOf turns it into a String that equals can
        // compare with the expected text.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void storeCommentsAndAPostedOneComesFirst() {
        Intent start = new Intent().putExtra("appraise_type", 1).putExtra("appraise_id", "101")
                .putExtra("appraise_des", "示例洗车(人民广场店)");
        AppraiseAcitivty activity = Robolectric.buildActivity(AppraiseAcitivty.class, start).setup().get();
        // Counts from the server's table, because comments posted by other tests change the
        // store's total; rows without a storeId are skipped.
        long rows = server.table("comments").stream().filter(c -> c.has("storeId") && c.get("storeId").getAsString().equals("101")).count();
        ListView list = list(activity, rows);
        // Avatar images arrive asynchronously, so the check is polled; comment 701 has one and 702
        // has none.
        waitFor("the avatar of comment 701", () -> avatarShown(list, "701"));
        assertFalse(avatarShown(list, "702"));
        // While logged out, the list's button leads to the login screen.
        activity.findViewById(R.id.tv_extend).performClick();
        MallActivityTest.started(activity, LoginActivity.class);

        // After logging in, the same button opens the posting screen, whose Intent is then used to
        // build that activity.
        loginAs("13800138000");
        activity.findViewById(R.id.tv_extend).performClick();
        Intent intent = MallActivityTest.started(activity, PostAppraiseActivity.class);
        PostAppraiseActivity post = Robolectric.buildActivity(PostAppraiseActivity.class, intent).setup().get();
        TextView content = (TextView) post.findViewById(R.id.et_content);
        // Content of spaces only is refused with a dialog before anything is sent.
        content.setText("  ");
        post.findViewById(R.id.bt_commit).performClick();
        assertEquals("内容不能为空", dialogMessage());
        content.setText("车洗得很亮");
        post.findViewById(R.id.bt_commit).performClick();
        // The server's reply arrives on another thread, so the success dialog is polled for.
        waitFor("the posted dialog", () -> "提交成功".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dialog's button handler finish the activity.
        idle();
        assertTrue(post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // Handing the RESULT_OK back to the list makes it reload, so one more row is expected,
        // with the new comment first.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("车洗得很亮", ((AppraiseBean) list(activity, rows + 1).getAdapter().getItem(1)).context);
        // the rows are bound again one place down: 702, with no avatar, takes the row that showed 701's
        idle();
        assertFalse(avatarShown(list, "702"));
    }

    @Test
    public void photoPickerShowsTheNewestImagesFirstAndReturnsThePicked() throws Exception {
        // three pictures on the SD card, modified at 200 s, 300 s and 100 s
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Creates the DCIM folder on the mounted card so the image files can be written into it.
        camera.mkdirs();
        for (int i = 0; i < 3; i++) {
            File file = new File(camera, i + ".png");
            try (InputStream in = getClass().getResourceAsStream("/backend/images/car.png")) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            // 1.png is the newest at 300 s and 2.png the oldest at 100 s, so the picker must show
            // them first and last.
            file.setLastModified(new long[] {200000, 300000, 100000}[i]);
        }
        // An empty list of already selected paths, so the picker starts with nothing checked.
        Intent start = new Intent().putStringArrayListExtra("selected_path", new ArrayList<>());
        LocalImageListActivity activity = Robolectric.buildActivity(LocalImageListActivity.class, start).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_local_image_list);
        waitFor("the images", () -> grid.getAdapter().getCount() == 3);
        assertTrue(((ImageBean) grid.getAdapter().getItem(0)).data.endsWith("/1.png"));
        assertTrue(((ImageBean) grid.getAdapter().getItem(2)).data.endsWith("/2.png"));

        // Each getView call with no view to reuse builds a fresh row, so the check mark shown
        // below comes from the adapter's own selection state.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.own_iv_check).getVisibility());
        // The right title-bar button returns the picked images as the activity result.
        activity.findViewById(R.id.tv_right_operate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> picked = shadowOf(activity).getResultIntent().getStringArrayListExtra("select_path");
        assertEquals(2, picked.size());
        // The second picked path points at a real, non-empty file on the card.
        assertTrue(new File(picked.get(1)).length() > 0);
    }
}

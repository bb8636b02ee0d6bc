/*
 * Robolectric tests for the "wo" tab of MainActivity: the logged-in user's name, points, balance,
 * city and server avatar, and replacing the avatar from the gallery and then from the camera. Both
 * sources end in a crop screen. cropAndWaitForHead answers it with the file it was handed, waits
 * for the head image to change colour, and checks the upload and the user's server row. headShows
 * compares one pixel with a tolerance, because the shown picture may be re-encoded.
 */
package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.activity.MainActivity;
import com.bm.kukacar.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.bm.kukacar.activity.RevisePersonalInfoActivityTest.loginNewQqUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WoFragmentTest extends AppTestBase {

    /**
     * Clicks the menu entry, lets pending work run, and requires the fragment tagged "wo" to be
     * visible before returning its view.
     */
    private static View openWoTab(MainActivity main) {
        main.findViewById(R.id.ll_menu_wo).performClick();
        idle();
        WoFragment wo = (WoFragment) main.getSupportFragmentManager().findFragmentByTag("wo");
        assertTrue(wo.isVisible());
        return wo.getView();
    }

    /** Whether the head image shows a picture of the colour (within JPEG's rounding). */
    private static boolean headShows(View head, int color) {
        Drawable image = ((ImageView) head).getDrawable();
        // Before any bitmap is set it answers false, so waitFor keeps polling.
        if (!(image instanceof BitmapDrawable)) {
            return false;
        }
        // Only the top-left pixel is checked, which is enough for the solid pictures used here.
        // The summed channel gap must stay under 24: red (255,0,0) shown as (250,3,0) gives
        // 5+3+0=8 and passes.
        int shown = ((BitmapDrawable) image).getBitmap().getPixel(0, 0);
        return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
                + Math.abs(Color.blue(shown) - Color.blue(color)) < 24;
    }

    private static Bitmap picture(int color) {
        // A solid 300x300 picture, so any pixel stands for the whole image.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** Taps the head image and then a row of the popup it opens. */
    private static void chooseHeadSource(View head, int rowId) {
        head.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(rowId).performClick();
    }

    /** Crops the picture the app hands the crop screen, and waits for the head image to show it. */
    private static String cropAndWaitForHead(MainActivity main, View head, int color) {
        // The started intent must be the crop action. Its data Uri names the picture the app
        // prepared, and that decoded bitmap is returned as the "data" extra, as if cropped
        // unchanged.
        Intent crop = nextStarted(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cut = BitmapFactory.decodeFile(crop.getData().getPath());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
        waitFor("the new avatar", () -> headShows(head, color));
        assertEquals("个人信息修改成功", lastToast());
        String path = UserInfoUtil.getInstance(main).getCurrentUser().faceImage;
        // The user's new faceImage path must name a non-empty upload, and the server's users row
        // for that id must hold the same path.
        assertTrue(server.uploaded(path).length > 0);
        String userId = UserInfoUtil.getInstance(main).getCurrentUser().id;
        assertTrue(server.table("users").stream().anyMatch(u -> u.get("id").getAsString().equals(userId)
                && u.get("faceImage").getAsString().equals(path)));
        return path;
    }

    @Test
    public void woTabShowsTheLoggedInUser() {
        UserBean user = loginAs("13800138000");
        View wo = openWoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("示例车主", text(wo, R.id.tv_name));
        // Expected text is built with Tools.getFloatDotStr, so the test follows the app's own
        // number formatting.
        assertEquals(Tools.getFloatDotStr(user.point) + "积分", text(wo, R.id.tv_jifen));
        assertEquals(Tools.getFloatDotStr(user.balance) + "元", text(wo, R.id.tv_wallet));
        assertEquals("上海", text(wo, R.id.tv_city));
        View head = wo.findViewById(R.id.iv_personal_head);
        waitFor("the seed avatar from the server", () -> headShows(head, Color.rgb(0xc8, 0xc8, 0xc8)));
    }

    @Test
    public void avatarFromGalleryThenCameraIsUploadedAndShown() throws Exception {
        loginNewQqUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View head = openWoTab(main).findViewById(R.id.iv_personal_head);

        // The gallery hands back a picture's Uri only; the app sends it through the crop.
        chooseHeadSource(head, R.id.tv_personal_head_select);
        Intent gallery = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers with a file Uri only, and the app must pass that file on to the
        // crop.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String first = cropAndWaitForHead(main, head, Color.RED);

        // The camera writes its picture to the file the app named; the app crops that file.
        chooseHeadSource(head, R.id.tv_personal_head_photograph);
        Intent camera = nextStarted(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No result data comes back: the app must read the file it named in EXTRA_OUTPUT.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        String second = cropAndWaitForHead(main, head, Color.BLUE);
        // Each avatar upload gets its own path.
        assertNotEquals(first, second);
    }
}

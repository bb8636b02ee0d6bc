/*
 * Robolectric tests for the sell tab of the used-car screen: one fills in the form and follows the
 * post to the server, the other walks the form's checks one at a time. openSellTab must run first
 * because every helper reads the activity it stores. type and submit fill a field and press
 * confirm, and submit returns the toast that click left. image writes a small PNG into the cache
 * directory. addPhotoVia and pickFromGallery drive the photo group through its source popup and
 * answer the picker with file paths.
 */
package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarClubAcitivity;
import com.bm.kukacar.activity.CarTypeListActivity;
import com.bm.kukacar.activity.LocalImageListActivity;
import com.bm.kukacar.views.CustomImageViewGroup;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SellFragmentTest extends AppTestBase {

    /**
     * Set only by openSellTab and read by every helper, so a test that skips openSellTab fails
     * with a null activity.
     */
    private CarClubAcitivity activity;

    /** The used-car screen on its sell tab. */
    private void openSellTab() {
        // Model type 3 with ViewPager item 1 selects the sell page, and idle() runs after the page
        // change so the page's views exist before they are looked up.
        activity = Robolectric.buildActivity(CarClubAcitivity.class,
                new Intent().putExtra(CarClubAcitivity.ITEM_MODEL_TYPE, 3)).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Returns the toast left right after the click, which catches the form checks that toast at
     * once; results that wait on the server are awaited with waitFor instead.
     */
    private String submit() {
        view(R.id.btn_confirm).performClick();
        return lastToast();
    }

    /**
     * Encodes a 40x30 bitmap at quality 100 and returns its path. Reusing a name overwrites the
     * file, and the bytes kept here are later compared with what the server received.
     */
    private static String image(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private CustomImageViewGroup photos() {
        return (CustomImageViewGroup) view(R.id.vg_pic_group);
    }

    /** Taps the "+" tile and then a row of the photo source popup. */
    private void addPhotoVia(int rowId) {
        // The "+" tile is the group's last child, so the child count is photos plus one: 1 when
        // empty, 3 after two picks.
        photos().getChildAt(photos().getChildCount() - 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(rowId).performClick();
    }

    private void pickFromGallery(String... paths) {
        addPhotoVia(R.id.tv_personal_head_select);
        // Taking the started intent lets receiveResult hand the result back to the request that
        // opened the picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocalImageListActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_path", new ArrayList<>(Arrays.asList(paths))));
    }

    @Test
    public void filledFormUploadsPhotosAndPostsCarForReview() throws IOException {
        loginAs("13800138000");
        openSellTab();
        String first = image("sell1.png");
        pickFromGallery(first, image("sell2.png"));
        assertEquals(3, photos().getChildCount());

        addPhotoVia(R.id.tv_personal_head_photograph);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The app names the output file in EXTRA_OUTPUT, so copying the first image there takes
        // the place of the camera writing it. Passing null result data mirrors a camera that was
        // given an output Uri.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(first).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(4, photos().getChildCount());

        // long-press the second photo, then its delete icon removes it
        View second = photos().getChildAt(1);
        second.performLongClick();
        second.findViewById(R.id.iv_wish_helping_delete).performClick();
        // What stays is the first gallery photo and the camera shot, so two images are expected in
        // the post.
        assertEquals(3, photos().getChildCount());

        view(R.id.ll_biansuqi).performClick();
        ListView gears = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The gear popup's content view is the list itself, and position 2 is its third row.
        gears.performItemClick(null, 2, 0);
        assertEquals("手自一体", ((TextView) view(R.id.tv_biansuqi)).getText().toString());

        view(R.id.ll_pinpai).performClick();
        ShadowActivity.IntentForResult brands = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CarTypeListActivity.class.getName(), brands.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(brands.intent, Activity.RESULT_OK, new Intent().putExtra("car_model", "丰田"));
        assertEquals("丰田", ((TextView) view(R.id.tv_pinpai)).getText().toString());

        type(R.id.edit_distance, "5");
        type(R.id.edit_tel_num, "13800138000");
        type(R.id.edit_price, "9.5");
        type(R.id.edit_pailiang, "1.8T");
        // The row count is taken beforehand so the checks do not depend on seed data, and the new
        // car is read at index before.
        int before = server.table("usedCars").size();
        submit();
        // Saving goes through the server, so the test polls for the dialog message rather than
        // asserting right after submit.
        waitFor("the review notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "你的资料已提交,我们会尽快进行审核!"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        List<JsonObject> cars = server.table("usedCars");
        assertEquals(before + 1, cars.size());
        JsonObject car = cars.get(before);
        // Each pair is a field name and its expected string value in the new server row.
        for (String[] f : new String[][] {{"brand", "丰田"}, {"gears", "手自一体"}, {"mileage", "5"}, {"price", "9.5"},
                {"cc", "1.8T"}, {"phone", "13800138000"}, {"isPut", "0"}}) {
            assertEquals(f[1], car.get(f[0]).getAsString());
        }
        // Deleting one of three photos leaves two image paths. The cover must be the first path,
        // and its uploaded bytes must equal the first gallery file.
        String[] images = car.get("images").getAsString().split(",");
        assertEquals(2, images.length);
        assertEquals(images[0], car.get("cover").getAsString());
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), server.uploaded(images[0]));
    }

    @Test
    public void checksRunInOrderAndPostNeedsLogin() throws IOException {
        // Nobody is logged in here. The checks fire in order: distance, phone, phone format (10
        // digits fail), price, displacement, displacement format ("1.8" fails, "1.8L" passes), and
        // then photos.
        openSellTab();
        assertEquals("请填写行驶距离", submit());
        type(R.id.edit_distance, "5");
        assertEquals("请填写您的手机号码", submit());
        type(R.id.edit_tel_num, "1380013800");
        assertEquals("您输入的手机号码不合法，请重新输入", submit());
        type(R.id.edit_tel_num, "13800138000");
        assertEquals("请填写汽车价格", submit());
        type(R.id.edit_price, "9.5");
        assertEquals("请填写汽车排量", submit());
        type(R.id.edit_pailiang, "1.8");
        assertEquals("排量输入格式不对（例:1.8L或1.8T）", submit());
        type(R.id.edit_pailiang, "1.8L");
        assertEquals("请添加需要上传的图片", submit());

        // With a photo present every form check passes, so the refusal must come from the post
        // itself, and no row is added.
        pickFromGallery(image("sell3.png"));
        int before = server.table("usedCars").size();
        submit();
        waitFor("the refusal", () -> "请先登录".equals(lastToast()));
        assertEquals(before, server.table("usedCars").size());
    }
}

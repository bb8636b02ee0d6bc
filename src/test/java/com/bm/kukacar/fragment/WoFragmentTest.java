package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.activity.MainActivity;
import com.bm.kukacar.utils.UserInfoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.bm.kukacar.activity.RevisePersonalInfoActivityTest.loginNewQqUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WoFragmentTest extends AppTestBase {

    private static View openWoTab(MainActivity main) {
        main.findViewById(R.id.ll_menu_wo).performClick();
        idle();
        WoFragment wo = (WoFragment) main.getSupportFragmentManager().findFragmentByTag("wo");
        assertTrue(wo.isVisible());
        return wo.getView();
    }

    @Test
    public void woTabShowsTheLoggedInUser() {
        UserBean user = loginAs("13800138000");
        View wo = openWoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("示例车主", text(wo, R.id.tv_name));
        assertEquals(Tools.getFloatDotStr(user.point) + "积分", text(wo, R.id.tv_jifen));
        assertEquals(Tools.getFloatDotStr(user.balance) + "元", text(wo, R.id.tv_wallet));
        assertEquals("上海", text(wo, R.id.tv_city));
        assertTrue(((SimpleDraweeView) wo.findViewById(R.id.iv_personal_head)).getImageUri().toString().endsWith("/kuka/images/avatar.png"));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSaved() throws Exception {
        loginNewQqUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View wo = openWoTab(main);
        SimpleDraweeView head = (SimpleDraweeView) wo.findViewById(R.id.iv_personal_head);
        head.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_personal_head_select).performClick();
        Intent gallery = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // The gallery hands back a picture's Uri only; the app sends it through the crop.
        File picture = new File(main.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStarted(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        waitFor("the new avatar", () -> String.valueOf(head.getImageUri()).contains("/upload/"));
        assertEquals("个人信息修改成功", lastToast());
        String path = UserInfoUtil.getInstance(main).getCurrentUser().faceImage;
        assertTrue(head.getImageUri().toString().endsWith("/kuka/" + path));
        assertTrue(server.uploaded(path).length > 0);
        String userId = UserInfoUtil.getInstance(main).getCurrentUser().id;
        assertTrue(server.table("users").stream().anyMatch(u -> u.get("id").getAsString().equals(userId)
                && u.get("faceImage").getAsString().equals(path)));
    }
}

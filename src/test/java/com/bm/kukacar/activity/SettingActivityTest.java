/*
 * Tests of the settings screen: logging out through a confirm dialog, clearing the cache folder,
 * and sharing. confirm checks the latest AlertDialog's message, presses its positive button and
 * idles, so the effects are visible afterwards.
 */
package com.bm.kukacar.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void logOutClearsUserAndBringsBackMainLoggedOut() {
        loginAs("13800138000");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.bt_exit).performClick();
        confirm("确定退出当前账号?");
        UserInfoUtil userInfo = UserInfoUtil.getInstance(settings);
        // After logging out there is no login, no user and an empty token.
        assertFalse(userInfo.isLogin());
        assertNull(userInfo.getCurrentUser());
        assertEquals("", userInfo.getToken());
        // The JPush alias is cleared asynchronously, so the test polls for it.
        waitFor("the push alias to be cleared", () -> "".equals(JPushInterface.getAlias()));

        // Logging out starts MainActivity. Built from that Intent, its 我 tab opens login and never
        // adds the "wo" fragment.
        Intent next = nextStarted(settings);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.ll_menu_wo).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("wo"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderWithSubfolders() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File images = new File(cache, "picasso-cache");
        // A nested folder and a root file show that clearing is recursive.
        images.mkdirs();
        Files.write(new File(images, "a.0").toPath(), new byte[] {1, 2});
        Files.write(new File(cache, "IMG_1.jpg").toPath(), new byte[] {3});
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_clear).performClick();
        confirm("是否清除缓存?");
        // The cache folder itself stays in place and is only emptied.
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void shareReportsItsResult() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_software).performClick();
        // Sharing opens a popup window; its WeChat entry reports the result as a toast.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_wx).performClick();
        waitFor("the share result", () -> "分享成功".equals(lastToast()));
    }
}

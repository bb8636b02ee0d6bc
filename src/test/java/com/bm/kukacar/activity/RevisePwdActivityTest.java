/*
 * Tests of the change-password screen, covering the path from settings through a successful
 * change, the local checks, and a wrong old password.
 */
package com.bm.kukacar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.bm.kukacar.activity.LoginActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RevisePwdActivityTest extends AppTestBase {

    /**
     * This fills all three fields and clicks confirm without idling. Local checks show at once,
     * while server replies need waitFor.
     */
    private static void revise(RevisePwdActivity activity, String oldPwd, String newPwd, String confirmPwd) {
        ((EditText) activity.findViewById(R.id.edit_old_pwd)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.edit_new_pwd)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.edit_confirm_pwd)).setText(confirmPwd);
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void settingsChangePasswordSavesTheNewOne() {
        String phone = "15604000030";
        // This creates the account with a known old password so the change can be verified on the
        // server.
        ForgetPassActivityTest.newUser(phone, "oldpass1");
        loginAs(phone);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_password).performClick();
        // The settings password row must start RevisePwdActivity, and the screen is built from
        // that Intent.
        Intent intent = nextStarted(setting);
        assertEquals(RevisePwdActivity.class.getName(), intent.getComponent().getClassName());

        RevisePwdActivity activity = Robolectric.buildActivity(RevisePwdActivity.class, intent).setup().get();
        revise(activity, "oldpass1", "newpass1", "newpass1");
        waitFor("the success dialog", () -> "密码修改成功".equals(dialogMessage()));
        // Confirming the success dialog is what closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("newpass1", server.userByPhone(phone).get("password").getAsString());
    }

    @Test
    public void checksAndWrongOldPasswordShowTheirMessages() {
        loginAs("13800138000");
        RevisePwdActivity activity = Robolectric.buildActivity(RevisePwdActivity.class).setup().get();
        // A mismatched confirmation is reported in a dialog, while an unchanged password is
        // reported as a toast.
        revise(activity, "123456", "newpass1", "newpass2");
        assertEquals("两次密码输入不一致", dialogMessage());
        revise(activity, "123456", "123456", "123456");
        assertEquals("新密码不能与老密码相同", lastToast());

        revise(activity, "badpass", "newpass1", "newpass1");
        waitFor("the wrong old password message", () -> "原密码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());
        // The wrong old password leaves the seed user's password unchanged on the server.
        assertEquals("123456", server.userByPhone("13800138000").get("password").getAsString());
    }
}

/*
 * Tests the phone check screen against the server. The check helper types a phone, asks for a
 * code, waits until the server has issued one, types it and presses next; a prefix spoils the code
 * on purpose. One test opens the screen from the profile editor and hands the OK result back to
 * it. The other sends a wrong code and expects the server's message while the screen stays open.
 */
package com.bm.kukacar.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CheckPhoneActivityTest extends AppTestBase {

    /** A check screen that has asked for a code for the phone, with the code typed as given. */
    private static CheckPhoneActivity check(Intent intent, String phone, String codePrefix) {
        CheckPhoneActivity activity = Robolectric.buildActivity(CheckPhoneActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.bt_authcode).performClick();
        // The code request is asynchronous, and codeFor stays null until the server has sent a
        // code for this phone, so the test polls instead of reading it at once.
        waitFor("the code", () -> server.codeFor(phone) != null);
        ((EditText) activity.findViewById(R.id.et_auth)).setText(codePrefix + server.codeFor(phone));
        activity.findViewById(R.id.bt_next).performClick();
        return activity;
    }

    @Test
    public void verifiedPhoneGoesBackToTheProfile() {
        UserBean user = loginAs("13900139000");
        // Clearing the cached phone means the number the profile shows at the end can only have
        // come from the check result.
        user.phone = "";
        UserInfoUtil.getInstance(RuntimeEnvironment.getApplication()).setCurrentUser(user);
        RevisePersonalInfoActivity profile = Robolectric.buildActivity(RevisePersonalInfoActivity.class).setup().get();
        TextView phoneView = (TextView) profile.findViewById(R.id.edit_tel_num);
        phoneView.performClick();
        Intent intent = nextStarted(profile);

        CheckPhoneActivity activity = check(intent, "15604000010", "");
        waitFor("the check to finish", activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The two activities are built separately, so the check screen's result code and intent
        // are passed to the profile by hand through its shadow.
        shadowOf(profile).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("15604000010", phoneView.getText().toString());
    }

    @Test
    public void wrongCodeShowsTheServerMessageAndStays() {
        // A null intent opens the screen with no caller extras, and the "x" prefix makes the typed
        // code differ from the issued one.
        CheckPhoneActivity activity = check(null, "15604000011", "x");
        waitFor("the wrong code message", () -> "验证码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());
    }
}

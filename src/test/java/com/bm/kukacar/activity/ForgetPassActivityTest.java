package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.EditText;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests password recovery against the server. newUser registers a phone through the API: it sends
 * a code, registers with it and sets a password with the token the register reply returns. verify
 * runs the first screen: it asks for a code, waits for the sent toast, and types the issued code,
 * spoiled by a prefix if one is given. The tests go on to the new-password screen and a login, or
 * check the server's error messages.
 */
public class ForgetPassActivityTest extends AppTestBase {

    /** Creates a user with the phone and password through the stand-in's API, as the register screens do. */
    static void newUser(String phone, String password) {
        post("api/sendCode", "phone", phone);
        JsonObject reply = post("api/register", "phone", phone, "code", server.codeFor(phone));
        // setpwd needs the Token from the register reply, so the three posts must run in this
        // order.
        post("api/setpwd", "oldToken", reply.getAsJsonObject("data").get("Token").getAsString(), "password", password);
    }

    /** A forgot-password screen that got a code for the phone and was sent it with the prefix. */
    private static ForgetPassActivity verify(String phone, String codePrefix) {
        ForgetPassActivity activity = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        // Clearing toasts first makes the wait below see the toast from this request, not one left
        // by an earlier step.
        ShadowToast.reset();
        activity.findViewById(R.id.bt_authcode).performClick();
        waitFor("the code", () -> "验证码发送成功".equals(lastToast()));
        ((EditText) activity.findViewById(R.id.et_auth)).setText(codePrefix + server.codeFor(phone));
        activity.findViewById(R.id.bt_next).performClick();
        return activity;
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() {
        String phone = "15604000020";
        newUser(phone, "oldpass1");
        ForgetPassActivity forget = verify(phone, "");
        Intent step2 = nextStarted(forget);
        assertEquals(ForgetPassNextActivity.class.getName(), step2.getComponent().getClassName());

        ForgetPassNextActivity activity = Robolectric.buildActivity(ForgetPassNextActivity.class, step2).setup().get();
        ((EditText) activity.findViewById(R.id.et_pass)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.et_pass_next)).setText("newpass1");
        activity.findViewById(R.id.bt_next).performClick();
        // A saved new password sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The old password must now be refused with the server's message and the login screen
        // stays open, while the new one finishes the login screen.
        LoginActivity old = LoginActivityTest.login(phone, "oldpass1");
        waitFor("the old password's refusal", () -> "手机号或密码错误".equals(lastToast()));
        assertFalse(old.isFinishing());
        LoginActivity login = LoginActivityTest.login(phone, "newpass1");
        waitFor("the login", login::isFinishing);
    }

    @Test
    public void wrongCodeAndUnknownPhoneShowTheServerMessage() {
        // This phone was never registered: a spoiled code gets the wrong-code message, and the
        // correct code gets the unregistered-phone message, with no next screen started.
        ForgetPassActivity activity = verify("15604000021", "x");
        waitFor("the wrong code message", () -> "验证码错误".equals(lastToast()));
        activity = verify("15604000021", "");
        waitFor("the unknown phone message", () -> "该手机号未注册".equals(lastToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

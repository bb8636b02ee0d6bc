/*
 * Tests the two-step register flow. Step one asks for a code (with a countdown button), checks the
 * agreement tick, and checks the code and whether the phone is already taken. Step two sets the
 * password, which then logs in. Codes come from the fake server, and toasts are reset before each
 * code request.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.bm.kukacar.activity.LoginActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {

    /** A register screen that has asked for a code for the phone; the code has arrived. */
    private static RegisterActivity withCode(String phone) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ShadowToast.reset();
        activity.findViewById(R.id.bt_authcode).performClick();
        waitFor("the code", () -> "验证码发送成功".equals(lastToast()));
        return activity;
    }

    private static void next(RegisterActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_auth)).setText(code);
        activity.findViewById(R.id.bt_next).performClick();
    }

    @Test
    public void codeCountdownAgreementAndRegisterOpenStepTwo() {
        String phone = "15604000001";
        RegisterActivity activity = withCode(phone);
        Button getCode = (Button) activity.findViewById(R.id.bt_authcode);
        // While counting down, the button text is digits followed by s.
        assertTrue(getCode.getText().toString().matches("\\d+s"));

        // The right code still fails until the agreement is ticked, and the refusal comes as a
        // dialog.
        next(activity, server.codeFor(phone));
        assertEquals("请查看并勾选注册协议", dialogMessage());
        activity.findViewById(R.id.tv_agreement).performClick();
        assertEquals(ProtocolActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        activity.findViewById(R.id.iv_agree).performClick();
        activity.findViewById(R.id.bt_next).performClick();
        assertEquals(RegisterNextActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Step one creates the user with a token but no password yet. The password is set in step
        // two.
        assertFalse(server.userByPhone(phone).has("password"));
        assertFalse(UserInfoUtil.getInstance(activity).getToken().isEmpty());

        // Running the clock 60 s ahead ends the countdown, and the button offers to send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", getCode.getText().toString());
    }

    @Test
    public void registerRefusesWrongCodeAndTakenPhone() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With no phone typed, the code request is refused in a dialog.
        activity.findViewById(R.id.bt_authcode).performClick();
        assertEquals("请输入手机号码", dialogMessage());

        activity = withCode("15604000002");
        activity.findViewById(R.id.iv_agree).performClick();
        // Prefixing x makes the code wrong while keeping it well-formed.
        next(activity, "x" + server.codeFor("15604000002"));
        waitFor("the wrong code message", () -> "验证码错误".equals(lastToast()));

        activity = withCode("13800138000");
        activity.findViewById(R.id.iv_agree).performClick();
        next(activity, server.codeFor("13800138000"));
        // 13800138000 already has an account, so registration stops and starts nothing.
        waitFor("the taken phone message", () -> "该手机号已注册".equals(lastToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stepTwoSetsThePasswordThatThenLogsIn() {
        String phone = "15604000003";
        RegisterActivity register = withCode(phone);
        register.findViewById(R.id.iv_agree).performClick();
        next(register, server.codeFor(phone));
        Intent step2 = nextStarted(register);

        RegisterNextActivity activity = Robolectric.buildActivity(RegisterNextActivity.class, step2).setup().get();
        ((EditText) activity.findViewById(R.id.et_pass)).setText("secret1");
        ((EditText) activity.findViewById(R.id.et_pass_next)).setText("secret2");
        // secret1 and secret2 differ, so the mismatch dialog shows and nothing is started.
        activity.findViewById(R.id.bt_next).performClick();
        assertEquals("两次输入的密码不一致", dialogMessage());

        ((EditText) activity.findViewById(R.id.et_pass_next)).setText("secret1");
        activity.findViewById(R.id.bt_next).performClick();
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with CLEAR_TOP set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        LoginActivity loggedIn = LoginActivityTest.login(phone, "secret1");
        waitFor("the login", loggedIn::isFinishing);
        assertEquals(phone, UserInfoUtil.getInstance(loggedIn).getCurrentUser().phone);
    }
}

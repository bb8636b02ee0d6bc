/*
 * Tests of setting the pay password: success for a new user, the local input checks in order, and
 * the server refusing when nobody is logged in.
 */
package com.bm.kukacar.activity;

import android.widget.EditText;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.bm.kukacar.activity.RevisePersonalInfoActivityTest.newPhone;
import static com.bm.kukacar.activity.RevisePersonalInfoActivityTest.storeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingPayPassWordActivityTest extends AppTestBase {

    /** Registers a new user with the login password over the API and logs it in; it has no pay password. */
    private static String loginNewUser(String password) {
        String phone = newPhone();
        ForgetPassActivityTest.newUser(phone, password);
        storeLogin(post("api/login", "phone", phone, "password", password));
        return phone;
    }

    private static void submit(SettingPayPassWordActivity activity, String password, String again) {
        ((EditText) activity.findViewById(R.id.et_pay_pw)).setText(password);
        ((EditText) activity.findViewById(R.id.et_pay_pw1)).setText(again);
        activity.findViewById(R.id.tv_ok).performClick();
        // idle lets the validation toasts post.
        idle();
    }

    @Test
    public void setsThePayPassword() {
        String phone = loginNewUser("login123");
        // "0" in isPassword means no pay password has been set yet; a successful set turns it into
        // "1" both locally and on the server.
        assertEquals("0", UserInfoUtil.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser().isPassword);
        SettingPayPassWordActivity activity = Robolectric.buildActivity(SettingPayPassWordActivity.class).setup().get();
        submit(activity, "112233", "112233");
        waitFor("the pay password to be set", activity::isFinishing);
        assertEquals("支付密码设置成功", lastToast());
        assertEquals("1", UserInfoUtil.getInstance(activity).getCurrentUser().isPassword);
        JsonObject row = server.userByPhone(phone);
        assertEquals("112233", row.get("payPassword").getAsString());
        assertEquals("1", row.get("isPassword").getAsString());
    }

    @Test
    public void payPasswordChecksAndLoggedOutRefusal() {
        SettingPayPassWordActivity activity = Robolectric.buildActivity(SettingPayPassWordActivity.class).setup().get();
        // The checks run in this order: fewer than six digits, then an empty confirmation, then a
        // mismatch.
        submit(activity, "12345", "12345");
        assertEquals("支付密码不能小于6位", lastToast());
        submit(activity, "123456", "");
        assertEquals("请输入确认支付密码", lastToast());
        submit(activity, "123456", "654321");
        assertEquals("确认支付密码输入不一致", lastToast());
        // Nobody logged in: the server refuses, and the screen stays.
        submit(activity, "123456", "123456");
        // Only the server refuses a logged-out request, so the test waits for its message.
        waitFor("the refusal", () -> "请先登录".equals(lastToast()));
        assertFalse(activity.isFinishing());
    }
}

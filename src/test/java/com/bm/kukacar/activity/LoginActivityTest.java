/*
 * Drives the login screen through phone and password login, the local input checks, the
 * remember-me tick, and QQ and WeChat login. Results are read back from the stored user, the token
 * and the fake server's users table. The static helpers login and dialogMessage are reused by the
 * register tests.
 */
package com.bm.kukacar.activity;

import android.widget.EditText;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /** Types phone and password into a new login screen and taps log in. */
    static LoginActivity login(String phone, String pass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pass)).setText(pass);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    /**
     * Reads the newest alert dialog, so call it only after a step that shows one.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static UserInfoUtil userInfo(LoginActivity activity) {
        return UserInfoUtil.getInstance(activity);
    }

    @Test
    public void loginStoresUserAndTokenRemembersPhoneSetsAliasAndReturns() {
        // Clears the push alias first, so the alias check below can only pass if this login set
        // it.
        JPushInterface.setAliasAndTags(null, "", null, null);
        LoginActivity activity = login("13800138000", "123456");
        waitFor("the login reply", activity::isFinishing);
        UserBean user = userInfo(activity).getCurrentUser();
        assertTrue(userInfo(activity).isLogin());
        assertEquals("13800138000", user.phone);
        assertEquals(server.tokenFor("13800138000"), userInfo(activity).getToken());
        // The remember box starts ticked, so phone and password are stored as the last user.
        assertArrayEquals(new String[] {"13800138000", "123456"}, userInfo(activity).getLastUser());
        assertEquals("1", JPushInterface.getAlias());
    }

    @Test
    public void checksShowTheirMessagesAndWrongPasswordShowsServerMessage() {
        // These four inputs fail the checks before any request, in this order: empty phone, bad
        // phone format, empty password, and a password that is not 6–16 long ("12345" has 5
        // characters).
        login("", "123456");
        assertEquals("手机号不能为空", dialogMessage());
        login("12345", "123456");
        assertEquals("手机号格式不正确", dialogMessage());
        login("13800138000", "");
        assertEquals("密码不能为空", dialogMessage());
        login("13800138000", "12345");
        assertEquals("密码长度应该为6-16位", dialogMessage());

        // A well-formed but wrong password reaches the server. Its message comes back as a toast,
        // and the screen stays open with no one logged in.
        LoginActivity activity = login("13800138000", "654321");
        waitFor("the error message", () -> "手机号或密码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());
        assertFalse(userInfo(activity).isLogin());
    }

    @Test
    public void untickedRememberForgetsTheLastUser() {
        LoginActivity first = login("13900139000", "abcdef");
        waitFor("the first login", first::isFinishing);

        // The new screen is prefilled from the remembered last user. That is why the second login
        // below works without typing anything.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13900139000", ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
        // Unticks remember. After the login, the last user is stored as two empty strings.
        activity.findViewById(R.id.iv_agree).performClick();
        activity.findViewById(R.id.bt_login).performClick();
        waitFor("the second login", activity::isFinishing);
        assertArrayEquals(new String[] {"", ""}, userInfo(activity).getLastUser());
    }

    @Test
    public void qqLoginCreatesTheUserOnceAndStoresIt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.ll_qq).performClick();
        waitFor("the QQ login", activity::isFinishing);
        UserBean user = userInfo(activity).getCurrentUser();
        assertTrue(userInfo(activity).isLogin());
        JsonObject row = threeUser("QQ");
        assertEquals(row.get("id").getAsString(), user.id);
        assertEquals("上海", user.city);
        // Saves the row count, so the second QQ login can prove it reused the row instead of
        // adding one.
        int users = server.table("users").size();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.ll_qq).performClick();
        waitFor("the second QQ login", again::isFinishing);
        assertEquals(user.id, userInfo(again).getCurrentUser().id);
        assertEquals(users, server.table("users").size());
    }

    @Test
    public void wechatLoginSendsTheSexAsText() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.ll_weixin).performClick();
        waitFor("the WeChat login", activity::isFinishing);
        assertEquals(threeUser("WECHAT").get("id").getAsString(), userInfo(activity).getCurrentUser().id);
        assertEquals("男", userInfo(activity).getCurrentUser().sex);
    }

    /**
     * Finds the users row made by third-party login for the given platform and uid "u1001". Throws
     * AssertionError when there is none.
     */
    private static JsonObject threeUser(String from) {
        for (JsonObject u : server.table("users")) {
            if (u.has("threeFrom") && u.get("threeFrom").getAsString().equals(from)
                    && u.get("threeUid").getAsString().equals("u1001")) {
                return u;
            }
        }
        throw new AssertionError("no " + from + " user");
    }
}

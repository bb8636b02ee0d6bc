/*
 * Robolectric tests of the profile form: each test logs a user in by storing a login reply's user
 * and token in UserInfoUtil, builds the form, fills it through its dialog and picker screens, and
 * submits it to the test server. The test then checks the server row and the locally stored user.
 * openPicker and returnResult work as a pair after each row click: the first builds the screen the
 * form started from that same Intent, and the second hands the picker's result back to the form.
 * The remaining tests cover validation toasts, a phone number the server refuses, and whether a
 * destroyed form can be collected.
 */
package com.bm.kukacar.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.ChangeBirthDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RevisePersonalInfoActivityTest extends AppTestBase {

    /** Stores a reply's user and token as logged in, as LoginActivity does. */
    public static UserBean storeLogin(JsonObject login) {
        // The reply must carry a true "flag"; its "message" becomes the failure text. The code
        // then expects the user and the token under "data".
        assertTrue(String.valueOf(login.get("message")), login.get("flag").getAsBoolean());
        JsonObject data = login.getAsJsonObject("data");
        UserBean user = new Gson().fromJson(data.get("user"), UserBean.class);
        UserInfoUtil userInfo = UserInfoUtil.getInstance(RuntimeEnvironment.getApplication());
        // The token and the user go into the application-wide UserInfoUtil, which is where the
        // activities read the login from.
        userInfo.setToken(data.get("Token").getAsString());
        userInfo.setCurrentUser(user);
        return user;
    }

    /** A new QQ user (no phone, no car data), logged in, so tests leave the seed users as they are. */
    public static UserBean loginNewQqUser() {
        // The uid includes System.nanoTime, so each call creates a separate QQ user rather than
        // logging in an earlier one.
        return storeLogin(post("api/three/login", "threeFrom", "QQ", "threeUid", "i4b-" + System.nanoTime(),
                "userName", "QQ车主", "city", "上海"));
    }

    /** An unused phone number. */
    public static String newPhone() {
        // "136" is followed by the last eight digits of nanoTime, zero-padded so the result is
        // always 11 digits. For example, 1234567890123 gives 67890123 and so "13667890123", while
        // a remainder of 42 gives "13600000042".
        return "136" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Starts the screen the form opened, from the Intent the form built. */
    private static <P extends Activity> P openPicker(Activity form, Class<P> picker) {
        // The Intent is the one the form started; the picker is built from that same Intent, so it
        // receives every extra the form put in.
        Intent request = nextStarted(form);
        assertEquals(picker.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(picker, request).setup().get();
    }

    /** Hands the picker's result back to the form. */
    private static void returnResult(Activity form, Activity picker) {
        // The picker must already have called finish. Its result code and data go back to the form
        // against the picker's own Intent, which is the form's request.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void profileIsEditedWithPickersAndSaved() {
        // A fresh user keeps the saved phone and profile off the seed users.
        loginNewQqUser();
        String phone = newPhone();
        RevisePersonalInfoActivity form = Robolectric.buildActivity(RevisePersonalInfoActivity.class).setup().get();
        // The form is prefilled from the stored user's name.
        assertEquals("QQ车主", text(form, R.id.edit_nick_name));
        ((EditText) form.findViewById(R.id.edit_nick_name)).setText("老司机");
        ((RadioGroup) form.findViewById(R.id.ataawGroup)).check(R.id.cb_women);
        ((EditText) form.findViewById(R.id.edit_car_number)).setText("浙A88888");

        form.findViewById(R.id.rl_date).performClick();
        ChangeBirthDialog birth = (ChangeBirthDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the date without zero padding, as "1990-3-15". The age field is
        // computed by Tools.getAge from the same three parts.
        birth.setDate(1990, 3, 15);
        birth.findViewById(R.id.tv_birth_sure).performClick();
        assertEquals("1990-3-15", text(form, R.id.tv_birthday_date));
        String age = String.valueOf(Tools.getAge("1990", "3", "15"));
        assertEquals(age, text(form, R.id.edit_age));

        form.findViewById(R.id.rl_city).performClick();
        CityListActivity city = openPicker(form, CityListActivity.class);
        // This picks the row whose text contains 杭州 from the full city list.
        shadowOf((ListView) city.findViewById(R.id.lv_city_all)).clickFirstItemContainingText("杭州");
        returnResult(form, city);

        form.findViewById(R.id.rl_car_type).performClick();
        CarTypeListActivity brand = openPicker(form, CarTypeListActivity.class);
        shadowOf((ListView) brand.findViewById(R.id.lv_car_all)).clickFirstItemContainingText("吉利");
        returnResult(form, brand);

        form.findViewById(R.id.rl_type_type).performClick();
        CarTypeActivity type = openPicker(form, CarTypeActivity.class);
        // The off-road choice is shown as 越野车, and the server later stores it as carType "3".
        type.findViewById(R.id.offroadcar).performClick();
        returnResult(form, type);

        // The phone row is empty for this user, so it opens the phone check, which returns the phone.
        form.findViewById(R.id.edit_tel_num).performClick();
        // CheckPhoneActivity is never built; its OK result carrying the new phone is simulated
        // directly.
        Intent check = nextStarted(form);
        assertEquals(CheckPhoneActivity.class.getName(), check.getComponent().getClassName());
        shadowOf(form).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("phone", phone));
        assertEquals("杭州", text(form, R.id.tv_city_name));
        assertEquals("吉利", text(form, R.id.tv_car_name));
        assertEquals("越野车", text(form, R.id.tv_type_name));

        // Saving goes through the server asynchronously, so the test waits until the form finishes
        // itself.
        form.findViewById(R.id.btn_confirm).performClick();
        waitFor("the profile to be saved", form::isFinishing);
        assertEquals("个人信息修改成功", lastToast());
        // The server row is looked up by the new phone, which shows the phone was saved along with
        // the other fields.
        JsonObject row = server.userByPhone(phone);
        assertEquals("老司机", row.get("userName").getAsString());
        assertEquals("女", row.get("sex").getAsString());
        assertEquals("1990-3-15", row.get("birthday").getAsString());
        assertEquals(age, row.get("age").getAsString());
        assertEquals("杭州", row.get("city").getAsString());
        assertEquals("吉利", row.get("carModel").getAsString());
        assertEquals("3", row.get("carType").getAsString());
        assertEquals("浙A88888", row.get("carCard").getAsString());
        // After a successful save the local user reflects the new phone and city.
        UserBean stored = UserInfoUtil.getInstance(form).getCurrentUser();
        assertEquals(phone, stored.phone);
        assertEquals("杭州", stored.city);
    }

    @Test
    public void profileChecksAndRefusedPhoneKeepTheForm() {
        loginAs("13800138000");
        RevisePersonalInfoActivity form = Robolectric.buildActivity(RevisePersonalInfoActivity.class).setup().get();
        EditText nick = (EditText) form.findViewById(R.id.edit_nick_name);
        // A one-character nickname fails the 2–8 length check before any request is sent. idle
        // lets the toast post.
        nick.setText("库");
        form.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("用户昵称长度应在2~8位之间", lastToast());
        nick.setText("示例车主");
        ((EditText) form.findViewById(R.id.edit_car_number)).setText(" ");
        form.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("车牌号不能为空", lastToast());
        assertFalse(form.isFinishing());

        // A phone that another user holds is refused by the server, and the form stays.
        UserBean user = loginNewQqUser();
        user.birthday = "1990-1-1";
        user.carModel = "大众";
        user.carType = "1";
        user.carCard = "沪B00001";
        UserInfoUtil.getInstance(form).setCurrentUser(user);
        form = Robolectric.buildActivity(RevisePersonalInfoActivity.class).setup().get();
        form.findViewById(R.id.edit_tel_num).performClick();
        // This number belongs to the seed user logged in earlier, so the server refuses it.
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, new Intent().putExtra("phone", "13800138000"));
        form.findViewById(R.id.btn_confirm).performClick();
        waitFor("the refusal", () -> "该手机号已被使用".equals(lastToast()));
        assertFalse(form.isFinishing());
        // On refusal the stored user keeps its empty phone.
        assertEquals("", UserInfoUtil.getInstance(form).getCurrentUser().phone);
    }

    @Test
    public void closedFormIsNotKeptAlive() {
        loginAs("13800138000");
        // The form is destroyed and then held only weakly. Up to ten GC rounds are run, and a null
        // reference shows nothing still holds the activity.
        WeakReference<Activity> closed = new WeakReference<>(
                Robolectric.buildActivity(RevisePersonalInfoActivity.class).setup().destroy().get());
        for (int i = 0; i < 10 && closed.get() != null; i++) {
            System.gc();
        }
        assertNull(closed.get());
    }
}

package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayResultActivityTest extends AppTestBase {

    private static PayResultActivity start(int flag) {
        Intent intent = new Intent().putExtra("pay_falg", flag).putExtra("pay_no", "P1301");
        return Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
    }

    private static void assertOpensMain(PayResultActivity activity) {
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void successOffersTheTicketAndBackGoesToMain() {
        PayResultActivity activity = start(1);
        assertEquals("恭喜您,支付成功!", ((TextView) activity.findViewById(R.id.tv_pay_result)).getText().toString());
        activity.findViewById(R.id.bt_pay_result).performClick();
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("P1301", ticket.getStringExtra("pay_no"));

        activity.customTitleBar.mIvLeftOperate.performClick();
        assertOpensMain(activity);
        activity.onBackPressed();
        assertOpensMain(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failureOffersToPayAgain() {
        PayResultActivity activity = start(2);
        assertEquals("抱歉,支付失败!", ((TextView) activity.findViewById(R.id.tv_pay_result)).getText().toString());
        assertEquals("重新支付", ((TextView) activity.findViewById(R.id.bt_pay_result)).getText().toString());
        activity.findViewById(R.id.bt_pay_result).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Follows the wash card from its page to payment. The card page loads its one comment and its
 * title. Buying opens the order screen, and confirming there opens the payment choice with the
 * card's price in both the price and total fields. When logged out, buying opens the login screen
 * instead, and the more-comments link opens the comment list with appraise_type 5.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.ListView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class WashCarCardActivityTest extends AppTestBase {

    @Test
    public void cardShowsItsCommentsAndOrderConfirmOpensPayScreen() {
        loginAs("13800138000");
        WashCarCardActivity card = Robolectric.buildActivity(WashCarCardActivity.class).setup().get();
        ListView comments = (ListView) card.findViewById(R.id.lv_appraise);
        // Comments arrive asynchronously, so the test waits for exactly one row before reading its
        // text.
        waitFor("the card's comments", () -> comments.getChildCount() == 1);
        assertEquals("洗车卡很划算。", text(comments.getChildAt(0), R.id.tv_appraise_content));
        assertEquals("洗车卡：500元/全年", text(card, R.id.tv_name));

        card.findViewById(R.id.tv_buy).performClick();
        Intent order = nextStarted(card);
        assertEquals(WashCarOrderActivity.class.getName(), order.getComponent().getClassName());

        // Each screen is built from the intent its predecessor started, so the ¥500.00 on the
        // payment screen can only have come through those intents.
        WashCarOrderActivity orderPage = Robolectric.buildActivity(WashCarOrderActivity.class, order).setup().get();
        orderPage.findViewById(R.id.btn_confirm).performClick();
        Intent pay = nextStarted(orderPage);
        assertEquals(ChoosePayWayActivity.class.getName(), pay.getComponent().getClassName());
        ChoosePayWayActivity payPage = Robolectric.buildActivity(ChoosePayWayActivity.class, pay).setup().get();
        assertEquals("¥500.00", text(payPage, R.id.tv_price));
        assertEquals("¥500.00", text(payPage, R.id.tv_sum));
    }

    @Test
    public void buyNeedsLoginAndMoreCommentsOpensWashCardComments() {
        WashCarCardActivity card = Robolectric.buildActivity(WashCarCardActivity.class).setup().get();
        card.findViewById(R.id.tv_buy).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(card).getComponent().getClassName());
        card.findViewById(R.id.tv_more_appraise).performClick();
        Intent more = nextStarted(card);
        assertEquals(AppraiseAcitivty.class.getName(), more.getComponent().getClassName());
        assertEquals(5, more.getIntExtra("appraise_type", 0));
    }
}

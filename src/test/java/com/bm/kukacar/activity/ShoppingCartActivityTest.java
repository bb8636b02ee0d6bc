package com.bm.kukacar.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingCartActivityTest extends AppTestBase {

    private static long cartRows(String id) {
        return server.cartItems().stream().filter(c -> c.get("userId").getAsString().equals("2")
                && !c.get("temp").getAsBoolean() && (id == null || id.equals(c.get("id").getAsString()))).count();
    }

    @Test
    public void selectSettleAndDeleteItems() throws Exception {
        loginAs("13900139000");
        for (String product : new String[] {"502", "506", "508"}) {
            ChoosePayWayActivityTest.post("api/cartItem/add", "oldToken", server.tokenFor("13900139000"), "productId", product);
        }
        long items = cartRows(null);
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_contains)).getRefreshableView();
        waitFor("the cart", () -> list.getAdapter().getCount() == items + 1);
        TextView settle = (TextView) activity.findViewById(R.id.tv_jiesuan);
        CheckBox all = (CheckBox) activity.findViewById(R.id.cb_all_seletor);

        settle.performClick();
        assertEquals("您还未选中任何商品!", lastToast());
        MallActivityTest.clickItem(list, 1);
        assertTrue(((ShoppingCartBean) list.getAdapter().getItem(1)).isSelected);
        assertFalse(all.isChecked());
        all.performClick();
        settle.performClick();
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(items, ((ArrayList<?>) confirm.getSerializableExtra("orderList")).size());

        all.performClick();
        activity.findViewById(R.id.iv_right_operate).performClick();
        assertEquals("删除", settle.getText().toString());
        MallActivityTest.clickItem(list, 1);
        String deleted = ((ShoppingCartBean) list.getAdapter().getItem(1)).cartItem.id;
        settle.performClick();
        waitFor("the delete", () -> list.getAdapter().getCount() == items);
        assertEquals(0, cartRows(deleted));
        assertEquals(items - 1, cartRows(null));

        activity.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("结算", settle.getText().toString());
    }
}

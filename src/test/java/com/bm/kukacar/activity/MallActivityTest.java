package com.bm.kukacar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.MallBean;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MallActivityTest extends AppTestBase {

    static void clickItem(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String id(GridView grid, int position) {
        return ((MallBean) grid.getAdapter().getItem(position)).id;
    }

    /** Opens the filter dialog of the label and picks the row of the list with the given id. */
    private static void pick(MallActivity activity, int label, int button, int list, String name) {
        activity.findViewById(label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (button != 0) {
            dialog.findViewById(button).performClick();
        }
        ListView rows = (ListView) dialog.findViewById(list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        waitFor("the genre list", () -> rows.getAdapter().getCount() > 2);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                clickItem(rows, i);
            }
        }
        assertEquals(name, ((TextView) activity.findViewById(label)).getText().toString());
    }

    @Test
    public void productsLoadInPagesAndFiltersReload() {
        MallActivity activity = Robolectric.buildActivity(MallActivity.class).setup().get();
        PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.gv_contains);
        GridView grid = pull.getRefreshableView();
        waitFor("page 1", () -> grid.getAdapter().getCount() == 10);
        pull.simulatePullUp();
        waitFor("page 2", () -> grid.getAdapter().getCount() == 11);

        pick(activity, R.id.tv_classify, R.id.btn_accessory, R.id.listView1, "机油滤芯");
        waitFor("the parts genre", () -> grid.getAdapter().getCount() == 2);
        assertEquals("507", id(grid, 0));

        pick(activity, R.id.tv_classify, 0, R.id.listView, "清洗护理");
        waitFor("the beauty genre", () -> grid.getAdapter().getCount() == 3);
        pick(activity, R.id.tv_jifen, 0, R.id.listView, "积分兑换");
        waitFor("points products", () -> grid.getAdapter().getCount() == 1);
        assertEquals("504", id(grid, 0));
        pick(activity, R.id.tv_jifen, 0, R.id.listView, "现金兑换");
        waitFor("cash products", () -> grid.getAdapter().getCount() == 2);

        clickItem(grid, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", ((MallBean) detail.getSerializableExtra("productInfo")).id);
    }

    @Test
    public void storeMallSearchNeedsAKeyword() {
        Intent start = new Intent().putExtra(MallActivity.STORE_ID, "102");
        MallActivity activity = Robolectric.buildActivity(MallActivity.class, start).setup().get();
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_contains)).getRefreshableView();
        waitFor("the store's products", () -> grid.getAdapter().getCount() == 2);

        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("搜索内容不能为空", lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((TextView) activity.findViewById(R.id.edit_search)).setText("镀晶");
        activity.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("镀晶", search.getStringExtra("search_key_word"));
        assertEquals("102", search.getStringExtra("search_store_id"));
    }
}

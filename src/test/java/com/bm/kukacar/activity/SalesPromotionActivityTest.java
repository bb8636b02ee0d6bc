/*
 * Checks that the promotions screen sets its title and adds nothing to the base content frame.
 */
package com.bm.kukacar.activity;

import android.view.ViewGroup;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SalesPromotionActivityTest extends AppTestBase {

    @Test
    public void showsItsTitleOnly() {
        SalesPromotionActivity activity = Robolectric.buildActivity(SalesPromotionActivity.class).setup().get();
        assertEquals("促销活动", activity.customTitleBar.mTvTitle.getText().toString());
        // A frame with no children means no content layout was added below the title bar.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_base_content)).getChildCount());
    }
}

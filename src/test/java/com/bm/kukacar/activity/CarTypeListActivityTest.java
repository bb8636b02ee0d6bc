/*
 * Drives the car-brand picker through Robolectric. It builds the activity and checks the hot-brand
 * grid held inside the list. It jumps with the letter bar using CityListActivityTest.touchLetter,
 * then picks a hot brand and reads the brand the picker returns.
 */
package com.bm.kukacar.activity;

import android.widget.ListView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.CarTypeBean;
import com.bm.kukacar.views.MyDetailsListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarTypeListActivityTest extends AppTestBase {

    @Test
    public void brandsFromBundledDataJumpByLetterAndPick() {
        CarTypeListActivity activity = Robolectric.buildActivity(CarTypeListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_car_all);
        MyDetailsListView hot = (MyDetailsListView) list.findViewById(R.id.hot_city_listView);
        assertEquals(5, hot.getCount());
        // The count is 25 brand rows plus one more row; the hot grid is found inside this list, so
        // that extra row holds it.
        assertEquals(1 + 25, list.getCount());

        CityListActivityTest.touchLetter(activity.findViewById(R.id.alphabetscrollbar), 'L');
        assertEquals("雷克萨斯", ((CarTypeBean) list.getItemAtPosition(list.getFirstVisiblePosition())).name);

        // Picking a hot brand finishes the picker, and the brand comes back in the result intent
        // under car_model rather than being shown on screen.
        shadowOf(hot).performItemClick(1);
        assertTrue(activity.isFinishing());
        assertEquals("丰田", shadowOf(activity).getResultIntent().getStringExtra("car_model"));
    }
}

/*
 * Tests the city picker and provides touchLetter, which the car-brand test reuses. touchLetter
 * turns a letter into a touch point on the alphabet bar. The test checks the bundled city list,
 * jumps by letter, checks the letter notice, then picks a city by its text and reads the returned
 * city.
 */
package com.bm.kukacar.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.CityBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityListActivityTest extends AppTestBase {

    /** Touches the letter bar at the letter, as a finger on it does. */
    static void touchLetter(View bar, char letter) {
        // The bar is split into 26 equal slots and the touch lands mid-slot: for 'D' on a
        // 260-pixel bar, y = (3 + 0.5) * 260 / 26 = 35.
        float y = (letter - 'A' + 0.5f) * bar.getHeight() / 26;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no move or up; idle then runs whatever the bar's listener
        // posted, such as the list scroll.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        idle();
    }

    @Test
    public void citiesFromBundledDataJumpByLetterAndPick() {
        CityListActivity activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_city_all);
        // 27 cities plus one more row, which is why the first city, checked next, is at position 1
        // and not 0.
        assertEquals(1 + 27, list.getCount());
        assertEquals("北京", ((CityBean) list.getItemAtPosition(1)).name);

        touchLetter(activity.findViewById(R.id.alphabetscrollbar), 'D');
        assertEquals("大连", ((CityBean) list.getItemAtPosition(list.getFirstVisiblePosition())).name);
        assertEquals("D", ((android.widget.TextView) activity.findViewById(R.id.pb_letter_notice)).getText().toString());

        shadowOf(list).clickFirstItemContainingText("宁波");
        assertTrue(activity.isFinishing());
        assertEquals("宁波", shadowOf(activity).getResultIntent().getStringExtra("city"));
    }
}

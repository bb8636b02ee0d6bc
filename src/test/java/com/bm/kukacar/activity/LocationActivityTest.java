/*
 * Checks the store map screen: built from a store card extra, it plots the store, shows the card,
 * and works out the distance from the last saved location fix. A second test ends the screen
 * before any fix arrives and checks that nothing was saved.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.MapDialogBean;
import com.bm.kukacar.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LocationActivityTest extends AppTestBase {

    /** The screen for store 101, with the map card's extra as CarStoreDetailActivity builds it. */
    private static ActivityController<LocationActivity> store101() {
        // Store 101 lies at 31.2325, 121.4760. The test asserts the saved fix at 31.2304,
        // 121.4737.
        MapDialogBean bean = new MapDialogBean("1", "101", "示例洗车(人民广场店)", "上海市黄浦区人民大道100号", "31.2325", "121.4760");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra(LocationActivity.MAP_DIALOG_BEAN, bean);
        return Robolectric.buildActivity(LocationActivity.class, intent);
    }

    @Test
    public void showsStoreMarkerAndCardWithDistanceFromStoredFix() {
        LocationActivity activity = store101().setup().get();
        // Runs the work the screen queued during setup, so that the fix is saved and the card is
        // filled before the asserts run.
        idle();

        SharedPreferencesUtil location = new SharedPreferencesUtil(activity, "location");
        assertEquals("31.2304", location.getStringByKey("latitude"));
        assertEquals("121.4737", location.getStringByKey("longitude"));
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        assertFalse(map.getMarkers().isEmpty());
        // Every marker must sit on the store's point, to within 1e-9 degrees.
        for (Marker marker : map.getMarkers()) {
            assertEquals(31.2325, marker.getPosition().latitude, 1e-9);
            assertEquals(121.4760, marker.getPosition().longitude, 1e-9);
        }
        View card = activity.findViewById(R.id.compent_dialog);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("01", text(card, R.id.tv_card_number));
        assertEquals("示例洗车(人民广场店)", text(card, R.id.tv_card_title));
        // From the fix to the store is about 0.0021° north (about 234 m) and 0.0023° east (about
        // 219 m at this latitude), about 320 m straight. The card shows this as "319.9m".
        assertEquals("319.9m", text(card, R.id.tv_card_distance));
    }

    @Test
    public void leavingBeforeTheFirstFixStopsLocating() {
        // The whole lifecycle runs without idling in between, so no fix can arrive before destroy.
        // The saved latitude then stays empty.
        store101().create().start().resume().pause().stop().destroy();
        idle();
        assertEquals("", new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "location").getStringByKey("latitude"));
    }
}

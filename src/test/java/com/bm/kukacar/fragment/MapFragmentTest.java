/*
 * Tests the map tab, which the main screen shows first. A location reading saves latitude and
 * longitude to the "location" preferences and asks the server for nearby stores, each shown as a
 * numbered marker. A tapped marker shows a card with the store's number, name, address and
 * distance. The card's buttons need a login. They then open the mall, or the payment choice for a
 * wash priced by the user's car type, after checking the store and the car type. Positions come
 * from the kukacar.lat and kukacar.lng properties, which resetLocation clears after each test so
 * later tests start at the default position.
 */
package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bm.kukacar.AppTestBase;
import com.bm.kukacar.R;
import com.bm.kukacar.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.bm.kukacar.activity.RevisePersonalInfoActivityTest.loginNewQqUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapFragmentTest extends AppTestBase {
    private MainActivity activity;
    private View root;
    private BaiduMap map;

    @After
    public void resetLocation() {
        System.clearProperty("kukacar.lat");
        System.clearProperty("kukacar.lng");
    }

    /** Starts the app's main screen (map tab) and waits for the first markers. */
    private void startMap() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getSupportFragmentManager().findFragmentByTag("map").getView();
        map = ((MapView) root.findViewById(R.id.bmapView)).getMap();
        // Markers appear only after both the position and the store reply have arrived, so each
        // test waits for at least one before touching the map.
        waitFor("the store markers", () -> !map.getMarkers().isEmpty());
    }

    private void relocateTo(String lat, String lng) {
        System.setProperty("kukacar.lat", lat);
        System.setProperty("kukacar.lng", lng);
        root.findViewById(R.id.iv_location).performClick();
        // Tapping the location button takes a new reading from the properties. The wait ends once
        // the saved latitude equals the new value, showing the reading has been stored.
        waitFor("the new fix", () -> lat.equals(activity.getSharedPreferences("location", 0).getString("latitude", "")));
    }

    @Test
    public void fixLoadsNumberedStoreMarkersAndTapShowsCard() {
        startMap();
        assertEquals("31.2304", activity.getSharedPreferences("location", 0).getString("latitude", ""));
        // the six Shanghai stores are near; those in Suzhou are not
        List<Marker> markers = map.getMarkers();
        assertEquals(6, markers.size());

        map.performMarkerClick(markers.get(0));
        assertEquals(View.VISIBLE, root.findViewById(R.id.compent_dialog).getVisibility());
        // Numbers are two digits in marker order, so the first marker is "01" and the sixth "06".
        // A near distance shows in metres (320m) and the farthest here as 4km.
        assertEquals("01", text(root, R.id.tv_card_number));
        assertEquals("示例洗车(人民广场店)", text(root, R.id.tv_card_title));
        assertEquals("上海市黄浦区人民大道100号", text(root, R.id.tv_card_location));
        assertEquals("320m", text(root, R.id.tv_card_distance));
        map.performMarkerClick(markers.get(5));
        assertEquals("4km", text(root, R.id.tv_card_distance));

        // relocate: a fix in Suzhou brings its stores
        relocateTo("31.3005", "120.5853");
        // A count of five means the six old markers are gone, so the first marker belongs to the
        // new set and its title names the new city.
        waitFor("the Suzhou markers", () -> map.getMarkers().size() == 5);
        map.performMarkerClick(map.getMarkers().get(0));
        assertTrue(text(root, R.id.tv_card_title).contains("苏州"));
    }

    @Test
    public void emptyReplyKeepsMarkersThatStillOpenTheirStores() {
        startMap();
        // no store near Beijing: the reply is empty
        relocateTo("39.9042", "116.4074");
        // An empty reply gives nothing to wait on, so the test lets one second of real time pass
        // before checking the markers.
        long replied = System.currentTimeMillis() + 1000;
        waitFor("the empty reply", () -> System.currentTimeMillis() > replied);
        assertEquals(6, map.getMarkers().size());
        // The old markers still carry their store data, so the sixth one still shows 06 and its
        // own store.
        map.performMarkerClick(map.getMarkers().get(5));
        assertEquals("06", text(root, R.id.tv_card_number));
        assertEquals("示例洗车(陆家嘴店)", text(root, R.id.tv_card_title));
    }

    @Test
    public void cardButtonsOpenMallAndPayScreenAfterLogin() {
        startMap();
        map.performMarkerClick(map.getMarkers().get(0));
        root.findViewById(R.id.iv_card_more_service).performClick();
        assertEquals("LoginActivity", screen(nextStarted(activity)));
        root.findViewById(R.id.iv_card_wash_car).performClick();
        assertEquals("LoginActivity", screen(nextStarted(activity)));

        loginAs("13800138000");
        // Car type "1" lets the wash button go through the confirmation dialog straight to payment
        // rather than to the car-type picker.
        setCarType("1");
        root.findViewById(R.id.iv_card_more_service).performClick();
        Intent mall = nextStarted(activity);
        assertEquals("MallActivity", screen(mall));
        assertEquals("101", mall.getStringExtra("store_id"));
        root.findViewById(R.id.iv_card_wash_car).performClick();
        confirmDialog();
        Intent pay = nextStarted(activity);
        assertEquals("ChoosePayWayActivity", screen(pay));
        // With car type 1, a wash at store 101 costs 15.0, and the pay intent marks it as a wash
        // service with pay_type 1 and that store's id.
        assertEquals(15.0, pay.getDoubleExtra("pay_amount", 0), 0);
        assertEquals(1, pay.getIntExtra("pay_type", 0));
        assertTrue(pay.getBooleanExtra("is_wash_car_service", false));
        assertEquals("101", pay.getStringExtra("wash_car_store_id"));
    }

    @Test
    public void washChecksStoreAndCarType() {
        startMap();
        // A freshly created QQ user has no car type, which is why the wash button later leads to
        // the picker.
        String id = loginNewQqUser().id;
        // 示例维修中心(外滩店), the fifth nearest, does no washing
        map.performMarkerClick(map.getMarkers().get(4));
        root.findViewById(R.id.iv_card_wash_car).performClick();
        assertEquals("该门店不支持洗车服务", lastToast());

        // no car type: the picker, whose 越野车 then pays the big price
        map.performMarkerClick(map.getMarkers().get(0));
        root.findViewById(R.id.iv_card_wash_car).performClick();
        confirmDialog();
        Intent picker = nextStarted(activity);
        assertEquals("CarTypeActivity", screen(picker));
        // receiveResult hands back 越野车 as the picker's answer. The app then saves the car type on
        // the server, and the wait looks for "3" in this user's row.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("car_type", "越野车"));
        waitFor("the car type on the server", () -> server.table("users").stream().anyMatch(u -> u.get("id").getAsString()
                .equals(id) && u.has("carType") && u.get("carType").getAsString().equals("3")));
        root.findViewById(R.id.iv_card_wash_car).performClick();
        confirmDialog();
        // The same store now prices the wash at 20.0 for this car type, against 15.0 for car type
        // 1.
        assertEquals(20.0, nextStarted(activity).getDoubleExtra("pay_amount", 0), 0);
    }
}

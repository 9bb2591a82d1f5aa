/*
 * Tests the monitor tab for one vehicle: the info window, the map controls, and the extras each
 * button passes to its screen. Screens.monitor opens the screen, and Screens.close after every
 * test keeps what it opened out of the next test. The expected vehicle id 20001 and positions
 * match the ones the navigation tests use.
 */
package com.galravio.personal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.PathActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.main.MainActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.personal.monitor.ControlActivity;
import com.galravio.personal.monitor.EnclosureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void showsTheOwnVehicleAndOpensItsScreens() throws Exception {
        MainActivity main = Screens.monitor("粤B10001", "123456");
        AMap map = ((TextureMapView) main.findViewById(R.id.activity_monitor_mapview)).getMap();
        // the plate from HTTP, position and speed from the centre's realtime feed
        String info = text(main, R.id.marker_infowindow_info);
        // The info text starts with the plate line and includes a speed of 46; the whole text is
        // the failure message.
        assertTrue(info, info.startsWith("车牌:粤B10001\n") && info.contains("速度:46"));
        assertEquals("GPS", text(main, R.id.marker_infowindow_location));
        // Positions are compared by their string forms throughout.
        String car = new LatLng(22.5401, 113.9432).toString();
        assertEquals(car, map.getCameraPosition().target.toString());

        Screens.click(main.findViewById(R.id.activity_monitor_img_satellite));
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        Screens.click(main.findViewById(R.id.activity_monitor_img_traffic));
        assertTrue(map.isTrafficEnabled());
        // The viewpoint button toggles from the car to 22.5431,114.0579 and back again.
        Screens.click(main.findViewById(R.id.activity_monitor_img_vp));
        assertEquals(new LatLng(22.5431, 114.0579).toString(), map.getCameraPosition().target.toString());
        Screens.click(main.findViewById(R.id.activity_monitor_img_vp));
        assertEquals(car, map.getCameraPosition().target.toString());

        // Each next() call clicks one button and takes that button's launch, so the order of the
        // calls does not matter.
        Intent path = next(main, R.id.activity_monitor_linear_history, PathActivity.class);
        assertEquals("20001", path.getStringExtra("vehicleid"));
        Intent navi = next(main, R.id.activity_monitor_linear_navigation, NaviOverviewActivity.class);
        assertEquals(car, navi.getParcelableExtra("vehLatlng").toString());
        Intent street = next(main, R.id.activity_monitor_linear_street, StreetActivity.class);
        Activity streetView = Robolectric.buildActivity(StreetActivity.class, street).setup().get();
        assertEquals("车牌:粤B10001", text(streetView, R.id.activity_street_vehicle_plate));
        Intent fence = next(main, R.id.activity_monitor_ivsetfence, EnclosureActivity.class);
        // The fence screen gets the vehicle as JSON text, with the id under key "F".
        assertEquals("20001", new JSONObject(fence.getStringExtra("vehicleInfo")).getString("F"));
        Intent control = next(main, R.id.activity_monitor_setting_linear, ControlActivity.class);
        assertEquals("A5B", control.getStringExtra("type"));
    }

    @Test
    public void aVehicleWhoseServiceEndedShowsThatState() throws Exception {
        String info = text(Screens.monitor("粤B20006", "123456"), R.id.marker_infowindow_info);
        // For a vehicle whose service has ended, the info window shows how long ago, here 30 days
        // exactly.
        assertTrue(info, info.contains("过期:30天0时0分"));
    }

    private static Intent next(Activity main, int button, Class<? extends Activity> screen) throws InterruptedException {
        Screens.click(main.findViewById(button));
        return Screens.started(screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

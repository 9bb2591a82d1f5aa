/*
 * Checks the overview shown before navigation: both points on the map, the distance, the car's
 * address, and the satellite, traffic and viewpoint buttons. open() builds the intent the way the
 * caller builds it and is shared with GPSNaviActivityTest.
 */
package com.galravio.navi;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaviOverviewActivityTest {
    /**
     * PERSON and CAR are 0.1147 degrees of longitude apart at latitude about 22.54, with only
     * 0.003 degrees of latitude between them. That is roughly 11.8 km, which is why the distance
     * is matched as 11.x.
     */
    static final LatLng PERSON = new LatLng(22.5431, 114.0579);
    static final LatLng CAR = new LatLng(22.5401, 113.9432);

    @Test
    public void showsCarAndPersonWithDistanceAddressAndToggles() throws Exception {
        NaviOverviewActivity activity = open();
        MapView map = (MapView) activity.findViewById(R.id.activity_navi_overview_mv);
        TextView address = (TextView) activity.findViewById(R.id.activity_navi_overview_address_tv);
        String distance = ((TextView) activity.findViewById(R.id.activity_navi_overview_distance_tv)).getText().toString();

        // The two map children are the car and person markers.
        assertEquals(2, map.getChildCount());
        assertTrue(distance, distance.matches("人车相距约11\\.\\d+公里"));
        // The address is filled in asynchronously, so it is polled. The expected text carries the
        // car's coordinates, not the person's.
        Screens.until(() -> address.getText().toString().equals("地址：纬度22.5401 经度113.9432 附近"));

        Screens.click(activity.findViewById(R.id.activity_navi_overview_img_satellite));
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
        Screens.click(activity.findViewById(R.id.activity_navi_overview_img_traffic));
        assertTrue(map.getMap().isTrafficEnabled());
        // The viewpoint button toggles, starting from the car: the first press centres on PERSON
        // and the second returns to CAR.
        Screens.click(activity.findViewById(R.id.activity_navi_overview_img_vp));
        assertEquals(PERSON, map.getMap().getCameraPosition().target);
        Screens.click(activity.findViewById(R.id.activity_navi_overview_img_vp));
        assertEquals(CAR, map.getMap().getCameraPosition().target);
    }

    /** Started as the monitoring centre's 导航 button starts it (vehicle state "1": moving). */
    static NaviOverviewActivity open() {
        Intent intent = new Intent(TrackingApplication.getApplication(), NaviOverviewActivity.class);
        intent.putExtra("naviVehState", "1");
        // LatLng is Parcelable, so it travels as an extra. The keys must match exactly, including
        // the lower-case "l" in "vehLatlng".
        intent.putExtra("peoLatLng", PERSON);
        intent.putExtra("vehLatlng", CAR);
        return Robolectric.buildActivity(NaviOverviewActivity.class, intent).setup().get();
    }
}

/*
 * Checks the turn-by-turn screen. It reuses NaviOverviewActivityTest.open(), so it gets the intent
 * the overview builds from that test's PERSON and CAR points.
 */
package com.galravio.navi;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPSNaviActivityTest {

    @Test
    public void startNaviShowsTheRouteFromPersonToCar() throws Exception {
        NaviOverviewActivity overview = NaviOverviewActivityTest.open();
        Screens.click(overview.findViewById(R.id.activity_navi_overview_start_navi_tv));
        Intent started = Screens.started(GPSNaviActivity.class);

        // The navigation activity is built from the very intent the overview's start button
        // produced, so the extras it reads are the overview's.
        GPSNaviActivity navi = Robolectric.buildActivity(GPSNaviActivity.class, started).setup().get();
        MapView map = (MapView) navi.findViewById(R.id.activity_gps_navi_mv);
        assertEquals(2, map.getChildCount()); // start (person) and end (car)
        // 22.5416 is the midpoint of PERSON's 22.5431 and CAR's 22.5401, so the camera is centred
        // between start and end.
        assertEquals(22.5416, map.getMap().getCameraPosition().target.latitude, 1e-6);
        String distance = ((TextView) navi.findViewById(R.id.activity_gps_navi_distance_tv)).getText().toString();
        // Any decimals after 11 are accepted, because only the whole kilometres are fixed. The
        // text itself is the failure message.
        assertTrue(distance, distance.matches(".*全程约11\\.\\d+公里"));
    }
}

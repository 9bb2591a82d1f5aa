/*
 * Tests the nearby-service list for petrol stations: three places, name and distance per row, a
 * dialog per tapped row with map and navigation options, the place on a map, and navigation
 * showing the distance in metres.
 */
package com.galravio.personal.homepage;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.navi.NaviOverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AroundServiceActivityTest {

    @Test
    public void listsPlacesAroundShowsOneOnTheMapAndNavigatesToIt() throws Exception {
        // as the home page's 加油站 tile starts it; the location stand-in is at 22.5431,114.0579
        Intent intent = new Intent(TrackingApplication.getApplication(), AroundServiceActivity.class);
        intent.putExtra("type", "加油站");
        AroundServiceActivity activity = Robolectric.buildActivity(AroundServiceActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_home_around_service_lv);
        // Results arrive asynchronously, so the wait is for the adapter.
        Screens.until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("加油站1号", text(row, R.id.around_service_name_tv));
        // The first place is at 22.5461,114.0599. From 22.5431,114.0579 that is 0.003 degrees
        // north (about 334 m) and 0.002 degrees east (about 206 m), about 392 m in all, shown as
        // 0.39km.
        assertEquals("0.39km", text(row, R.id.around_service_distance_tv));

        // Each tap opens a new dialog, and the latest one is used.
        Dialog dialog = tap(list, row);
        dialog.findViewById(R.id.dialog_overview_map_tv).performClick();
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        ServiceMapActivity map = Robolectric.buildActivity(ServiceMapActivity.class, mapIntent).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.activity_service_map_mv);
        // The map holds one child, the place's marker, and the camera centres on it.
        assertEquals(1, mapView.getChildCount());
        LatLng place = mapView.getMap().getCameraPosition().target;
        assertEquals(22.5461, place.latitude, 1e-9);
        assertEquals(114.0599, place.longitude, 1e-9);
        assertEquals("加油站1号", text(map.getWindow().getDecorView(), R.id.activity_base_title1_tv));

        // The first dialog was used up by its map option, so the row is tapped again to get a
        // fresh one.
        tap(list, row).findViewById(R.id.dialog_map_nvai_tv).performClick();
        Intent naviIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaviOverviewActivity.class.getName(), naviIntent.getComponent().getClassName());
        NaviOverviewActivity navi = Robolectric.buildActivity(NaviOverviewActivity.class, naviIntent).setup().get();
        // Below one kilometre the distance is shown in metres with one decimal: 391.7 for the same
        // pair of points.
        assertEquals("人车相距约391.7米", text(navi.getWindow().getDecorView(), R.id.activity_navi_overview_distance_tv));
    }

    private static Dialog tap(ListView list, View row) {
        // Position 0 and id 0 match row 0, the only row the test taps.
        list.performItemClick(row, 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

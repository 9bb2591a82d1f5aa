/*
 * Opens the base-station screen on vehicle 20001 and checks three things: the map has three
 * children once the points are drawn, the camera is on the last position, and the plate is in the
 * title.
 */
package com.aldetia.company.main;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudBaseStationActivityTest {

    @Test
    public void showsTheBaseStationPointsAndCentresTheLast() throws Exception {
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudBaseStationActivity.class);
        // The extra is text, so the vehicle's JSONObject is passed as its JSON string.
        intent.putExtra("vehicleInfo", Screens.vehicle("20001").toString());
        CloudBaseStationActivity activity = Robolectric.buildActivity(CloudBaseStationActivity.class, intent).setup().get();
        MapView map = (MapView) activity.findViewById(R.id.activity_cloud_base_station_map);

        // two cells of the vehicle's "r" field, then the last position on top of them
        Screens.until(() -> map.getChildCount() == 3);
        // Read only after the third child appears, so the camera has moved to the last point.
        LatLng centre = map.getMap().getCameraPosition().target;
        // A tolerance of 1e-6 degrees allows only for double rounding.
        assertEquals(22.5390, centre.latitude, 1e-6);
        assertEquals(113.9410, centre.longitude, 1e-6);
        assertEquals("粤B10001", ((TextView) activity.findViewById(R.id.activity_base_title1_tv)).getText().toString());
    }
}

/*
 * Starts StreetActivity with the three string extras the monitoring centre's street-view button
 * passes. It checks the plate label at once and then waits for the address label, which is filled
 * in later.
 */
package com.galravio.company.monitor;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreetActivityTest {

    @Test
    public void showsTheStreetAtTheVehicleWithItsAddress() throws Exception {
        // as the monitoring centre's street-view button starts it
        Intent intent = new Intent(TrackingApplication.getApplication(), StreetActivity.class);
        // The coordinates travel as strings, and the expected address echoes them back with
        // latitude first.
        intent.putExtra("lon", "113.9432");
        intent.putExtra("lat", "22.5401");
        intent.putExtra("plate", "粤B10001");
        StreetActivity activity = Robolectric.buildActivity(StreetActivity.class, intent).setup().get();
        TextView address = (TextView) activity.findViewById(R.id.activity_street_vehicle_address);

        assertEquals("车牌:粤B10001", ((TextView) activity.findViewById(R.id.activity_street_vehicle_plate)).getText().toString());
        // The address arrives after setup returns, so the test waits on Screens.until instead of
        // asserting it immediately.
        Screens.until(() -> address.getText().toString().equals("地址:纬度22.5401 经度113.9432 附近"));
    }
}

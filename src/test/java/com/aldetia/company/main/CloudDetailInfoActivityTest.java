/*
 * Opens the detail screen for vehicle 20004 twice. The first time the server is running, and each
 * field's text is checked. The second time there is no network, and the test checks the error
 * toast and that the loading image is hidden.
 */
package com.aldetia.company.main;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CloudDetailInfoActivityTest {

    @Test
    public void showsTheVehicleDetailsOfTheServer() throws Exception {
        // Started before the screen is built, so the server is up when the screen's detail request
        // goes out.
        TrackingServer.start();
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudDetailInfoActivity.class);
        intent.putExtra("vehicleid", "20004");
        intent.putExtra("plate", "粤B10004");
        CloudDetailInfoActivity activity = Robolectric.buildActivity(CloudDetailInfoActivity.class, intent).setup().get();
        TextView sim = (TextView) activity.findViewById(R.id.detail_sim_number);

        // The SIM text is the first sign that the answer arrived; the other fields are read right
        // after without waiting, so they must be filled in the same pass.
        Screens.until(() -> sim.getText().length() > 0);
        assertEquals("14400000004", sim.getText().toString());
        assertEquals("粤B10004", text(activity, R.id.detail_vehicle_number));
        assertEquals("ACAR", text(activity, R.id.detail_vehicle_terminal));
        assertEquals("城区车队", text(activity, R.id.detail_vehicle_name));
        // Speed carries a km/h suffix and the battery a percent sign; alarms are joined with a
        // comma and no space.
        assertEquals("98km/h", text(activity, R.id.detail_location_speed));
        assertEquals("25%", text(activity, R.id.detail_state_location_ele));
        assertEquals("超速报警,出区域报警", text(activity, R.id.detail_alarm_info));
    }

    @Test
    public void withoutNetworkTheSpinnerStopsAndTheErrorIsShown() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) TrackingApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the request fails before reaching any server.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudDetailInfoActivity.class);
        intent.putExtra("vehicleid", "20004");
        intent.putExtra("plate", "粤B10004");
        CloudDetailInfoActivity activity = Robolectric.buildActivity(CloudDetailInfoActivity.class, intent).setup().get();

        Screens.toast("网络异常，请确认您的网络是否正常");
        // The spinner must be gone even though the request failed.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_detail_img_loading).getVisibility());
    }

    private static String text(CloudDetailInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

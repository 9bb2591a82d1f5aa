/*
 * Starts DetailInfoActivity with the extras the info window's 详情 button sends. TrackingServer
 * answers the request and DetailService is bound. The test waits until the loading image is gone,
 * then checks the fields filled from the answer.
 */
package com.galravio.company.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.service.DetailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {

    @Test
    public void theCentreAnswersTheVehiclesDetails() throws Exception {
        // The server is started before the service is bound and the screen is built, so their
        // requests have a peer.
        TrackingServer.start();
        Screens.bind(DetailService.class);
        // as the info window's 详情 button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailInfoActivity.class).putExtra("loginTcp", "1,1001")
                .putExtra("vehicleid", "20004").putExtra("plate", "粤B10004").putExtra("ele", "25%");
        Activity activity = Robolectric.buildActivity(DetailInfoActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.activity_detail_img_loading);
        // The loading image turning GONE is the signal that the answer has been shown.
        Screens.until(() -> loading.getVisibility() == View.GONE);

        assertEquals("粤B10004", text(activity, R.id.detail_plate));
        assertEquals("粤B10004", text(activity, R.id.detail_vehicle_number));
        assertEquals("轻型货车", text(activity, R.id.detail_vehicle_type));
        assertEquals("城区车队", text(activity, R.id.detail_vehicle_name));
        assertEquals("98km/h", text(activity, R.id.detail_location_speed));
        // The altitude is expected to show the placeholder "--".
        assertEquals("--", text(activity, R.id.detail_location_altitude));
        // The battery level matches the "ele" extra passed in, 25%.
        assertEquals("25%", text(activity, R.id.detail_state_location_ele));
        // Every alarm entry is preceded by one space, so the text begins with a space.
        assertEquals(" 超速报警 出区域报警", text(activity, R.id.detail_alarm_info));
        Screens.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

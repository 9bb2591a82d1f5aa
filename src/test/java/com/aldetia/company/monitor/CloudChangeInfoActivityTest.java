/*
 * Covers editing a vehicle from the company monitor. The test selects 粤B10001 in 城区, steps right,
 * opens the change-info screen from the control popup, checks the loaded fields, and changes the
 * plate and owner. It then saves and verifies both the server record and the monitor's info
 * window. The monitor is held in a field so that open, back and info all act on the same activity,
 * and back hands the edit screen's result code to it as Android would. A finally block writes the
 * original plate and owner back, so later tests find vehicle 20002 unchanged.
 */
package com.aldetia.company.monitor;

import static com.galravio.application.Screens.call;
import static com.galravio.application.Screens.companyMonitor;
import static com.galravio.application.Screens.openGroup;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.aldetia.company.main.CloudMonitorActivity;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CloudChangeInfoActivityTest {

    /**
     * The one monitor this test drives; open, back and info read its views and its shadow.
     */
    private CloudMonitorActivity monitor;

    @After
    public void close() {
        // Runs after every test, whether it passed or failed.
        Screens.close();
    }

    @Test
    public void editsAndSavesTheVehicleWhichTheMonitorThenShows() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        // The fields checked below and the restore in finally show that the right arrow moves the
        // selection to vehicle 20002.
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_right).performClick();
        try {
            CloudChangeInfoActivity edit = open();
            TextView owner = (TextView) edit.findViewById(R.id.activity_cloud_change_info_car_owner_et);
            // The owner field is awaited as the sign that the vehicle's details have arrived;
            // group and SIM are then read without waiting.
            until(() -> owner.getText().toString().equals("王芳"));
            assertEquals("城区车队", text(edit, R.id.activity_cloud_change_info_car_group_tv));
            assertEquals("14400000002", text(edit, R.id.activity_cloud_change_info_sim_tv));
            ((EditText) edit.findViewById(R.id.activity_cloud_change_info_car_plate_et)).setText("粤B1000Y");
            owner.setText("王芳芳");
            edit.findViewById(R.id.activity_base_right_tv).performClick();
            toast("修改资料成功");
            // Reads the record straight from the server, so the check proves the save reached it
            // rather than only the screen.
            assertEquals("王芳芳", new JSONObject(call("app/App/GetVehicleInfo.json", "vehicleId", "20002")).getJSONObject("obj").optString("owner"));
            back(edit);
            // the monitor reloads the group and shows the new plate at its next refresh
            until(() -> {
                // Each pass advances the main looper one second, letting the monitor's timed
                // refresh run until the new plate appears.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return info().startsWith("车牌：粤B1000Y");
            });

            // a later visit that saves nothing leaves the vehicle as it is
            back(open());
            // Twenty passes of idling plus 50 ms sleeps give about a second for any reload to run
            // before the plate is checked again.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(info().startsWith("车牌：粤B1000Y"));
        } finally {
            // Restores plate 粤B10002 and owner 王芳 even when an assertion failed, since server
            // state outlives this test.
            call("app/App/UpdateVehicleBaseInfo.json", "jsonData", "{\"vehicleId\":\"20002\",\"plate\":\"粤B10002\",\"owner\":\"王芳\"}");
        }
    }

    /** Opens the monitor's control centre and its 修改信息 entry. */
    private CloudChangeInfoActivity open() {
        // The control button opens a popup, and its change_info entry starts the edit screen for
        // result.
        monitor.findViewById(R.id.activity_cloudmonitor_linear_control).performClick();
        popup().getContentView().findViewById(R.id.change_info).performClick();
        // peek leaves the intent queued, so back can still take it with getNextStartedActivity
        // when delivering the result.
        Intent intent = shadowOf(monitor).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CloudChangeInfoActivity.class, intent).setup().get();
    }

    /** Backs out of the screen and hands its result to the monitor, as Android does. */
    private void back(CloudChangeInfoActivity edit) {
        // Back is sent through onKeyDown as a real key press, so the screen sets its result code
        // the way it does for a user.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only the result code is handed over; the data intent is null.
        shadowOf(monitor).receiveResult(shadowOf(monitor).getNextStartedActivity(), shadowOf(edit).getResultCode(), null);
    }

    private String info() {
        return ((TextView) monitor.findViewById(R.id.layout_marker_textview_info)).getText().toString();
    }

    private static String text(CloudChangeInfoActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }
}

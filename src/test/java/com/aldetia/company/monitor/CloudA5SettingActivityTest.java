/*
 * Drives the A5 settings screen end to end against TrackingServer. It opens the screen for vehicle
 * 20001, waits for the stored schedule, and checks the times and check boxes. It then clears two
 * boxes, types a timer value and saves. Finally it opens a fresh screen to confirm the server kept
 * the change. Each open builds a new activity through Robolectric, so the second set of checks
 * reads only what was loaded again, never the first screen's state.
 */
package com.aldetia.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CloudA5SettingActivityTest {

    @Test
    public void readsTheScheduleAndSavesAChangedOne() throws Exception {
        Activity screen = open();
        // The week time field is awaited as the sign that the schedule has loaded; the other
        // fields are read without waiting once it shows "09:00".
        await(screen, R.id.activity_cloudmonitor_setting_week_time_click_tv, "09:00");
        assertEquals("08:30", text(screen, R.id.activity_cloudmonitor_setting_first_click_tv));
        assertTrue(box(screen, R.id.activity_cloudmonitor_setting_clock_second_cb).isChecked());
        assertTrue(box(screen, R.id.activity_cloudmonitor_setting_wednesday_cb).isChecked());
        assertFalse(box(screen, R.id.activity_cloudmonitor_setting_tuesday_cb).isChecked());

        box(screen, R.id.activity_cloudmonitor_setting_clock_second_cb).setChecked(false);
        box(screen, R.id.activity_cloudmonitor_setting_friday_cb).setChecked(false);
        ((TextView) screen.findViewById(R.id.activity_cloudmonitor_setting_timer_et)).setText("15");
        Screens.click(screen.findViewById(R.id.activity_cloudmonitor_setting_send_A5_setting_btn));
        // Screens.toast is given the text the screen shows after a successful save.
        Screens.toast("设置成功");

        Activity again = open();
        // The timer was typed as "15" but is expected back as "015", so the reload is awaited on
        // the three-digit form.
        await(again, R.id.activity_cloudmonitor_setting_timer_et, "015");
        assertTrue(box(again, R.id.activity_cloudmonitor_setting_clock_first_cb).isChecked());
        assertFalse(box(again, R.id.activity_cloudmonitor_setting_clock_second_cb).isChecked());
        assertTrue(box(again, R.id.activity_cloudmonitor_setting_monday_cb).isChecked());
        assertFalse(box(again, R.id.activity_cloudmonitor_setting_friday_cb).isChecked());
    }

    /** As CloudMonitorActivity opens it for an A5 vehicle. */
    private static Activity open() {
        // The server is started inside open rather than in a class hook, so it is running for both
        // screens this test opens.
        TrackingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudA5SettingActivity.class);
        // The screen reads the vehicle from the "vehid" extra, here the A5 vehicle 20001.
        intent.putExtra("vehid", "20001");
        // setup runs create, start and resume, so the screen has begun loading its settings before
        // await starts polling.
        return Robolectric.buildActivity(CloudA5SettingActivity.class, intent).setup().get();
    }

    private static void await(Activity screen, int id, String expected) throws Exception {
        Screens.until(() -> expected.equals(text(screen, id)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static CheckBox box(Activity screen, int id) {
        return (CheckBox) screen.findViewById(id);
    }
}

/*
 * Opens the alert list for a vehicle and message title. The vehicle id and terminal type are set
 * in the static Resource fields before the activity is built. open() builds the activity with the
 * title extra, and await() polls until the progress image is no longer visible. alerts() chains
 * the two and returns the list. row() asks the adapter for a row view directly, so its fields can
 * be read without laying the list out.
 */
package com.aldetia.personal.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

/** Opened from the message tab (CloudMessageFragment) with the row's title. */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageAlertActivityTest {

    @Test
    public void listsLowVoltageAlarmsNewestFirst() throws Exception {
        // Vehicle 20001 with terminal type A5M and the low-voltage title must list two alarms.
        ListView list = alerts(20001, "A5M", "低电压提醒");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("低电压报警", text(row(list, 0), R.id.personal_alert_item_alarm_tv));
        // The first row's direction is 南 and the second's 北, which pins the newest-first order.
        assertEquals("南", text(row(list, 0), R.id.personal_alert_item_angle_tv));
        assertEquals("北", text(row(list, 1), R.id.personal_alert_item_angle_tv));
    }

    @Test
    public void listsIgnitionsWithoutSpeedAndDirection() throws Exception {
        ListView list = alerts(20004, "ACAR", "点火提醒");
        assertEquals(1, list.getAdapter().getCount());
        // Ignition rows show the start-type block and hide the speed block.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.personal_alert_item_start_type_ll).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.personal_alert_item_speed_ll).getVisibility());
    }

    @Test
    public void saysSoWhenThereIsNoAlarm() throws Exception {
        // Same vehicle and terminal type, but a title for which the list must be empty.
        Activity screen = open(20001, "A5M", "防拆除提醒");
        await(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_message_no_alert_tv).getVisibility());
        // android.R.id.content is the activity's content root, letting text() search the whole
        // screen.
        assertEquals("暂无当前类型报警", text(screen.findViewById(android.R.id.content), R.id.activity_message_no_alert_tv));
    }

    private static ListView alerts(int vehicle, String terminalType, String title) throws Exception {
        Activity screen = open(vehicle, terminalType, title);
        await(screen);
        return (ListView) screen.findViewById(R.id.activity_message_alert_lv);
    }

    /** As after the personal login of that vehicle, which keeps its id and terminal type. */
    private static Activity open(int vehicle, String terminalType, String title) {
        // Both fields are set before the activity is built, since it reads them when it loads.
        Resource.cloudVehID = vehicle;
        Resource.cloudCarType = terminalType;
        TrackingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudMessageAlertActivity.class);
        intent.putExtra("title", title);
        return Robolectric.buildActivity(CloudMessageAlertActivity.class, intent).setup().get();
    }

    private static void await(Activity screen) throws Exception {
        // Loading counts as finished once the progress image is no longer visible; the list and
        // the no-alert label are read only after that.
        Screens.until(() -> screen.findViewById(R.id.activity_base_progress_iv).getVisibility() != View.VISIBLE);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

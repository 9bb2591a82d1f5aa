/*
 * Hosts MessageFragment in a bare FragmentActivity and taps its speeding row. The resulting intent
 * is replayed into MessageAlertActivity against TrackingServer. For vehicle 20001 the test expects
 * exactly one speeding alarm, with its speed and a non-empty address.
 */
package com.galravio.personal.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.personal.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MessageAlertActivityTest {

    @Test
    public void theSpeedingRowListsTheVehiclesSpeedingAlarms() throws Exception {
        Resource.VehID = 20001; // as the personal login leaves it
        TrackingServer.start();
        // A plain FragmentActivity is host enough. commitNow adds the fragment synchronously, so
        // its views exist for the click that follows.
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();

        Screens.click(main.findViewById(R.id.activity_message_linear_speeding));
        Intent alerts = shadowOf(main).getNextStartedActivity();
        assertEquals("超速提醒", alerts.getStringExtra("title"));
        Activity activity = Robolectric.buildActivity(MessageAlertActivity.class, alerts).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_message_alert_lv);
        // A non-null adapter is the condition used before any row is read.
        Screens.until(() -> list.getAdapter() != null);

        assertEquals(View.GONE, activity.findViewById(R.id.activity_message_no_alert_tv).getVisibility());
        // populateItems creates the rows, so getChildCount counts adapter rows. One row is
        // expected for vehicle 20001.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("超速报警", ((TextView) row.findViewById(R.id.personal_alert_item_alarm_tv)).getText().toString());
        assertEquals("92公里/小时", ((TextView) row.findViewById(R.id.personal_alert_item_speed_tv)).getText().toString());
        // Only a non-empty address is required; its exact text is not fixed here.
        assertTrue(((TextView) row.findViewById(R.id.personal_alert_item_address_tv)).getText().length() > 0);
    }
}

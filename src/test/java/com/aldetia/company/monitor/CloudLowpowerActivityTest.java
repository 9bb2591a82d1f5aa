/*
 * Opens the low-battery list from the monitor's popup and checks its two rows, including the first
 * row's plate and charge. It then taps that row and hands the screen's result back to the monitor.
 * The monitor must then show 粤B10003 in its info window. The intent taken from the monitor's
 * shadow is used both to build the list screen and as the request when the result returns.
 */
package com.aldetia.company.monitor;

import static com.galravio.application.Screens.companyMonitor;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.company.main.CloudMonitorActivity;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudLowpowerActivityTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void listsTheLowBatteriesAndShowsThePickedVehicleOnTheMap() throws Exception {
        CloudMonitorActivity monitor = companyMonitor();
        monitor.findViewById(R.id.activity_cloudmonitor_linear_lowpower).performClick();
        popup().getContentView().findViewById(R.id.datareport_lowpower).performClick();
        // getNextStartedActivity removes the intent from the queue; it is kept in request because
        // receiveResult needs that same intent.
        Intent request = shadowOf(monitor).getNextStartedActivity();
        CloudLowpowerActivity lowpower = Robolectric.buildActivity(CloudLowpowerActivity.class, request).setup().get();
        ListView list = (ListView) lowpower.findViewById(R.id.activity_lowpower_listview);
        // The adapter is attached only once the list data has come in, so it is awaited before
        // counting rows.
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The row is built from the adapter at position 0 rather than taken from the laid-out
        // list, so it exists even without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("粤B10003", ((TextView) row.findViewById(R.id.list_lowpower_item_tvplate)).getText().toString());
        assertEquals("12%", ((TextView) row.findViewById(R.id.list_lowpower_item_tvele)).getText().toString());

        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lowpower).getResultCode());
        // Passes the screen's own result intent back, as Android does, so the monitor learns which
        // vehicle was picked.
        shadowOf(monitor).receiveResult(request, Activity.RESULT_OK, shadowOf(lowpower).getResultIntent());
        until(() -> {
            TextView info = (TextView) monitor.findViewById(R.id.layout_marker_textview_info);
            // info may be null until the monitor has drawn a marker, so null counts as not yet
            // shown.
            return info != null && info.getText().toString().startsWith("车牌：粤B10003");
        });
    }
}

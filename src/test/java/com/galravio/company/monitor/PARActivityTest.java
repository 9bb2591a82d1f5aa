/*
 * Drives the plate-alarm screen of the company monitor under Robolectric and checks the list it
 * fills against the platform's own answer to the same query. The test starts the tracking server
 * and launches the activity with a plate extra. It taps the date icon, picks the custom choice in
 * the first popup and accepts the default range in the second. After waiting for the list adapter,
 * it compares the row count and the first row's plate, group and alarm type.
 */
package com.galravio.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PARActivityTest {

    @Test
    public void aCustomRangeListsThePlatesAlarms() throws Exception {
        // Started before the activity is built, so that any request the screen sends while setup()
        // runs its lifecycle has a server to answer it.
        TrackingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // nothing in the app opens it; the host does, by its declared name
        Intent intent = new Intent().setComponent(new ComponentName(app, PARActivity.class)).putExtra("plate", "粤B10001");
        Activity activity = Robolectric.buildActivity(PARActivity.class, intent).setup().visible().get();
        // Looked up once; the activity fills this same view later, after the range is confirmed.
        ListView list = (ListView) activity.findViewById(R.id.activity_notice_listview);

        Screens.click(activity.findViewById(R.id.activity_par_ivdate));
        PopupWindow quick = Screens.popup();
        assertTrue(quick.isShowing());
        // The custom choice opens a second popup in place of the quick choices.
        quick.getContentView().findViewById(R.id.layout_selectdate_custom).performClick();
        PopupWindow range = Screens.popup();
        assertTrue(range.isShowing());
        // the default range: the 7 days before today
        assertEquals(Screens.day(-7), ((TextView) range.getContentView().findViewById(R.id.window_date_textview_startdate)).getText().toString());
        assertEquals(Screens.day(-1), ((TextView) range.getContentView().findViewById(R.id.window_date_textview_enddate)).getText().toString());
        // Submits the range shown in the two text fields above.
        range.getContentView().findViewById(R.id.window_date_textview_sure).performClick();
        // The adapter appears only after the query has been answered, so the test waits on it
        // instead of asserting straight after the click.
        Screens.until(() -> list.getAdapter() != null);

        // Robolectric's ListView shadow measures and lays out the list here, so the adapter's rows
        // exist as child views; without this, getChildCount() would stay 0.
        shadowOf(list).populateItems();
        // the plate's alarms of those days: the low-voltage one of 25 h ago, and those of the last hours while
        // they still fall on yesterday
        String days = Screens.callAction("Install", "Cph", "粤B10001", "from", Screens.day(-7) + " 00:00",
                "to", Screens.day(-1) + " 23:59", "type", "");
        // The screen's rows are compared with that first page only, so the counts agree while the
        // plate has no more than 50 alarms in the range.
        assertEquals(new JSONArray(days).length(), list.getChildCount());
        // alarmsOf sorts oldest first, and the low-voltage alarm is the earliest inside the range,
        // so it leads the list unless the screen reorders rows.
        View row = list.getChildAt(0);
        assertEquals("粤B10001", ((TextView) row.findViewById(R.id.alarmdetail_item_tvplate)).getText().toString());
        // The group column comes from the vehicle's group name, sent under the key "O".
        assertEquals("城区车队", ((TextView) row.findViewById(R.id.alarmdetail_item_tvemu)).getText().toString());
        assertEquals("低电压报警", ((TextView) row.findViewById(R.id.alarmdetail_item_tvalarmtype)).getText().toString());
    }
}

/*
 * Tests the track query screen with extras like those the monitoring centre sends. Each test opens
 * the screen through open, which starts TrackingServer, and runs a query through customRange,
 * which waits for exactly one result row. The static helpers open, customRange and row are also
 * used by the track playback test. The day-based checks compute their expected dates from
 * Screens.day offsets, so they follow the current date.
 */
package com.aldetia.company.main;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CloudPathActivityTest {

    @Test
    public void queriesTheTrackByDayListsItAndDeletesIt() throws Exception {
        CloudPathActivity activity = open("20001", "粤B10001", "A5M");
        ListView notes = (ListView) activity.findViewById(R.id.activity_cloudpath_listview_notes);
        View prompt = activity.findViewById(R.id.activity_cloudpath_tvprompt);
        String today = Screens.day(0);
        String yesterday = Screens.day(-1);

        // custom range as offered: three days ago 00:00 to yesterday 23:59
        customRange(activity, false);
        assertEquals("车牌:粤B10001", row(notes, R.id.layout_path_textview_plate));
        assertEquals("起始时间:" + Screens.day(-3) + " 00:00", row(notes, R.id.layout_path_textview_from));
        assertEquals("结束时间:" + yesterday + " 23:59", row(notes, R.id.layout_path_textview_to));

        // today and yesterday each replace the result: a row of that day, or the "no track" prompt
        activity.findViewById(R.id.activity_cloudpath_today).performClick();
        // Whether that day has a track depends on the server's data, so the wait accepts either a
        // row for the day or the shown prompt.
        Screens.until(() -> notes.getAdapter().isEmpty() ? prompt.isShown() : row(notes, R.id.layout_path_textview_from).contains(today));
        activity.findViewById(R.id.activity_cloudpath_yestoday).performClick();
        Screens.until(() -> notes.getAdapter().isEmpty() ? prompt.isShown() : row(notes, R.id.layout_path_textview_to).contains(yesterday + " 23:59"));

        customRange(activity, true);
        // The row deletes itself with no confirmation, leaving the list empty.
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.layout_path_imageview_delete).performClick();
        assertEquals(0, notes.getAdapter().getCount());
    }

    @Test
    public void aCompanyFindsItsQueriedTrackAgainAfterLeaving() throws Exception {
        // The company account logs in first. The row then reappears when the screen is reopened,
        // without another query.
        CloudLoginActivityTest.logIn(CloudLoginActivityTest.open(), R.id.cloudlogin_company_acount_et, "demo", "123456");
        CloudPathActivity activity = open("20001", "粤B10001", "A5M");
        customRange(activity, false);
        activity.findViewById(R.id.activity_cloudpath_textview_back).performClick();
        assertTrue(activity.isFinishing());
        ListView notes = (ListView) open("20001", "粤B10001", "A5M").findViewById(R.id.activity_cloudpath_listview_notes);
        assertEquals(1, notes.getAdapter().getCount());
    }

    /** Started as the monitoring centre's 轨迹 button starts it. */
    static CloudPathActivity open(String vehId, String plate, String vehtype) {
        TrackingServer.start();
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudPathActivity.class);
        intent.putExtra("vehId", vehId);
        intent.putExtra("plate", plate);
        intent.putExtra("vehtype", vehtype);
        intent.putExtra("isCompany", true);
        // setup runs the activity through create, start and resume, so its views exist when the
        // test uses them.
        return Robolectric.buildActivity(CloudPathActivity.class, intent).setup().get();
    }

    /** 自定义, optionally with the end moved to today, then 确定; waits for the one result row. */
    static void customRange(CloudPathActivity activity, boolean untilToday) throws InterruptedException {
        ListView notes = (ListView) activity.findViewById(R.id.activity_cloudpath_listview_notes);
        // Kept so the wait below cannot pass on the list shown before the query; each new result
        // must bring a different adapter with one row.
        ListAdapter before = notes.getAdapter();
        activity.findViewById(R.id.activity_cloudpath_customday).performClick();
        View dates = Screens.popup().getContentView();
        if (untilToday) {
            Screens.pickToday(dates.findViewById(R.id.window_date_textview_enddate));
        }
        dates.findViewById(R.id.window_date_textview_sure).performClick();
        Screens.until(() -> notes.getAdapter() != before && notes.getAdapter().getCount() == 1);
        // Every result row carries a mileage line; only its label is checked, because the distance
        // depends on the track.
        assertTrue(row(notes, R.id.layout_path_textview_mile).startsWith("行驶里程:"));
    }

    static String row(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }
}

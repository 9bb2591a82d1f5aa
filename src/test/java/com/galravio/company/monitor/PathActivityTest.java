/*
 * Opens PathActivity as the 轨迹 button in the centre's info window does. The test queries the
 * vehicle's track over a custom range, adds today's track, and deletes a row. open, customRange
 * and row are static and package-visible, so other tests in the package can reuse them. The date
 * choice opens once the window gains focus, which customRange relies on when it reads the latest
 * popup. Today may add a row or may only toast that there is no track, so the wait accepts either.
 */
package com.galravio.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PathActivityTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void queriesTheShownVehiclesTrackByDateListsAndDeletesIt() throws Exception {
        PathActivity path = open();
        ListView notes = (ListView) path.findViewById(R.id.activity_path_listview_notes);
        // Dates are in Screens.day's format, the one the row text uses.
        String today = Screens.day(0);
        String yesterday = Screens.day(-1);

        // the date choice opens by itself; 自定义 offers three days ago 00:00 to yesterday 23:59
        customRange(path);
        assertEquals("车牌:粤B10001", row(notes, 0, R.id.layout_path_textview_plate));
        assertEquals("起始时间:" + Screens.day(-3) + " 00:00", row(notes, 0, R.id.layout_path_textview_from));
        assertEquals("结束时间:" + yesterday + " 23:59", row(notes, 0, R.id.layout_path_textview_to));
        // The mileage can be any whole number of kilometres.
        assertTrue(row(notes, 0, R.id.layout_path_textview_mile).matches("行驶里程:\\d+公里"));

        // 今天 adds today's track on top, or tells there is none
        Screens.click(path.findViewById(R.id.activity_path_imageview_date));
        Screens.popup().getContentView().findViewById(R.id.layout_selectdate_today).performClick();
        // A new track goes in at position 0, which is why row 0's start time is checked for today.
        Screens.until(() -> notes.getAdapter().getCount() == 2 && row(notes, 0, R.id.layout_path_textview_from).contains(today)
                || "没有获取到轨迹信息".equals(ShadowToast.getTextOfLatestToast()));

        // The count is read after the wait, so the delete check holds whether today added a row or
        // not.
        int count = notes.getAdapter().getCount();
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.layout_path_imageview_delete).performClick();
        assertEquals(count - 1, notes.getAdapter().getCount());
    }

    /** The track screen as the 轨迹 button of the centre's info window opens it, for its first vehicle. */
    static PathActivity open() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        // a new app process holds no tracks yet
        PathActivity.listNotes = null;
        monitor.findViewById(R.id.layout_marker_textview_path).performClick();
        Intent started = shadowOf(monitor).getNextStartedActivity();
        // windowFocusChanged(true) brings up the date choice that customRange then reads.
        return Robolectric.buildActivity(PathActivity.class, started).setup().windowFocusChanged(true).get();
    }

    /** Takes 自定义 in the date choice the screen shows, confirms the offered range and waits for its row. */
    static void customRange(PathActivity path) throws InterruptedException {
        ListView notes = (ListView) path.findViewById(R.id.activity_path_listview_notes);
        // The count is taken first so that the wait is for exactly one added row.
        int before = notes.getAdapter().getCount();
        Screens.popup().getContentView().findViewById(R.id.layout_selectdate_custom).performClick();
        View dates = Screens.popup().getContentView();
        dates.findViewById(R.id.window_date_textview_sure).performClick();
        Screens.until(() -> notes.getAdapter().getCount() == before + 1);
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}

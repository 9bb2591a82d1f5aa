/*
 * Exercises the expenses screen for one vehicle against the local tracking server, choosing the
 * vehicle through the static Resource.cloudVehID before the activity is built. The server replies
 * asynchronously, so the tests poll with until() for the progress image to hide or the total to
 * change. The helpers read the screen's views. total() keeps only the digits of the total label
 * and counts a hidden or digit-free label as zero.
 */
package com.aldetia.personal.homepage;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.TrackingServer;

/** The expenses screen of the logged-in vehicle (Resource.cloudVehID), as the home page opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudCarRecordActivityTest {

    @Test
    public void addsARecordToTheCurrentMonth() throws Exception {
        // Set before open(), since the activity takes the vehicle from this static field.
        Resource.cloudVehID = 20008;
        Activity screen = open();
        // Waits for the first load to finish, so the baseline is the month's real total and not a
        // value read mid-load.
        until(() -> !shown(screen, R.id.activity_base_progress_iv));
        // Baseline for the add: with a total of 120 on screen, the test then waits for 208.
        int before = total(screen);

        click(screen.findViewById(R.id.activity_record_img_add_cloud));
        View popup = popup().getContentView();
        ((TextView) popup.findViewById(R.id.record_dialog_edit_money)).setText("88");
        ((TextView) popup.findViewById(R.id.record_dialog_edit_remarks)).setText("洗车");
        // The "other" category is chosen before confirming the 88 record.
        popup.findViewById(R.id.activity_car_record_other_rb).performClick();
        popup.findViewById(R.id.record_dialog_btn_determine).performClick();
        // The total changes only after the server has taken the record, so the test polls instead
        // of checking once.
        until(() -> total(screen) == before + 88);
        assertEquals("添加成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Once the month has a record, the chart must be visible.
        assertTrue(shown(screen, R.id.activity_carrecord_chart_cloud));
        // Asking the adapter for row 0 builds the row without laying the list out; it must be the
        // record just added.
        View first = ((ListView) screen.findViewById(R.id.activity_car_record_lv_cloud)).getAdapter().getView(0, null, null);
        assertEquals("洗车", ((TextView) first.findViewById(R.id.car_record_remark_tv)).getText().toString());
        assertEquals("¥88", ((TextView) first.findViewById(R.id.car_record_money_tv)).getText().toString());
    }

    @Test
    public void goesBackFromJanuaryToLastDecember() throws Exception {
        Resource.cloudVehID = 20001;
        Activity screen = open();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. In March the loop checks 3, 2, 1 with three
        // back clicks, ending one month before January.
        for (int month = Calendar.getInstance().get(Calendar.MONTH) + 1; month >= 1; month--) {
            assertEquals(month + "月", text(screen, R.id.activity_carrecord_text_month_cloud));
            click(screen.findViewById(R.id.activity_carrecord_img_reduce_cloud));
        }
        // Stepping back past January wraps to December and lowers the year by one.
        assertEquals("12月", text(screen, R.id.activity_carrecord_text_month_cloud));
        assertEquals((year - 1) + "年", text(screen, R.id.activity_carrecord_text_year_cloud));
        click(screen.findViewById(R.id.activity_record_img_add_cloud));
        // Drained so the toast from the add tap has been posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Adding a bill is refused for any month other than the current one.
        assertEquals("当前月份不能添加账单", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsTheServersMessageWhenTheMonthCannotBeRead() throws Exception {
        // An id the server rejects; the screen must toast the server's own message for it.
        Resource.cloudVehID = 1;
        open();
        toast("车辆不存在");
    }

    private static Activity open() {
        // Called on every open; the activity fetches its data from this server as soon as it is
        // set up.
        TrackingServer.start();
        // setup() takes the activity through create, start and resume, so its first load has been
        // requested when it is returned.
        return Robolectric.buildActivity(CloudCarRecordActivity.class).setup().get();
    }

    private static int total(Activity screen) {
        // Strips every non-digit, so a label of ¥208 gives "208" whatever text surrounds the
        // number.
        String total = text(screen, R.id.activity_car_record_total_charge_tv_cloud).replaceAll("\\D", "");
        // A hidden label or one without digits counts as 0, so an empty month can serve as the
        // baseline.
        return shown(screen, R.id.activity_car_record_total_charge_tv_cloud) && !total.isEmpty() ? Integer.parseInt(total) : 0;
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

/*
 * Opens AlarmRecordActivity as the monitor's alarm-record button does. The test then goes through
 * the vehicle picker, the quick date choices, and a custom range that loads in pages. The date
 * popup is captured right after the window gains focus, before the picker opens and becomes the
 * latest popup, so later date clicks still reach it. Today yields the empty prompt. Yesterday
 * yields either that prompt or only rows dated yesterday. The custom range loads 50 rows, then 60
 * after a scroll to the bottom, and a further scroll toasts that there is no next page.
 */
package com.galravio.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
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

@RunWith(RobolectricTestRunner.class)
public class AlarmRecordActivityTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void listsAPickedVehiclesAlarmsByDayAndLoadsMoreAtTheBottom() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        Screens.click(monitor.findViewById(R.id.activity_monitor_linear_alarmrecord));
        // The intent carries the shown vehicle's plate and id, 粤B10001 and 20001.
        Intent started = shadowOf(monitor).getNextStartedActivity();
        assertEquals("粤B10001/20001", started.getStringExtra("vehicle") + "/" + started.getStringExtra("vehid"));
        // windowFocusChanged(true) is what brings up the date popup read on the next line.
        AlarmRecordActivity alarms = Robolectric.buildActivity(AlarmRecordActivity.class, started).setup().windowFocusChanged(true).get();
        View dates = Screens.popup().getContentView();
        ListView list = (ListView) alarms.findViewById(R.id.activity_alarmrecord_listview);
        TextView prompt = (TextView) alarms.findViewById(R.id.activity_alarmrecord_prompt);

        // the vehicle picker: search, then tap the one found
        Screens.click(alarms.findViewById(R.id.activity_alarmrecord_ivlist));
        View picker = Screens.popup().getContentView();
        ((EditText) picker.findViewById(R.id.activity_argroup_edsearch)).setText("20009");
        ListView found = (ListView) picker.findViewById(R.id.fragment_argroup_listview);
        // "20009" finds a single vehicle, and tapping it makes 粤B20009 the queried vehicle.
        found.getAdapter().getView(0, null, found).performClick();
        assertEquals("粤B20009", ((TextView) alarms.findViewById(R.id.activity_alarmrecord_vehicle)).getText().toString());

        dates.findViewById(R.id.layout_selectdate_today).performClick();
        Screens.until(() -> prompt.isShown());
        assertEquals("没有报警信息!", prompt.getText().toString());
        String yesterday = Screens.day(-1);
        dates.findViewById(R.id.layout_selectdate_yestoday).performClick();
        // Depending on the hour, yesterday may have no alarms. So either the prompt or a list
        // whose first and last rows start with yesterday's date ends the wait.
        Screens.until(() -> list.getAdapter() != null && (prompt.isShown()
                || list.getAdapter().getCount() > 0 && time(list, 0).startsWith(yesterday) && time(list, count(list) - 1).startsWith(yesterday)));

        // 自定义 offers three days ago 00:00 to yesterday 23:59: all 60 alarms, 50 a page
        dates.findViewById(R.id.layout_selectdate_custom).performClick();
        Screens.popup().getContentView().findViewById(R.id.window_date_textview_sure).performClick();
        // late in the day all 60 fall on yesterday, whose first page has 50 rows too
        View loading = alarms.findViewById(R.id.activity_alarmrecord_ivloading);
        // The first page is complete once loading is hidden and exactly 50 alarm rows, not
        // counting the footer, are shown.
        Screens.until(() -> !loading.isShown() && count(list) == 50);
        assertEquals("震动报警", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.alarmdetail_item_tvalarmtype)).getText());
        scrollToBottom(list);
        // Scrolling to the bottom loads the second page: 50 + 10 = 60.
        Screens.until(() -> count(list) == 60);
        scrollToBottom(list);
        Screens.toast("没有下一页！");
    }

    /** Flings the list to its last row, as a user does to see more. */
    private static void scrollToBottom(ListView list) {
        // setSelection moves to the last row. Idling the main looper lets the list lay out before
        // the scroll callback runs.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Alarm rows, without the loading footer. */
    private static int count(ListView list) {
        // Before any answer there is no adapter, so this counts 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String time(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.alarmdetail_item_tvtime)).getText().toString();
    }
}

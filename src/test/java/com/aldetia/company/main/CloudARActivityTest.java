/*
 * Drives the alarm screen: a company login, then a plate search through a popup, then the today,
 * yesterday and custom filters. The test relies on each reload setting a new adapter on the list.
 * It waits for that change, then reads rows built fresh from the new adapter.
 */
package com.aldetia.company.main;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudARActivityTest {

    @Test
    public void findsAVehicleByPlateAndListsItsAlarmsByDay() throws Exception {
        // the company login, as the login screen makes it
        Screens.call("login/AppLogin/login.json", "user", "demo", "psw", "123456");
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudARActivity.class);
        intent.putExtra("vehicle", "粤B10001");
        intent.putExtra("vehid", "20001");
        CloudARActivity activity = Robolectric.buildActivity(CloudARActivity.class, intent).setup().get();
        ListView alarms = (ListView) activity.findViewById(R.id.activity_arcloud_listview);

        // plate search: tap the box, type, pick the hit
        EditText search = (EditText) activity.findViewById(R.id.activity_arcloud_etsearch);
        Screens.click(search);
        // The fragment "10004" matches one vehicle, and the hit list appears in a popup some time
        // later, hence the wait.
        search.setText("10004");
        Screens.until(() -> Screens.popup() != null && Screens.popup().isShowing());
        ListView hits = (ListView) Screens.popup().getContentView().findViewById(R.id.fragment_argroupcloud_listview);
        assertEquals(1, hits.getAdapter().getCount());
        // Clicking the row view built by getView picks the hit, which fills the box with the full
        // plate.
        hits.getAdapter().getView(0, null, hits).performClick();
        assertEquals("粤B10004", search.getText().toString());

        String today = Screens.day(0);
        Screens.click(activity.findViewById(R.id.activity_arcloud_today));
        // Waits for a list of at most two rows; every row's time must then start with today's date
        // as Screens.day(0) formats it.
        Screens.until(() -> alarms.getAdapter() != null && alarms.getAdapter().getCount() <= 2);
        ListAdapter todays = alarms.getAdapter();
        for (int i = 0; i < todays.getCount(); i++) {
            assertTrue(row(alarms, i, R.id.alarmdetail_item_tvtime).startsWith(today));
        }

        Screens.click(activity.findViewById(R.id.activity_arcloud_yestoday));
        // For yesterday only the change of adapter is checked, not its rows.
        Screens.until(() -> alarms.getAdapter() != todays);

        // custom range: the default three days up to yesterday, its end moved to today
        Screens.click(activity.findViewById(R.id.activity_arcloud_customday));
        View dates = Screens.popup().getContentView();
        Screens.pickToday(dates.findViewById(R.id.window_date_textview_enddate));
        assertEquals(today, ((TextView) dates.findViewById(R.id.window_date_textview_enddate)).getText().toString());
        // Kept so the wait below can tell the custom-range list from yesterday's.
        ListAdapter before = alarms.getAdapter();
        dates.findViewById(R.id.window_date_textview_sure).performClick();
        Screens.until(() -> alarms.getAdapter() != before);
        // The three days up to today hold two alarms for the picked plate, in this order.
        assertEquals(2, alarms.getAdapter().getCount());
        assertEquals("粤B10004", row(alarms, 0, R.id.alarmdetail_item_tvplate));
        assertEquals("超速报警", row(alarms, 0, R.id.alarmdetail_item_tvalarmtype));
        assertEquals("出区域报警", row(alarms, 1, R.id.alarmdetail_item_tvalarmtype));
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a new row, independent of what the ListView
        // shows.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the company monitor's vehicle picker. It waits until the group button starts the picker,
 * expands the top group and picks 长途车队. It checks the vehicle list and its status counts. An
 * expired vehicle must then be refused with a toast, and an online one must return to the monitor
 * and select it. Group rows are read through their label view and vehicle rows through their plate
 * view, each rebuilt from the adapter at a position.
 */
package com.aldetia.company.monitor;

import static com.galravio.application.Screens.companyMonitor;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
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
public class CloudSelectVehicleActivityTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void picksAGroupAndAVehicleForTheMonitorButNotAnExpiredOne() throws Exception {
        CloudMonitorActivity monitor = companyMonitor();
        // the group button opens the picker once the groups have come in
        until(() -> shadowOf(monitor).peekNextStartedActivity() != null
                || !monitor.findViewById(R.id.activity_cloudmonitor_imageview_close).performClick());
        Intent intent = shadowOf(monitor).getNextStartedActivity();
        CloudSelectVehicleActivity picker = Robolectric.buildActivity(CloudSelectVehicleActivity.class, intent).setup().get();
        ListView groups = (ListView) picker.findViewById(R.id.activity_cloud_select_vehicle_car_group_lv);
        // The top row is the whole account, with its total of 9 vehicles.
        assertEquals("示范物流（共:9台）", label(groups, 0));
        // Tapping the icon of row 0 expands it, which brings its child group 长途车队 to position 2.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.item_select_vehicle_icon_ll).performClick();
        assertEquals("长途车队（5台）", label(groups, 2));
        // Tapping the label, unlike the icon, selects the group and loads its vehicles into the
        // right-hand list.
        groups.getAdapter().getView(2, null, groups).findViewById(R.id.item_select_vehicle_label_tv).performClick();

        ListView vehicles = (ListView) picker.findViewById(R.id.activity_cloud_select_vehicle_vehicle_lv);
        TextView all = (TextView) picker.findViewById(R.id.activity_cloud_select_vehicle_all_tv);
        // Tab label and list count are awaited together because they may fill at different
        // moments; 5 matches 长途车队（5台）.
        until(() -> all.getText().toString().equals("全部(5)") && vehicles.getAdapter().getCount() == 5);
        assertEquals("当前车组：长途车队", text(picker, R.id.activity_cloud_select_vehicle_current_group_tv));
        assertEquals("在线(3)", text(picker, R.id.activity_cloud_select_vehicle_online_tv));
        assertEquals("离线(1)", text(picker, R.id.activity_cloud_select_vehicle_offline_tv));

        // The expired tab filters the list, leaving 粤B20006 first.
        picker.findViewById(R.id.activity_cloud_select_vehicle_expired_tv).performClick();
        assertEquals("粤B20006", plate(vehicles, 0));
        // The view is null, so the click goes only to the list's item listener, with position 0
        // and id 0.
        vehicles.performItemClick(null, 0, 0);
        toast("该车服务已到期，请您及时续费");
        // Refusal shows both as the toast and as no activity being started from the picker.
        assertNull(shadowOf(picker).getNextStartedActivity());

        picker.findViewById(R.id.activity_cloud_select_vehicle_online_tv).performClick();
        // The online tab leaves 3 of the 5 vehicles, matching the 在线(3) label.
        assertEquals(3, vehicles.getAdapter().getCount());
        assertEquals("粤B20007", plate(vehicles, 1));
        // Position 1 is 粤B20007, an online vehicle that is not expired, so this pick is accepted.
        vehicles.performItemClick(null, 1, 1);
        // started waits for the monitor to be started again; its title and info window are then
        // checked for the chosen group and plate.
        started(CloudMonitorActivity.class);
        assertEquals("长途车队", text(monitor, R.id.activity_base_title1_tv));
        TextView info = (TextView) monitor.findViewById(R.id.layout_marker_textview_info);
        // Only the first line of the info text, the plate line, is compared.
        assertEquals("车牌：粤B20007", info.getText().toString().split("\n")[0]);
    }

    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_select_vehicle_label_tv)).getText().toString();
    }

    private static String plate(ListView list, int position) {
        ListAdapter rows = list.getAdapter();
        return ((TextView) rows.getView(position, null, list).findViewById(R.id.item_select_vehicle_plate_tv)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Starts the control screen for vehicles of several terminal types, building the carType, vehid,
 * title and carPlate extras from Screens.vehicle(). Each command is driven through the popup it
 * opens. Results show up as toasts, started activities and popup fields, and set() and text()
 * write and read a view in the current popup. Tests that change a setting read it back by
 * reopening the popup, so they rely on the local server keeping the value between calls.
 */
package com.aldetia.personal.monitor;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldetia.company.monitor.CloudA5SettingActivity;
import com.aldetia.company.monitor.CloudChangeInfoActivity;
import com.galravio.application.Screens;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 控制 screen of the personal monitor tab, started with the extras the tab puts for each terminal type. */
@RunWith(RobolectricTestRunner.class)
public class CloudControlActivityTest {

    @Test
    public void opensTheA5SettingsOfAnA5Terminal() throws Exception {
        // On vehicle 20001 the A5 settings row opens its screen with the id, while the oil cut row
        // is refused with a toast.
        CloudControlActivity a5 = open("20001");
        click(a5.findViewById(R.id.activity_control_linear_a5reture_cloud));
        assertEquals("20001", started(CloudA5SettingActivity.class).getStringExtra("vehid"));
        click(a5.findViewById(R.id.activity_control_linear_break_off_cloud));
        toast("该终端类型不支持此功能");
    }

    @Test
    public void switchesTheAcarAlarmOnAndOffAndReadsItBack() throws Exception {
        CloudControlActivity acar = open("20004");
        // The first round expects the switch tagged "false" and turns it on; the second expects
        // "true" and turns it off, leaving the server as it began.
        for (String shown : new String[]{"false", "true"}) {
            click(acar.findViewById(R.id.activity_control_linear_acar_setting_cloud));
            // Waits for the server's values to fill the dialog: next time 5 and times 3.
            until(() -> "5".equals(text(R.id.dialog_acar_next_time_et)));
            assertEquals("3", text(R.id.dialog_acar_times_et));
            View open = popup().getContentView().findViewById(R.id.dialog_acar_open_iv);
            // The switch state is kept in the view's tag as a string.
            assertEquals(shown, open.getTag());
            open.performClick();
            // Clears earlier toasts before the command's own toast is checked.
            ShadowToast.reset();
            popup().getContentView().findViewById(R.id.dialog_acar_edit_certain_tv).performClick();
            toast("下发指令成功");
            // A successful command closes the popup.
            assertFalse(popup().isShowing());
        }
    }

    @Test
    public void opensTheVehicleRecordToChange() throws Exception {
        CloudControlActivity control = open("20001");
        click(control.findViewById(R.id.activity_control_linear_change_info_cloud));
        Intent info = started(CloudChangeInfoActivity.class);
        assertEquals("20001", info.getStringExtra("vehicleId"));
        assertEquals("粤B10001", info.getStringExtra("carPlate"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(info.getBooleanExtra("loginTypeIsCompany", true));
    }

    @Test
    public void cutsAndRestoresTheOilWithThePassword() throws Exception {
        // Seeds the stored password the dialog checks against, so 123456 must be refused and
        // 888888 accepted.
        CommonUtil.setPreferences("pCloudPassword", "888888"); // as the personal login of 粤B20008 stored it
        CloudControlActivity x6 = open("20008");
        click(x6.findViewById(R.id.activity_control_linear_break_off_cloud));
        set(R.id.dialog_common_edit_pwd, "123456");
        popup().getContentView().findViewById(R.id.dialog_common_edit_certain_tv).performClick();
        // A wrong password must be refused with this toast.
        toast("密码错误！");
        // Cut and restore open the same password dialog; each is confirmed with the right password
        // and must report success.
        for (int button : new int[]{R.id.activity_control_linear_break_off_cloud, R.id.activity_control_linear_break_recovery_cloud}) {
            ShadowToast.reset();
            click(x6.findViewById(button));
            set(R.id.dialog_common_edit_pwd, "888888");
            popup().getContentView().findViewById(R.id.dialog_common_edit_certain_tv).performClick();
            toast("指令发送成功");
        }
    }

    @Test
    public void setsTheReportIntervalAndReadsItBack() throws Exception {
        CloudControlActivity a5e3 = open("20002");
        click(a5e3.findViewById(R.id.activity_control_linear_km_setting_cloud));
        until(() -> !text(R.id.dialog_common_edit_time).isEmpty());
        // Picks the value that differs from the stored one, 50 if 45 is set and otherwise 45, so
        // the readback proves the write even after an earlier run.
        String next = "45".equals(text(R.id.dialog_common_edit_time)) ? "50" : "45";
        set(R.id.dialog_common_edit_time, next);
        popup().getContentView().findViewById(R.id.dialog_common_edit_certain_tv).performClick();
        toast("命令下发成功");
        click(a5e3.findViewById(R.id.activity_control_linear_km_setting_cloud));
        // Reopening the dialog must show the new value.
        until(() -> next.equals(text(R.id.dialog_common_edit_time)));
    }

    @Test
    public void sendsTheTimedReport() throws Exception {
        CloudControlActivity a5e5 = open("20003");
        click(a5e5.findViewById(R.id.activity_control_linear_timing_reture_cloud));
        set(R.id.dialog_common_edit_time, "600");
        popup().getContentView().findViewById(R.id.dialog_common_edit_certain_tv).performClick();
        toast("命令下发成功");
    }

    /** Started as the monitor tab's 控制 starts it for that vehicle. */
    private static CloudControlActivity open(String id) throws Exception {
        // The vehicle's JSON short keys feed the extras: d gives carType, a gives vehid and c
        // gives carPlate.
        JSONObject vehicle = Screens.vehicle(id);
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudControlActivity.class);
        intent.putExtra("carType", vehicle.optString("d"));
        intent.putExtra("vehid", vehicle.optString("a"));
        intent.putExtra("title", "控制");
        intent.putExtra("carPlate", vehicle.optString("c"));
        return Robolectric.buildActivity(CloudControlActivity.class, intent).setup().get();
    }

    private static void set(int id, String text) {
        ((TextView) popup().getContentView().findViewById(id)).setText(text);
    }

    private static String text(int id) {
        View view = popup().getContentView().findViewById(id);
        return ((TextView) view).getText().toString();
    }
}

/*
 * Checks ControlActivity as reached from two places. From the personal monitor of a vehicle logged
 * in with plate and password, oil cut and restore need that password, and the video row opens
 * VideosActivity. From the company monitor centre, the video row is hidden and the A5 and push
 * rows lead to their own screens. Screens.close runs after every test. command taps a row and
 * confirms its popup with a given password.
 */
package com.galravio.personal.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.monitor.MonitorSettingActivity;
import com.galravio.main.MainActivity;
import com.galravio.personal.setting.PushSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    @After
    public void close() {
        // @After runs even when a test fails, so Screens.close is never skipped.
        Screens.close();
    }

    @Test
    public void cutsAndRestoresOilWithThePasswordAndOpensTheVideos() throws Exception {
        MainActivity main = Screens.monitor("粤B20008", "888888");
        Screens.click(main.findViewById(R.id.activity_monitor_setting_linear));
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // In the personal flow the push row is hidden; the company flow below hides the video row
        // instead.
        assertEquals(View.GONE, control.findViewById(R.id.activity_control_linear_push).getVisibility());

        // A wrong password comes first and must be refused by the expected toast. The right
        // password then lets both the cut and the restore through.
        command(control, R.id.activity_control_linear_break_off, "000000");
        Screens.toast("密码错误！");
        command(control, R.id.activity_control_linear_break_off, "888888");
        Screens.toast("断油电指令已下发");
        command(control, R.id.activity_control_linear_break_recovery, "888888");
        Screens.toast("恢复油电指令已下发");

        Screens.click(control.findViewById(R.id.activity_control_play_video_ll));
        // The extras carry the plate and this vehicle's camera count, both as strings.
        Intent videos = Screens.started(VideosActivity.class);
        assertEquals("粤B20008", videos.getStringExtra("CarPlate"));
        assertEquals("8", videos.getStringExtra("CameraNum"));
    }

    @Test
    public void theCompanyKeepsA5UploadSettingsAndOpensPushSettings() throws Exception {
        CompanyMonitorActivity centre = Screens.galravioMonitor(false);
        Screens.click(centre.findViewById(R.id.activity_monitor_linear_control));
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, control.findViewById(R.id.activity_control_play_video_ll).getVisibility());

        // the A5 vehicle's settings, read and saved with the account's token
        Screens.click(control.findViewById(R.id.activity_control_linear_a5reture));
        Intent a5 = shadowOf(control).getNextStartedActivity();
        MonitorSettingActivity settings = Robolectric.buildActivity(MonitorSettingActivity.class, a5).setup().get();
        TextView firstClock = (TextView) settings.findViewById(R.id.activity_monitor_setting_first_click_tv);
        // The first clock reading 08:30 is the condition that stored settings are shown. After
        // that, the Wednesday box must already be checked.
        Screens.until(() -> firstClock.getText().toString().equals("08:30"));
        assertTrue(((CheckBox) settings.findViewById(R.id.activity_monitor_setting_wednesday_cb)).isChecked());
        ((CheckBox) settings.findViewById(R.id.activity_monitor_setting_timer_cb)).setChecked(true);
        ((EditText) settings.findViewById(R.id.activity_monitor_setting_timer_et)).setText("60");
        Screens.click(settings.findViewById(R.id.activity_monitor_setting_send_A5_setting_btn));
        Screens.toast("发送A5回传指令成功");
        // A second instance from the same intent must show interval 60. The value therefore comes
        // back from the stored settings, not from the first screen's fields.
        MonitorSettingActivity again = Robolectric.buildActivity(MonitorSettingActivity.class, a5).setup().get();
        TextView interval = (TextView) again.findViewById(R.id.activity_monitor_setting_timer_et);
        Screens.until(() -> interval.getText().toString().equals("60"));

        Screens.click(control.findViewById(R.id.activity_control_linear_push));
        Screens.started(PushSettingActivity.class);
    }

    /** Taps a command row and confirms it with the password in the popup. */
    private static void command(ControlActivity control, int row, String password) throws InterruptedException {
        // Each command row opens a password popup, and the certain button submits whatever was
        // typed. The caller checks the outcome by its toast.
        Screens.click(control.findViewById(row));
        View popup = Screens.popup().getContentView();
        ((EditText) popup.findViewById(R.id.dialog_common_edit_pwd)).setText(password);
        popup.findViewById(R.id.dialog_common_edit_certain_tv).performClick();
    }
}

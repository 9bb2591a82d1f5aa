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
import com.galravio.personal.service.HTdataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    @Test
    public void cutsAndRestoresOilWithThePasswordAndOpensTheVideos() throws Exception {
        HTdataService service = Screens.monitor("粤B20008", "888888");
        MainActivity main = (MainActivity) MainActivity.instance;
        Screens.click(main.findViewById(R.id.activity_monitor_setting_linear));
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, control.findViewById(R.id.activity_control_linear_push).getVisibility());

        command(control, R.id.activity_control_linear_break_off, "000000");
        Screens.until(() -> "密码错误！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        command(control, R.id.activity_control_linear_break_off, "888888");
        Screens.until(() -> "断油电指令已下发".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        command(control, R.id.activity_control_linear_break_recovery, "888888");
        Screens.until(() -> "恢复油电指令已下发".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        Screens.click(control.findViewById(R.id.activity_control_play_video_ll));
        Intent videos = shadowOf(control).getNextStartedActivity();
        assertEquals(VideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("粤B20008", videos.getStringExtra("CarPlate"));
        assertEquals("8", videos.getStringExtra("CameraNum"));
        service.onDestroy();
    }

    @Test
    public void theCompanyKeepsA5UploadSettingsAndOpensPushSettings() throws Exception {
        CompanyMonitorActivity centre = Screens.galravioCompany("demo", "123456");
        Screens.click(centre.findViewById(R.id.activity_monitor_linear_control));
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, control.findViewById(R.id.activity_control_play_video_ll).getVisibility());

        // the A5 vehicle's settings, read and saved with the account's token
        Screens.click(control.findViewById(R.id.activity_control_linear_a5reture));
        Intent a5 = shadowOf(control).getNextStartedActivity();
        MonitorSettingActivity settings = Robolectric.buildActivity(MonitorSettingActivity.class, a5).setup().get();
        TextView firstClock = (TextView) settings.findViewById(R.id.activity_monitor_setting_first_click_tv);
        Screens.until(() -> firstClock.getText().toString().equals("08:30"));
        assertTrue(((CheckBox) settings.findViewById(R.id.activity_monitor_setting_wednesday_cb)).isChecked());
        ((CheckBox) settings.findViewById(R.id.activity_monitor_setting_timer_cb)).setChecked(true);
        ((EditText) settings.findViewById(R.id.activity_monitor_setting_timer_et)).setText("60");
        Screens.click(settings.findViewById(R.id.activity_monitor_setting_send_A5_setting_btn));
        Screens.until(() -> "发送A5回传指令成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        MonitorSettingActivity again = Robolectric.buildActivity(MonitorSettingActivity.class, a5).setup().get();
        TextView interval = (TextView) again.findViewById(R.id.activity_monitor_setting_timer_et);
        Screens.until(() -> interval.getText().toString().equals("60"));

        Screens.click(control.findViewById(R.id.activity_control_linear_push));
        assertEquals(PushSettingActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a command row and confirms it with the password in the popup. */
    private static void command(ControlActivity control, int row, String password) throws InterruptedException {
        Screens.click(control.findViewById(row));
        View popup = Screens.popup().getContentView();
        ((EditText) popup.findViewById(R.id.dialog_common_edit_pwd)).setText(password);
        popup.findViewById(R.id.dialog_common_edit_certain_tv).performClick();
    }
}

/*
 * Tests the account tab of the personal main screen: the plate shown, the screen and title each
 * row opens, the details screen filled from the centre, and exit back to login. settings() logs in
 * and switches to the tab before each test.
 */
package com.galravio.personal.fragment;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.galravioMain;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.DetailInfoActivity;
import com.galravio.company.service.DetailService;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainActivity;
import com.galravio.personal.setting.AboutActivity;
import com.galravio.personal.setting.AccountActivity;
import com.galravio.personal.setting.ChangePassowordActivity;
import com.galravio.personal.setting.FeedbackActivity;
import com.galravio.personal.setting.PushSettingActivity;
import com.galravio.personal.setting.WriteCarInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MainActivity main = settings();
        // The tab shows the logged-in plate.
        assertEquals("粤B10001", ((TextView) main.findViewById(R.id.activity_setting_text_vehicle)).getText().toString());
        // rows, screens and titles are parallel arrays. Each row's screen is built from its own
        // launch intent, and its base title must match.
        int[] rows = {R.id.activity_setting_linear_modifypwd, R.id.activity_setting_linear_feedback, R.id.activity_setting_linear_obout,
                R.id.activity_setting_linear_edition, R.id.activity_setting_linear_push, R.id.activity_setting_linear_write_car_info};
        List<Class<? extends Activity>> screens = Arrays.asList(ChangePassowordActivity.class, FeedbackActivity.class, AboutActivity.class,
                AccountActivity.class, PushSettingActivity.class, WriteCarInfoActivity.class);
        String[] titles = {"修改密码", "用户反馈", "关于", "版本信息", "消息中心", "完善车辆资料"};
        for (int i = 0; i < rows.length; i++) {
            click(main.findViewById(rows[i]));
            Activity screen = Robolectric.buildActivity(screens.get(i), started(screens.get(i))).setup().get();
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        }
    }

    @Test
    public void theDetailsRowShowsTheVehicleFromTheCentre() throws Exception {
        MainActivity main = settings();
        click(main.findViewById(R.id.activity_setting_linear_account));
        Intent opened = started(DetailInfoActivity.class);
        // "loginTcp" is a comma-separated pair whose second part is the vehicle id 20001.
        assertEquals("2,20001", opened.getStringExtra("loginTcp"));
        // The service is bound before the details activity starts, so the activity can reach it on
        // creation. Screens.close afterwards releases it.
        Screens.bind(DetailService.class);
        Activity details = Robolectric.buildActivity(DetailInfoActivity.class, opened).setup().get();
        // The loading image disappears once the data has arrived, and only then is the plate read.
        until(() -> details.findViewById(R.id.activity_detail_img_loading).getVisibility() == View.GONE);
        assertEquals("粤B10001", ((TextView) details.findViewById(R.id.detail_vehicle_number)).getText().toString());
        Screens.close();
    }

    @Test
    public void exitReturnsToTheLogin() throws Exception {
        MainActivity main = settings();
        click(main.findViewById(R.id.activity_setting_exit_ll));
        started(LoginActivity.class);
        // Exit finishes the main screen as well as starting login.
        assertTrue(main.isFinishing());
    }

    /** The account tab of the personal main screen. */
    private static MainActivity settings() throws InterruptedException {
        MainActivity main = galravioMain("粤B10001", "123456");
        main.findViewById(R.id.tab_setting_bt).performClick();
        // Draining the looper completes the tab switch before callers look up rows.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}

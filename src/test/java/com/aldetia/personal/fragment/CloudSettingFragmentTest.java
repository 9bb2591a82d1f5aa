/*
 * Drives the account tab of the car owner's main screen under Robolectric. It logs in as 粤B20008
 * and checks that each settings row starts the expected screen with that vehicle's id and plate.
 * open() logs in through the Screens helper and selects the tab. tap() clicks a row and returns
 * the intent it started, checked against the given class. Both drain the main looper first, so
 * queued tab and click work has run before a view is read or clicked.
 */
package com.aldetia.personal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldetia.company.main.CloudDetailInfoActivity;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.monitor.CloudChangeInfoActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.aldetia.personal.setting.CloudChangeInsuranceActivity;
import com.aldetia.personal.setting.CloudChangePassowordActivity;
import com.aldetia.personal.setting.CloudPushSettingActivity;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.personal.setting.AboutActivity;
import com.galravio.personal.setting.AccountActivity;
import com.galravio.personal.setting.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingFragmentTest {

    @Test
    public void showsThePlateAndExitReturnsToLogin() throws Exception {
        // Every test builds its own logged-in main screen, so no state carries over between tests.
        CloudMainActivity main = open();
        // The plate shown on the tab must be the one used to log in.
        assertEquals("粤B20008", ((TextView) main.findViewById(R.id.activity_setting_text_vehicle_cloud)).getText().toString());
        // Exit must open the login screen, and the main activity must also be finishing, so the
        // exit both navigates and closes the main screen.
        tap(main, R.id.activity_setting_exit_ll_cloud, CloudLoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachRowOpensItsScreenForThisCar() throws Exception {
        CloudMainActivity main = open();
        // Rows are tapped one after another on the same main screen, and each returned intent is
        // checked before the next tap.
        Intent details = tap(main, R.id.activity_setting_linear_account_cloud, CloudDetailInfoActivity.class);
        // This screen takes the id under "vehicleid", while the vehicle-info screen below uses
        // "vehicleId"; extra keys are case sensitive.
        assertEquals("20008", details.getStringExtra("vehicleid"));
        assertEquals("粤B20008", details.getStringExtra("plate"));
        // For these rows only the title extra is asserted.
        assertEquals("修改密码", tap(main, R.id.activity_setting_linear_modifypwd_cloud, CloudChangePassowordActivity.class).getStringExtra("title"));
        assertEquals("消息中心", tap(main, R.id.activity_setting_linear_push_cloud, CloudPushSettingActivity.class).getStringExtra("title"));
        assertEquals("关于", tap(main, R.id.activity_setting_linear_obout_cloud, AboutActivity.class).getStringExtra("title"));
        assertEquals("用户反馈", tap(main, R.id.activity_setting_linear_feedback_cloud, FeedbackActivity.class).getStringExtra("title"));
        assertEquals("版本信息", tap(main, R.id.activity_setting_linear_edition_cloud, AccountActivity.class).getStringExtra("title"));
        Intent info = tap(main, R.id.activity_setting_linear_write_car_info_cloud, CloudChangeInfoActivity.class);
        assertEquals("20008", info.getStringExtra("vehicleId"));
        assertEquals("粤B20008", info.getStringExtra("carPlate"));
        // the insurance screen gets the company and type lists the tab loaded
        Intent insurance = tap(main, R.id.activity_setting_linear_insurance_cloud, CloudChangeInsuranceActivity.class);
        assertEquals("20008", insurance.getStringExtra("vehicleId"));
        // Only the presence of both serializable extras is asserted, not their contents.
        assertNotNull(insurance.getSerializableExtra("insuranceCompany"));
        assertNotNull(insurance.getSerializableExtra("insuranceType"));
    }

    /** The car owner's main screen after logging in, on its 账户 tab. */
    private static CloudMainActivity open() throws Exception {
        // Logs in with plate and password through the helper, which returns the resulting main
        // activity.
        CloudMainActivity main = Screens.loginPersonal("粤B20008", "888888");
        ((RadioGroup) main.findViewById(R.id.main_tab_rg_cloud)).check(R.id.tab_setting_bt_cloud);
        // Runs the work the tab switch queued, so the setting rows exist before tap() looks them
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a row and returns the screen it starts, which must be of the given class. */
    private static Intent tap(CloudMainActivity main, int row, Class<?> screen) throws Exception {
        // Drained before each click as well, so work left by the previous tap has finished.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(main.findViewById(row));
        return Screens.started(screen);
    }
}

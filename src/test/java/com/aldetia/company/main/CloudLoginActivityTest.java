/*
 * Drives CloudLoginActivity against the TrackingServer that open() starts. Each test types into
 * the personal or company page, taps through Screens.click and reads what the app started, toasted
 * or kept. A personal login is expected to open CloudMainActivity and a company login
 * CloudMonitorActivity, both with their auto-login extra false. Further tests cover refusals,
 * leaving before the answer, remembered accounts, switching pages and the update offer. The update
 * offer hangs on the tracking.update.version system property, which the @After removes.
 */
package com.aldetia.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.personal.fragment.CloudCompanyFragment;
import com.aldetia.personal.main.CloudMainActivity;
import com.galravio.application.Screens;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CloudLoginActivityTest {

    @After
    public void noNewVersion() {
        // Runs after every test so that a version set by newerVersionOnTheServerIsOffered cannot
        // bring up the update dialog in later tests.
        System.clearProperty("tracking.update.version");
    }

    @Test
    public void personalLoginOpensTheCarOwnersMainScreen() throws Exception {
        CloudLoginActivity login = open();
        Intent main = logIn(login, R.id.cloudlogin_personal_acount_et, "粤B20008", "888888");
        assertEquals(CloudMainActivity.class.getName(), main.getComponent().getClassName());
        // The default of true means this passes only when the extra is present and set to false.
        assertFalse(main.getBooleanExtra("pCloudAutoLogin", true));
        // The login screen is expected to finish itself once it has started the main screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void companyLoginOpensTheMonitoringCentre() throws Exception {
        Intent monitor = logIn(open(), R.id.cloudlogin_company_acount_et, "demo", "123456");
        assertEquals(CloudMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        assertFalse(monitor.getBooleanExtra("cloudAutoLogin", true));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        CloudLoginActivity login = open();
        type(login, R.id.cloudlogin_personal_acount_et, "粤B10001", "654321");
        Screens.click(login.findViewById(R.id.cloudlogin_personal_rl));
        // Waits up to about 10 s for the refusal text from the server to appear as the latest
        // toast.
        Screens.toast("车牌号或密码错误");
        // The button must be enabled again after a refusal so the user can retry.
        assertTrue(login.findViewById(R.id.cloudlogin_personal_rl).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void leavingBeforeTheLoginAnswerOpensNothing() throws Exception {
        // The server is started directly here because the test needs the controller itself, to
        // destroy the screen, and open() hands back only the activity.
        TrackingServer.start();
        ActivityController<CloudLoginActivity> screen = Robolectric.buildActivity(CloudLoginActivity.class).setup();
        View button = screen.get().findViewById(R.id.cloudlogin_company_rl);
        type(screen.get(), R.id.cloudlogin_company_acount_et, "demo", "123456");
        Screens.click(button);
        // The screen is paused, stopped and destroyed while the login request is still out.
        screen.pause().stop().destroy();
        // The button becoming enabled again shows the answer came back and was handled. After
        // that, nothing may have been started and no toast shown.
        Screens.until(button::isEnabled);
        // Reads the application's queue of started activities, the same one started() reads.
        assertNull(shadowOf(TrackingApplication.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() throws Exception {
        CloudLoginActivity login = open();
        // The account is checked first: with an empty account the refusal asks for the account
        // name even though a password is given.
        type(login, R.id.cloudlogin_company_acount_et, "", "123456");
        Screens.click(login.findViewById(R.id.cloudlogin_company_rl));
        Screens.toast("请输入账户名");
        type(login, R.id.cloudlogin_company_acount_et, "demo", "");
        Screens.click(login.findViewById(R.id.cloudlogin_company_rl));
        Screens.toast("请输入密码");
        assertTrue(login.findViewById(R.id.cloudlogin_company_rl).isEnabled());
    }

    @Test
    public void rememberedAccountIsFilledInAndOfferedInTheDropDown() throws Exception {
        CloudLoginActivity first = open();
        // Ticks 记住密码 before logging in, so that the account and password are stored for the next
        // screen.
        Screens.click(first.findViewById(R.id.cloudlogin_company_rember_pass_cb));
        logIn(first, R.id.cloudlogin_company_acount_et, "demo", "123456");

        CloudLoginActivity again = open();
        // after a company login the company page comes first
        assertTrue(((FragmentPagerAdapter) CloudLoginActivity.mVpLogin.getAdapter()).getItem(0) instanceof CloudCompanyFragment);
        // The stored account and password are expected to be filled back into the company fields.
        assertEquals("demo", text(again, R.id.cloudlogin_company_acount_et));
        assertEquals("123456", text(again, R.id.cloudlogin_company_password_et));
        assertTrue(((CheckBox) again.findViewById(R.id.cloudlogin_company_rember_pass_cb)).isChecked());

        // Empties both fields, so that whatever logs in next comes from the drop-down choice
        // alone.
        type(again, R.id.cloudlogin_company_acount_et, "", "");
        Screens.click(again.findViewById(R.id.activity_cloudlogin_drop_down));
        // The popup's list holds the saved accounts; row 0 is the demo account stored above.
        ListView saved = (ListView) Screens.popup().getContentView().findViewById(R.id.list);
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals("demo", ((TextView) row.findViewById(R.id.username)).getText().toString());
        // Choosing a saved row is expected to log in straight away and open the monitoring centre.
        Screens.click(row);
        assertEquals(CloudMonitorActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void switchesBetweenPersonalAndCompanyLogin() throws Exception {
        CloudLoginActivity login = open();
        // Page 0 is the personal login and page 1 the company login; a fresh screen starts on page
        // 0.
        assertEquals(0, CloudLoginActivity.mVpLogin.getCurrentItem());
        Screens.click(login.findViewById(R.id.activity_cloudlogin_change_company_tv));
        assertEquals(1, CloudLoginActivity.mVpLogin.getCurrentItem());
        Screens.click(login.findViewById(R.id.activity_cloudlogin_change_personal_tv));
        assertEquals(0, CloudLoginActivity.mVpLogin.getCurrentItem());
    }

    @Test
    public void newerVersionOnTheServerIsOffered() throws Exception {
        // With tracking.update.version set to 1.2.0, the test expects the update dialog to show as
        // soon as the screen opens.
        System.setProperty("tracking.update.version", "1.2.0");
        open();
        Screens.until(() -> Screens.popup() != null && Screens.popup().isShowing());
        View dialog = Screens.popup().getContentView();
        assertEquals("检测到新版本，是否更新？",
                ((TextView) dialog.findViewById(R.id.dialog_common_content_tv)).getText().toString());

        // 确定 downloads the package; 安装 hands it to the installer through the FileProvider
        TextView sure = (TextView) dialog.findViewById(R.id.dialog_common_certain_tv);
        sure.performClick();
        // The first tap downloads the package. The label turning into 安装 marks the end of the
        // download.
        Screens.until(() -> sure.getText().toString().equals("安装"));
        // The package manager is allowed to request package installs before the second tap, which
        // is then expected to start an ACTION_VIEW on the package.
        shadowOf(TrackingApplication.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        sure.performClick();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI is built from the FileProvider authority and the download path of the package
        // file.
        assertEquals("content://com.galravio.cloud_lgcl.fileProvider/download/cloud_lgcl/cloud_lgcl.apk",
                install.getData().toString());
    }

    /** The login screen as StartActivity opens it. */
    static CloudLoginActivity open() {
        // Started on every open, so that each test can call open() on its own.
        TrackingServer.start();
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudLoginActivity.class);
        return Robolectric.buildActivity(CloudLoginActivity.class, intent).setup().get();
    }

    /** Types the account (field id) and its password, taps 登录 and returns the screen it opens. */
    static Intent logIn(CloudLoginActivity login, int accountId, String account, String password) throws Exception {
        type(login, accountId, account, password);
        // The account field id decides which page's password field and login button are used.
        boolean personal = accountId == R.id.cloudlogin_personal_acount_et;
        Screens.click(login.findViewById(personal ? R.id.cloudlogin_personal_rl : R.id.cloudlogin_company_rl));
        return started();
    }

    private static void type(CloudLoginActivity login, int accountId, String account, String password) {
        boolean personal = accountId == R.id.cloudlogin_personal_acount_et;
        ((EditText) login.findViewById(accountId)).setText(account);
        ((EditText) login.findViewById(personal ? R.id.cloudlogin_personal_password_et
                : R.id.cloudlogin_company_password_et)).setText(password);
    }

    private static Intent started() throws InterruptedException {
        // peek leaves the intent in the queue, so the following get returns that same intent and
        // removes it.
        Screens.until(() -> shadowOf(TrackingApplication.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(TrackingApplication.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads a field's current text, used to check the values that were filled back in.
     */
    private static String text(CloudLoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}

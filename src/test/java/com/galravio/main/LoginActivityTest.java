/*
 * Builds a fresh LoginActivity for each test and drives its company and personal pages against the
 * TrackingServer using the Screens helpers. Successful logins are checked through the started
 * intent, the static Resource fields and the preferences saved via CommonUtil. Failures are
 * checked through their toasts, no started activity and the login button left enabled. Remembered
 * passwords, auto login and the saved-user drop-down are checked by calling host() a second time
 * in the same test. That second screen reads what the first login stored.
 */
package com.galravio.main;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.logIn;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.personal.fragment.PersonFragment;
import com.galravio.util.CommonUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void thePlateLogsInWithTheInviteAddressesAndOpensTheMainScreen() throws Exception {
        LoginActivity login = host();
        // Screens.logIn fills both fields, taps the button and returns the intent the login
        // started.
        Intent main = logIn(login, R.id.login_personal_acount_et, "粤B10001", R.id.login_personal_password_et, "123456", R.id.login_personal_rl);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The plate used here maps to vehicle 20001.
        assertEquals(20001, Resource.VehID);
        assertEquals("粤B10001", Resource.Cph);
        // the invite code's addresses are kept
        assertEquals(TrackingApiConfig.TRACKING_COMMON_URL, CommonUtil.getPreference("CommonUrl", String.class));
        assertEquals(TrackingApiConfig.HOST + ":" + TrackingApiConfig.CENTER_PORT, CommonUtil.getPreference("CenterAdress", String.class));
        assertEquals(TrackingApiConfig.TRACKING_IMAGE_URL + "ad.png", CommonUtil.getPreference("AdUrl", String.class));
        assertEquals(TrackingApiConfig.TRACKING_HTTP_URL + "video/", TrackingApiConfig.TRACKING_COMMON_VIDEO);
    }

    @Test
    public void theCompanyLogsInAndOpensTheMonitoringCentre() throws Exception {
        LoginActivity login = host();
        Intent centre = logIn(login, R.id.login_company_acount_et, "demo", R.id.login_company_password_et, "123456", R.id.login_company_rl);
        assertEquals(CompanyMonitorActivity.class.getName(), centre.getComponent().getClassName());
        // The default of true would win if the extra were missing, so a false result shows the
        // extra is present and false.
        assertFalse(centre.getBooleanExtra("isNoticeClick", true));
        assertEquals("", centre.getStringExtra("plate"));
        assertEquals("1001", Resource.EVUid);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = host();
        ((EditText) login.findViewById(R.id.login_personal_acount_et)).setText("粤B10001");
        ((EditText) login.findViewById(R.id.login_personal_password_et)).setText("000000");
        // A wrong password gives the server's message as a toast. No activity starts and the
        // button stays enabled for another try.
        click(login.findViewById(R.id.login_personal_rl));
        toast("车牌号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.login_personal_rl).isEnabled());
    }

    @Test
    public void anInviteCodeTheServerNoLongerKnowsIsToldAndBothPagesStayUsable() throws Exception {
        // remembered from an earlier login with a code the server has since dropped
        CommonUtil.setPreferences("pRemberPass", true);
        CommonUtil.setPreferences("pAccount", "粤B10001");
        CommonUtil.setPreferences("pPassword", "123456");
        // Each page gets a stored invite code that the server no longer accepts.
        CommonUtil.setPreferences("pInvite", "CD21");
        CommonUtil.setPreferences("cRemberPass", true);
        CommonUtil.setPreferences("cAccount", "demo");
        CommonUtil.setPreferences("cPassword", "123456");
        CommonUtil.setPreferences("cInvite", "CD21");
        LoginActivity login = host();
        click(login.findViewById(R.id.login_personal_rl));
        // The personal page words this failure differently from the company page below. Repeating
        // the personal click afterwards shows the first failure left nothing stuck.
        toast("邀请码信息获取失败");
        assertTrue(login.findViewById(R.id.login_personal_rl).isEnabled());
        // Clears the recorded toasts so the next toast check can't match the previous message.
        ShadowToast.reset();
        click(login.findViewById(R.id.login_company_rl));
        toast("邀请码无效");
        assertTrue(login.findViewById(R.id.login_company_rl).isEnabled());
        ShadowToast.reset();
        click(login.findViewById(R.id.login_personal_rl));
        toast("邀请码信息获取失败");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        LoginActivity login = host();
        // An empty account is reported first. Once the account is filled, the empty password is
        // reported next.
        click(login.findViewById(R.id.login_company_rl));
        toast("请输入账户名");
        ((EditText) login.findViewById(R.id.login_company_acount_et)).setText("demo");
        click(login.findViewById(R.id.login_company_rl));
        toast("请输入密码");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void autoLoginRemembersThePlateForTheNextStart() throws Exception {
        LoginActivity login = host();
        // Ticking auto login also ticks remember-password, as the next assertion checks.
        click(login.findViewById(R.id.login_parsonal_auto_login_cb));
        assertTrue(((CheckBox) login.findViewById(R.id.login_personal_rember_pass_cb)).isChecked());
        logIn(login, R.id.login_personal_acount_et, "粤B10001", R.id.login_personal_password_et, "123456", R.id.login_personal_rl);

        // This second screen in the same test reads the preferences the login above saved.
        LoginActivity next = host();
        // the personal page comes first now
        assertTrue(((LoginActivity.LoginAdapter) LoginActivity.mVpLogin.getAdapter()).getItem(0) instanceof PersonFragment);
        assertEquals("粤B10001", text(next, R.id.login_personal_acount_et));
        assertEquals("123456", text(next, R.id.login_personal_password_et));
        assertTrue(((CheckBox) next.findViewById(R.id.login_parsonal_auto_login_cb)).isChecked());
        assertTrue((Boolean) CommonUtil.getPreference("pAutoLogin", Boolean.class));
    }

    @Test
    public void aSavedUserIsPickedFromTheDropDownAndLoggedIn() throws Exception {
        LoginActivity login = host();
        click(login.findViewById(R.id.login_company_rember_pass_cb));
        logIn(login, R.id.login_company_acount_et, "demo", R.id.login_company_password_et, "123456", R.id.login_company_rl);

        LoginActivity next = host();
        ((EditText) next.findViewById(R.id.login_company_password_et)).setText("");
        click(next.findViewById(R.id.activity_login_drop_down));
        ListView users = (ListView) popup().getContentView().findViewById(R.id.list);
        // populateItems lays out the adapter's rows so getChildCount counts them; only the one
        // saved user is listed.
        shadowOf(users).populateItems();
        assertEquals(1, users.getChildCount());
        click(users.getChildAt(0));
        assertEquals("123456", text(next, R.id.login_company_password_et));
        // Picking the user logs in without a further tap, but not at once, so the test waits for a
        // started activity before checking which one.
        until(() -> shadowOf(next).peekNextStartedActivity() != null);
        started(CompanyMonitorActivity.class);
    }

    @Test
    public void theSwitchLinksTurnThePages() throws Exception {
        LoginActivity login = host();
        // Page 0 is the default, and the personal switch link moves the pager to 1.
        assertEquals(0, LoginActivity.mVpLogin.getCurrentItem());
        assertEquals("切换个人版 >", text(login, R.id.activity_login_change_personal_tv));
        click(login.findViewById(R.id.activity_login_change_personal_tv));
        assertEquals(1, LoginActivity.mVpLogin.getCurrentItem());
        click(login.findViewById(R.id.activity_login_change_company_tv));
        assertEquals(0, LoginActivity.mVpLogin.getCurrentItem());
    }

    /** The login screen as the host starts it from its manifest entry. */
    private static LoginActivity host() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}

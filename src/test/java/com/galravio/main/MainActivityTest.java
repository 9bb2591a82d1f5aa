/*
 * Tests MainActivity after a personal login made with Screens.galravioMain. It covers that each
 * bottom tab shows only its own fragment and title, and that auto login is replayed and abandoned
 * when the server refuses the stored password. It also covers that the vehicle's push alias gets
 * set and that two back presses exit. The auto-login test changes the vehicle's password on the
 * server with callAction and restores it in finally, so later logins with the old password still
 * work.
 */
package com.galravio.main;

import static com.galravio.application.Screens.callAction;
import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.galravioMain;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.personal.fragment.HomePageFragment;
import com.galravio.personal.fragment.MessageFragment;
import com.galravio.personal.fragment.MonitorFragment;
import com.galravio.personal.fragment.SettingFragment;
import com.galravio.personal.service.HTdataService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void eachTabShowsOnlyItsOwnPage() throws Exception {
        // the monitor page binds its service
        Screens.bind(HTdataService.class);
        MainActivity main = galravioMain("粤B10001", "123456");
        // At start only the home page fragment is visible.
        assertEquals(Arrays.asList(HomePageFragment.class), shown(main));
        int[] tabs = {R.id.tab_monitor_bt, R.id.tab_message_bt, R.id.tab_setting_bt, R.id.tab_homepage_bt};
        // tabs, pages and titles line up by index. The last tab returns to the home page, whose
        // title is the app name.
        Class<?>[] pages = {MonitorFragment.class, MessageFragment.class, SettingFragment.class, HomePageFragment.class};
        String[] titles = {"监控中心", "消息", "账户", main.getString(R.string.app_name)};
        for (int i = 0; i < tabs.length; i++) {
            Thread.sleep(810); // a tab tapped within 800 ms of the last is put back
            main.findViewById(tabs[i]).performClick();
            // Runs the fragment transaction the click posted, so visibility is read after it
            // commits.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(pages[i]), shown(main));
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        }
        Screens.close();
    }

    @Test
    public void autoLoginReplaysTheStoredLoginAndGivesUpWhenRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Auto login is ticked so the stored login is replayed when MainActivity is built from the
        // opened intent.
        click(login.findViewById(R.id.login_parsonal_auto_login_cb));
        Intent opened = Screens.logIn(login, R.id.login_personal_acount_et, "粤B20008", R.id.login_personal_password_et, "888888",
                R.id.login_personal_rl);
        // the password is then changed on another phone
        callAction("Vehicle", "uid", "20008", "oldpassword", "888888", "newpassword", "666666");
        try {
            // The replay uses the old password, which the server now refuses. MainActivity then
            // finishes, starts LoginActivity and shows the failure toast.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
            until(() -> shadowOf(main).peekNextStartedActivity() != null);
            Screens.started(LoginActivity.class);
            assertTrue(main.isFinishing());
            assertEquals("自动登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
        } finally {
            // Changes the password back whatever the assertions did, so other tests using this
            // vehicle can still log in.
            callAction("Vehicle", "uid", "20008", "oldpassword", "666666", "newpassword", "888888");
        }
    }

    @Test
    public void theVehicleIsRegisteredForPush() throws Exception {
        // The alias is cleared first, so the wait below passes only once this login sets it again.
        JPushInterface.setAliasAndTags(TrackingApplication.getApplication(), "", null, null);
        galravioMain("粤B10001", "123456");
        // The expected alias is the fixed prefix joined with PUSH_AppKey.
        until(() -> ("20001977" + TrackingApiConfig.PUSH_AppKey).equals(JPushInterface.getAlias()));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = galravioMain("粤B10001", "123456");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the second press ends the process: trapped here, or it would end the test run
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying its status, so the test can assert
                // exit 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }

    private static List<Class<?>> shown(MainActivity main) {
        List<Class<?>> shown = new ArrayList<>();
        // getFragments also returns added but hidden fragments, so isVisible filters them down to
        // the page on screen.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }
}

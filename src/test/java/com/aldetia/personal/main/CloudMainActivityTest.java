/*
 * Tests the car owner's main activity against a local tracking server started once for the class:
 * tab switching, push alias registration on auto-login, the SOS call, and giving up after repeated
 * login failures. The retry test stops that server and binds its own socket on the configured host
 * and port, answering every request with a 500. It restarts the shared server in finally. shown()
 * lists the classes of the fragments currently visible, and text() reads a view in the current
 * popup.
 */
package com.aldetia.personal.main;

import static com.galravio.application.Screens.personalMain;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.fragment.CloudHomePageFragment;
import com.aldetia.personal.fragment.CloudMessageFragment;
import com.aldetia.personal.fragment.CloudMonitorFragment;
import com.aldetia.personal.fragment.CloudSettingFragment;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;
import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CloudMainActivityTest {

    @BeforeClass
    public static void startServer() {
        // One server serves every test here; the retry test replaces it and puts it back.
        TrackingServer.start();
    }

    @Test
    public void eachTabShowsOnlyItsOwnScreen() throws Exception {
        CloudMainActivity main = personalMain("粤B20008", "888888");
        // Right after login only the home page fragment may be visible.
        assertEquals(Arrays.asList(CloudHomePageFragment.class), shown(main));
        // The arrays run in parallel, so tab i must show screens[i]; ending on the home tab also
        // checks going back to the first screen.
        int[] tabs = {R.id.tab_monitor_bt_cloud, R.id.tab_message_bt_cloud, R.id.tab_setting_bt_cloud, R.id.tab_homepage_bt_cloud};
        Class<?>[] screens = {CloudMonitorFragment.class, CloudMessageFragment.class, CloudSettingFragment.class, CloudHomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Thread.sleep(810); // a tab tapped within 800 ms of the last is put back
            main.findViewById(tabs[i]).performClick();
            // Runs the work queued by the click, so the visibility check sees the new tab.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(screens[i]), shown(main));
        }
    }

    @Test
    public void autoLoginRegistersTheVehicleForPush() throws Exception {
        personalMain("粤B20008", "888888");
        // The alias is set asynchronously after auto-login, so the test polls until it equals the
        // fixed prefix joined with the configured app key.
        until(() -> ("20008977" + TrackingApiConfig.PUSH_AppKey).equals(JPushInterface.getAlias()));
    }

    @Test
    public void sosCallsTheGroupPhone() throws Exception {
        CloudMainActivity main = personalMain("粤B20008", "888888");
        // The SOS control is the right-hand text view of the base layout.
        View sos = main.findViewById(R.id.activity_base_right_tv);
        // tapped until the group info has come in
        until(() -> {
            sos.performClick();
            // While no popup is open text() returns an empty string instead of throwing, so the
            // loop simply clicks again.
            return text(R.id.dialog_common_content_tv).equals("联系电话：075586000000");
        });
        // Confirming the dialog is what starts the call.
        popup().getContentView().findViewById(R.id.dialog_common_certain_tv).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // ACTION_CALL places the call directly rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075586000000", call.getDataString());
    }

    @Test
    public void autoLoginRetriesAFailingServerThenOpensTheLogin() throws Exception {
        // Stopped first so the configured port is free for the failing socket.
        TrackingServer.stop();
        // a server that fails every call, counting the login calls
        AtomicInteger logins = new AtomicInteger();
        // Bound to the same host and port the app is configured to call, so the app's requests
        // reach this socket unchanged.
        ServerSocket failing = new ServerSocket(TrackingApiConfig.HTTP_PORT, 50, InetAddress.getByName(TrackingApiConfig.HOST));
        new Thread(() -> {
            while (true) {
                try (Socket call = failing.accept()) {
                    // Only the request line is read; a login is recognised by AppSingleLogin
                    // appearing in it.
                    String request = new BufferedReader(new InputStreamReader(call.getInputStream())).readLine();
                    if (request != null && request.contains("AppSingleLogin")) {
                        logins.incrementAndGet();
                    }
                    // Every request, login or not, gets an empty 500 response and the connection
                    // is closed by try-with-resources.
                    call.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (IOException closed) {
                    // accept() throws once the socket is closed in finally, which ends the thread.
                    return;
                }
            }
        }).start();
        try {
            CloudMainActivity main = personalMain("粤B20008", "888888");
            // Waits until the activity has started some screen, which must then be the login
            // screen.
            until(() -> shadowOf(main).peekNextStartedActivity() != null);
            started(CloudLoginActivity.class);
            assertTrue(main.isFinishing());
            // The server must see exactly six login requests before the app gives up; changing the
            // retry count breaks this assertion.
            assertEquals(6, logins.get());
        } finally {
            failing.close();
            // Restarted even when an assertion fails, so later tests still find the shared server.
            TrackingServer.start();
        }
    }

    private static String text(int id) {
        // popup() is null while nothing is shown; the empty string keeps pollers from throwing.
        return popup() == null ? "" : ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    private static List<Class<?>> shown(CloudMainActivity main) {
        List<Class<?>> shown = new ArrayList<>();
        // The manager can hold fragments of other tabs; only those with isVisible() true are
        // listed, so each assertion expects exactly one class.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }
}

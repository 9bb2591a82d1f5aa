/*
 * Exercises CloudPushSettingActivity for a personal login prepared in @Before. The server is
 * running, READ_PHONE_STATE is granted, lastLoginTypeIsPersonal is set and Resource.cloudVehID is
 * 20001. Each test first sets isPushState and then opens the screen. It checks the push list's
 * visibility, the stored preferences and the push alias, and, when switching on, the last
 * registration the server received.
 */
package com.aldetia.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import server.TrackingServer;

/** The message centre of a personal login, as the setting tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudPushSettingActivityTest {

    @Before
    public void personalLogin() {
        TrackingServer.start();
        // Grants READ_PHONE_STATE to the application for every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        // The expected alias in turnsPushOnThroughTheServer begins with this vehicle id.
        Resource.cloudVehID = 20001;
    }

    @Test
    public void turnsPushOffForGood() throws Exception {
        CommonUtil.setPreferences("isPushState", true);
        Activity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_push_list).getVisibility());
        Screens.click(screen.findViewById(R.id.activity_push_register_iv));
        shadowOf(Looper.getMainLooper()).idle();
        // Switching off hides the alarm list, and the alias is expected to be cleared to "".
        assertEquals(View.GONE, screen.findViewById(R.id.activity_push_list).getVisibility());
        assertEquals("", JPushInterface.getAlias());
        assertEquals(false, CommonUtil.getPreference("isPushState", Boolean.class));
        // what the launch reads to leave push off
        assertEquals(true, CommonUtil.getPreference("firstPushSetting", Boolean.class));
    }

    @Test
    public void turnsPushOnThroughTheServer() throws Exception {
        CommonUtil.setPreferences("isPushState", false);
        Activity screen = open();
        Screens.click(screen.findViewById(R.id.activity_push_register_iv));
        // Switching on goes through the server, so the test waits for the list to show again.
        Screens.until(() -> screen.findViewById(R.id.activity_push_list).getVisibility() == View.VISIBLE);
        assertEquals(true, CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals("20001977" + TrackingApiConfig.PUSH_AppKey, JPushInterface.getAlias());
        // the app key goes with it; the push service's master secret stays on the server
        List<String> registrations = TrackingServer.registrations();
        // The last entry is the registration this test just sent.
        String sent = registrations.get(registrations.size() - 1);
        assertTrue(sent, sent.contains("\"appkey\":\"" + TrackingApiConfig.PUSH_AppKey + "\""));
        // The body is checked as raw text: it must carry the appkey field and must not contain the
        // word mastersecret.
        assertFalse(sent, sent.contains("mastersecret"));
    }

    @Test
    public void switchesOneAlarmOff() throws Exception {
        CommonUtil.setPreferences("isPushState", true);
        Activity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.activity_push_list);
        // Flips the switch on row 1. The expectations tie it to alarm id 2 (超速报警), which must be
        // saved as "0", while id 3 stays "1".
        list.getAdapter().getView(1, null, list).findViewById(R.id.pushalarm_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm states are kept together as one JSON text under pushCloudalarmState.
        String saved = (String) CommonUtil.getPreference("pushCloudalarmState", String.class);
        assertTrue(saved, saved.contains("{\"id\":2,\"alarmType\":\"超速报警\",\"state\":\"0\"}"));
        assertTrue(saved, saved.contains("{\"id\":3,\"alarmType\":\"疲劳驾驶\",\"state\":\"1\"}"));
    }

    private static Activity open() {
        // Builds the screen with no extras; setup runs it through create, start and resume.
        return Robolectric.buildActivity(CloudPushSettingActivity.class).setup().get();
    }
}

/*
 * Checks the push settings screen after a personal login. The first test has the toggle register
 * push, which shows the alarm list and sets the alias. One alarm row is then switched off and
 * checked in the JSON the preferences store. A second toggle turns push off again. The second test
 * checks that a list row reused from the hidden alarm row still shows at full height.
 */
package com.galravio.personal.setting;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {

    @Test
    public void pushIsRegisteredSwitchedPerAlarmAndTurnedOff() throws Exception {
        TrackingServer.start();
        // as the personal login leaves it
        Resource.VehID = 20001;
        // The vehicle id and the personal-login flag feed the alias that is checked below.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushSettingActivity.class).putExtra("title", "消息中心");
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_push_list);
        // Until push is on, the alarm list is hidden.
        assertEquals(View.GONE, list.getVisibility());

        click(activity.findViewById(R.id.activity_push_register_iv));
        // Registration answers later, so the test waits for the list to show.
        until(() -> list.getVisibility() == View.VISIBLE);
        assertTrue((Boolean) CommonUtil.getPreference("isPushState", Boolean.class));
        // Traced: vehicle id 20001, then "977", then the push app key.
        assertEquals("20001977" + TrackingApiConfig.PUSH_AppKey, JPushInterface.getAlias());

        // ListView doesn't lay out its rows in a test, so they are made here to let getChildAt(1)
        // return the second row.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.pushalarm_switch).performClick();   // 超速报警 off
        // The alarm states are stored as a JSON array string, one object per row in list order,
        // with state "0" for off.
        JSONArray saved = new JSONArray((String) CommonUtil.getPreference("pushalarmState", String.class));
        assertEquals("超速报警", saved.getJSONObject(1).getString("alarmType"));
        assertEquals("0", saved.getJSONObject(1).getString("state"));

        // Turning push off takes effect at once: the list is hidden, the flag is false and the
        // alias becomes "", all with no waiting.
        click(activity.findViewById(R.id.activity_push_register_iv));
        assertEquals(View.GONE, list.getVisibility());
        assertFalse((Boolean) CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals("", JPushInterface.getAlias());
    }

    @Test
    public void aRowRecycledFromTheHiddenAlarmKeepsItsSize() throws Exception {
        // Needs no server or login, because only the adapter's view building is under test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushSettingActivity.class).putExtra("title", "消息中心");
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_push_list);
        // row 7 is the hidden 预留 alarm; its view is reused for 车辆被盗 while scrolling
        View hidden = list.getAdapter().getView(7, null, list);
        // The hidden row's view goes in as convertView. If the adapter changed visibility or size
        // only for the hidden row, the reused view would keep those settings, and the asserts
        // below would fail.
        View row = list.getAdapter().getView(8, hidden, list);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(row.getLayoutParams().height > 0);
    }
}

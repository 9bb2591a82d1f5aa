/*
 * Tests GroupFragment, one tab of the fleet filtered by state, with its count in the header.
 * pageType 1, 2 and 3 give the online, offline and alarm tabs. Three tabs share one JSONArray and
 * one SelectReslut, and each gets its pageType and data before it is attached. Tapping a row
 * reports the vehicle's "A" value together with the length of that tab's own list. Calling setList
 * again with changed states recounts the tab. The second test attaches a tab first and gives it
 * vehicles afterwards.
 */
package com.galravio.company.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.net.SelectReslut;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    /** The fleet as CompanyMonitorActivity hands it on: vehicles with "alarm,online,moving" states. */
    private static final String FLEET = "["
            + "{\"A\":\"20001\",\"C\":\"粤B10001\",\"Status\":\"0,1,1\",\"Time\":\"行驶[35,0]\"},"
            + "{\"A\":\"20002\",\"C\":\"粤B10002\",\"Status\":\"0,1,0\",\"Time\":\"停车[140,0]\"},"
            + "{\"A\":\"20003\",\"C\":\"粤B10003\",\"Status\":\"0,0,0\",\"H\":\"离线2天\"},"
            + "{\"A\":\"20004\",\"C\":\"粤B10004\",\"Status\":\"1,1,1\",\"Alarm\":\"[超速报警,出区域报警]\"}]";

    @Test
    public void theTabsCountTheirVehiclesAndATapPicksOne() throws Exception {
        FragmentActivity monitor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> picked = new ArrayList<>();
        SelectReslut select = new SelectReslut() {
            @Override
            public void result(String vehId, int listLen) {
                picked.add(vehId + "/" + listLen);
            }

            @Override
            public void result(String a, String b, int c) {
            }
        };
        JSONArray fleet = new JSONArray(FLEET);
        GroupFragment[] tabs = new GroupFragment[3];
        for (int page = 1; page <= 3; page++) {
            GroupFragment tab = new GroupFragment();
            // pageType is a field set directly, before setList, so the tab knows its filter when
            // the data arrives.
            tab.pageType = page;
            tab.setList(monitor, fleet, select);
            monitor.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            tabs[page - 1] = tab;
        }

        assertEquals("在线车辆:3辆", header(tabs[0]));
        assertEquals("离线车辆:1辆", header(tabs[1]));
        assertEquals("报警车辆:1辆", header(tabs[2]));
        ListView alarms = (ListView) tabs[2].getView().findViewById(R.id.fragment_group_listview);
        shadowOf(alarms).populateItems();
        // The bracketed "Alarm" value is shown without brackets, with its entries separated by two
        // spaces.
        assertEquals("超速报警  出区域报警", ((TextView) alarms.getChildAt(0).findViewById(R.id.layout_vehicle_textview_state)).getText().toString());

        ListView online = (ListView) tabs[0].getView().findViewById(R.id.fragment_group_listview);
        shadowOf(online).populateItems();
        // Row 1 of the online tab is 20002. The reported length 3 is that tab's list size, not the
        // fleet's 4.
        online.getChildAt(1).performClick();
        assertEquals("20002/3", picked.get(0));

        // new states arrive with the next realtime answer
        fleet.getJSONObject(2).put("Status", "0,1,0");
        tabs[0].setList(monitor, fleet, select);
        assertEquals("在线车辆:4辆", header(tabs[0]));
    }

    @Test
    public void aTabBuiltBeforeItsVehiclesArriveListsThemOnceTheyDo() throws Exception {
        FragmentActivity monitor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupFragment online = new GroupFragment();
        online.pageType = 1;
        monitor.getSupportFragmentManager().beginTransaction().add(android.R.id.content, online).commitNow();

        online.setList(monitor, new JSONArray(FLEET), null);
        assertEquals("在线车辆:3辆", header(online));
        // The adapter holds all three online vehicles, matching the header.
        assertEquals(3, ((ListView) online.getView().findViewById(R.id.fragment_group_listview)).getAdapter().getCount());
    }

    /**
     * Reads the count line each tab shows at its top.
     */
    private static String header(GroupFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.vehiclenum)).getText().toString();
    }
}

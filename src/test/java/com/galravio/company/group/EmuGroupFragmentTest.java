/*
 * Exercises EmuGroupFragment, a list that drills from top-level groups through subgroups down to
 * vehicles. Tapping a row goes one level down. Tapping the header goes one level up. The header
 * reads 车辆总数 plus the vehicle count at the top and 返回上一级 below it. The first test gives the data
 * to setList before the fragment is attached. The second test attaches first and calls setList
 * later, twice, so the list must refresh from data that arrives after its view is built. names()
 * reads the plate label of each laid-out row.
 */
package com.galravio.company.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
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
public class EmuGroupFragmentTest {

    /** Groups and vehicles as VehicleService hands them on ("VehGroup", "Vehicle"). */
    private static final String GROUPS = "[{\"VehGroupID\":11,\"VehGroupName\":\"示范物流\",\"FVehGroupID\":-1},"
            + "{\"VehGroupID\":12,\"VehGroupName\":\"城区车队\",\"FVehGroupID\":11},"
            + "{\"VehGroupID\":13,\"VehGroupName\":\"长途车队\",\"FVehGroupID\":11}]";
    /**
     * The test expects group 12 (城区车队) to list 粤B10001 and 粤B10002 and nothing else, so a vehicle
     * is filed under the group whose VehGroupID equals its "E". The three entries give the header
     * total of 3.
     */
    private static final String VEHICLES = "[{\"A\":\"20001\",\"C\":\"粤B10001\",\"E\":\"12\",\"H\":\"null\"},"
            + "{\"A\":\"20002\",\"C\":\"粤B10002\",\"E\":\"12\",\"H\":\"null\"},"
            + "{\"A\":\"20005\",\"C\":\"粤B20005\",\"E\":\"13\",\"H\":\"null\"}]";

    @Test
    public void groupsOpenDownToTheirVehiclesAndTheHeaderGoesBackUp() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit synchronously.
        FragmentActivity monitor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> picked = new ArrayList<>();
        EmuGroupFragment all = new EmuGroupFragment();
        // The data is set before the fragment has a view, so it must be held until the view is
        // built. Only the two-argument callback records anything.
        all.setList(monitor, new JSONArray(GROUPS), new JSONArray(VEHICLES), new SelectReslut() {
            @Override
            public void result(String vehId, int listLen) {
                picked.add(vehId);
            }

            @Override
            public void result(String a, String b, int c) {
            }
        });
        // commitNow attaches the fragment before returning, so getView() on the next line is
        // already non-null.
        monitor.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        TextView header = (TextView) all.getView().findViewById(R.id.vehiclenum);
        ListView list = (ListView) all.getView().findViewById(R.id.fragment_group_listview);

        assertEquals("车辆总数:3", header.getText().toString());
        assertEquals("示范物流", names(list).get(0));
        // getChildAt only works here because names() on the line above made Robolectric lay out
        // the rows.
        list.getChildAt(0).performClick();
        assertEquals("[城区车队, 长途车队]", names(list).toString());
        assertEquals("返回上一级", header.getText().toString());
        // At the subgroup level, position 0 is 城区车队 (group 12), so its two vehicles are listed.
        list.getChildAt(0).performClick();
        assertEquals("[粤B10001, 粤B10002]", names(list).toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layout_vehicle_right).getVisibility());

        // The second vehicle row reports "20002", its "A" value, through the callback.
        list.getChildAt(1).performClick();
        assertEquals("[20002]", picked.toString());
        // Each header click climbs one level: vehicles to subgroups, then subgroups to the top. At
        // the top the header shows the total again.
        header.performClick();
        assertEquals("[城区车队, 长途车队]", names(list).toString());
        header.performClick();
        assertEquals("[示范物流]", names(list).toString());
        assertEquals("车辆总数:3", header.getText().toString());
    }

    @Test
    public void groupsArrivingAfterTheViewIsBuiltAreListedWithAllTheirRoots() throws Exception {
        FragmentActivity monitor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmuGroupFragment all = new EmuGroupFragment();
        monitor.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        TextView header = (TextView) all.getView().findViewById(R.id.vehiclenum);
        ListView list = (ListView) all.getView().findViewById(R.id.fragment_group_listview);

        // the vehicles come before any group
        all.setList(monitor, new JSONArray(), new JSONArray(VEHICLES), null);
        // With an empty group array, the header still counts all three vehicles and the list has
        // no rows.
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("车辆总数:3", header.getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        // groups under two parents this account does not see, 12 and 1
        all.setList(monitor, new JSONArray("[{\"VehGroupID\":21,\"VehGroupName\":\"城区车队\",\"FVehGroupID\":12},"
                + "{\"VehGroupID\":31,\"VehGroupName\":\"长途车队\",\"FVehGroupID\":1}]"), new JSONArray(VEHICLES), null);
        // Neither parent, 12 nor 1, is among the groups given, so both groups appear as top rows.
        // A null callback is also accepted.
        assertEquals("[城区车队, 长途车队]", names(list).toString());
    }

    /**
     * Reads only rows that have been laid out as children. Rows the ListView does not lay out are
     * missed.
     */
    private static List<String> names(ListView list) {
        // populateItems makes Robolectric lay out the adapter's rows as children of the list,
        // which getChildAt needs.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.layout_vehicle_textview_plate)).getText().toString());
        }
        return names;
    }
}

/*
 * Checks the fence screen against the fence the server keeps for vehicle 20002. One test sets a
 * fence, reads it back on a fresh screen and deletes it. The other picks up a fence set by a
 * direct call through the query button. Each new screen comes from open, so its reads come from
 * the server, not from an earlier screen.
 */
package com.aldetia.company.main;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudEnclosureActivityTest {

    @Test
    public void setsAFenceWithTheBarThenQueriesAndDeletesIt() throws Exception {
        String vehicle = Screens.vehicle("20002").toString();
        CloudEnclosureActivity first = open(vehicle);
        TextView number = (TextView) first.findViewById(R.id.activity_cloud_enclosure_tvsbnumber);
        Screens.until(() -> number.getText().toString().equals("当前车辆暂未设置围栏"));

        ((SeekBar) first.findViewById(R.id.activity_cloud_enclosure_progress_sb)).setProgress(5);
        // The unsaved label reads 围栏半径为 and the saved one 围栏半径:, so the waits below can tell a
        // stored fence from a bar position.
        assertEquals("围栏半径为:440m", number.getText().toString());
        Screens.click(first.findViewById(R.id.activity_cloud_enclosure_set_tv));
        Screens.toast("设置围栏成功");

        // a new screen queries the fence the server keeps
        CloudEnclosureActivity second = open(vehicle);
        TextView kept = (TextView) second.findViewById(R.id.activity_cloud_enclosure_tvsbnumber);
        Screens.until(() -> kept.getText().toString().equals("围栏半径:440m"));

        Screens.click(second.findViewById(R.id.activity_cloud_enclosure_delete_tv));
        Screens.toast("删除围栏成功");
        // A third screen shows the deletion reached the server.
        CloudEnclosureActivity third = open(vehicle);
        TextView gone = (TextView) third.findViewById(R.id.activity_cloud_enclosure_tvsbnumber);
        Screens.until(() -> gone.getText().toString().equals("当前车辆暂未设置围栏"));
    }

    @Test
    public void queriesAFenceSetElsewhereAfterShowingNone() throws Exception {
        JSONObject vehicle = Screens.vehicle("20002");
        CloudEnclosureActivity screen = open(vehicle.toString());
        TextView number = (TextView) screen.findViewById(R.id.activity_cloud_enclosure_tvsbnumber);
        Screens.until(() -> number.getText().toString().equals("当前车辆暂未设置围栏"));

        try {
            // The vehicle record's "e", "j" and "i" values are sent as groupId, lat and lon.
            Screens.call("http/SafetyZone/SetVehicleCircle.json", "vehicleId", "20002", "groupId", vehicle.getString("e"),
                    "radii", "680", "lat", vehicle.getString("j"), "lon", vehicle.getString("i"));
            // The screen opened showing no fence, so only this tap makes it fetch the new one.
            Screens.click(screen.findViewById(R.id.activity_cloud_enclosure_query_tv));
            Screens.until(() -> number.getText().toString().equals("围栏半径:680m"));
            // A stored radius of 680m puts the bar at progress 10.
            assertEquals(10, ((SeekBar) screen.findViewById(R.id.activity_cloud_enclosure_progress_sb)).getProgress());
            MapView map = (MapView) screen.findViewById(R.id.activity_cloud_enclosure_map);
            // The map centres on the vehicle's "j" value, the latitude sent above.
            assertEquals(vehicle.getDouble("j"), map.getMap().getCameraPosition().target.latitude, 1e-9);
        } finally {
            // Runs whatever the outcome, sending radius 0 for the same vehicle and group.
            Screens.call("http/SafetyZone/SetVehicleCircle.json", "vehicleId", "20002", "groupId", vehicle.getString("e"),
                    "radii", "0", "lat", vehicle.getString("j"), "lon", vehicle.getString("i"));
        }
    }

    private static CloudEnclosureActivity open(String vehicleInfo) {
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudEnclosureActivity.class);
        intent.putExtra("vehicleInfo", vehicleInfo);
        return Robolectric.buildActivity(CloudEnclosureActivity.class, intent).setup().get();
    }
}

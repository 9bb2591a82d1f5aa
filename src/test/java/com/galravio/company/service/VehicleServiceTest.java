/*
 * Builds VehicleService with Robolectric after setting the static Resource login fields it uses.
 * It registers a vehicle listener and a group listener through the service's binder, as the
 * monitoring centre does once bound. The test waits until each listener has fired at least once.
 * It then checks the first group array and the first fleet array against the server's data.
 */
package com.galravio.company.service;

import static org.junit.Assert.assertEquals;

import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class VehicleServiceTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void theCompanysGroupsAndVehiclesAreLoaded() throws Exception {
        // as the company login leaves it
        Resource.EVUid = "1001";
        Resource.EVToken = "";
        final List<JSONArray> groups = new ArrayList<>();
        final List<JSONArray> vehicles = new ArrayList<>();
        // Only create() runs. onBind(null) is then called directly, and the binder's getService()
        // returns this same instance.
        VehicleService service = Robolectric.buildService(VehicleService.class).create().get();
        // CompanyMonitorActivity's connection, once bound
        ((VehicleService.VehicleBinder) service.onBind(null)).getService().setRespondListener(new VehicleResult() {
            @Override
            public void content(int result, JSONArray array) {
                vehicles.add(array);
            }
        }, new EmuResult() {
            @Override
            public void content(int result, JSONArray array) {
                groups.add(array);
            }
        });
        // The two listeners are called separately, so the wait needs an answer in both lists.
        Screens.until(() -> !groups.isEmpty() && !vehicles.isEmpty());

        // Three groups are expected, and the first is checked by its "VehGroupName".
        assertEquals(3, groups.get(0).length());
        assertEquals("示范物流", groups.get(0).getJSONObject(0).getString("VehGroupName"));
        JSONArray fleet = vehicles.get(0);
        // The fleet holds nine vehicles. The first carries the plate under key "C" and the string
        // "12" under key "E".
        assertEquals(9, fleet.length());
        assertEquals("粤B10001", fleet.getJSONObject(0).getString("C"));
        assertEquals("12", fleet.getJSONObject(0).getString("E"));
    }
}

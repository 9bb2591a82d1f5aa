/*
 * Binds EmuVehCloudService after a login over HTTP and listens to its callbacks: group tree,
 * status counts, alarms, a group's vehicles and plate search. Each listener turns its call into a
 * short text in the shared seen list. await waits for one exact text, so each expected string
 * encodes the callback's type, sizes and one chosen field. bind must come first, since it logs the
 * user in and registers the groups, counts and alarms listeners before any test adds a vehicle or
 * search listener.
 */
package com.aldetia.company.service;

import static com.galravio.application.Screens.call;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galravio.company.interfas.AlarmResult;
import com.galravio.company.interfas.CloudEmuResult;
import com.galravio.company.interfas.CloudSearchResult;
import com.galravio.company.interfas.OnLineResult;
import com.galravio.company.interfas.VehCloudResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The company monitor's service, bound after a company login as CloudMonitorActivity binds it. */
@RunWith(RobolectricTestRunner.class)
public class EmuVehCloudServiceTest {
    /**
     * Synchronized so that adds from callbacks and the contains checks in await can run on
     * different threads.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private final CloudEmuResult groups = new CloudEmuResult() {
        @Override
        public void content(int type, JSONArray array) {
            // Records the type and the array length, e.g. "groups 1 3" for type 1 with three
            // entries.
            seen.add("groups " + type + " " + array.length());
        }
    };
    private final OnLineResult online = new OnLineResult() {
        @Override
        public void content(int r, Map<String, String> map, String counts) {
            // Records the counts text and the map entry for key "12", e.g. "counts 9*6*2*1 (3/4)".
            seen.add("counts " + counts + " " + map.get("12"));
        }
    };
    private final AlarmResult alarms = new AlarmResult() {
        @Override
        public void content(int index, JSONArray array) {
            // Only the first alarm's "P" field is recorded, e.g. 粤B10004.
            seen.add("alarm " + array.optJSONObject(0).optString("P"));
        }
    };
    private final VehCloudResult vehicles = new VehCloudResult() {
        @Override
        public void content(int type, LinkedHashMap<String, JSONObject> map, int[] counts) {
            // Records type, map size, counts[0]/counts[1] and vehicle 20002's "c" field: "vehicles
            // 1 4 4/3 粤B10002" is type 1, four vehicles, counts 4 and 3.
            seen.add("vehicles " + type + " " + map.size() + " " + counts[0] + "/" + counts[1] + " " + map.get("20002").optString("c"));
        }
    };

    @Test
    public void loadsTheGroupTreeAndTheStatusCounts() throws Exception {
        bind("demo");
        await("groups 1 3");
        // vehicleTreeDataList is static, so the tree can be read from the class once the groups
        // callback has fired.
        assertEquals(1, EmuVehCloudService.vehicleTreeDataList.size());
        assertEquals("示范物流", EmuVehCloudService.vehicleTreeDataList.get(0).getGroupName());
        assertEquals(2, EmuVehCloudService.vehicleTreeDataList.get(0).getChildCount());
        // The counts callback is awaited separately, as it may arrive after the groups.
        await("counts 9*6*2*1 (3/4)");
    }

    @Test
    public void loadsAGroupsVehiclesThenRefreshesThemEveryTenSeconds() throws Exception {
        EmuVehCloudService service = bind("demo");
        // "12" names the group whose vehicles are loaded; the same key is read from the counts map
        // above.
        service.setVehListener(vehicles, "12");
        await("vehicles 1 4 4/3 粤B10002");
        // Ten seconds of main-looper time trigger the refresh, which reports the same data as type
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await("vehicles 2 4 4/3 粤B10002");
    }

    @Test
    public void reportsAChangedPlateAsTypeThree() throws Exception {
        EmuVehCloudService service = bind("demo");
        service.setVehListener(vehicles, "12");
        await("vehicles 1 4 4/3 粤B10002");
        // Changes vehicle 20002's plate on the server, then asks for the group again; the reload
        // reports the change as type 3.
        call("app/App/UpdateVehicleBaseInfo.json", "jsonData", "{\"vehicleId\":\"20002\",\"plate\":\"粤B1000X\"}");
        service.setVehListener(vehicles, "12");
        await("vehicles 3 4 4/3 粤B1000X");
        // Puts plate 粤B10002 back for the other tests.
        call("app/App/UpdateVehicleBaseInfo.json", "jsonData", "{\"vehicleId\":\"20002\",\"plate\":\"粤B10002\"}");
    }

    @Test
    public void reportsAnAccountWithoutGroupsAsTypeZero() throws Exception {
        bind("nocar");
        // The nocar account has no groups, reported as type 0 with an empty array.
        await("groups 0 0");
    }

    @Test
    public void searchesByPlate() throws Exception {
        final List<String> plates = new ArrayList<>();
        bind("demo").setSearchListener(new CloudSearchResult() {
            @Override
            public void Content(int type, JSONArray array) {
                for (int i = 0; i < array.length(); i++) {
                    plates.add(array.optJSONObject(i).optString("plate"));
                }
                // The type is recorded after the plates are gathered, so once "search 1" is seen
                // the plates list is complete.
                seen.add("search " + type);
            }
        }, "B2000");
        await("search 1");
        assertEquals("[粤B20005, 粤B20006, 粤B20007, 粤B20008, 粤B20009]", plates.toString());
    }

    @Test
    public void pollsTheLiveAlarms() throws Exception {
        bind("demo");
        // One second of main-looper time lets the first alarm poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("alarm 粤B10004");
    }

    private EmuVehCloudService bind(String user) throws Exception {
        // Logs in first, so the service is created for a logged-in company user.
        call("login/AppLogin/login.json", "user", user, "psw", "123456");
        // The binder from onBind is cast to EmuVehCloudBinder to reach the service; create runs
        // before binding, as Android does.
        EmuVehCloudService service = ((EmuVehCloudService.EmuVehCloudBinder) Robolectric.buildService(EmuVehCloudService.class)
                .create().get().onBind(new Intent())).getService();
        // The three response listeners are registered together; vehicle and search listeners are
        // added by the tests afterwards.
        service.setRespondListener(groups, online, alarms);
        return service;
    }

    private void await(String event) throws Exception {
        // The event must match one recorded text exactly, not as a prefix.
        until(() -> seen.contains(event));
    }
}

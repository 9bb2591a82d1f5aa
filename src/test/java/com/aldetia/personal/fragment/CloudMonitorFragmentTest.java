/*
 * Drives the personal monitor tab after a login by plate and password. It covers the vehicle's
 * info window and its ten-second refresh, map type, traffic and the person view, and correlated
 * vehicles. It also covers the buttons that start the fence, history, navigation, street view,
 * base station and control screens, and those that send roll call, callback, voice and photo
 * commands. open finds the visible CloudMonitorFragment, stores it in shown and waits for the info
 * window; closeTab removes that fragment after each test. text returns "" for a missing view, so
 * info can be polled before the window exists and after the person view hides it.
 */
package com.aldetia.personal.fragment;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.personalMain;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.company.main.CloudBaseStationActivity;
import com.aldetia.company.main.CloudEnclosureActivity;
import com.aldetia.company.main.CloudPathActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.aldetia.personal.monitor.CloudControlActivity;
import com.aldetia.personal.monitor.CloudPhotoFileActivity;
import com.aldetia.personal.monitor.CloudVoiceFileActivity;
import com.aldetia.personal.service.PollingService;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.navi.NaviOverviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TrackingServer;

/** The monitor tab of the personal main screen, opened after a personal login as the user opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudMonitorFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Started once before all tests, since every open logs in against it.
        TrackingServer.start();
    }

    /** The tab opened last; removed after each test, which ends its 10-second refresh. */
    private static Fragment shown;

    @After
    public void closeTab() {
        // Commits the removal at once, so the tab and its refresh are gone before the next test;
        // the state-loss variant commits even after the activity has saved its state.
        shown.getFragmentManager().beginTransaction().remove(shown).commitNowAllowingStateLoss();
    }

    @Test
    public void showsTheOwnVehicleAndRefreshesItEveryTenSecondsWithAScreenOverIt() throws Exception {
        View tab = open("粤B10001", "123456");
        // For 粤B10001 the window begins with the plate line and a speed of 46km/h.
        assertTrue(info(tab).startsWith("车牌:粤B10001\n速度:46km/h"));
        // The location line names the fix source shown for this vehicle.
        assertEquals("卫星", text(tab, R.id.marker_infowindow_location));
        // The current window view is kept by identity; a refresh replaces it, so a different
        // object later proves the refresh ran.
        View first = tab.findViewById(R.id.marker_infowindow_info);
        // the history screen opened over the tab while the refresh answers
        click(tab.findViewById(R.id.activity_monitor_linear_history_cloud));
        // Building and setting up CloudPathActivity puts a screen over the tab, the case this test
        // covers.
        Robolectric.buildActivity(CloudPathActivity.class, started(CloudPathActivity.class)).setup();
        // Idles the main looper every 50 ms for at most 15 seconds, which is beyond the ten-second
        // refresh, and stops as soon as the window view changes.
        for (long end = System.currentTimeMillis() + 15000; first == tab.findViewById(R.id.marker_infowindow_info)
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // assertNotSame compares identity, so only a newly made window passes, not one that merely
        // has equal text.
        assertNotSame(first, tab.findViewById(R.id.marker_infowindow_info));
    }

    @Test
    public void switchesSatelliteTrafficAndPersonView() throws Exception {
        View tab = open("粤B10001", "123456");
        AMap map = ((TextureMapView) tab.findViewById(R.id.activity_monitor_mapview_cloud)).getMap();
        click(tab.findViewById(R.id.activity_monitor_img_satellite_cloud));
        // One click on the satellite button switches the map type.
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(tab.findViewById(R.id.activity_monitor_img_traffic_cloud));
        assertTrue(map.isTrafficEnabled());
        // The traffic toast is checked after traffic is switched on.
        toast("正在打开路况");

        // The person view centres the camera on the person's position, 22.5431,114.0579, and hides
        // the vehicle window; a second click restores the window.
        click(tab.findViewById(R.id.activity_monitor_img_vp_cloud));
        assertEquals("22.5431,114.0579", at(map.getCameraPosition().target));
        // findViewById is used directly here because info would turn the missing window into "".
        assertEquals(null, tab.findViewById(R.id.marker_infowindow_info));
        click(tab.findViewById(R.id.activity_monitor_img_vp_cloud));
        assertTrue(info(tab).startsWith("车牌:粤B10001"));
    }

    @Test
    public void showsACorrelatedVehicleFromTheList() throws Exception {
        View tab = open("粤B10001", "123456");
        View correlation = tab.findViewById(R.id.activity_monitor_imageview_correlation);
        // isShown is true only when the view and all its ancestors are visible.
        assertTrue(correlation.isShown());
        click(correlation);
        // popup may be null until the click has created its window, so both conditions are
        // checked.
        until(() -> popup() != null && popup().isShowing());
        // The popup's title counts one correlated vehicle.
        assertEquals("关联车辆(1)辆", text(popup().getContentView(), R.id.window_cloud_alarmnum));
        ListView list = (ListView) popup().getContentView().findViewById(R.id.window_cloud_alarmlist);
        // The row is built from the adapter and clicked directly; the tab then switches to
        // 粤B10002.
        list.getAdapter().getView(0, null, list).performClick();
        until(() -> info(tab).startsWith("车牌:粤B10002"));
    }

    @Test
    public void opensTheFenceOfTheVehicle() throws Exception {
        View tab = open("粤B20010", "666666");
        click(tab.findViewById(R.id.activity_monitor_ivsetfence_cloud));
        Intent fence = started(CloudEnclosureActivity.class);
        // The vehicleInfo extra is JSON whose "a" field holds the vehicle id, here 20010.
        assertEquals("20010", new JSONObject(fence.getStringExtra("vehicleInfo")).getString("a"));
        // the screen opens on the vehicle and asks for its fence at once
        View screen = Robolectric.buildActivity(CloudEnclosureActivity.class, fence).setup().get().getWindow().getDecorView();
        // text returns "" until the view is filled, so the wait needs no null check.
        until(() -> "当前车辆暂未设置围栏".equals(text(screen, R.id.activity_cloud_enclosure_tvsbnumber)));
    }

    @Test
    public void opensTheHistoryOfTheVehicle() throws Exception {
        View tab = open("粤B10001", "123456");
        click(tab.findViewById(R.id.activity_monitor_linear_history_cloud));
        Intent history = started(CloudPathActivity.class);
        // History gets the vehicle by id and plate as separate string extras.
        assertEquals("20001", history.getStringExtra("vehId"));
        assertEquals("粤B10001", history.getStringExtra("plate"));
    }

    @Test
    public void navigatesFromThePersonToTheVehicle() throws Exception {
        View tab = open("粤B10001", "123456");
        click(tab.findViewById(R.id.activity_monitor_linear_navigation_cloud));
        Intent navi = started(NaviOverviewActivity.class);
        // The person's position travels as a LatLng parcelable, formatted by at for the
        // comparison.
        assertEquals("22.5431,114.0579", at(navi.getParcelableExtra("peoLatLng")));
        // naviVehState is passed as the string "1", not as an int.
        assertEquals("1", navi.getStringExtra("naviVehState"));
    }

    @Test
    public void opensTheStreetViewAtTheVehicle() throws Exception {
        View tab = open("粤B10001", "123456");
        click(tab.findViewById(R.id.activity_monitor_linear_street_cloud));
        Intent street = started(StreetActivity.class);
        assertEquals("粤B10001", street.getStringExtra("plate"));
        // lat is passed as text, and only its range is checked.
        assertTrue(Double.parseDouble(street.getStringExtra("lat")) > 22);
    }

    @Test
    public void opensTheBaseStationsOfTheVehicle() throws Exception {
        View tab = open("粤B10001", "123456");
        click(tab.findViewById(R.id.activity_monitor_personal_base_station));
        Intent stations = started(CloudBaseStationActivity.class);
        // The base station screen gets the vehicle JSON, which must contain an "r" field.
        assertTrue(new JSONObject(stations.getStringExtra("vehicleInfo")).has("r"));
    }

    @Test
    public void opensTheControlsForTheTerminalType() throws Exception {
        View tab = open("粤B10001", "123456");
        click(tab.findViewById(R.id.activity_monitor_setting_linear_cloud));
        Intent control = started(CloudControlActivity.class);
        // 粤B10001 has terminal type "A5M", passed with its id and plate so the control screen can
        // offer matching commands.
        assertEquals("A5M", control.getStringExtra("carType"));
        assertEquals("20001", control.getStringExtra("vehid"));
        assertEquals("粤B10001", control.getStringExtra("carPlate"));
    }

    @Test
    public void callsTheRollAndCallsBackAPhone() throws Exception {
        View tab = open("粤B20008", "888888");
        click(tab.findViewById(R.id.activity_monitor_call_roll_cloud));
        // The roll button opens a popup; its roll-call row asks for confirmation, and the sure
        // button sends the command.
        popup().getContentView().findViewById(R.id.layout_cloudmonitor_relativelayout_callroll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_cancel_sure_tv).performClick();
        toast("下发指令成功");

        // Toasts are cleared so the next check sees only the callback's toast, not the roll
        // call's.
        ShadowToast.reset();
        popup().getContentView().findViewById(R.id.layout_cloudmonitor_relativelayout_callback).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((TextView) phone.findViewById(R.id.dialog_edit_sure_cancel_et)).setText("13800000008");
        // The number typed into the edit dialog is sent with the callback command.
        phone.findViewById(R.id.dialog_edit_sure_cancel_sure_tv).performClick();
        toast("下发指令成功");
    }

    @Test
    public void recordsVoiceAndListsTheFiles() throws Exception {
        View tab = open("粤B20008", "888888");
        click(tab.findViewById(R.id.activity_monitor_play_tape_cloud));
        View menu = popup().getContentView();
        // The menu's view is kept so the file list can be opened from it after recording starts.
        menu.findViewById(R.id.layout_cloudmonitor_relativelayout_palyvoice).performClick();
        Dialog seconds = ShadowDialog.getLatestDialog();
        ((TextView) seconds.findViewById(R.id.dialog_edit_sure_cancel_et)).setText("10");
        seconds.findViewById(R.id.dialog_edit_sure_cancel_sure_tv).performClick();
        // Recording starts PollingService, so the wait looks for that class as the next started
        // service.
        until(() -> PollingService.class.getName().equals(polling()));
        menu.findViewById(R.id.layout_cloudmonitor_relativelayout_filelist).performClick();
        started(CloudVoiceFileActivity.class);
    }

    @Test
    public void aDurationPastTheIntegerRangeAsksForOneTo300Seconds() throws Exception {
        View tab = open("粤B20008", "888888");
        click(tab.findViewById(R.id.activity_monitor_play_tape_cloud));
        popup().getContentView().findViewById(R.id.layout_cloudmonitor_relativelayout_palyvoice).performClick();
        Dialog seconds = ShadowDialog.getLatestDialog();
        ((TextView) seconds.findViewById(R.id.dialog_edit_sure_cancel_et)).setText("3000000000");
        // 3000000000 is beyond Integer.MAX_VALUE (2147483647), so it cannot be read as an int, and
        // the screen asks for 1-300 seconds.
        seconds.findViewById(R.id.dialog_edit_sure_cancel_sure_tv).performClick();
        toast("请输入1-300秒");
    }

    @Test
    public void takesAPhotoAndListsThePhotos() throws Exception {
        View tab = open("粤B20010", "666666");
        click(tab.findViewById(R.id.activity_monitor_take_photo_cloud));
        View menu = popup().getContentView();
        menu.findViewById(R.id.layout_cloudmonitor_relativelayout_takephoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_cancel_sure_tv).performClick();
        // Confirming the photo starts PollingService, which is then built from the queued intent.
        until(() -> PollingService.class.getName().equals(polling()));
        // the service, started as Android starts it, polls until the photo is made
        PollingService service = Robolectric.buildService(PollingService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        // isStoppedBySelf turns true once the service calls stopSelf, after which its last toast
        // is checked.
        until(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("图片文件创建成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The built service is destroyed by hand, since nothing else ends it in this test.
        service.onDestroy();
        menu.findViewById(R.id.layout_cloudmonitor_relativelayout_photofile).performClick();
        started(CloudPhotoFileActivity.class);
    }

    /** Logs the plate in, opens the monitor tab and waits for the vehicle's info window. */
    private static View open(String plate, String password) throws InterruptedException {
        CloudMainActivity main = personalMain(plate, password);
        // The tab button adds the monitor fragment, which the loop below then finds.
        main.findViewById(R.id.tab_monitor_bt_cloud).performClick();
        View[] tab = new View[1];
        until(() -> {
            // Every pass scans all fragments, so the tab is found as soon as it becomes visible.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof CloudMonitorFragment && f.isVisible()) {
                    // shown is set as soon as the fragment is found, so closeTab can remove it
                    // even if the wait or the test fails later.
                    shown = f;
                    tab[0] = f.getView();
                }
            }
            // The wait ends only once the vehicle's info window exists in the tab.
            return tab[0] != null && tab[0].findViewById(R.id.marker_infowindow_info) != null;
        });
        return tab[0];
    }

    private static String polling() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // peek leaves the service intent queued, so the photo test can still take it with
        // getNextStartedService.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String at(LatLng point) {
        // Joins the coordinates with Java's double-to-string form, e.g. "22.5431,114.0579".
        return point.latitude + "," + point.longitude;
    }

    private static String info(View tab) {
        return text(tab, R.id.marker_infowindow_info);
    }

    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // A missing view yields "", so callers can poll without null checks.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}

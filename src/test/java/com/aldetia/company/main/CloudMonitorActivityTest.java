/*
 * Drives the company monitoring screen under Robolectric: each test gets a logged-in monitor from
 * companyMonitor, steers it through its own views (search box, arrow buttons, popups, the map's
 * info window) and checks what it shows or starts. The private helpers at the end find views in
 * the popup shown last or inside the map, and return null or "" where a test needs to poll until
 * something appears. Several tests change vehicle data through call and set it back afterwards, in
 * a finally block or with a second call, because later tests expect the original plates and
 * settings. Screens.close runs after every test.
 */
package com.aldetia.company.main;

import static com.galravio.application.Screens.call;
import static com.galravio.application.Screens.companyMonitor;
import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.openGroup;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.company.monitor.CloudA5SettingActivity;
import com.aldetia.personal.setting.CloudPushSettingActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.navi.NaviOverviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class CloudMonitorActivityTest {

    /**
     * Set by each test from companyMonitor; the helpers control, hit, map and info all read it, so
     * it must be assigned before any of them is called.
     */
    private CloudMonitorActivity monitor;

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void autoLoginShowsTheFleetsStatusCountsAndRegistersForPush() throws Exception {
        monitor = companyMonitor();
        assertEquals("在线:6", text(monitor, R.id.activity_cloudmonitor_tvonlinenum));
        assertEquals("离线:2", text(monitor, R.id.activity_cloudmonitor_tvofflinenum));
        assertEquals("到期:1", text(monitor, R.id.activity_cloudmonitor_tvexpirednum));
        // Push registration happens after login, so the test polls until the alias becomes this
        // fixed prefix followed by the push app key.
        until(() -> ("1001977" + TrackingApiConfig.PUSH_AppKey).equals(JPushInterface.getAlias()));
    }

    @Test
    public void searchOpensAGroupOrOneVehicleButNotAnExpiredOne() throws Exception {
        monitor = companyMonitor();
        // Opens the group whose name contains the given text and waits for its first vehicle; the
        // title then shows the group's full name.
        openGroup(monitor, "城区", "粤B10001");
        assertEquals("城区车队", text(monitor, R.id.activity_base_title1_tv));
        hit("10004", "粤B10004").performClick();
        until(() -> info().startsWith("车牌：粤B10004"));
        // Vehicle 20006 is expired: picking it only raises the renewal toast, and the next assert
        // shows the info window still holds 粤B10004.
        hit("20006", "粤B20006").performClick();
        toast("该车服务已到期，请您及时续费");
        assertTrue(info().startsWith("车牌：粤B10004"));
    }

    @Test
    public void aVehiclePickedAgainAfterTheArrowsIsRefreshedAgain() throws Exception {
        monitor = companyMonitor();
        hit("10004", "粤B10004").performClick();
        until(() -> info().startsWith("车牌：粤B10004"));
        // After stepping with the arrow, searching for 10003 must still load that vehicle and keep
        // refreshing it. The renamed plate below proves the refresh reads the server's current
        // data.
        click(monitor.findViewById(R.id.activity_cloudmonitor_imageview_right));
        hit("10003", "粤B10003").performClick();
        until(() -> info().startsWith("车牌：粤B10003"));
        try {
            call("app/App/UpdateVehicleBaseInfo.json", "jsonData", "{\"vehicleId\":\"20003\",\"plate\":\"粤B1000Z\"}");
            until(() -> info().startsWith("车牌：粤B1000Z"));
        } finally {
            // Restores the plate so that other tests searching for 粤B10003 still find it, even
            // when the wait above fails.
            call("app/App/UpdateVehicleBaseInfo.json", "jsonData", "{\"vehicleId\":\"20003\",\"plate\":\"粤B10003\"}");
        }
    }

    @Test
    public void theVehicleShowsWithItsInfoWindowRefreshedEveryTenSeconds() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        // The info text is built line by line: plate, speed, direction, signal. The address comes
        // later, which is why the next line waits for it.
        assertTrue(info().startsWith("车牌：粤B10001\n速度：46km/h\n方向：东\n信号：28\n"));
        until(() -> info().contains("地址：纬度22.5401"));
        // the marker, turned to the heading, hides and shows the info window when tapped
        ArrayList<View> marker = new ArrayList<>();
        map().findViewsWithText(marker, "粤B10001", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The rotation of 270 goes with the 东 heading in the info text. Tapping the marker toggles
        // the window, and info() returns "" while it is gone.
        assertEquals(270f, marker.get(0).getRotation(), 0);
        marker.get(0).performClick();
        assertEquals("", info());
        marker.get(0).performClick();
        assertTrue(info().startsWith("车牌：粤B10001"));
        try {
            call("app/App/UpdateVehicleBaseInfo.json", "jsonData", "{\"vehicleId\":\"20001\",\"plate\":\"粤B1000Z\"}");
            // Moves the main looper clock forward ten seconds so the periodic refresh runs and
            // fetches the plate changed above.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            until(() -> info().startsWith("车牌：粤B1000Z"));
        } finally {
            // Puts vehicle 20001's plate back, because most other tests open the group expecting
            // 粤B10001.
            call("app/App/UpdateVehicleBaseInfo.json", "jsonData", "{\"vehicleId\":\"20001\",\"plate\":\"粤B10001\"}");
        }
    }

    @Test
    public void arrowsStepThroughTheGroupPassingExpiredVehicles() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        // Two steps from 粤B10001 reach 粤B10003. In the 长途 group, one step from 粤B20005 lands on
        // 粤B20007 and one step back returns to 粤B20005, so the expired 粤B20006 is skipped both
        // ways.
        click(monitor.findViewById(R.id.activity_cloudmonitor_imageview_right));
        click(monitor.findViewById(R.id.activity_cloudmonitor_imageview_right));
        assertTrue(info().startsWith("车牌：粤B10003"));
        // a group opened next starts again at its first vehicle
        openGroup(monitor, "长途", "粤B20005");
        click(monitor.findViewById(R.id.activity_cloudmonitor_imageview_right));
        assertTrue(info().startsWith("车牌：粤B20007"));
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_left).performClick();
        assertTrue(info().startsWith("车牌：粤B20005"));
    }

    @Test
    public void locationButtonMovesBetweenTheVehicleAndThePerson() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        AMap map = map().getMap();
        View location = monitor.findViewById(R.id.activity_cloudmonitor_imageview_location);
        location.performClick();
        // Only after the second press does the camera sit on the person's position and the info
        // window vanish; a third press brings it back to the vehicle.
        location.performClick();
        toast("正在切换人的位置");
        // LatLng values are compared by their string form.
        assertEquals(new LatLng(22.5431, 114.0579).toString(), map.getCameraPosition().target.toString());
        assertNull(map().findViewById(R.id.layout_marker_textview_info));
        location.performClick();
        assertEquals(new LatLng(22.5401, 113.9432).toString(), map.getCameraPosition().target.toString());
        assertTrue(info().startsWith("车牌：粤B10001"));
    }

    @Test
    public void mapControlsSwitchSatelliteAndTrafficAndOpenStreetView() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        AMap map = map().getMap();
        monitor.findViewById(R.id.activity_cloudmonitor_map_control).performClick();
        View controls = popup().getContentView();
        controls.findViewById(R.id.layout_cloudmonitor_imageview_maptype).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        toast("正在切换为卫星地图");
        controls.findViewById(R.id.layout_cloudmonitor_imageview_traffic).performClick();
        assertTrue(map.isTrafficEnabled());
        controls.findViewById(R.id.layout_cloudmonitor_img_street).performClick();
        Intent street = started(StreetActivity.class);
        assertEquals("粤B10001", street.getStringExtra("plate"));
        // The street view screen gets the plate and the latitude as plain strings taken from the
        // vehicle shown.
        assertEquals("22.5401", street.getStringExtra("lat"));
    }

    @Test
    public void fenceOpensForTheVehicleAndGetsItsPositionEveryTenSeconds() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        monitor.findViewById(R.id.activity_cloudmonitor_fence).performClick();
        // The fence screen receives the vehicle as JSON, whose "a" field carries the vehicle id.
        assertEquals("20001", new JSONObject(started(CloudEnclosureActivity.class).getStringExtra("vehicleInfo")).optString("a"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Once ten seconds pass, the monitor must have broadcast the vehicle's current data under
        // ENCLOSURE_ACTION. This is how the open fence screen gets new positions.
        assertTrue(shadowOf(TrackingApplication.getApplication()).getBroadcastIntents().stream().anyMatch(sent ->
                CloudMonitorActivity.ENCLOSURE_ACTION.equals(sent.getAction()) && sent.getStringExtra("vehicleInfo").contains("粤B10001")));
    }

    @Test
    public void baseStationsOpenForAVehicleWithCellData() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        monitor.findViewById(R.id.activity_cloudmonitor_base_station).performClick();
        // Vehicle 20001's data holds an "r" field, and only then does the base station screen
        // open. The next vehicle in the group has none, so the same button only shows a toast.
        assertTrue(started(CloudBaseStationActivity.class).getStringExtra("vehicleInfo").contains("\"r\""));
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_right).performClick();
        monitor.findViewById(R.id.activity_cloudmonitor_base_station).performClick();
        toast("该车没有基站位置数据");
    }

    @Test
    public void correlatedVehiclesListOpensOne() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_correlation).performClick();
        // The correlated list is loaded before it shows, so the test polls until the popup is up
        // and its heading counts one vehicle.
        until(() -> popup().isShowing() && text(popup().getContentView(), R.id.window_cloud_alarmnum).equals("关联车辆(1)辆"));
        assertEquals("粤B10002", text(row(R.id.window_cloud_alarmlist), R.id.layout_cloud_tvplate));
        row(R.id.window_cloud_alarmlist).performClick();
        until(() -> info().startsWith("车牌：粤B10002"));
        // Choosing a row both shows that vehicle and dismisses the popup.
        assertFalse(popup().isShowing());
    }

    @Test
    public void dataReportOpensTheVehiclesAlarmHistory() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        // This button opens the data report popup, whose alarm entry starts the history screen for
        // the shown vehicle.
        monitor.findViewById(R.id.activity_cloudmonitor_linear_lowpower).performClick();
        popup().getContentView().findViewById(R.id.datareport_alarm).performClick();
        Intent history = started(CloudARActivity.class);
        assertEquals("粤B10001", history.getStringExtra("vehicle"));
        assertEquals("20001", history.getStringExtra("vehid"));
    }

    @Test
    public void liveAlarmListOpensTheAlarmedVehicle() throws Exception {
        monitor = companyMonitor();
        // Advances the clock a second so the alarm poll can start, then waits until its result
        // turns the alarm prompt icon visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> monitor.findViewById(R.id.activity_cloudmonitor_ivalarmprompt).getVisibility() == View.VISIBLE);
        monitor.findViewById(R.id.activity_cloudmonitor_linear_alarmrecord).performClick();
        assertEquals("报警信息(1)条", text(popup().getContentView(), R.id.window_cloud_alarmnum));
        assertEquals("粤B10004", text(row(R.id.window_cloud_alarmlist), R.id.layout_cloud_tvplate));
        row(R.id.window_cloud_alarmlist).performClick();
        until(() -> info().startsWith("车牌：粤B10004"));
        // The vehicle reached through an alarm shows 报警 as its status in the info window.
        assertTrue(info().contains("状态：报警,"));
    }

    @Test
    public void cuttingAndRestoringOilAskForTheLoginPassword() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "长途", "粤B20005");
        control(R.id.control_tvbreak_off);
        // A wrong password stops the command with an error toast. The login password lets it
        // through, and both cutting and restoring oil pass through the same dialog.
        edit(R.id.dialog_common_edit_pwd, "654321", R.id.dialog_common_edit_certain_tv);
        toast("密码错误！");
        control(R.id.control_tvbreak_off);
        edit(R.id.dialog_common_edit_pwd, "123456", R.id.dialog_common_edit_certain_tv);
        toast("指令发送成功");
        // Clears recorded toasts so that the success toast checked for the restore command must be
        // a new one, not the earlier one.
        ShadowToast.reset();
        control(R.id.control_tvrecovery);
        edit(R.id.dialog_common_edit_pwd, "123456", R.id.dialog_common_edit_certain_tv);
        toast("指令发送成功");
    }

    @Test
    public void a5mReturnShowsAndSendsTheSetting() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        send(R.id.control_a5m_return, R.id.dialog_a5m_return_time_et, "30", "60", R.id.dialog_a5m_edit_certain_tv);
        // The server now reports the new time of 60 for vehicle 20001.
        assertEquals("60", new JSONObject(call("http/Monitor/QueryA5MSetInfo.json", "vehicleId", "20001")).getJSONObject("obj").optString("time"));
        // Sends 30 back through the command endpoint, the value this test expects to find stored
        // when it starts.
        call("app/App/CommandDown.json", "vehicleId", "20001", "commandType", "A5MSET", "commandMsg", "30|0");
    }

    @Test
    public void acarSettingSwitchesTheAlarmOnAndOff() throws Exception {
        monitor = companyMonitor();
        hit("10004", "粤B10004").performClick();
        until(() -> info().startsWith("车牌：粤B10004"));
        // Each pass flips the switch once and confirms. The stored flag reads "0" after the first
        // pass and "1" after the second, so the test ends with the flag as it began.
        for (String stored : new String[]{"0", "1"}) {
            control(R.id.control_acar_setting);
            View dialog = popup().getContentView();
            // The dialog first loads the stored settings; flipping the switch before the load ends
            // could be undone by it.
            until(() -> text(dialog, R.id.dialog_acar_times_et).equals("3"));
            dialog.findViewById(R.id.dialog_acar_open_iv).performClick();
            // Cleared so the success toast must come from this pass's confirm.
            ShadowToast.reset();
            dialog.findViewById(R.id.dialog_acar_edit_certain_tv).performClick();
            toast("下发指令成功");
            assertEquals(stored, new JSONObject(call("http/Monitor/QueryAcarSetInfo.json", "vehicleId", "20004")).getJSONObject("obj").optString("btIsOn"));
        }
    }

    @Test
    public void a5ReturnOpensTheScheduleOfAnA5Terminal() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        control(R.id.control_tva5return);
        // Vehicle 20001 is an A5M terminal and gets the schedule screen. The next vehicle in the
        // group is of another type, so the same entry only shows the unsupported toast.
        assertEquals("20001", started(CloudA5SettingActivity.class).getStringExtra("vehid"));
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_right).performClick();
        control(R.id.control_tva5return);
        toast("该终端类型不支持此功能");
    }

    @Test
    public void timedReturnSendsTheSecondsToAnA5E5() throws Exception {
        monitor = companyMonitor();
        hit("10003", "粤B10003").performClick();
        until(() -> info().startsWith("车牌：粤B10003"));
        control(R.id.control_tvtimingreturn);
        // Vehicle 20003 takes the interval in seconds typed into the common time field.
        edit(R.id.dialog_common_edit_time, "600", R.id.dialog_common_edit_certain_tv);
        toast("命令下发成功");
    }

    @Test
    public void kmIntervalShowsAndSendsTheInterval() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "长途", "粤B20005");
        send(R.id.control_tvkmreturn, R.id.dialog_common_edit_time, "60", "30", R.id.dialog_common_edit_certain_tv);
        // The server stores the interval as the bare "obj" value, unlike the A5M time, which is
        // nested in an object.
        assertEquals("30", new JSONObject(call("http/Monitor/QueryIntervalTime.json", "vehicleId", "20005")).optString("obj"));
        // Sends the starting interval of 60 back so that the next run finds it stored again.
        call("app/App/CommandDown.json", "vehicleId", "20005", "commandType", "INTERVAL", "commandMsg", "60|");
    }

    @Test
    public void pushOpensThePushSettings() throws Exception {
        monitor = companyMonitor();
        control(R.id.control_tvpush);
        started(CloudPushSettingActivity.class);
    }

    @Test
    public void infoWindowButtonsOpenNavigationTrackAndDetails() throws Exception {
        monitor = companyMonitor();
        openGroup(monitor, "城区", "粤B10001");
        // The info window's buttons live inside the map view, so they are found through map() and
        // only while the window is shown.
        map().findViewById(R.id.layout_marker_textview_lead).performClick();
        Intent navi = started(NaviOverviewActivity.class);
        // Navigation gets both ends as parcelable LatLng: the person's position and the vehicle's.
        assertEquals(new LatLng(22.5431, 114.0579).toString(), navi.getParcelableExtra("peoLatLng").toString());
        assertEquals(new LatLng(22.5401, 113.9432).toString(), navi.getParcelableExtra("vehLatlng").toString());
        map().findViewById(R.id.layout_marker_textview_path).performClick();
        Intent path = started(CloudPathActivity.class);
        assertEquals("20001", path.getStringExtra("vehId"));
        assertEquals("A5M", path.getStringExtra("vehtype"));
        // The track screen is told it was opened from the company side; its own test starts it the
        // same way.
        assertTrue(path.getBooleanExtra("isCompany", false));
        map().findViewById(R.id.layout_marker_textview_detail).performClick();
        assertEquals("粤B10001", started(CloudDetailInfoActivity.class).getStringExtra("plate"));
    }

    @Test
    public void backOffersSwitchingAccountOrQuitting() throws Exception {
        monitor = companyMonitor();
        // Back is sent straight to onKeyDown rather than through the activity's key dispatch.
        monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定退出程序吗?", text(popup().getContentView(), R.id.dialog_common_content_tv));
        popup().getContentView().findViewById(R.id.dialog_common_certain_tv).performClick();
        // Confirming returns to login and finishes the monitor, so it works as a switch of
        // account.
        started(CloudLoginActivity.class);
        assertTrue(monitor.isFinishing());

        monitor = companyMonitor();
        monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup().getContentView().findViewById(R.id.dialog_common_cancel_tv).performClick();
        assertTrue(monitor.isFinishing());
        // Cancelling also finishes the monitor but starts nothing, so it quits the program.
        assertNull(shadowOf(monitor).getNextStartedActivity());
    }

    private void control(int entry) {
        // Control entries sit inside a popup opened by the control bar; the entry is looked up in
        // that popup, not in the activity.
        monitor.findViewById(R.id.activity_cloudmonitor_linear_control).performClick();
        popup().getContentView().findViewById(entry).performClick();
    }

    /** Opens a control entry, waits for its dialog to show the stored value, then sends the new one. */
    private void send(int entry, int field, String stored, String value, int certain) throws InterruptedException {
        control(entry);
        until(() -> text(popup().getContentView(), field).equals(stored));
        edit(field, value, certain);
        toast("命令下发成功");
    }

    /**
     * Works on whichever popup was shown last, so it must be called after the dialog for the field
     * has opened.
     */
    private static void edit(int field, String value, int certain) {
        View dialog = popup().getContentView();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(certain).performClick();
    }

    /** Types into the search box and returns the first hit once it is the vehicle's. */
    private View hit(String text, String plate) throws Exception {
        ((EditText) monitor.findViewById(R.id.activity_cloudmonitor_edittext_search)).setText(text);
        // Search results arrive later and fill a popup list. The wait needs the popup shown, a
        // first row present and that row's plate to match, so a stale or empty list keeps it
        // polling.
        until(() -> popup() != null && popup().isShowing() && row(R.id.window_select_listview_select) != null
                && text(row(R.id.window_select_listview_select), R.id.layout_cloud_search_plate).equals(plate));
        return row(R.id.window_select_listview_select);
    }

    /** The first row of a list in the popup shown last. */
    private static View row(int list) {
        ListView rows = (ListView) popup().getContentView().findViewById(list);
        // Returns null for a missing or empty adapter, so that polling callers such as hit wait
        // instead of failing. The row is built straight from the adapter, with no layout pass
        // needed.
        return rows.getAdapter() == null || rows.getAdapter().isEmpty() ? null : rows.getAdapter().getView(0, null, rows);
    }

    private MapView map() {
        return (MapView) monitor.findViewById(R.id.activity_cloudmonitor_mapview);
    }

    private String info() {
        TextView info = (TextView) map().findViewById(R.id.layout_marker_textview_info);
        // Returns "" when the info window is not in the map, which is how a hidden window is
        // asserted.
        return info == null ? "" : info.getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches from the window's decor view so that any view in the activity is reached.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

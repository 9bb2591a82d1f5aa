/*
 * Drives CompanyMonitorActivity, the company map screen, through the Screens helpers. Each test
 * opens the screen with galravioMonitor and clicks views. Screens.until polls for answers that
 * arrive later. The test then reads the info window text or the intent of the next started screen.
 * The tests cover stepping between vehicles, the search popup with its group tree and state tabs,
 * filtering by typed text, the info window's track, detail and route buttons, the control and
 * video screens, and push alias registration. close() after every test hands teardown to
 * Screens.close, so state from one test does not reach the next.
 */
package com.galravio.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.PathActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.personal.monitor.ControlActivity;
import com.galravio.personal.monitor.VideosActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class CompanyMonitorActivityTest {

    @After
    public void close() {
        // JUnit runs @After even when the test fails, so teardown always happens.
        Screens.close();
    }

    @Test
    public void withAutoLoginTheCentreLogsInItselfAndShowsTheFleetAfterTheBatch() throws Exception {
        // The argument true selects the self-login path that the test name describes.
        CompanyMonitorActivity monitor = Screens.galravioMonitor(true);

        // Ending the prefix with "\n" matches the whole plate line, so a longer plate that begins
        // the same way would not match.
        assertTrue(info(monitor).startsWith("车牌：粤B10001\n"));
        assertTrue(info(monitor).contains("\n速度：46\n方向：东\n电量：86%\n行驶：35分\n"));
        // all nine vehicles, each once: ▶ and ◀ step through them
        Screens.click(monitor.findViewById(R.id.activity_monitor_imageview_search));
        // The popup fills its content later, so the test waits until the header view exists before
        // reading it.
        Screens.until(() -> Screens.popup().getContentView().findViewById(R.id.vehiclenum) != null);
        assertEquals("车辆总数:9", ((TextView) Screens.popup().getContentView().findViewById(R.id.vehiclenum)).getText().toString());
        // The popup is closed first so that the arrow clicks reach the map screen.
        Screens.click(monitor.findViewById(R.id.activity_monitor_imageview_close));
        Screens.click(monitor.findViewById(R.id.activity_monitor_imageview_right));
        assertTrue(info(monitor).startsWith("车牌：粤B10002\n"));
        Screens.click(monitor.findViewById(R.id.activity_monitor_imageview_left));
        // Trace: 粤B10002, one left gives 粤B10001, and another left wraps around to 粤B20009. So
        // stepping back from the first vehicle reaches the last of the nine.
        Screens.click(monitor.findViewById(R.id.activity_monitor_imageview_left));
        assertTrue(info(monitor).startsWith("车牌：粤B20009\n"));
    }

    @Test
    public void theSearchPopupShowsTheGroupTreeAndTheStateTabs() throws Exception {
        // false selects the path without self-login.
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        Screens.click(monitor.findViewById(R.id.activity_monitor_imageview_search));
        View popup = Screens.popup().getContentView();
        Screens.until(() -> popup.findViewById(R.id.vehiclenum) != null);
        ListView tree = (ListView) popup.findViewById(R.id.fragment_group_listview);
        TextView header = (TextView) popup.findViewById(R.id.vehiclenum);

        assertEquals("车辆总数:9", header.getText().toString());
        assertEquals("示范物流", row(tree, 0));
        // Rows are built through the adapter's getView rather than read as children, so the list
        // need not be laid out.
        tree.getAdapter().getView(0, null, tree).performClick();
        assertEquals("返回上一级", header.getText().toString());
        assertEquals("长途车队", row(tree, 1));
        tree.getAdapter().getView(1, null, tree).performClick();
        // The 长途车队 group lists five rows. Row 3 among them is 粤B20008, which the next click shows
        // on the map.
        assertEquals(5, tree.getAdapter().getCount());
        tree.getAdapter().getView(3, null, tree).performClick();
        assertTrue(info(monitor).startsWith("车牌：粤B20008\n"));

        // Child 0 of the pager is skipped. Children 1 to 3 carry the online, offline and alarm
        // headers, and 6 + 3 online and offline match the total of 9.
        ViewGroup pager = (ViewGroup) popup.findViewById(R.id.window_vehicle_viewpager);
        String[] tabs = {"在线车辆:6辆", "离线车辆:3辆", "报警车辆:1辆"};
        for (int page = 1; page <= 3; page++) {
            assertEquals(tabs[page - 1], ((TextView) pager.getChildAt(page).findViewById(R.id.vehiclenum)).getText().toString());
        }
        // Tapping the alarm tab label shows 粤B10004, the one alarm vehicle.
        popup.findViewById(R.id.window_vehicle_textview_tab_alarm).performClick();
        assertTrue(info(monitor).startsWith("车牌：粤B10004\n"));
    }

    @Test
    public void typingFiltersTheVehiclesAndAPickedOneIsShown() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        // "B1000" matches four plates. The third hit is 粤B10003, and after it is picked the search
        // bar is hidden.
        ListView hits = search(monitor, "B1000");
        assertEquals(4, hits.getAdapter().getCount());
        assertEquals("粤B10003", row(hits, 2));
        hits.getAdapter().getView(2, null, hits).performClick();
        assertTrue(info(monitor).startsWith("车牌：粤B10003\n"));
        assertFalse(monitor.findViewById(R.id.activity_monitor_layout_search).isShown());
    }

    @Test
    public void aHitPickedFromTheKeyboardIsShown() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        ListView hits = search(monitor, "B1000");
        // performItemClick goes through the list's item-click path rather than the row's own
        // click. Both paths must show the vehicle.
        hits.performItemClick(hits.getAdapter().getView(2, null, hits), 2, 2);
        assertTrue(info(monitor).startsWith("车牌：粤B10003\n"));
    }

    @Test
    public void theInfoWindowTellsWhereTheVehicleIsAndOpensItsTrackDetailsAndRoute() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        // The address arrives after the rest of the window, and its text breaks onto a new line
        // between latitude and longitude.
        Screens.until(() -> info(monitor).endsWith("地址：纬度22.5401 经度\n113.9432 附近"));

        monitor.findViewById(R.id.layout_marker_textview_path).performClick();
        Intent path = Screens.started(PathActivity.class);
        // The four extras are joined with "/" so that one assertion checks them all: vehicle id,
        // plate, uid 1001 and the token in Resource.EVToken.
        assertEquals("20001/粤B10001/1001/" + Resource.EVToken, path.getStringExtra("vehicleid") + "/"
                + path.getStringExtra("plate") + "/" + path.getStringExtra("uid") + "/" + path.getStringExtra("token"));
        monitor.findViewById(R.id.layout_marker_textview_detail).performClick();
        Intent detail = Screens.started(DetailInfoActivity.class);
        // loginTcp carries "1,1001", the same uid the track screen receives.
        assertEquals("1,1001/20001/粤B10001", detail.getStringExtra("loginTcp") + "/"
                + detail.getStringExtra("vehicleid") + "/" + detail.getStringExtra("plate"));
        monitor.findViewById(R.id.layout_marker_textview_lead).performClick();
        Intent route = Screens.started(NaviOverviewActivity.class);
        // The route gets the vehicle's position as a LatLng. Its latitude must match the info
        // window's 22.5401 to within 1e-9.
        assertEquals(22.5401, ((LatLng) route.getParcelableExtra("vehLatlng")).latitude, 1e-9);
    }

    @Test
    public void controlOpensForTheShownVehiclesTerminal() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        Screens.click(monitor.findViewById(R.id.activity_monitor_linear_control));

        Intent control = Screens.started(ControlActivity.class);
        // The first shown vehicle opens control with type "A5B" and the title 控制中心.
        assertEquals("A5B/控制中心", control.getStringExtra("type") + "/" + control.getStringExtra("title"));
    }

    @Test
    public void videoOpensTheShownVehiclesCameras() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        // Searching the full plate leaves 粤B20008 as the only hit, at position 0.
        ListView hits = search(monitor, "粤B20008");
        hits.getAdapter().getView(0, null, hits).performClick();
        Screens.click(monitor.findViewById(R.id.activity_monitor_linear_video));

        Intent video = Screens.started(VideosActivity.class);
        // The video screen gets the plate, SIM, device type and camera count of the vehicle picked
        // by search, not of the first vehicle.
        assertEquals("粤B20008/14400000008/GPRS_WCDMA/8", video.getStringExtra("CarPlate") + "/" + video.getStringExtra("SIM")
                + "/" + video.getStringExtra("DevType") + "/" + video.getStringExtra("CameraNum"));
    }

    @Test
    public void theCentreRegistersTheCompanyForPush() throws Exception {
        Screens.galravioMonitor(false);
        // The expected alias comes from the same JpushUtil call with "2", rather than being
        // written out.
        String alias = JpushUtil.getAlias(TrackingApplication.getApplication(), "2");

        // Registration finishes later. The test waits until the stored isPushState preference is
        // true, then compares it with the alias JPushInterface holds.
        Screens.until(() -> (Boolean) CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals(alias, JPushInterface.getAlias());
    }

    /** Opens the search, types the text and returns the list of hits. */
    private static ListView search(CompanyMonitorActivity monitor, String text) throws InterruptedException {
        // The search button opens the search bar. Setting the text filters the vehicles, and the
        // hits are listed inside the latest popup.
        Screens.click(monitor.findViewById(R.id.activity_monitor_imageview_search));
        ((EditText) monitor.findViewById(R.id.activity_monitor_edittext_search)).setText(text);
        return (ListView) Screens.popup().getContentView().findViewById(R.id.window_select_listview_select);
    }

    /** The text of the info window over the map. */
    private static String info(CompanyMonitorActivity monitor) {
        // The info window lines are joined with newlines, so tests match prefixes, substrings or
        // endings of this text.
        return ((TextView) monitor.findViewById(R.id.layout_marker_textview_info)).getText().toString();
    }

    /**
     * Builds the row at position through the adapter and reads its plate label.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.layout_vehicle_textview_plate)).getText().toString();
    }
}

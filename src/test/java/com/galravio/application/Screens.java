package com.galravio.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.company.service.EmuVehCloudService;
import com.aldetia.personal.main.CloudMainActivity;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainActivity;
import com.galravio.personal.service.HTdataService;
import com.galravio.util.CommonUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.TrackingServer;

/** For the screen tests: waits on the main looper, and fetches what the screens' callers pass. */
public final class Screens {

    /** Runs the main looper until done holds (at most ~10 s), then asserts it. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks a view as a user does: xUtils' @Event drops a click within 300 ms of the last one. */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    /** The popup window shown last. */
    public static PopupWindow popup() {
        return shadowOf(TrackingApplication.getApplication()).getLatestPopupWindow();
    }

    /** Taps a date label and picks today in the date dialog it opens. */
    public static void pickToday(View dateLabel) {
        dateLabel.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the stand-in server as the app does and returns the answer's text. */
    public static String call(String path, String... keysAndValues) throws InterruptedException {
        TrackingServer.start();
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        final String[] answer = new String[1];
        CloudRequest.sendRecordRequest(TrackingApplication.getApplication(), path, params,
                response -> answer[0] = response, error -> answer[0] = error);
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** A vehicle as the monitoring centre keeps it (QueryVehicleInfo's obj). */
    public static JSONObject vehicle(String id) throws Exception {
        return new JSONObject(call("app/App/QueryVehicleInfo.json", "vehicleId", id)).getJSONObject("obj");
    }

    /** Logs a car owner in on the login screen; returns the main screen it opens. */
    public static CloudMainActivity loginPersonal(String plate, String password) throws InterruptedException {
        TrackingServer.start();
        CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cloudlogin_personal_acount_et)).setText(plate);
        ((EditText) login.findViewById(R.id.cloudlogin_personal_password_et)).setText(password);
        click(login.findViewById(R.id.cloudlogin_personal_rl));
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CloudMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Logs the company account in, as the login screen does. */
    public static void loginCompany() throws InterruptedException {
        call("login/AppLogin/login.json", "user", "demo", "psw", "123456");
    }

    /** The personal main screen as StartActivity opens it after a personal login stored its account with auto-login. */
    public static CloudMainActivity personalMain(String plate, String password) {
        CommonUtil.setPreferences("pCloudAccount", plate);
        CommonUtil.setPreferences("pCloudPassword", password);
        CommonUtil.setPreferences("pCloudAutoLogin", true);
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        CommonUtil.setPreferences("lastLoginTypeIsCompany", false);
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudMainActivity.class);
        intent.putExtra("pCloudAutoLogin", true);
        return Robolectric.buildActivity(CloudMainActivity.class, intent).setup().get();
    }

    /** The galravio personal main screen, as the login screen (started by the host) opens it after the plate's login. */
    public static MainActivity galravioMain(String plate, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_personal_acount_et)).setText(plate);
        ((EditText) login.findViewById(R.id.login_personal_password_et)).setText(password);
        click(login.findViewById(R.id.login_personal_rl));
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The company monitoring centre as StartActivity opens it after a company login stored its account with auto-login; Android binds its service. */
    public static CloudMonitorActivity companyMonitor() throws InterruptedException {
        Application app = TrackingApplication.getApplication();
        CommonUtil.setPreferences("cloudAccount", "demo");
        CommonUtil.setPreferences("cloudPassword", "123456");
        CommonUtil.setPreferences("cloudAutoLogin", true);
        EmuVehCloudService service = Robolectric.buildService(EmuVehCloudService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EmuVehCloudService.class), service.onBind(null));
        Intent intent = new Intent(app, CloudMonitorActivity.class).putExtra("cloudAutoLogin", true);
        CloudMonitorActivity monitor = Robolectric.buildActivity(CloudMonitorActivity.class, intent).setup().get();
        TextView all = (TextView) monitor.findViewById(R.id.activity_cloudmonitor_tvwholenum);
        until(() -> all.getText().toString().equals("全部:9") && CloudMonitorActivity.arrayEmu != null);
        return monitor;
    }

    /** Types a group's name into the monitor's search box and taps the group: its first vehicle shows on the map. */
    public static void openGroup(CloudMonitorActivity monitor, String name, String firstPlate) throws InterruptedException {
        ((TextView) monitor.findViewById(R.id.activity_cloudmonitor_edittext_search)).setText(name);
        until(() -> popup() != null && popup().isShowing());
        ListView hits = (ListView) popup().getContentView().findViewById(R.id.window_select_listview_select);
        hits.getAdapter().getView(0, null, hits).performClick();
        View map = monitor.findViewById(R.id.activity_cloudmonitor_mapview);
        until(() -> map.findViewById(R.id.layout_marker_textview_info) != null
                && ((TextView) map.findViewById(R.id.layout_marker_textview_info)).getText().toString().startsWith("车牌：" + firstPlate));
    }

    /**
     * The monitor tab of the galravio main screen after the plate's login, with HTdataService
     * bound as Android binds it, once the vehicle's info window shows (MainActivity.instance is
     * the screen). Returns the service: the test destroys it.
     */
    public static HTdataService monitor(String plate, String password) throws InterruptedException {
        TrackingServer.start();
        MainActivity main = galravioMain(plate, password);
        Application app = TrackingApplication.getApplication();
        HTdataService service = Robolectric.buildService(HTdataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HTdataService.class), service.onBind(null));
        main.findViewById(R.id.tab_monitor_bt).performClick();
        until(() -> main.findViewById(R.id.marker_infowindow_info) != null);
        return service;
    }

    /**
     * The galravio company monitoring centre after the account's login on the login screen, with
     * its two services bound as Android binds them, once its vehicles and their data are in.
     */
    public static CompanyMonitorActivity galravioCompany(String user, String password) throws InterruptedException {
        TrackingServer.start();
        Application app = TrackingApplication.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_company_acount_et)).setText(user);
        ((EditText) login.findViewById(R.id.login_company_password_et)).setText(password);
        click(login.findViewById(R.id.login_company_rl));
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VehicleService.class),
                new ComponentName(app, VehicleService.class), Robolectric.buildService(VehicleService.class).create().get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DataService.class),
                new ComponentName(app, DataService.class), Robolectric.buildService(DataService.class).create().get().onBind(null));
        CompanyMonitorActivity centre = Robolectric.buildActivity(CompanyMonitorActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        View exit = centre.findViewById(R.id.activity_monitor_imageview_setting);
        until(() -> exit.getVisibility() == View.VISIBLE && !CompanyMonitorActivity.videosList.isEmpty());
        return centre;
    }

    private static final List<Service> companyServices = new ArrayList<>();

    /**
     * The company monitoring centre as a user reaches it: the login screen (started by the host),
     * its company page with the demo account, 自动登录 ticked if asked, then the centre it starts,
     * with the services it binds as Android binds them. Returns once the groups are in and the first
     * realtime batch of the TCP centre is drawn; stopGalravioMonitor() ends their connections.
     */
    public static CompanyMonitorActivity galravioMonitor(boolean autoLogin) throws InterruptedException {
        TrackingServer.start();
        Application app = TrackingApplication.getApplication();
        for (Service service : new Service[]{Robolectric.buildService(VehicleService.class).create().get(),
                Robolectric.buildService(DataService.class).create().get()}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service.getClass()),
                    new ComponentName(app, service.getClass()), service.onBind(null));
            companyServices.add(service);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_company_acount_et)).setText("demo");
        ((EditText) login.findViewById(R.id.login_company_password_et)).setText("123456");
        if (autoLogin) {
            click(login.findViewById(R.id.login_company_auto_login_cb));
        }
        click(login.findViewById(R.id.login_company_rl));
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        CompanyMonitorActivity monitor = Robolectric.buildActivity(CompanyMonitorActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        View loading = monitor.findViewById(R.id.activity_monitor_imageview_loading);
        until(() -> loading.getVisibility() == View.GONE && CompanyMonitorActivity.arrayEmu != null);
        return monitor;
    }

    /** Ends the services galravioMonitor() bound, as Android does once the centre has gone. */
    public static void stopGalravioMonitor() {
        for (Service service : companyServices) {
            service.onDestroy();
        }
        companyServices.clear();
    }
}

package com.galravio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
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
import com.galravio.api.TrackingRequest;
import com.galravio.bean.InsuranceCompany;
import com.galravio.bean.InsuranceType;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainActivity;
import com.galravio.personal.service.HTdataService;
import com.galravio.util.CommonUtil;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import server.TrackingServer;

/**
 * For the screen tests: waits on the main looper, opens screens as their callers do, and ends
 * (close()) the services and the company monitor it opened.
 */
public final class Screens {

    private static final List<Service> services = new ArrayList<>();
    private static Activity lastMonitor;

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

    /** Runs the main looper until the latest toast says text (at most ~10 s). */
    public static void toast(String text) throws InterruptedException {
        until(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The activity started last, which must be the given screen. */
    public static Intent started(Class<?> screen) {
        Intent next = shadowOf(TrackingApplication.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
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

    /** The day so many days from today, as the date choices show it (yyyy-MM-dd). */
    public static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
    }

    /** Calls the stand-in server as the app does (CloudRequest) and returns the answer's text. */
    public static String call(String path, String... keysAndValues) throws InterruptedException {
        return answer((ok, error) -> CloudRequest.sendRecordRequest(TrackingApplication.getApplication(), path,
                params(keysAndValues), ok, error));
    }

    /** As call, through TrackingRequest: an action of the platform API such as "validate". */
    public static String callAction(String action, String... keysAndValues) throws InterruptedException {
        return answer((ok, error) -> TrackingRequest.sendRequest(TrackingApplication.getApplication(), action,
                params(keysAndValues), ok, error));
    }

    /** Sends a request with the given listeners and returns its one answer, which must not be an error. */
    private static String answer(BiConsumer<TrackingRequest.SuccessResponseListener, TrackingRequest.ErrorResponseListener> request)
            throws InterruptedException {
        TrackingServer.start();
        List<String> answers = new ArrayList<>();
        request.accept(answers::add, error -> answers.add("error: " + error));
        until(() -> !answers.isEmpty());
        assertEquals("one answer", 1, answers.size());
        assertFalse(answers.get(0), answers.get(0).startsWith("error: "));
        return answers.get(0);
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** A vehicle as the monitoring centre keeps it (QueryVehicleInfo's obj). */
    public static JSONObject vehicle(String id) throws Exception {
        return new JSONObject(call("app/App/QueryVehicleInfo.json", "vehicleId", id)).getJSONObject("obj");
    }

    /** An insurance screen started as the personal screens start it: with the vehicle and the insurer (type 1) and insurance type (3) lists. */
    public static <T extends Activity> T insurance(Class<T> screen, String vehicleId) throws InterruptedException {
        String list = "http/ClientCd149/GetInsuranceList.json";
        Intent intent = new Intent(TrackingApplication.getApplication(), screen).putExtra("vehicleId", vehicleId)
                .putExtra("insuranceCompany", new Gson().fromJson(call(list, "type", "1"), InsuranceCompany.class))
                .putExtra("insuranceType", new Gson().fromJson(call(list, "type", "3"), InsuranceType.class));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the account and the password into a login page's fields, taps its button and returns the screen it starts. */
    public static Intent logIn(Activity login, int account, String user, int password, String secret, int button)
            throws InterruptedException {
        ((EditText) login.findViewById(account)).setText(user);
        ((EditText) login.findViewById(password)).setText(secret);
        click(login.findViewById(button));
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs a car owner in on the login screen; returns the main screen it opens. */
    public static CloudMainActivity loginPersonal(String plate, String password) throws InterruptedException {
        TrackingServer.start();
        CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        Intent main = logIn(login, R.id.cloudlogin_personal_acount_et, plate, R.id.cloudlogin_personal_password_et, password,
                R.id.cloudlogin_personal_rl);
        return Robolectric.buildActivity(CloudMainActivity.class, main).setup().get();
    }

    /** The personal main screen as StartActivity opens it after a personal login stored its account with auto-login. */
    public static CloudMainActivity personalMain(String plate, String password) {
        return personalMainScreen(plate, password).get();
    }

    /** As personalMain, with the controller that the host drives the screen by. */
    public static ActivityController<CloudMainActivity> personalMainScreen(String plate, String password) {
        CommonUtil.setPreferences("pCloudAccount", plate);
        CommonUtil.setPreferences("pCloudPassword", password);
        CommonUtil.setPreferences("pCloudAutoLogin", true);
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        CommonUtil.setPreferences("lastLoginTypeIsCompany", false);
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudMainActivity.class);
        intent.putExtra("pCloudAutoLogin", true);
        return Robolectric.buildActivity(CloudMainActivity.class, intent).setup();
    }

    /** The galravio personal main screen, as the login screen (started by the host) opens it after the plate's login. */
    public static MainActivity galravioMain(String plate, String password) throws InterruptedException {
        TrackingServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent main = logIn(login, R.id.login_personal_acount_et, plate, R.id.login_personal_password_et, password,
                R.id.login_personal_rl);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Creates the service and hands its binder to the screen that binds it, as Android does; close() ends it. */
    public static <T extends Service> T bind(Class<T> type) {
        Application app = TrackingApplication.getApplication();
        T service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                service.onBind(null));
        services.add(service);
        return service;
    }

    /** The company monitoring centre as StartActivity opens it after a company login stored its account with auto-login. */
    public static CloudMonitorActivity companyMonitor() throws InterruptedException {
        TrackingServer.start();
        CommonUtil.setPreferences("cloudAccount", "demo");
        CommonUtil.setPreferences("cloudPassword", "123456");
        CommonUtil.setPreferences("cloudAutoLogin", true);
        bind(EmuVehCloudService.class);
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudMonitorActivity.class).putExtra("cloudAutoLogin", true);
        CloudMonitorActivity opened = Robolectric.buildActivity(CloudMonitorActivity.class, intent).setup().get();
        lastMonitor = opened;
        TextView all = (TextView) opened.findViewById(R.id.activity_cloudmonitor_tvwholenum);
        until(() -> all.getText().toString().equals("全部:9") && CloudMonitorActivity.arrayEmu != null);
        return opened;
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

    /** The galravio main screen after the plate's login, on its monitor tab once the vehicle's info window shows. */
    public static MainActivity monitor(String plate, String password) throws InterruptedException {
        MainActivity main = galravioMain(plate, password);
        bind(HTdataService.class);
        main.findViewById(R.id.tab_monitor_bt).performClick();
        until(() -> main.findViewById(R.id.marker_infowindow_info) != null);
        return main;
    }

    /**
     * The galravio company monitoring centre as a user reaches it: the login screen (started by the
     * host), its company page with the demo account, 自动登录 ticked if asked, then the centre it
     * starts. Returns once the groups are in and the first realtime batch of the TCP centre is drawn.
     */
    public static CompanyMonitorActivity galravioMonitor(boolean autoLogin) throws InterruptedException {
        TrackingServer.start();
        bind(VehicleService.class);
        bind(DataService.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (autoLogin) {
            click(login.findViewById(R.id.login_company_auto_login_cb));
        }
        Intent centre = logIn(login, R.id.login_company_acount_et, "demo", R.id.login_company_password_et, "123456",
                R.id.login_company_rl);
        CompanyMonitorActivity monitor = Robolectric.buildActivity(CompanyMonitorActivity.class, centre).setup().get();
        View loading = monitor.findViewById(R.id.activity_monitor_imageview_loading);
        until(() -> loading.getVisibility() == View.GONE && CompanyMonitorActivity.arrayEmu != null);
        return monitor;
    }

    /**
     * Ends what the methods above opened, as Android does once done with it: the company monitor
     * opened last (its onDestroy stops its timers), then the services bound.
     */
    public static void close() {
        if (lastMonitor != null) {
            new Instrumentation().callActivityOnDestroy(lastMonitor);
            lastMonitor = null;
        }
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
    }
}

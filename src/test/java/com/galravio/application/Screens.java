package com.galravio.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.aldetia.api.CloudRequest;
import com.galravio.application.TrackingApplication;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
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

    /** Logs the company account in, as the login screen does. */
    public static void loginCompany() throws InterruptedException {
        call("login/AppLogin/login.json", "user", "demo", "psw", "123456");
    }
}

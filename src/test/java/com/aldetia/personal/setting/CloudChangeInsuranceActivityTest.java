package com.aldetia.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldetia.api.CloudRequest;
import com.galravio.api.TrackingRequest;
import com.galravio.bean.InsuranceCompany;
import com.galravio.bean.InsuranceType;
import com.galravio.cloud_lgcl.R;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CloudChangeInsuranceActivityTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void savesInsuranceAndMaintenanceAndLoadsThemBack() throws Exception {
        Activity screen = open();
        ((MaterialSpinner) screen.findViewById(R.id.activity_cloud_change_insuranceCompany_sp)).setSelectedIndex(1);
        text(screen, R.id.activity_cloud_change_insuranceNum_tv).setText("TP2026000008");
        click(screen, R.id.activity_cloud_change_insuranceType_tv);
        ViewGroup types = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.window_cloud_chooseLayout);
        types.getChildAt(0).performClick();
        types.getChildAt(2).performClick();
        click(screen, R.id.activity_cloud_change_registerDate_tv);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text(screen, R.id.activity_cloud_change_serviceNum_et).setText("20000");
        screen.findViewById(R.id.activity_base_right_tv).performClick();
        await(screen, 0, "修改资料成功");

        Activity again = open();
        await(again, R.id.activity_cloud_change_insuranceNum_tv, "TP2026000008");
        assertEquals("太平洋保险", text(again, R.id.activity_cloud_change_insuranceCompany_sp).getText().toString());
        assertEquals("交强险,第三者责任险", text(again, R.id.activity_cloud_change_insuranceType_tv).getText().toString());
        assertTrue(text(again, R.id.activity_cloud_change_registerDate_tv).getText().toString().startsWith("2026-01-05"));
        assertEquals("20000", text(again, R.id.activity_cloud_change_serviceNum_et).getText().toString());
    }

    /** As the setting tab opens it: the vehicle and the company and type lists it loaded. */
    private static Activity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudChangeInsuranceActivity.class);
        intent.putExtra("vehicleId", "20008");
        intent.putExtra("insuranceCompany", new Gson().fromJson(list("1"), InsuranceCompany.class));
        intent.putExtra("insuranceType", new Gson().fromJson(list("3"), InsuranceType.class));
        Activity screen = Robolectric.buildActivity(CloudChangeInsuranceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String list(String type) throws Exception {
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        CloudRequest.sendRecordRequest(RuntimeEnvironment.getApplication(), "http/ClientCd149/GetInsuranceList.json", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        answers.add(response);
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        answers.add(msg);
                    }
                });
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answers.get(0);
    }

    /** xUtils drops a click that follows the last one within 300 ms. */
    private static void click(Activity screen, int id) throws InterruptedException {
        Thread.sleep(310);
        screen.findViewById(id).performClick();
    }

    private static TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    /** Waits for the view's text, or for the toast when id is 0. */
    private static void await(Activity screen, int id, String expected) throws Exception {
        String now = null;
        for (long end = System.currentTimeMillis() + 10000; !expected.equals(now) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            now = String.valueOf(id == 0 ? ShadowToast.getTextOfLatestToast() : text(screen, id).getText());
        }
        assertEquals(expected, now);
    }
}

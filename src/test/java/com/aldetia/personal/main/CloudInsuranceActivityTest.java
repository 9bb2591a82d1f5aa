package com.aldetia.personal.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.aldetia.api.CloudRequest;
import com.galravio.api.TrackingRequest;
import com.galravio.bean.InsuranceCompany;
import com.galravio.bean.InsuranceType;
import com.galravio.cloud_lgcl.R;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CloudInsuranceActivityTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    /** Started with the extras its (unused) caller in CloudMainActivity puts. */
    @Test
    public void showsTheInsuranceAndMaintenanceOfTheVehicle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudInsuranceActivity.class);
        intent.putExtra("vehicleId", "20001");
        intent.putExtra("insuranceCompany", new Gson().fromJson(list("1"), InsuranceCompany.class));
        intent.putExtra("insuranceType", new Gson().fromJson(list("3"), InsuranceType.class));
        Activity screen = Robolectric.buildActivity(CloudInsuranceActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 10000; text(screen, R.id.activity_cloud_insuranceNum_tv).isEmpty()
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("PA2024000001", text(screen, R.id.activity_cloud_insuranceNum_tv));
        assertEquals("平安保险", text(screen, R.id.activity_cloud_insuranceCompany_tv));
        assertEquals("交强险,车损险,第三者责任险", text(screen, R.id.activity_cloud_nextInsuranceType_tv));
        assertEquals("机油保养", text(screen, R.id.activity_cloud_serviceContent_tv));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
}

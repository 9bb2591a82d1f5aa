package com.galravio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravio.application.TrackingApplication;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingRequestTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void validateAPlateGivesTheVehicleOrTheRefusal() throws Exception {
        String ok = validate("cph", "粤B10001", "psw", "123456");
        // PersonFragment takes a reply without "ErrorCode" as the login
        assertFalse(ok.contains("ErrorCode"));
        JSONObject vehicle = new JSONObject(ok);
        assertEquals(20001, vehicle.getInt("VehID"));
        assertEquals("粤B10001", vehicle.getString("Cph"));
        assertFalse(vehicle.getString("Token").isEmpty());

        JSONObject refused = new JSONObject(validate("cph", "粤B10001", "psw", "000000"));
        assertEquals(0, refused.getInt("ErrorCode"));
        assertEquals("车牌号或密码错误", refused.getString("Detail"));
    }

    @Test
    public void validateACompanyUserGivesTheAccountOrTheRefusal() throws Exception {
        String ok = validate("user", "demo", "psw", "123456");
        assertFalse(ok.contains("ErrorCode"));
        JSONObject account = new JSONObject(ok);
        assertEquals("1001", account.getString("Uid"));
        assertFalse(account.getString("Token").isEmpty());

        String refused = validate("user", "demo", "psw", "000000");
        assertTrue(refused.contains("ErrorCode"));
        assertEquals("用户名或密码错误", new JSONObject(refused).getString("Detail"));
    }

    private static String validate(String... pairs) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        final List<String> answers = new ArrayList<>();
        TrackingRequest.sendRequest(TrackingApplication.getApplication(), "validate", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        answers.add(response);
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        answers.add("error: " + msg);
                    }
                });
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("one answer", 1, answers.size());
        return answers.get(0);
    }
}

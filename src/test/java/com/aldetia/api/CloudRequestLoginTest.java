package com.aldetia.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravio.api.TrackingRequest;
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
public class CloudRequestLoginTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void companyLoginGivesTheAccountOrTheRefusal() throws Exception {
        JSONObject ok = request("login/AppLogin/login.json", "user", "demo", "psw", "123456");
        assertEquals("1", ok.optString("flag"));
        JSONObject account = ok.getJSONObject("obj");
        assertEquals("demo", account.optString("name"));
        assertEquals("123456", account.optString("password"));
        assertEquals(1001, account.optInt("userId"));
        assertEquals(3, account.optInt("accountType"));

        // CloudCompanyFragment toasts msg whenever flag is not "1"
        JSONObject refused = request("login/AppLogin/login.json", "user", "demo", "psw", "654321");
        assertEquals("0", refused.optString("flag"));
        assertEquals("用户名或密码错误", refused.optString("msg"));
    }

    @Test
    public void personalLoginGivesTheVehicleOrTheRefusal() throws Exception {
        JSONObject ok = request("login/AppSingleLogin/login.json", "plate", "粤B10001", "psw", "123456");
        assertEquals("1", ok.optString("flag"));
        assertEquals(20001, ok.getJSONObject("obj").optInt("VehID"));
        assertEquals("A5M", ok.getJSONObject("obj").optString("CarType"));

        // CloudPersonFragment toasts msg whenever flag is not "1"
        JSONObject refused = request("login/AppSingleLogin/login.json", "plate", "粤B10001", "psw", "000000");
        assertEquals("0", refused.optString("flag"));
        assertEquals("车牌号或密码错误", refused.optString("msg"));
    }

    private static JSONObject request(String path, String... pairs) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        final List<String> answers = new ArrayList<>();
        CloudRequest.sendRecordRequest(TrackingApplication.getApplication(), path, params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        answers.add(response);
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        answers.add("{\"error\":\"" + msg + "\"}");
                    }
                });
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("one answer", 1, answers.size());
        return new JSONObject(answers.get(0));
    }
}

/*
 * Calls both login paths through Screens.call with name and value pairs, then parses the answer. A
 * right password gives flag "1" with the account or the vehicle under obj; a wrong one gives flag
 * "0" and the message the screen shows.
 */
package com.aldetia.api;

import static org.junit.Assert.assertEquals;

import com.galravio.application.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudRequestLoginTest {

    @Test
    public void companyLoginGivesTheAccountOrTheRefusal() throws Exception {
        // The arguments after the path alternate name and value, so this sends user=demo and
        // psw=123456.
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
        // The personal login answers with the vehicle, so obj holds VehID and CarType instead of
        // user fields.
        assertEquals(20001, ok.getJSONObject("obj").optInt("VehID"));
        assertEquals("A5M", ok.getJSONObject("obj").optString("CarType"));

        // CloudPersonFragment toasts msg whenever flag is not "1"
        JSONObject refused = request("login/AppSingleLogin/login.json", "plate", "粤B10001", "psw", "000000");
        assertEquals("0", refused.optString("flag"));
        assertEquals("车牌号或密码错误", refused.optString("msg"));
    }

    /** CloudRequest.sendRecordRequest's answer, which must be JSON. */
    private static JSONObject request(String path, String... pairs) throws Exception {
        // new JSONObject throws JSONException when the text is not a JSON object, so an answer of
        // any other form fails the test here.
        return new JSONObject(Screens.call(path, pairs));
    }
}

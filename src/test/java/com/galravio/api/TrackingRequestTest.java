/*
 * Calls the validate action of TrackingRequest for a plate and for a company user, each with a
 * right and a wrong password. A success is recognised only by the absence of ErrorCode, so both
 * tests check that first and then read the vehicle or account fields. A refusal carries ErrorCode
 * and a Detail message.
 */
package com.galravio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravio.application.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingRequestTest {

    @Test
    public void validateAPlateGivesTheVehicleOrTheRefusal() throws Exception {
        String ok = Screens.callAction("validate", "cph", "粤B10001", "psw", "123456");
        // PersonFragment takes a reply without "ErrorCode" as the login
        assertFalse(ok.contains("ErrorCode"));
        JSONObject vehicle = new JSONObject(ok);
        assertEquals(20001, vehicle.getInt("VehID"));
        assertEquals("粤B10001", vehicle.getString("Cph"));
        assertFalse(vehicle.getString("Token").isEmpty());

        JSONObject refused = new JSONObject(Screens.callAction("validate", "cph", "粤B10001", "psw", "000000"));
        // The refusal's ErrorCode is 0, so a zero code does not mean success; what counts is
        // whether the key is present.
        assertEquals(0, refused.getInt("ErrorCode"));
        assertEquals("车牌号或密码错误", refused.getString("Detail"));
    }

    @Test
    public void validateACompanyUserGivesTheAccountOrTheRefusal() throws Exception {
        String ok = Screens.callAction("validate", "user", "demo", "psw", "123456");
        assertFalse(ok.contains("ErrorCode"));
        JSONObject account = new JSONObject(ok);
        assertEquals("1001", account.getString("Uid"));
        assertFalse(account.getString("Token").isEmpty());

        // callAction still returns this reply, because answer() fails only on the error listener
        // and not on an ErrorCode in the body.
        String refused = Screens.callAction("validate", "user", "demo", "psw", "000000");
        assertTrue(refused.contains("ErrorCode"));
        assertEquals("用户名或密码错误", new JSONObject(refused).getString("Detail"));
    }
}

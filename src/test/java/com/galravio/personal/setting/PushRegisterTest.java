/*
 * Checks the push registration that the company login performs. The uid goes into a JPush alias,
 * and the test waits until JPushInterface reports it. It then checks the two preferences that
 * registration sets.
 */
package com.galravio.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegisterTest {

    @Test
    public void theCompanyLoginRegistersItsUserForPush() throws Exception {
        TrackingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // as the company login leaves it, then registers (CompanyMonitorActivity)
        Resource.EVUid = "1001";
        // The alias is made from the uid set above; the "2" is passed as the company login passes
        // it.
        String alias = JpushUtil.getAlias(app, "2");
        PushRegister.getRegister(app, alias, "userId", Resource.EVUid);
        // Registration answers later, so the test polls until the alias is set.
        Screens.until(() -> alias.equals(JPushInterface.getAlias()));

        // Traced: uid "1001" followed by "977" and the push app key.
        assertEquals("1001977" + TrackingApiConfig.PUSH_AppKey, JPushInterface.getAlias());
        assertTrue((Boolean) CommonUtil.getPreference("isPushState", Boolean.class));
        assertTrue((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class));
    }
}

package com.galravio.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegisterTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void theCompanyLoginRegistersItsUserForPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID, which the alias is made of; the host has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // as the company login leaves it, then registers (CompanyMonitorActivity)
        Resource.EVUid = "1001";
        String alias = JpushUtil.getAlias(app, "2");
        PushRegister.getRegister(app, alias, "userId", Resource.EVUid);
        for (long end = System.currentTimeMillis() + 10000; !alias.equals(JPushInterface.getAlias()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("1001977" + TrackingApiConfig.PUSH_AppKey, JPushInterface.getAlias());
        assertTrue((Boolean) CommonUtil.getPreference("isPushState", Boolean.class));
        assertTrue((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class));
    }
}

/*
 * Sends an AUDIOBACK command for vehicle 20005 through the app's request path. It then starts
 * PollingService in the state the monitor tab leaves it and waits until the service stops itself.
 * It checks the file-made toast and that pollType moved from "1" to "2". The Resource fields are
 * static, so they must be set before startCommand.
 */
package com.aldetia.personal.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galravio.application.Resource;
import com.galravio.application.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

    /** Started as the monitor tab starts it once the voice recording command went down. */
    @Test
    public void pollsTheRecordingUntilItsFileIsMade() throws Exception {
        Resource.cloudVehID = 20005;
        // Stored in Resource and also sent as the command's nowTime, so the command and the
        // service carry the same timestamp.
        Resource.nowTime = System.currentTimeMillis();
        Screens.call("app/App/CommandDown.json", "commandMsg", "1,10,0,0", "nowTime", Resource.nowTime + "",
                "commandType", "AUDIOBACK", "vehicleId", "20005");
        Resource.multiType = "1";
        Resource.pollType = "1";

        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
        Screens.until(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("音频文件创建成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", Resource.pollType);
        // Destroys the service so that it does not keep running into later tests in the same JVM.
        service.destroy();
    }
}

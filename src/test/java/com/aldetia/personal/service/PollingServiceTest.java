package com.aldetia.personal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldetia.api.CloudRequest;
import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    /** Started as the monitor tab starts it once the voice recording command went down. */
    @Test
    public void pollsTheRecordingUntilItsFileIsMade() throws Exception {
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        Resource.cloudVehID = 20005;
        Resource.nowTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("commandMsg", "1,10,0,0");
        params.put("nowTime", Resource.nowTime + "");
        params.put("commandType", "AUDIOBACK");
        params.put("vehicleId", "20005");
        CloudRequest.sendRecordRequest(RuntimeEnvironment.getApplication(), "app/App/CommandDown.json", params,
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
        await(answers);
        Resource.multiType = "1";
        Resource.pollType = "1";

        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 15000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("音频文件创建成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", Resource.pollType);
        service.destroy();
    }

    private static void await(List<String> answers) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(!answers.isEmpty());
    }
}

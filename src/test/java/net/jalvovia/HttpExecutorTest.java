/*
 * Sends one POST through HttpExecutor to the local TrackingServer, and checks the result code and
 * the Uid in the JSON it returns.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;

import com.galravio.application.TrackingApiConfig;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void aPostToTheStandInComesBackWithItsBody() throws Exception {
        // The login data is in the query string, and the body is only an empty JSON object.
        NetRequest request = HttpExecutor.buildRequest(TrackingApiConfig.TRACKING_COMMON_URL + "validate?user=demo&psw=123456",
                "{}".getBytes(StandardCharsets.UTF_8));

        NetResult result = HttpExecutor.execute(request);

        // Code 0 is what HttpExecutor gives for a call that succeeded.
        assertEquals(0, result.code);
        // The data is raw bytes and is read as UTF-8 JSON; demo logs in as uid 1001.
        assertEquals("1001", new JSONObject(new String(result.data, StandardCharsets.UTF_8)).getString("Uid"));
    }
}

/*
 * Calls HttpRequest.doSend against the TrackingServer started once for the class, recording each
 * callback as "code:data" in a list. The get helper waits for the first answer and then leaves a
 * short extra window. It also runs the main looper, so a duplicate callback would be counted too.
 * Each test then requires exactly one answer, checking a successful track query and a refused
 * connection.
 */
package com.galravio.company.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingApplication;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void aTrackQueryAnswersOnceWithThePoints() throws Exception {
        // PathActivity's track query, here of vehicle 20005
        List<String> answers = get(TrackingApiConfig.TRACKING_COMMON_URL
                + "GetHistory?&uid=1001&from=2000-01-01%2000:00&to=2100-01-01%2000:00&ID=20005&token=&index=0&r=0.5");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith(HttpRequest.HTTP_DONE + ":"));
        // substring(3) drops the prefix checked above. That prefix is three characters only while
        // HTTP_DONE prints as two digits.
        JSONArray points = new JSONArray(answers.get(0).substring(3));
        // The server holds five points for vehicle 20005, and each point is an object with a
        // "Latitude" key.
        assertEquals(5, points.length());
        assertTrue(points.getJSONObject(0).has("Latitude"));
    }

    @Test
    public void aFailedQueryIsReportedOnce() throws Exception {
        // a port of this host where nothing listens
        List<String> answers = get("http://" + TrackingApiConfig.HOST + ":1/GetHistory?");
        assertEquals(1, answers.size());
        assertEquals(HttpRequest.HTTP_CONNECTFAIL + ":null", answers.get(0));
    }

    private static List<String> get(String url) throws Exception {
        final List<String> answers = new ArrayList<>();
        new HttpRequest(TrackingApplication.getApplication()).doSend(url, new HttpResult() {
            @Override
            public void result(int code, String data) {
                answers.add(code + ":" + data);
            }
        });
        Screens.until(() -> !answers.isEmpty());
        // a second answer would come within this
        Thread.sleep(200);
        // Runs any callback posted to the main looper during the sleep, so a late second answer
        // lands in the list before its size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }
}

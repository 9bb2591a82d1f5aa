/*
 * Checks that sendRecordRequest, with no active network, reports the network error to the error
 * listener and never calls the success listener.
 */
package com.aldetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudRequestTest {

    @Test
    public void withoutNetworkTheErrorListenerIsToldAndNothingIsSent() {
        ConnectivityManager cm = (ConnectivityManager) TrackingApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity manager report no network at
        // all.
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<String> errors = new ArrayList<>();

        CloudRequest.sendRecordRequest(TrackingApplication.getApplication(), "login/AppLogin/login.json", null,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        fail("nothing may be sent");
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        errors.add(msg);
                    }
                });

        // Nothing waits between the call and these asserts, so the error must be delivered before
        // sendRecordRequest returns, and exactly once.
        assertEquals(1, errors.size());
        assertEquals("网络异常，请确认您的网络是否正常", errors.get(0));
    }
}

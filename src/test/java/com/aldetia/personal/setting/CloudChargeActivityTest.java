/*
 * Taps the charge view and checks that the screen asks the system to view
 * TrackingApiConfig.CHARGE_URL, which hands the top-up page to a browser.
 */
package com.aldetia.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudChargeActivityTest {

    @Test
    public void opensTheTopUpPageInTheBrowser() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(CloudChargeActivity.class).setup().get();
        Screens.click(screen.findViewById(R.id.charge_view));
        // Removes the intent from the queue. It is null if the tap started nothing, and the next
        // line would then throw.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(TrackingApiConfig.CHARGE_URL, browser.getDataString());
    }
}

/*
 * Checks that DataCleanManager.cleanSharedPreference removes values written through
 * CommonUtil.setPreferences.
 */
package com.galravio.util;

import static org.junit.Assert.assertEquals;

import com.galravio.application.TrackingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataCleanManagerTest {

    @Test
    public void cleaningForgetsStoredPreferences() {
        CommonUtil.setPreferences("cloudAccount", "fleet01");
        assertEquals("fleet01", CommonUtil.getPreference("cloudAccount", String.class));

        DataCleanManager.cleanSharedPreference(TrackingApplication.getApplication());

        // A cleared String key reads back as "" from getPreference, not as null.
        assertEquals("", CommonUtil.getPreference("cloudAccount", String.class));
    }
}

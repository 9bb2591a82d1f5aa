/*
 * Writes, reads and deletes rows through QueryData on the test application. The first test updates
 * one account twice and expects a single entry back, then deletes it. The second checks that a
 * flag reads false until it has been updated.
 */
package com.galravio.company.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravio.application.TrackingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QueryDataTest {

    @Test
    public void savedAccountIsReadBackThroughTheProvider() {
        QueryData data = new QueryData(TrackingApplication.getApplication());
        data.update("CloudUser", "fleet01", "fleet01");
        // The second identical update must still leave one entry, which the singleton list below
        // checks.
        data.update("CloudUser", "fleet01", "fleet01");

        assertEquals(Collections.singletonList("fleet01"), data.select("CloudUser"));
        assertEquals("fleet01", data.select2("CloudUser", "fleet01"));
        data.delete("CloudUser", "fleet01");
        assertTrue(data.select("CloudUser").isEmpty());
    }

    @Test
    public void firstRunFlagIsSetOnlyAfterItsUpdate() {
        QueryData data = new QueryData(TrackingApplication.getApplication());
        // A fresh run has nothing stored for this key, so select reports false before the update.
        assertFalse(data.select("String", "isFirstCleanPre"));
        data.update("String", "isFirstCleanPre", "yes");
        assertTrue(data.select("String", "isFirstCleanPre"));
    }
}

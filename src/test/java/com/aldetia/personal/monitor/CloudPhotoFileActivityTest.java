/*
 * Opens the photo list for vehicle 20007 against the local server and checks that two photos come
 * back, newest first. It then taps the first photo to open its enlarged view. time() builds a row
 * from the adapter and reads its creation-time text.
 */
package com.aldetia.personal.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.TrackingServer;

/** The photo list of the logged-in vehicle, as the monitor tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudPhotoFileActivityTest {

    @Test
    public void listsThePhotosNewestFirstAndShowsOneLarge() throws Exception {
        Resource.cloudVehID = 20007;
        TrackingServer.start();
        Activity screen = Robolectric.buildActivity(CloudPhotoFileActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_cloud_photo_file_list);
        // The adapter is set only once the server's list has arrived, so its presence marks the
        // end of loading.
        Screens.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        String newer = time(list, 0), older = time(list, 1);
        // Times are compared as strings, which follows time order when both share one fixed-width
        // format; the message shows both on failure.
        assertTrue(newer + " after " + older, newer.compareTo(older) > 0);

        // performItemClick calls the list's item click listener for position 0, as a tap on the
        // first row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The enlarged photo appears in a dialog, found as the latest one created, which must be
        // showing and contain the big image view.
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        assertNotNull(big.findViewById(R.id.iv_big_image));
    }

    private static String time(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_photo_file_crateTime)).getText().toString();
    }
}

/*
 * Opens the voice file screen for vehicle 20008 while TrackingServer runs, and checks that it
 * lists exactly one file with the expected duration label. It then taps that file and advances the
 * main looper's clock until the playback-finished toast shows. The media info provider must be set
 * before the tap, because the shadow player asks it for each file's length when the file is
 * played.
 */
package com.aldetia.personal.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.TrackingServer;

/** The voice file list of the logged-in vehicle, as the monitor tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class CloudVoiceFileActivityTest {

    @Test
    public void listsTheVoiceFilesAndPlaysOne() throws Exception {
        // The host's player: every file it is given plays for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Resource.cloudVehID is static, so it is set before the activity is built; the screen's
        // setup then runs with vehicle 20008.
        Resource.cloudVehID = 20008;
        TrackingServer.start();
        Activity screen = Robolectric.buildActivity(CloudVoiceFileActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_cloud_voice_file_list);
        Screens.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("时长:5秒", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_voice_file_size)).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the screen's clock runs on a second at a time until the file has played
        Screens.until(() -> {
            // idleFor moves the looper's clock forward one second and runs any posts that fall
            // due, so the 5000 ms file ends after about five rounds. until also sleeps 50 ms per
            // round, with at most 200 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "播放完毕".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
        });
    }
}

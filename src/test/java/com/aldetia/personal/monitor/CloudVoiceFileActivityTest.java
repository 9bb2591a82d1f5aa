package com.aldetia.personal.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;

import org.junit.BeforeClass;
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

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void listsTheVoiceFilesAndPlaysOne() throws Exception {
        // The host's player: every file it is given plays for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Resource.cloudVehID = 20008;
        Activity screen = Robolectric.buildActivity(CloudVoiceFileActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_cloud_voice_file_list);
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("时长:5秒", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_voice_file_size)).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        for (long end = System.currentTimeMillis() + 10000; !"播放完毕".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals("播放完毕", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}

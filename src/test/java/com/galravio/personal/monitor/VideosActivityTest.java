/*
 * Tests VideosActivity, the eight-channel video screen, reached from the personal control screen
 * or the company monitor centre. TrackingServer records each video command as SIM,op,channel. Here
 * op 1 opens a channel, op 2 closes it, and 3 with 15 is the heartbeat while a stream plays. Each
 * test notes the record size before acting and compares only later entries through calls. open
 * taps a line and waits for its tile to play it; pick searches and takes the first hit.
 */
package com.galravio.personal.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {
    private static final int[] LINES = {R.id.activity_videos_first_line_ll, R.id.activity_videos_second_line_ll,
            R.id.activity_videos_third_line_ll, R.id.activity_videos_fourth_line_ll, R.id.activity_videos_fifth_line_ll,
            R.id.activity_videos_sixth_line_ll, R.id.activity_videos_seventh_line_ll, R.id.activity_videos_eighth_line_ll};
    private static final int[] CHECKS = {R.id.activity_videos_first_line_cb, R.id.activity_videos_second_line_cb,
            R.id.activity_videos_third_line_cb, R.id.activity_videos_fourth_line_cb, R.id.activity_videos_fifth_line_cb,
            R.id.activity_videos_sixth_line_cb, R.id.activity_videos_seventh_line_cb, R.id.activity_videos_eighth_line_cb};
    private static final int[] VIEWS = {R.id.first_video_view, R.id.second_video_view, R.id.third_video_view, R.id.fourth_video_view};

    @Test
    public void opensAndClosesTheEightChannels() throws Exception {
        MainActivity main = Screens.monitor("粤B20008", "888888");
        Screens.click(main.findViewById(R.id.activity_monitor_setting_linear));
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.click(control.findViewById(R.id.activity_control_play_video_ll));
        Intent intent = shadowOf(control).getNextStartedActivity();
        Screens.close();
        ActivityController<VideosActivity> screen = Robolectric.buildActivity(VideosActivity.class, intent).setup();
        VideosActivity videos = screen.get();
        String sim = intent.getStringExtra("SIM");
        // Entries before this index were made earlier; calls(before) returns only the ones after
        // it.
        int before = TrackingServer.videoCalls().size();

        // lines 1-4 play in the four tiles; 5-8 once those are closed
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                open(videos, round * 4 + i, i);
            }
            // First round only. A fifth line is refused while four tiles play. A tap on the first
            // tile widens it to the container and hides the others, and a second tap shows them
            // again.
            if (round == 0) {
                Screens.click(videos.findViewById(LINES[4]));
                Screens.toast("超过最大播放上限");
                View tile = videos.findViewById(R.id.first_video_view_rl);
                Screens.click(tile);
                assertEquals(View.GONE, videos.findViewById(R.id.second_video_view_rl).getVisibility());
                assertEquals(videos.findViewById(R.id.activity_video_all_video_views_rl).getLayoutParams().width, tile.getLayoutParams().width);
                Thread.sleep(200);
                Screens.click(tile);
                assertEquals(View.VISIBLE, videos.findViewById(R.id.fourth_video_view_rl).getVisibility());
                // Ten seconds of looper time with streams open must produce a 3,15 record for this
                // SIM.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                Screens.until(() -> TrackingServer.videoCalls().contains(sim + ",3,15"));
            }
            for (int i = 0; i < 4; i++) {
                // Tapping a playing line closes it and clears its box, which frees its tile for
                // the next round.
                Screens.click(videos.findViewById(LINES[round * 4 + i]));
                assertFalse(((CheckBox) videos.findViewById(CHECKS[round * 4 + i])).isChecked());
            }
        }
        // Channels 1 to 8 must each have both an open and a close record after the start index.
        for (int channel = 1; channel <= 8; channel++) {
            String open = sim + ",1," + channel;
            String close = sim + ",2," + channel;
            Screens.until(() -> calls(before).contains(open) && calls(before).contains(close));
        }

        // closing the screen stops the heartbeat
        open(videos, 0, 0);
        screen.pause().stop().destroy();
        long beats = calls(before).stream().filter(c -> c.equals(sim + ",3,15")).count();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // The real sleep also lets time pass for any work the looper does not drive.
        Thread.sleep(500);
        assertEquals(beats, calls(before).stream().filter(c -> c.equals(sim + ",3,15")).count());
    }

    @Test
    public void theCompanySearchesAnotherVehicleAndPlaysIt() throws Exception {
        ActivityController<VideosActivity> screen = fromTheMonitorCentre();
        VideosActivity videos = screen.get();
        ((TextView) videos.findViewById(R.id.activity_video_search_et)).setText("20008");
        // Typing in the search field opens a popup of matching vehicles; 20008 must match exactly
        // one.
        ListView hits = (ListView) Screens.popup().getContentView().findViewById(R.id.search_video_ll);
        assertEquals(1, hits.getAdapter().getCount());
        // getView builds a fresh row, and clicking its plate text picks that vehicle, whose plate
        // then becomes the title.
        hits.getAdapter().getView(0, null, hits).findViewById(R.id.video_list_car_plate_tv).performClick();
        assertEquals("粤B20008", ((TextView) videos.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        open(videos, 7, 0);
        assertTrue(TrackingServer.videoCalls().contains("14400000008,1,8"));
        screen.pause().stop().destroy();
        Screens.close();
    }

    @Test
    public void switchingVehicleInFullscreenClosesTheOpenLine() throws Exception {
        ActivityController<VideosActivity> screen = fromTheMonitorCentre();
        VideosActivity videos = screen.get();
        pick(videos, "20008");
        int before = TrackingServer.videoCalls().size();
        open(videos, 0, 0);
        // Tapping the playing tile enlarges it before the vehicle is picked again.
        Screens.click(videos.findViewById(R.id.first_video_view_rl));

        pick(videos, "20008");
        assertFalse(((CheckBox) videos.findViewById(CHECKS[0])).isChecked());
        Screens.until(() -> calls(before).contains("14400000008,2,1"));
        screen.pause().stop().destroy();
        Screens.close();
    }

    @Test
    public void leavingBeforeTheStreamAnswersSendsNoHeartbeat() throws Exception {
        ActivityController<VideosActivity> screen = fromTheMonitorCentre();
        VideosActivity videos = screen.get();
        pick(videos, "20008");
        int before = TrackingServer.videoCalls().size();
        // The line is tapped without open's waits, so the screen is destroyed before the stream
        // answers.
        Screens.click(videos.findViewById(LINES[0]));
        screen.pause().stop().destroy();
        // the open-ok reply comes after the screen is gone; the heartbeat would go 10 s later
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(200);
        }
        // The recorded calls are the message, so a failure lists what was sent.
        assertFalse(calls(before).toString(), calls(before).contains("14400000008,3,15"));
        Screens.close();
    }

    /** Opens the video screen from the company monitor centre's 视频 tile. */
    private static ActivityController<VideosActivity> fromTheMonitorCentre() throws InterruptedException {
        // Only setup() is run on the controller; the caller pauses, stops and destroys it.
        CompanyMonitorActivity centre = Screens.galravioMonitor(false);
        Screens.click(centre.findViewById(R.id.activity_monitor_linear_video));
        return Robolectric.buildActivity(VideosActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
    }

    /** Searches the vehicles and picks the one hit, as the search popup offers it. */
    private static void pick(VideosActivity videos, String search) {
        ((TextView) videos.findViewById(R.id.activity_video_search_et)).setText(search);
        // The first hit is taken, so the search text must put the wanted vehicle first.
        ListView hits = (ListView) Screens.popup().getContentView().findViewById(R.id.search_video_ll);
        hits.getAdapter().getView(0, null, hits).findViewById(R.id.video_list_car_plate_tv).performClick();
    }

    /** Taps a line and waits until its stream plays in the tile (the screen starts it within 5 s). */
    private static void open(VideosActivity videos, int line, int tile) throws InterruptedException {
        // Clearing recorded toasts stops an earlier identical toast from satisfying the check
        // below.
        ShadowToast.reset();
        Screens.click(videos.findViewById(LINES[line]));
        assertTrue(((CheckBox) videos.findViewById(CHECKS[line])).isChecked());
        VideoView view = (VideoView) videos.findViewById(VIEWS[tile]);
        Screens.toast("请求视频成功 , 正在加载");
        for (int i = 0; i < 24 && !String.valueOf(shadowOf(view).getVideoURIString()).endsWith("_" + line + ".m3u8"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(String.valueOf(shadowOf(view).getVideoURIString()).endsWith("_" + line + ".m3u8"));
    }

    /**
     * The record list is fetched again on every call, so each condition sees the entries up to
     * that moment.
     */
    private static List<String> calls(int from) {
        List<String> all = TrackingServer.videoCalls();
        return all.subList(from, all.size());
    }
}

/*
 * Tests PlayActivity, the track replay screen, under Robolectric. One test reaches it the way a
 * user does, from PathActivity's record list. The others build it straight from a one-record list
 * placed in the static PathActivity.listNotes. After advancing the main looper, the tests read the
 * progress, speed and state labels, the map's child views and the play button's tag.
 * Screens.close() runs after each test.
 */
package com.galravio.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void replaysAListedTrackPointByPoint() throws Exception {
        // PathActivityTest's helpers open the path screen and fill its record list, so the first
        // row of the notes list is the record that gets replayed.
        PathActivity path = PathActivityTest.open();
        PathActivityTest.customRange(path);
        ListView notes = (ListView) path.findViewById(R.id.activity_path_listview_notes);
        // The adapter builds the first row view directly, and clicking its play icon makes
        // PathActivity start the replay screen. The started intent is then handed to Robolectric
        // so PlayActivity gets the same extras.
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.layout_path_imageview_play).performClick();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(path).getNextStartedActivity()).setup().get();
        MapView map = (MapView) play.findViewById(R.id.activity_play_mapview);
        // Runs the work posted during setup, so the markers and labels exist before they are
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("粤B10001", text(play, R.id.activity_play_textview_title));
        // an A5B terminal: start, end and its middle point marked, no line
        assertEquals(3, map.getChildCount());
        assertEquals("播放进度:0%", text(play, R.id.activity_play_textview_seekbar_progress));
        play.findViewById(R.id.activity_play_imageview_play).performClick();
        // idleFor with zero time runs only the tasks due now, so exactly one replay step has
        // happened. With the three points counted above, one step of three reads 33%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        assertEquals("播放进度:33%", text(play, R.id.activity_play_textview_seekbar_progress));
        assertEquals("速度:30km/h", text(play, R.id.activity_play_textview_info_velocity));
        assertEquals("状态:行驶,GPS定位", text(play, R.id.activity_play_textview_info_state));
        play.findViewById(R.id.activity_play_imageview_fast).performClick();
        // After the fast button, the multiple label reads 4. One second of looper time is then
        // enough to play the rest of the track, which leaves the tag back at "Stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("播放倍数:4倍", text(play, R.id.activity_play_textview_seekbar_multiple));
        assertEquals("播放进度:100%", text(play, R.id.activity_play_textview_seekbar_progress));
        assertEquals("Stop", play.findViewById(R.id.activity_play_imageview_play).getTag());
    }

    @Test
    public void aRecordWithAnEmptyTrackOpensAtNoProgress() {
        PlayActivity play = open("[]");
        assertEquals("播放进度:0%", text(play, R.id.activity_play_textview_seekbar_progress));
    }

    @Test
    public void playStopsOnARecordWithoutTrackData() {
        // A null path leaves the record map with no "path" key at all, unlike the "[]" record in
        // the test above.
        PlayActivity play = open(null);
        play.findViewById(R.id.activity_play_imageview_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        assertEquals("Stop", play.findViewById(R.id.activity_play_imageview_play).getTag());
    }

    /** Opens the first record of a list holding one record of 粤B10001 with the given track. */
    private static PlayActivity open(String path) {
        Map<String, String> note = new HashMap<>();
        note.put("plate", "粤B10001");
        if (path != null) {
            note.put("path", path);
        }
        // The static list must be assigned before the activity is built, because PlayActivity is
        // built here without an intent and opens the first record of this list.
        PathActivity.listNotes = new ArrayList<>(Collections.singletonList(note));
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return play;
    }

    /**
     * Reads a label's current text by view id.
     */
    private static String text(PlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

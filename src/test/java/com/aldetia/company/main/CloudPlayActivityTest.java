/*
 * Tests track playback, from a row listed by the track query screen to the playback screen's map,
 * progress, speed and controls. The playback screen reads its tracks from the static
 * CloudPathActivity.listNotes, which the path screen fills by querying and which the other tests
 * set directly before open. Time is driven through tick, which moves the main looper clock, so
 * every step and toast appears only after a tick.
 */
package com.aldetia.company.main;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudPlayActivityTest {

    @Test
    public void replaysAListedTrack() throws Exception {
        CloudPathActivity path = CloudPathActivityTest.open("20005", "粤B20005", "KM");
        CloudPathActivityTest.customRange(path, true);
        ListView notes = (ListView) path.findViewById(R.id.activity_cloudpath_listview_notes);
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.layout_path_imageview_play).performClick();
        // The play button starts the playback screen; its intent is taken from the path activity's
        // shadow and used to build the screen by hand.
        Intent started = shadowOf(path).getNextStartedActivity();
        CloudPlayActivity play = Robolectric.buildActivity(CloudPlayActivity.class, started).setup().get();
        MapView map = (MapView) play.findViewById(R.id.activity_play_mapview);
        TextView progress = (TextView) play.findViewById(R.id.activity_play_textview_seekbar_progress);
        TextView speed = (TextView) play.findViewById(R.id.activity_play_textview_info_velocity);
        Screens.until(() -> progress.getText().toString().equals("播放进度:0%"));
        // A loaded track puts two markers on the map, for its first and last points.
        assertEquals(2, map.getChildCount()); // start and end

        ImageView playButton = (ImageView) play.findViewById(R.id.activity_play_imageview_play);
        playButton.performClick();
        // A tick of zero runs only what is already due. One step brings progress to 20% and shows
        // that point's speed.
        tick(0);
        assertEquals("播放进度:20%", progress.getText().toString());
        assertEquals("速度:60km/h", speed.getText().toString());
        play.findViewById(R.id.activity_play_imageview_fast).performClick();
        tick(0);
        // Fast and slow move the multiplier between 4 and 2. The 500 ms at 4x take progress from
        // 20% to 60%.
        assertEquals("播放倍数:4倍", text(play, R.id.activity_play_textview_seekbar_multiple));
        tick(500);
        assertEquals("播放进度:60%", progress.getText().toString());
        play.findViewById(R.id.activity_play_imageview_slow).performClick();
        tick(0);
        assertEquals("播放倍数:2倍", text(play, R.id.activity_play_textview_seekbar_multiple));
        playButton.performClick(); // pause
        tick(5000);
        // After the pause, five idle seconds leave progress at 80%.
        assertEquals("播放进度:80%", progress.getText().toString());

        play.findViewById(R.id.activity_play_imageview_maptype).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
        tick(0);
        // The toast for the map type switch is posted, so it appears only after a tick.
        assertEquals("正在切换为卫星地图", ShadowToast.getTextOfLatestToast());

        // the end marker's point: speed, then its address
        map.getChildAt(1).performClick();
        Screens.until(() -> map.getChildAt(map.getChildCount() - 1) instanceof TextView
                && ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString().contains("地址:纬度22.5431"));
        assertTrue(((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString().contains("速度:72km/h"));
    }

    @Test
    public void aTrackWithoutLocatedPointsClosesItsDialog() throws Exception {
        Map<String, String> note = new HashMap<>();
        note.put("plate", "粤B20005");
        // A single point at coordinates 0,0 counts as not located; the loading dialog must still
        // close and progress must read 0%.
        note.put("path", "[{\"a\":0,\"o\":0,\"s\":\"0\",\"t\":\"2026-12-14 08:00:00\"}]");
        CloudPathActivity.listNotes = new ArrayList<>(Collections.singletonList(note));
        CloudPlayActivity play = open();
        TextView progress = (TextView) play.findViewById(R.id.activity_play_textview_seekbar_progress);
        Screens.until(() -> progress.getText().toString().equals("播放进度:0%"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playStopsWhenThereIsNoTrack() throws Exception {
        CloudPathActivity.listNotes = new ArrayList<>();
        CloudPlayActivity play = open();
        ImageView playButton = (ImageView) play.findViewById(R.id.activity_play_imageview_play);
        playButton.performClick();
        tick(0);
        // With no track, pressing play leaves the button tagged as stopped.
        assertEquals("Stop", playButton.getTag());
    }

    private static CloudPlayActivity open() {
        // Only the vehicle type is passed; the track data comes from the static list each test
        // sets beforehand.
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudPlayActivity.class).putExtra("vehtype", "KM");
        return Robolectric.buildActivity(CloudPlayActivity.class, intent).setup().get();
    }

    private static void tick(long millis) {
        // Runs every task due within the given time on the main looper; a zero value runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(CloudPlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Drives ParkingTimeActivity together with ParkingTimeService, advancing the main looper by hand.
 * The long test sets a one-minute countdown by dragging the hour and minute pickers. It then
 * starts, pauses and resumes the countdown, lets it run out and checks sound, vibration and the
 * toast, and finally cancels a fresh run. The second test checks that a paused timer carries over
 * into a new instance of the screen. Robolectric only records service starts, so the service is
 * built by hand from each intent the activity sent.
 */
package com.galravio.personal.homepage;

import static com.galravio.application.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.personal.service.ParkingTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParkingTimeActivityTest {

    @Test
    public void aMinuteCountsDownWithAPauseThenRingsVibratesAndTellsAndCanBeCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        // ShadowMediaPlayer needs media info registered for a data source. Here the ringtone URI
        // gets a 3000 ms duration and no preparation delay.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the last one can be checked for
        // playing after the countdown ends.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // visible() attaches the window, so the pickers are laid out and have real heights for the
        // drags below.
        ParkingTimeActivity activity = Robolectric.buildActivity(ParkingTimeActivity.class).setup().visible().get();
        TextView start = (TextView) activity.findViewById(R.id.activity_parking_time_start_cancle_tv);
        TextView pause = (TextView) activity.findViewById(R.id.activity_parking_time_pause_continue_tv);
        TextView left = (TextView) activity.findViewById(R.id.activity_parkingtime_lefttime_tv);

        click(activity.findViewById(R.id.activity_parking_time_play_sound_iv));      // sound on
        click(activity.findViewById(R.id.activity_parking_time_play_vibrator_iv));   // vibration on
        View hours = activity.findViewById(R.id.activity_parkingtime_hour_pv);
        View minutes = activity.findViewById(R.id.activity_parkingtime_minute_pv);
        // A 10000 px downward drag overshoots any range, so each picker ends on its first row
        // whatever it showed before.
        drag(hours, 10000);                      // to "00"
        drag(minutes, 10000);                    // to "00"
        // A fifth of the picker's height is used as one row. Moving up by that much steps the
        // minutes from 00 to 01, which is the 60 s the start intent must carry.
        drag(minutes, -hours.getHeight() / 5);   // one row up: "01"
        click(start);
        assertEquals("取消", start.getText().toString());
        Intent startIntent = shadowOf(app).getNextStartedService();
        assertEquals(60, startIntent.getIntExtra("time", 0));
        // startCommand(0, 1) delivers the start intent with start id 1. The resume below sends its
        // intent to the same service instance with id 2.
        ServiceController<ParkingTimeService> service = Robolectric.buildService(ParkingTimeService.class, startIntent).create().startCommand(0, 1);

        // Twenty one-second steps from a 60 s start must leave the label at 00:39, one below a
        // plain 60 - 20.
        run(20);
        assertEquals("00:39", left.getText().toString());
        click(pause);
        // Ten more seconds while paused must leave the label unchanged.
        run(10);
        assertEquals("继续", pause.getText().toString());
        assertEquals("00:39", left.getText().toString());
        click(pause);
        Intent continueIntent = shadowOf(app).getNextStartedService();
        // Resuming sends a new service start carrying the 39 s shown on the label when paused.
        assertTrue(continueIntent.getIntExtra("time", 0) == 39);
        service.withIntent(continueIntent).startCommand(0, 2);

        // Up to 45 one-second steps cover the 39 s left, with slack. The loop stops as soon as the
        // start button reads 开始计时 again.
        for (int i = 0; i < 45 && !start.getText().toString().equals("开始计时"); i++) {
            run(1);
        }
        assertEquals("开始计时", start.getText().toString());
        assertEquals("停车倒计时结束", ShadowToast.getTextOfLatestToast());
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        service.destroy();

        // Starting and then cancelling at once must reset the button text and stop the service
        // identified by PARKING_SERVICE_ACTION.
        click(start);
        click(start);   // 取消
        assertEquals("开始计时", start.getText().toString());
        assertEquals(ParkingTimeService.PARKING_SERVICE_ACTION, shadowOf(app).getNextStoppedService().getAction());
    }

    @Test
    public void aPausedTimerOpenedAgainOffersContinueButNoCancel() throws Exception {
        ParkingTimeActivity activity = Robolectric.buildActivity(ParkingTimeActivity.class).setup().get();
        click(activity.findViewById(R.id.activity_parking_time_start_cancle_tv));
        click(activity.findViewById(R.id.activity_parking_time_pause_continue_tv));

        // A new instance must show the paused state left by the first: 继续 on the pause button and
        // a disabled start/cancel button.
        ParkingTimeActivity again = Robolectric.buildActivity(ParkingTimeActivity.class).setup().get();
        assertEquals("继续", ((TextView) again.findViewById(R.id.activity_parking_time_pause_continue_tv)).getText().toString());
        assertFalse(again.findViewById(R.id.activity_parking_time_start_cancle_tv).isEnabled());
    }

    /**
     * All three events share one timestamp and start at y = 100. A positive dy drags down and a
     * negative dy drags up.
     */
    private static void drag(View picker, float dy) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /**
     * Stepping one second per call lets the checks between calls see the state after each tick.
     */
    private static void run(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}

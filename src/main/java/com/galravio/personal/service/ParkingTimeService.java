/*
 * Runs a parking countdown in a service and broadcasts the remaining seconds once per second as
 * "leftTime" with UPDATE_TIME_BROADCAST_ACTION. onStartCommand reads the "time" extra in seconds
 * and starts a new timer, cancelling any earlier one. When the remaining time reaches zero, a
 * sound and vibration play according to flags in ParkingTimeActivity. A pause broadcast sets the
 * static isClickPause, after which ticks stop broadcasting while the timer keeps running. A null
 * start intent, as on a system restart, stores serviceHasException as true.
 */
package com.galravio.personal.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;

import com.galravio.application.TrackingApplication;
import com.galravio.personal.homepage.ParkingTimeActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * 停车倒计时后台运行
 *
 */
public class ParkingTimeService extends Service {
	public static final String UPDATE_TIME_BROADCAST_ACTION = "com.galravio.update_time_broadcast_action";
    public static final String PARKING_SERVICE_ACTION = "com.galravio.service.ParkingTimeService";
	private final IBinder mBinder = new ParkingTimeBinder();
	private MCountDownTimer timer;
	/**
	 * A single intent reused by every tick, with leftTime overwritten each time.
	 */
	private Intent intent = new Intent(UPDATE_TIME_BROADCAST_ACTION);
	/**
	 * Read on every tick; this class only sets it to true, through the pause receiver.
	 */
	public static boolean isClickPause;
	/**
	 * 报警声音播放器
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * 震动
	 */
	private Vibrator mVibrator;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.galravio.parking_pause_broadcast_action")) {
				isClickPause = true;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerPauseReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling first keeps only one countdown broadcasting.
		if (timer != null) {
			timer.cancel();
		}
		if (intent != null) {
			CommonUtil.setPreferences("serviceHasException", false);
			int time = intent.getExtras().getInt("time", 0);// 秒
			// One extra second is added to the duration, e.g. time 60 gives a timer of 61000 ms.
			timer = new MCountDownTimer((time + 1) * 1000, 1000);
			timer.start();
		} else {//服务重启了
			CommonUtil.setPreferences("serviceHasException", true);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 注册广播接收者
	 */
	private void registerPauseReceiver() {
		IntentFilter intentFilter = new IntentFilter("com.galravio.parking_pause_broadcast_action");
		// The flag argument exists from API 33 on; RECEIVER_NOT_EXPORTED keeps the receiver from
		// getting other apps' broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	public class ParkingTimeBinder extends Binder {
		public ParkingTimeService getService() {
			return ParkingTimeService.this;
		}
	}

	/**
	 * 播放声音
	 */
	@SuppressWarnings("deprecation")
	private void playSound() {
		// 获取默认声音
		mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
		if (mMediaPlayer == null) {// 没有可播放的铃声
			return;
		}
		mMediaPlayer.setLooping(false);
		try {
			// Exceptions from prepare are only logged, and start is still called.
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();// 播放
	}

	/**
	 * 震动
	 */
	private void playVibrator() {
		// 获取震动服务
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Waits 100 ms, vibrates 400 ms, waits 100 ms, then vibrates 400 ms; the index -1 means
		// the pattern plays once.
		long[] pattern = { 100, 400, 100, 400 }; // 指定震动时长（停止-开启）
		mVibrator.vibrate(pattern, -1);// 震动声音
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// A failed unregister is ignored.
		try {
			unregisterReceiver(receiver);// 注销广播
		} catch (Exception e) {
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();// 停止
		}

		if (mVibrator != null) {
			mVibrator.cancel();
		}
		stopSelf();
	}

	class MCountDownTimer extends CountDownTimer {

		public MCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Subtracting 1 ms makes an exact-second value such as 2000 count as 1999, i.e. 1
			// whole second.
			millisUntilFinished -= 1;
			if (isClickPause) {
				return;
			}
			// Integer division runs before the float conversion, so time holds whole seconds
			// rounded down. For example, 2999 ms gives 2 and leftTime 1, and 1999 ms gives 1 and
			// leftTime 0.
			float time = millisUntilFinished / 1000;
			LogUtil.i("倒计时：" + Math.round(time) + "---" + millisUntilFinished);
			intent.putExtra("leftTime", Math.round(time) - 1);
			TrackingApplication.getApplication().sendBroadcast(intent);

			// The alarm, vibration and toast fire on the tick where the shown remaining time
			// reaches 0.
			if (Math.round(time) - 1 == 0) {
				if (ParkingTimeActivity.isPlaySound) {
					playSound();// 声音
				}
				if (ParkingTimeActivity.isPlayVibrator) {
					playVibrator();// 震动
				}
				// A Service has no window for a dialog, so the end is told by a toast.
				ToastUtil.showLong("停车倒计时结束");
			}
		}

		@Override
		public void onFinish() {

		}

	}

}

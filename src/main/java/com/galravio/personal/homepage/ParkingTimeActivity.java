/*
 * Provides the screen for a parking countdown whose ticking happens in a service started by action
 * with a "time" extra in seconds. The service's "update_time" broadcasts carry the seconds left in
 * "leftTime", and the receiver turns that value into h:mm:ss. Pause sends PAUSE_BROADCAST_ACTION
 * and saves the seconds left; continue restarts the service with that saved value. The state is
 * kept in preferences ("isInTiming", "IsPause", "PauseTime", "isPlaySound", "isPlayVibrator"), and
 * init() rebuilds the UI from them on each creation. The current labels of the two buttons act as
 * the screen's state, so startTime and pauseTime branch on the text they show.
 */
package com.galravio.personal.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.personal.service.ParkingTimeService;
import com.galravio.util.CommonUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_parkingmeter)
public class ParkingTimeActivity extends BaseActivity {

	/**
	 * This action is sent through the application context when the user pauses.
	 */
	public static final String PAUSE_BROADCAST_ACTION = "com.galravio.parking_pause_broadcast_action";
	/**
	 * These static switches are loaded from preferences in init() and flipped by the two toggle
	 * handlers, which also save the new value.
	 */
	public static boolean isPlaySound = true;
	public static boolean isPlayVibrator = true;

	@ViewInject(R.id.activity_parkingmeter_linear)
	LinearLayout linear;
	@ViewInject(R.id.activity_parkingtime_hour_pv)
	PickerView mPvHour;

	@ViewInject(R.id.activity_parkingtime_minute_pv)
	PickerView mPvMinute;

	@ViewInject(R.id.activity_parkingtime_pickerview_rl)
	RelativeLayout mRlPicker;

	@ViewInject(R.id.activity_parkingtime_lefttime_tv)
	TextView mTvLeftTime;

	@ViewInject(R.id.activity_parking_time_play_sound_iv)
	ImageView mIvPlaySound;

	@ViewInject(R.id.activity_parking_time_play_vibrator_iv)
	ImageView mIvPlayVibrator;

	@ViewInject(R.id.activity_parking_time_start_cancle_tv)
	TextView mTvStart;// 开始停车计时 和 取消 切换

	@ViewInject(R.id.activity_parking_time_pause_continue_tv)
	TextView mTvPause; // 暂停和继续切换

	/**
	 * A value of -1 means the picker has not been touched yet; startTime then uses 12 for the hour
	 * and 30 for the minute.
	 */
	private int hour = -1;

	private int minute = -1;

	@Event(R.id.activity_parking_time_play_sound_iv)
	private void playSound(View v) {
		if (isPlaySound) {
			mIvPlaySound.setBackgroundResource(R.mipmap.cancel_img);
			CommonUtil.setPreferences("isPlaySound", false);
			isPlaySound = false;
		} else {
			mIvPlaySound.setBackgroundResource(R.mipmap.ic_choice);
			CommonUtil.setPreferences("isPlaySound", true);
			isPlaySound = true;
		}
	}

	@Event(R.id.activity_parking_time_play_vibrator_iv)
	private void playVibrator(View v) {
		if (isPlayVibrator) {
			mIvPlayVibrator.setBackgroundResource(R.mipmap.cancel_img);
			CommonUtil.setPreferences("isPlayVibrator", false);
			isPlayVibrator = false;
		} else {
			mIvPlayVibrator.setBackgroundResource(R.mipmap.ic_choice);
			CommonUtil.setPreferences("isPlayVibrator", true);
			isPlayVibrator = true;
		}
	}

	@Event(R.id.activity_parking_time_start_cancle_tv)
	private void startTime(View v) {

		// Only an explicit 0-hour, 0-minute choice is refused. Untouched pickers still hold -1 and
		// fall through to the defaults.
		if (hour == 0 && minute == 0) {
			return;
		}

		// This is set before the branch, and the cancel branch sets it back to false.
		CommonUtil.setPreferences("isInTiming", true);

		Intent intent = new Intent();
		intent.setAction("com.galravio.service.ParkingTimeService");
		// Limiting the action intent to this app's package makes it explicit, which Android 5.0
		// and later require for starting a service.
		intent.setPackage(getPackageName());
		// The start label means no countdown is running; any other label means this button
		// cancels.
		if (mTvStart.getText().equals("开始计时")) {
			// 时间选择
			mTvPause.setEnabled(true);
			if (hour == -1) {
				hour = 12;
			}
			if (minute == -1) {
				minute = 30;
			}
			mTvStart.setText("取消");
			mTvPause.setText("暂停");
			mRlPicker.setVisibility(View.GONE);
			mTvLeftTime.setVisibility(View.VISIBLE);
			// 开启
			if ((Boolean) CommonUtil.getPreference("IsPause", Boolean.class)) {
				ParkingTimeService.isClickPause = false;
				CommonUtil.setPreferences("IsPause", false);
			}
			// The duration is sent in seconds: untouched pickers give 12 * 3600 + 30 * 60 = 45000.
			intent.putExtra("time", hour * 3600 + minute * 60);
			startService(intent);
			registerUpdateReceiver();
		} else {
			// 停车停止
			CommonUtil.setPreferences("isInTiming", false);
			mTvPause.setEnabled(false);
			mTvStart.setText("开始计时");
			mRlPicker.setVisibility(View.VISIBLE);
			mTvLeftTime.setVisibility(View.GONE);
			stopService(intent);
			// The cancel branch unregisters the update receiver; onDestroy's unregister then
			// throws, and that exception is swallowed.
			unregisterReceiver(receiver);
		}

	}

	@Event(R.id.activity_parking_time_pause_continue_tv)
	private void pauseTime(View v) {
		// On pause, the start button is disabled so the user cannot cancel while paused. The last
		// leftTime is saved as "PauseTime" so init() can show it after the screen is re-created.
		if (mTvPause.getText().equals("暂停")) {
			Intent broadcast = new Intent(PAUSE_BROADCAST_ACTION);
			TrackingApplication.getApplication().sendBroadcast(broadcast);
			mTvPause.setText("继续");
			mTvStart.setEnabled(false);
			CommonUtil.setPreferences("IsPause", true);
			CommonUtil.setPreferences("PauseTime", leftTime);
		} else if (mTvPause.getText().equals("继续")) {
			CommonUtil.setPreferences("IsPause", false);
			Intent intent = new Intent();
			intent.setAction("com.galravio.service.ParkingTimeService");
			intent.setPackage(getPackageName());
			ParkingTimeService.isClickPause = false;
			// Continuing restarts the service with the last received remaining seconds as the new
			// duration.
			intent.putExtra("time", leftTime);
			startService(intent);
			mTvPause.setText("暂停");
			mTvStart.setEnabled(true);
		}
	}

	/**
	 * Holds the last seconds value received by the receiver, or the value restored from
	 * "PauseTime", and stays 0 until either happens.
	 */
	private int leftTime = 0;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.galravio.update_time_broadcast_action")) {
				leftTime = intent.getExtras().getInt("leftTime");
				mTvLeftTime.setVisibility(View.VISIBLE);
				mRlPicker.setVisibility(View.GONE);
				mTvStart.setText("取消");
				mTvPause.setEnabled(true);

				// Worked examples: 3725 seconds gives HH 1, MM 2 and SS 5, shown as "1:02:05". 125
				// seconds gives HH 0, so the hour part is dropped and it shows "02:05".
				int HH = leftTime / 3600;
				int MM = (leftTime - HH * 3600) / 60;
				int SS = leftTime - HH * 3600 - MM * 60;
				String h = HH + ":";
				String m = MM + ":";
				String s = SS + "";
				if (HH == 0) {
					h = "";
				}
				if (MM < 10) {
					m = "0" + MM + ":";
				}
				if (SS < 10) {
					s = "0" + SS;
				}
				mTvLeftTime.setText(h + m + s);
				LogUtil.i("---->" + h + m + s);
				// When the count reaches zero, the screen goes back to the picker and the start
				// label.
				if (leftTime < 1) {
					mTvStart.setText("开始计时");
					mTvPause.setEnabled(false);
					mTvLeftTime.setVisibility(View.GONE);
					mRlPicker.setVisibility(View.VISIBLE);
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		super.init(true, "停车计时", "", null);
		init();
	}

	private void init() {
		// 获取是否是暂停状态
		boolean ispause = (Boolean) CommonUtil.getPreference("IsPause", Boolean.class);
		// 暂停状态显示剩余时间和继续停车的按鈕
		if (ispause) {
			// The saved remaining seconds are shown with the same h:mm:ss rule as the receiver
			// uses.
			leftTime = (Integer) CommonUtil.getPreference("PauseTime", Integer.class);
			mTvLeftTime.setVisibility(View.VISIBLE);
			mRlPicker.setVisibility(View.GONE);
			mTvStart.setText("取消");
			mTvPause.setText("继续");
			mTvPause.setEnabled(true);
			// This matches pauseTime: while paused, only continue is available.
			mTvStart.setEnabled(false);

			int HH = leftTime / 3600;
			int MM = (leftTime - HH * 3600) / 60;
			int SS = leftTime - HH * 3600 - MM * 60;
			String h = HH + ":";
			String m = MM + ":";
			String s = SS + "";
			if (HH == 0) {
				h = "";
			}
			if (MM < 10) {
				m = "0" + MM + ":";
			}
			if (SS < 10) {
				s = "0" + SS;
			}
			mTvLeftTime.setText(h + m + s);
		}
		else {

			// When no run is active, the picker is shown. When a run is active and the service
			// reported an exception, the picker is shown too. Otherwise the layout's default
			// visibility stays until the first update broadcast switches the screen to the
			// countdown.
			boolean isInTiming = (Boolean) CommonUtil.getPreference("isInTiming", Boolean.class);

			if (!isInTiming) {
				mRlPicker.setVisibility(View.VISIBLE);
				mTvLeftTime.setVisibility(View.GONE);

			} else {

				boolean hasException = (Boolean) CommonUtil.getPreference("serviceHasException", Boolean.class);

				if (hasException) {
					mRlPicker.setVisibility(View.VISIBLE);
					mTvLeftTime.setVisibility(View.GONE);

				}
			}
		}

		isPlaySound = (Boolean) CommonUtil.getPreference("isPlaySound", Boolean.class);
		isPlayVibrator = (Boolean) CommonUtil.getPreference("isPlayVibrator", Boolean.class);
		if (isPlaySound) {
			mIvPlaySound.setBackgroundResource(R.mipmap.ic_choice);
		} else {
			mIvPlaySound.setBackgroundResource(R.mipmap.cancel_img);
		}

		if (isPlayVibrator) {
			mIvPlayVibrator.setBackgroundResource(R.mipmap.ic_choice);
		} else {
			mIvPlayVibrator.setBackgroundResource(R.mipmap.cancel_img);
		}
		// The pause button is enabled only when the start button shows the cancel label, as it
		// does after a paused state was restored.
		if (mTvStart.getText().equals("开始计时")) {
			mTvPause.setEnabled(false);
		} else {
			mTvPause.setEnabled(true);
		}

		// The receiver is registered on every creation, so a countdown already running in the
		// service updates this screen.
		registerUpdateReceiver();

		List<String> hours = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		// The hour picker has 25 entries (00 to 24) and the minute picker has 60 (00 to 59). The
		// values are zero-padded, and Integer.valueOf turns "07" back into 7.
		for (int i = 0; i < 25; i++) {
			hours.add((i < 10 ? "0" : "") + i);
		}
		for (int i = 0; i < 60; i++) {
			minutes.add((i < 10 ? "0" : "") + i);
		}
		mPvHour.setData(hours);
		mPvHour.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				hour = Integer.valueOf(text);
			}
		});
		mPvMinute.setData(minutes);
		mPvMinute.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				minute = Integer.valueOf(text);
			}
		});

	}

	private void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galravio.update_time_broadcast_action");
		// On API 33 and later the receiver is registered as not exported, so other apps cannot
		// deliver this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, for example after a cancel. That exception is caught and ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}

	}
}

/*
 * Lets the user view and change a vehicle's A5 wake-up schedule and automatic return interval. On
 * creation it fetches the current settings from the query endpoint, parses the AwakenTime string
 * into up to four clock times and a weekday schedule, and fills the form. The send button rebuilds
 * that string plus a three-digit interval and posts them to the set endpoint. Time labels are
 * edited through a picker dialog that writes the shared static hour and minute fields. The vehid
 * read during the query is reused when sending, and the send button stays disabled while either
 * request is in flight.
 */
package com.aldetia.company.monitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.PickerView;
import com.aldetia.api.CloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 回传A5
 */
@ContentView(R.layout.activity_monitor_cloudsetting)
public class CloudA5SettingActivity extends BaseActivity {
	/** 时钟设置 */
	@ViewInject(R.id.activity_cloudmonitor_setting_clock_open_rb)
	RadioButton mRbOpen;
	@ViewInject(R.id.activity_cloudmonitor_setting_clock_close_rb)
	RadioButton mRbClose;
	@ViewInject(R.id.activity_cloudmonitor_setting_clock_first_cb)
	CheckBox mCbFirstGroup;
	@ViewInject(R.id.activity_cloudmonitor_setting_first_click_tv)
	TextView mTvFirstGroup;
	@ViewInject(R.id.activity_cloudmonitor_setting_clock_second_cb)
	CheckBox mCbSecondGroup;
	@ViewInject(R.id.activity_cloudmonitor_setting_second_click_tv)
	TextView mTvSecondGroup;
	@ViewInject(R.id.activity_cloudmonitor_setting_clock_third_cb)
	CheckBox mCbThirdGroup;
	@ViewInject(R.id.activity_cloudmonitor_setting_third_click_tv)
	TextView mTvThirdGroup;
	@ViewInject(R.id.activity_cloudmonitor_setting_clock_fourth_cb)
	CheckBox mCbFourthGroup;
	@ViewInject(R.id.activity_cloudmonitor_setting_fourth_click_tv)
	TextView mTvFourthGroup;
	/**
	 * Parallel arrays filled in init: index i pairs the i-th group checkbox with its time label,
	 * so parsing and sending can walk clock groups 1 to 4 by index.
	 */
	private CheckBox[] mCbClock = null;
	private TextView[] mTvClock = null;

	/** 星期设置 */
	@ViewInject(R.id.activity_cloudmonitor_setting_week_open_rb)
	RadioButton mRbWeekOpen;
	@ViewInject(R.id.activity_cloudmonitor_setting_week_close_rb)
	RadioButton mRbWeekClose;
	@ViewInject(R.id.activity_cloudmonitor_setting_monday_cb)
	CheckBox mCbMonday;
	@ViewInject(R.id.activity_cloudmonitor_setting_tuesday_cb)
	CheckBox mCbTuesday;
	@ViewInject(R.id.activity_cloudmonitor_setting_wednesday_cb)
	CheckBox mCbWednesday;
	@ViewInject(R.id.activity_cloudmonitor_setting_thursday_cb)
	CheckBox mCbThursday;
	@ViewInject(R.id.activity_cloudmonitor_setting_friday_cb)
	CheckBox mCbFriday;
	@ViewInject(R.id.activity_cloudmonitor_setting_saturday_cb)
	CheckBox mCbSaturday;
	@ViewInject(R.id.activity_cloudmonitor_setting_sunday_cb)
	CheckBox mCbSunday;
	@ViewInject(R.id.activity_cloudmonitor_setting_week_time_click_tv)
	TextView mTvWeekTime;
	/**
	 * Index 0 is Monday through index 6 Sunday; the protocol's weekday digit is index + 1.
	 */
	private CheckBox[] mCbWeek = null;

	/** 自动回传设置 */
	@ViewInject(R.id.activity_cloudmonitor_setting_timer_et)
	EditText mEtTimerTime;

	/** 布局设置 */
	@ViewInject(R.id.activity_cloudmonitor_setting_both_ll)
	LinearLayout mLlBoth;
	@ViewInject(R.id.activity_cloudmonitor_setting_A5_setting_ll)
	LinearLayout mLlA5;

	/** 发送A5 */
	@ViewInject(R.id.activity_cloudmonitor_setting_send_A5_setting_btn)
	Button mBtSendA5;

	/** 选择时间界面*/
	private static int hour = 12;
	/**
	 * Together with hour, holds the time chosen in the picker dialog; static, so it is shared by
	 * every instance of this screen and reset to 12:30 on each label click.
	 */
	private static int minute = 30;
	private Dialog dialog;

	private String vehid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true, "A5回传设置", null, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the status bar is adjusted against the root layout, which must
			// already be injected here.
			ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
		}
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Both "close" options are the defaults and stay selected when the server returns no
		// schedule; the arrays must exist before requestSetting, whose callback indexes them.
		mRbClose.setChecked(true);
		mRbWeekClose.setChecked(true);
		mCbClock = new CheckBox[] { mCbFirstGroup, mCbSecondGroup,
				mCbThirdGroup, mCbFourthGroup };
		mTvClock = new TextView[] { mTvFirstGroup, mTvSecondGroup,
				mTvThirdGroup, mTvFourthGroup };
		mCbWeek = new CheckBox[] { mCbMonday, mCbTuesday, mCbWednesday,
				mCbThursday, mCbFriday, mCbSaturday, mCbSunday };
		requestSetting();
	}

	private void requestSetting() {
		showProgressBar();
		// Kept disabled until the query answers or fails, so a send cannot go out before the form
		// and vehid are loaded.
		mBtSendA5.setEnabled(false);
		// Stored in the field because clickSendA5Btn sends it back as vehId.
		vehid = getIntent().getStringExtra("vehid");
		Map<String, String> map = new HashMap<>();
		map.put("id", vehid);
		CloudRequest.sendRecordRequest(this, "app/App/A5PassBackInfoQuery.json", map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String response) {
				try {
					disMissProgressBar();
					mBtSendA5.setEnabled(true);
					JSONObject jObject = new JSONObject(response);
					// Only flag 1 carries settings in obj; any other flag just shows the server's
					// msg.
					if (jObject.optInt("flag") == 1) {
						JSONObject resultObj = new JSONObject(jObject.optString("obj"));
						String TimeBackInterval = resultObj.optString("TimeBackInterval");
						mEtTimerTime.setText(TimeBackInterval);
						Editable etable = mEtTimerTime.getText();
						// Moves the cursor to the end of the loaded interval text.
						Selection.setSelection(etable, etable.length());
						String ClockString = resultObj.optString("AwakenTime");
						// An empty AwakenTime or a bare "*R" (clock on, no times) leaves the
						// defaults from init untouched.
						if (TextUtils.isEmpty(ClockString)){
							return;
						} else {
							if (ClockString.equals("*R"))
								return;
						}
						// Drops the leading '*' and splits on '*': "*R:0800,1230*W:1,135,0900"
						// becomes ["R:0800,1230", "W:1,135,0900"]; each part's first two
						// characters ("R:", "W:") are removed below.
						String[] ClockTimeStrings = ClockString.substring(1).split("\\*");
						// A string that starts with the week segment and has no clock segment,
						// such as "*W:1,13,0900" or "*W:0", is parsed here as weekday-only.
						if (ClockString.contains("*W") && !ClockString.contains("*R")){
							// "W:1,135,0900" gives ["1", "135", "0900"]: an on/off flag, the
							// weekday digits, then HHmm.
							String[] WeekDays = ClockTimeStrings[0].substring(2).split("\\,");
							if (WeekDays[0].equals("1")) {//唤醒时间
								mRbWeekOpen.setChecked(true);
							} else {
								mRbWeekClose.setChecked(true);
							}

							if (WeekDays.length != 1) {
								// Parsing to int and back drops any leading zeros; each remaining
								// digit d ticks mCbWeek[d - 1], so "135" ticks Monday, Wednesday
								// and Friday.
								int data = Integer.parseInt(WeekDays[1]);
								char[] days = String.valueOf(data).toCharArray();
								for (int k = 0; k < days.length; k++) {
									mCbWeek[Integer.parseInt(String.valueOf(days[k])) - 1].setChecked(true);
								}
								// The last element is HHmm; inserting ':' at index 2 turns "0900"
								// into "09:00".
								StringBuilder weektime = new StringBuilder(WeekDays[WeekDays.length-1]);
								weektime.insert(2, ":");
								mTvWeekTime.setText(weektime);
							}
						} else {
							//时钟回传设置
							String[] ClockTime = ClockTimeStrings[0].substring(2).split("\\,");
							if (ClockTime.length == 0)
								mRbClose.setChecked(true);
							else {
								//判断时钟设置
								mRbOpen.setChecked(true);
								// Each time ticks the group at the same index and shows "0800" as
								// "08:00".
								for (int i = 0; i < ClockTime.length; i++) {
									mCbClock[i].setChecked(true);
									StringBuilder clocktime = new StringBuilder(ClockTime[i]);
									clocktime.insert(2, ":");
									mTvClock[i].setText(clocktime);
								}
							}
							//星期设置
							if (ClockTimeStrings.length == 1)
								return;
							else {
								// The second segment is the week part, parsed the same way as in
								// the weekday-only branch.
								String[] WeekDays = ClockTimeStrings[1].substring(2).split("\\,");

								if (WeekDays[0].equals("1")) {//唤醒时间
									mRbWeekOpen.setChecked(true);
								} else {
									mRbWeekClose.setChecked(true);
								}

								if (WeekDays.length != 1) {
									int data = Integer.parseInt(WeekDays[1]);
									char[] days = String.valueOf(data).toCharArray();
									for (int k = 0; k < days.length; k++) {
										mCbWeek[Integer.parseInt(String.valueOf(days[k])) - 1].setChecked(true);
									}
									StringBuilder weektime = new StringBuilder(WeekDays[WeekDays.length-1]);
									weektime.insert(2, ":");
									mTvWeekTime.setText(weektime);
								}
							}
						}
					} else {
						ToastUtil.showShort(jObject.optString("msg"));
					}
				} catch (Exception e) {
					// Any parse or index exception is only printed, so form filling stops wherever
					// it failed while the button stays enabled.
					e.printStackTrace();
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String error) {
				ToastUtil.showShort(error);
				disMissProgressBar();
				mBtSendA5.setEnabled(true);
			}
		});
	}

	/**
	 * 选择时间
	 *
	 * @param v
	 */
	@Event(value = { R.id.activity_cloudmonitor_setting_first_click_tv,
			R.id.activity_cloudmonitor_setting_second_click_tv,
			R.id.activity_cloudmonitor_setting_week_time_click_tv,
			R.id.activity_cloudmonitor_setting_third_click_tv,
			R.id.activity_cloudmonitor_setting_fourth_click_tv })
	private void clockTimeClick(View v) {
		// The picker starts from 12:30 each time; unless a picker reports a selection, that value
		// is what "sure" writes.
		hour = 12;
		minute = 30;
		dialog = showDialog(new View.OnClickListener() {

			@Override
			public void onClick(View arg) {
				// v is the clicked label, not the "sure" view arg, so the time lands in whichever
				// label opened the dialog.
				switch (v.getId()) {
					case R.id.activity_cloudmonitor_setting_first_click_tv:
						// Only the minute is zero-padded: 9:05 is shown as "9:05", which
						// clickSendA5Btn later pads to "0905".
						mTvFirstGroup.setText(hour + ":"
								+ (minute <= 9 ? "0" + minute : minute + ""));
						break;
					case R.id.activity_cloudmonitor_setting_second_click_tv:
						mTvSecondGroup.setText(hour + ":"
								+ (minute <= 9 ? "0" + minute : minute + ""));
						break;
					case R.id.activity_cloudmonitor_setting_third_click_tv:
						mTvThirdGroup.setText(hour + ":"
								+ (minute <= 9 ? "0" + minute : minute + ""));
						break;
					case R.id.activity_cloudmonitor_setting_fourth_click_tv:
						mTvFourthGroup.setText(hour + ":"
								+ (minute <= 9 ? "0" + minute : minute + ""));
						break;
					case R.id.activity_cloudmonitor_setting_week_time_click_tv:
						mTvWeekTime.setText(hour + ":"
								+ (minute <= 9 ? "0" + minute : minute + ""));
						break;
				}
				// dialog is the field assigned when showDialog returns, which happens before any
				// click can reach this listener.
				dialog.cancel();
			}
		});
	}

	/**
	 * 发送A5
	 *
	 * @param v
	 */
	@Event(R.id.activity_cloudmonitor_setting_send_A5_setting_btn)
	private void sendA5(View v) {
		clickSendA5Btn();
	}

	private void clickSendA5Btn() {
		int num = 0;
		//判断时钟是否有选择
		for (int i = 0; i < mCbClock.length; i++) {
			if (mCbClock[i].isChecked()) {
				num++;
			}
		}

		// Each ticked day adds index + 1; the sum is only checked for zero.
		int weekNum = 0;
		for (int i = 0; i < mCbWeek.length; i++) {
			if (mCbWeek[i].isChecked()) {
				weekNum = weekNum + i + 1;
			}
		}

		// Validation runs before the button is disabled, so a rejected form leaves it usable.
		if (num == 0 && mRbOpen.isChecked()){
			ToastUtil.showShort("请设置闹钟");
			return;
		}

		if (weekNum == 0 && mRbWeekOpen.isChecked()){
			ToastUtil.showShort("请选择星期");
			return;
		}

		mBtSendA5.setEnabled(false);
		// Every ticked group appends HHmm and a comma; a 3-character time such as "905" is padded
		// to "0905".
		String text = "*R:";
		for (int i = 0; i < mCbClock.length; i++) {
			if (mCbClock[i].isChecked()) {
				String time = mTvClock[i].getText().toString().replace(":", "");
				if (time.length() == 3) {
					time = "0" + time;
				}
				text = text + time + ",";
			}
		}
		// Cuts the last character: "*R:0800,1230," becomes "*R:0800,1230", while with no group
		// ticked "*R:" becomes "*R".
		String text1 = text.substring(0, text.length()-1);
		// Four cases by radio state. Clock off, week on discards the clock part: Monday and
		// Wednesday at 09:00 gives "*W:1,13,0900". Both on appends the same week part to the clock
		// part.
		if ((mRbClose.isChecked() && mRbWeekOpen.isChecked())) {
			text1 = "*W:1,";
			for (int i = 0; i < mCbWeek.length; i++) {
				if (mCbWeek[i].isChecked()) {
					text1 = text1 + (i + 1);
				}
			}
			String week = mTvWeekTime.getText().toString().replace(":", "");
			if (week.length() == 3) {
				week = "0" + week;
			}
			text1 = text1 + "," + week;
		} else if (mRbOpen.isChecked() && mRbWeekOpen.isChecked()) {
			text1 = text1 + "*W:1,";
			for (int i = 0; i < mCbWeek.length; i++) {
				if (mCbWeek[i].isChecked()) {
					text1 = text1 + (i + 1);
				}
			}
			String week = mTvWeekTime.getText().toString().replace(":", "");
			if (week.length() == 3) {
				week = "0" + week;
			}
			text1 = text1 + "," + week;
		} else if (mRbClose.isChecked() && mRbWeekClose.isChecked()) {
			// Both off sends "*D:000*W:0", but the check below replaces it with "*W:0" when a
			// positive return interval is entered; clock on, week off appends "*W:0".
			text1 = "*D:000*W:0";
		} else if (mRbOpen.isChecked() && mRbWeekClose.isChecked()){
			text1 = text1 + "*W:0";
		}
		if (text1.equals("*D:000*W:0")){
			if (!TextUtils.isEmpty(mEtTimerTime.getText().toString())){
				if (Integer.valueOf(mEtTimerTime.getText().toString())>0){
					text1 = "*W:0";
				}
			}
		}

		Map<String, String> map = new HashMap<>();
		map.put("vehId", vehid);
		map.put("AwakenTime", text1);
		// BackInterval is left-padded to three digits: empty gives "000", "5" gives "005", "45"
		// gives "045"; longer text is sent unchanged.
		if (TextUtils.isEmpty(mEtTimerTime.getText().toString())) {
			map.put("BackInterval", "000");
		} else {
			if (mEtTimerTime.getText().toString().length() == 1) {
				map.put("BackInterval", "00" + mEtTimerTime.getText().toString());
			} else if (mEtTimerTime.getText().toString().length() == 2) {
				map.put("BackInterval", "0" + mEtTimerTime.getText().toString());
			} else {
				map.put("BackInterval", mEtTimerTime.getText().toString());
			}
		}

		showProgressBar();

		// Both callbacks re-enable the button and hide the progress bar, and either flag shows the
		// server's msg.
		CloudRequest.sendRecordRequest(CloudA5SettingActivity.this,
				"app/App/backSet.json", map, new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							mBtSendA5.setEnabled(true);
							disMissProgressBar();
							JSONObject jObject = new JSONObject(response);
                            if (jObject.optInt("flag") == 1) {
                                ToastUtil.showShort(jObject.optString("msg"));
                            } else {
                                ToastUtil.showShort(jObject.optString("msg"));
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println(response);
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
						ToastUtil.showShort(error);
						mBtSendA5.setEnabled(true);
						disMissProgressBar();
					}
				});
	}

	/**
	 * 防止弹出一个软键盘
	 */
	@Override
	protected void onPause() {
		// Hides the keyboard before the activity pauses.
		hintKbTwo();
		super.onPause();
	}

	/**
	 * 隐藏软键盘
	 *
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only when the input method is active and a focused view has a window token.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				// A second hide uses the interval field's window token with no flags.
				imm.hideSoftInputFromWindow(mEtTimerTime.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 仿IOS时间选择
	 * */
	private Dialog showDialog(View.OnClickListener listener) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_monitor_setting_time_picker, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();

		PickerView hourPV = (PickerView) window.findViewById(R.id.activity_monitor_setting_select_hour_pv);
		PickerView minutePV = (PickerView) window.findViewById(R.id.activity_monitor_setting_select_minute_pv);
		TextView cancelTv = (TextView) window.findViewById(R.id.activity_monitor_setting_select_time_cancel_tv);
		TextView sureTv = (TextView) window.findViewById(R.id.activity_monitor_setting_select_time_sure_tv);

		List<String> hours = new ArrayList<>();
		List<String> minutes = new ArrayList<>();

		// Two-digit labels "00"–"23" and "00"–"59"; onSelect parses them back to int, so "07" sets
		// 7.
		for (int i = 0; i < 24; i++) {
			hours.add((i < 10 ? "0" : "") + i);
		}

		for (int i = 0; i < 60; i++) {
			minutes.add((i < 10 ? "0" : "") + i);
		}

		hourPV.setData(hours);
		hourPV.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Writes the shared static field that the caller's "sure" listener reads.
				hour = Integer.valueOf(text);
			}
		});
		minutePV.setData(minutes);
		minutePV.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minute = Integer.valueOf(text);
			}
		});
		// Back and outside touches cannot close the dialog; only cancel or the caller's "sure"
		// listener, which must cancel it itself, dismiss it.
		dialog.setCancelable(false);
		sureTv.setOnClickListener(listener);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		int screenWidth = Resource.ScreenWidth;
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Width is 90% of the stored screen width, for example 1080 gives 972 pixels.
		lp.width = (int) (screenWidth * 0.9);

		window.setAttributes(lp);
		dialog.show();
		// Returned so the caller can keep it and cancel it from its own listener.
		return dialog;
	}
}

/*
 * Shows alarm records for one chosen vehicle or group over a chosen time range, fetched from the
 * tracking service one page at a time. Three popups drive it: a quick-range popup (today,
 * yesterday, custom), a custom-range popup whose date and time pickers are checked by checkDate,
 * and a group and vehicle picker fed by arrays held statically in CompanyMonitorActivity. The
 * picker walks a group tree, with rootGroupsFid as the current level and series as a stack of
 * earlier levels, and setList redraws it. Picking an item sets EPid. Each range choice resets
 * paging and calls getAlarmRecord, whose responses build or extend detailArr, and scrolling to the
 * bottom asks for the next index.
 */
package com.galravio.company.monitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.ARListAdapter;
import com.galravio.company.adapter.NoticeAdapter;
import com.galravio.company.interfas.EmuID;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.net.AREmuPlate;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.MyPullUpListView;
import com.galravio.widget.MyPullUpListView.MyPullSelection;
import com.galravio.widget.MyPullUpListView.MyPullUpListViewCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_alarmrecord)
public class AlarmRecordActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.activity_alarmrecord_ivlist)
	ImageView ivlist;
	@ViewInject(R.id.activity_alarmrecord_vehicle)
	TextView emuplate;
	@ViewInject(R.id.activity_alarmrecord_ivdate)
	ImageView ivdata;
	@ViewInject(R.id.activity_alarmrecord_listview)
	MyPullUpListView alarmListview;
	@ViewInject(R.id.activity_alarmrecord_prompt)
	TextView tvPrompt;
	/**
	 * Makes sure the date popup opens by itself only on the first focus gain, not each time focus
	 * comes back.
	 */
	private boolean isShow = false;
	private PopupWindow windowDate;
	private PopupWindow windowEmu;
	private PopupWindow windowSelect;
	private TextView today;
	private TextView yesterday;
	private TextView custom;
	private SimpleDateFormat formatTime;
	private Calendar calendar;
	/**
	 * Comma-separated group ids that form the current level of the picker, for example "a,b" at
	 * the top or a single id after drilling in. While it is null, setList rebuilds it from the
	 * group tree.
	 */
	private String rootGroupsFid = null;
	private TextView vehiclenum;
	private EditText edsearch;
	private ListView listView;
	private String EPid;
	private ARListAdapter adapter;
	private TextView tvStartDate;
	private TextView tvStartTime;
	private TextView tvEndDate;
	private TextView tvEndTime;
	private String startTime;
	private String endTime;
	/**
	 * Alarm rows loaded so far for the current range. Null means no page has arrived yet, which
	 * getAlarmRecord reads as "the next response is the first page".
	 */
	private JSONArray detailArr;
	private NoticeAdapter alarmAdapter;
	private int[] displayPx;
	@ViewInject(R.id.activity_arlayout_search)
	RelativeLayout layoutSearch;
	/**
	 * Holds rootGroupsFid split on commas, used by setList to keep only the groups whose parent is
	 * one of these ids.
	 */
	private String[] Fid = null;
	/**
	 * Stack of earlier rootGroupsFid values. emuID pushes one entry per drill-down and the
	 * vehiclenum click pops one, so a non-empty stack means the picker is below the top level.
	 */
	private List<String> series = new ArrayList<String>();
	/**
	 * Page number sent to the service. The range choices reset it to 0, and it rises by one for
	 * each array page received.
	 */
	private int index = 0;
	@ViewInject(R.id.activity_alarmrecord_ivloading)
	ImageView ivloading;
	@ViewInject(R.id.activity_alarmrecord_linear)
	LinearLayout linear;
	@ViewInject(R.id.activity_alarmrecord_tvback)
	TextView tvback;
	/**
	 * Last scroll position reported by the list, restored after the adapter is rebuilt with a
	 * merged page so the view does not jump back to the top.
	 */
	private int listViewPosition = 0;
	/**
	 * Arrays last passed to setList. Drill-down and back navigation redraw from them rather than
	 * from the static sources.
	 */
	JSONArray cacheEmu;
	JSONArray cacheVehicle;
	private boolean isEmuPlate = false;
	/**
	 * True while the search box has text. setList then skips appending vehicles under a drilled-in
	 * group, so only the search matches show.
	 */
	private boolean isListPlate = false;
	private JSONArray arraySelect;
	JSONArray arrayemu;
	/**
	 * Initialised to this activity and reassigned by every setList call. It is also the context
	 * used for adapters and requests.
	 */
	private Context context = this;

	@Event({ R.id.activity_alarmrecord_tvback,
			R.id.activity_alarmrecord_ivlist, R.id.activity_alarmrecord_ivdate })
	private void onTouch(View v) {
		switch (v.getId()) {
		case R.id.activity_alarmrecord_ivdate:
			if (windowEmu.isShowing()) {
				windowEmu.dismiss();
			}
			if (windowDate.isShowing()) {
				windowDate.dismiss();
			} else {
				// The x offset of screen width minus 20 pixels pushes the popup toward the right
				// edge, since its width is a quarter of the screen. The same offset is used
				// wherever this popup reopens.
				windowDate.showAsDropDown(ivdata, displayPx[0] - 20, 0);
			}
			break;
		case R.id.activity_alarmrecord_ivlist:
			if (windowDate.isShowing()) {
				windowDate.dismiss();
			}
			if (windowEmu.isShowing()) {
				windowEmu.dismiss();
			} else {
				String trim = edsearch.getText().toString().trim();
				if (trim == null || trim.length() <= 0) {
					windowEmu.setFocusable(true);
					windowEmu.showAsDropDown(layoutSearch);
					setList(context, CompanyMonitorActivity.arrayEmu,
							CompanyMonitorActivity.arrayFragment);
				} else {
					arraySelect = new JSONArray();
					if (CompanyMonitorActivity.arrayFragment != null) {
						for (int i = 0; i < CompanyMonitorActivity.arrayFragment
								.length(); i++) {
							JSONObject objet = CompanyMonitorActivity.arrayFragment
									.optJSONObject(i);
							String carNum = objet.optString("C");
							String yhNumber = objet.optString("F");
							String phoneNumber = objet.optString("B");
							if (carNum.contains(trim)
									|| yhNumber.contains(trim)
									|| phoneNumber.contains(trim)) {
								arraySelect.put(objet);
							}
						}
					}
					cacheEmu = new JSONArray();
					if (arraySelect != null && arraySelect.length() == 0) {
						vehiclenum.setText("没有查询到车辆");
					}
					setList(this, cacheEmu, arraySelect);
					windowEmu.showAsDropDown(layoutSearch);
				}
			}
			break;
		case R.id.activity_alarmrecord_tvback:
			finish();
			showBackwardAnim();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the date popup automatically once, after the activity's window has focus, because a
	 * PopupWindow can only be shown once its anchor is attached to a window, which is not yet true
	 * during onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && windowDate != null && !isShow) {
			isShow = true;
			windowDate.showAsDropDown(ivdata);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		// EPid starts as the id passed in by the caller, and the header shows the matching name
		// until the picker replaces both.
		EPid = getIntent().getStringExtra("vehid");
		emuplate.setText(getIntent().getStringExtra("vehicle"));
		initWeight();

		// Reaching the bottom loads the next page with the stored range. Because index was already
		// advanced by the last array response, this fetches the following page.
		alarmListview
				.setMyPullUpListViewCallBack(new MyPullUpListViewCallBack() {
					@Override
					public void scrollBottomState() {
						getAlarmRecord(index, startTime, endTime);
					}
				});
		alarmListview.setMyPullSelection(new MyPullSelection() {

			@Override
			public void scrollSelection(int position) {
				listViewPosition = position;
			}

		});
	}

	/**
	 * Builds the three popups, their listeners, and the default custom range. It must run before
	 * any onTouch or focus callback, since those dereference windowDate and windowEmu.
	 */
	public void initWeight() {
		// 获取手机的分辨率
		displayPx = CommonUtil.getDisplayPx(context);
		// 获取手机日期时间
		calendar = Calendar.getInstance(Locale.getDefault());
		formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		// 初始化日期选择pop
		windowDate = new PopupWindow(context);
		View content = LinearLayout.inflate(context, R.layout.layout_windowdata, null);
		windowDate.setContentView(content);
		windowDate.setOutsideTouchable(false);
		windowDate.setBackgroundDrawable(getResources().getDrawable(
				R.mipmap.bg_trans));
		windowDate.setWidth(displayPx[0] / 4);
		windowDate.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		today = (TextView) content.findViewById(R.id.layout_selectdate_today);
		yesterday = (TextView) content
				.findViewById(R.id.layout_selectdate_yestoday);
		custom = (TextView) content.findViewById(R.id.layout_selectdate_custom);
		today.setOnClickListener(this);
		yesterday.setOnClickListener(this);
		custom.setOnClickListener(this);
		windowEmu = new PopupWindow(context);
		View emuContent = LinearLayout.inflate(context,
				R.layout.fragment_argroup, null);
		windowEmu.setContentView(emuContent);
		int widthEmu = (int) (displayPx[0] * 0.95);
		// Height is three quarters of the screen width, not of the height. For example, a
		// 1080-pixel-wide screen gives a 1026-wide, 810-high picker.
		int heightEmu = displayPx[0] / 4 * 3;
		windowEmu.setOutsideTouchable(false);
		windowEmu.setBackgroundDrawable(getResources().getDrawable(
				R.mipmap.bg_trans));
		windowEmu.setWidth(widthEmu);
		windowEmu.setHeight(heightEmu);
		vehiclenum = (TextView) emuContent.findViewById(R.id.vehiclenumar);
		edsearch = (EditText) emuContent
				.findViewById(R.id.activity_argroup_edsearch);
		listView = (ListView) emuContent
				.findViewById(R.id.fragment_argroup_listview);
		// Closing the picker always brings the date popup back, so after choosing a vehicle or
		// group the user goes straight on to choosing a range.
		windowEmu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!windowDate.isShowing()) {
					windowDate.showAsDropDown(ivdata, displayPx[0] - 20, 0);
				}
			}
		});
		// Acts as a "back" button while series is non-empty. It pops the previous level into
		// rootGroupsFid and redraws from the cached arrays. At the top level it only refreshes the
		// vehicle count label.
		vehiclenum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (series.size() > 0) {
					rootGroupsFid = series.get(series.size() - 1);
					series.remove(series.size() - 1);
					setList(context, cacheEmu, cacheVehicle);
					if (series != null && series.size() == 0) {
						if (cacheVehicle != null && cacheVehicle.length() > 0) {
							vehiclenum.setText("车辆总数:" + cacheVehicle.length());
						}
					}
				} else {
					if (cacheVehicle != null && cacheVehicle.length() > 0) {
						vehiclenum.setText("车辆总数:" + cacheVehicle.length());
					}
				}
			}
		});

		edsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String trim = edsearch.getText().toString();
				if (trim.length() > 0) {
					isListPlate = true;
					arraySelect = new JSONArray();
					if (CompanyMonitorActivity.arrayFragment != null) {
						for (int i = 0; i < CompanyMonitorActivity.arrayFragment
								.length(); i++) {
							JSONObject objet = CompanyMonitorActivity.arrayFragment
									.optJSONObject(i);
							String carNum = objet.optString("C");
							String yhNumber = objet.optString("F");
							String phoneNumber = objet.optString("B");
							if (carNum.contains(trim)
									|| yhNumber.contains(trim)
									|| phoneNumber.contains(trim)) {
								arraySelect.put(objet);
							}
						}
					}
					cacheEmu = new JSONArray();
					if (arraySelect != null && arraySelect.length() == 0) {
						vehiclenum.setText("没有查询到车辆");
					}
					setList(AlarmRecordActivity.this, cacheEmu, arraySelect);
				} else {
					isListPlate = false;
					setList(AlarmRecordActivity.this,
							CompanyMonitorActivity.arrayEmu,
							CompanyMonitorActivity.arrayFragment);
				}
			}

		});

		windowSelect = new PopupWindow(context);
		View selectContent = LinearLayout.inflate(context,
				R.layout.window_date, null);
		windowSelect.setContentView(selectContent);
		windowSelect.setOutsideTouchable(false);
		windowSelect.setBackgroundDrawable(getResources().getDrawable(
				R.mipmap.bg_trans));
		windowSelect.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		windowSelect.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		tvStartDate = (TextView) selectContent
				.findViewById(R.id.window_date_textview_startdate);
		tvStartTime = (TextView) selectContent
				.findViewById(R.id.window_date_textview_starttime);
		tvEndDate = (TextView) selectContent
				.findViewById(R.id.window_date_textview_enddate);
		tvEndTime = (TextView) selectContent
				.findViewById(R.id.window_date_textview_endtime);
		TextView cancel = (TextView) selectContent
				.findViewById(R.id.window_date_textview_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				windowSelect.dismiss();
			}
		});
		TextView sure = (TextView) selectContent
				.findViewById(R.id.window_date_textview_sure);
		// On a valid range it stores the range for paging, nulls detailArr so the reply is treated
		// as a first page, shows the spinner and fetches. index was already set to 0 when the
		// custom option opened this popup.
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String startT = tvStartDate.getText().toString() + " "
						+ tvStartTime.getText().toString();
				String endT = tvEndDate.getText().toString() + " "
						+ tvEndTime.getText().toString();
				if (!checkDate(startT, endT)) {
					return;
				}
				startTime = startT;
				endTime = endT;
				detailArr = null;
				ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
				ivloading.animate();
				ivloading.setVisibility(View.VISIBLE);
				getAlarmRecord(index, startT, endT);
				windowDate.dismiss();
				windowSelect.dismiss();
			}
		});

		// Default custom range: the start date is three days before now at 00:00. The later +2
		// days moves the same calendar to yesterday, which ends at 23:59, so the default spans
		// about three days and passes checkDate.
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, -3);
		String startT = formatTime.format(calendar.getTime());
		String[] startr = startT.split(" ");
		tvStartDate.setText(startr[0]);
		tvStartTime.setText("00:00");
		tvStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String trim = tvStartDate.getText().toString();
				// Splits the label text on its first and last dashes into year, month and day. It
				// relies on the text always being in the yyyy-MM-dd shape that this code writes.
				int year = Integer.parseInt(trim.substring(0, trim.indexOf("-")));
				int month = Integer.parseInt(trim.substring(trim.indexOf("-") + 1, trim.lastIndexOf("-")));
				int day = Integer.parseInt(trim.substring(trim.lastIndexOf("-") + 1, trim.length()));
				DatePickerDialog dialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								String sMonth = "";
								if ((monthOfYear + 1) <= 9 && dayOfMonth <= 9) {
									sMonth = year + "-0" + (monthOfYear + 1)+ "-0" + dayOfMonth;
								} else if ((monthOfYear + 1) > 9&& dayOfMonth <= 9) {
									sMonth = year + "-" + (monthOfYear + 1)+ "-0" + dayOfMonth;
								} else if ((monthOfYear + 1) <= 9&& dayOfMonth > 9) {
									sMonth = year + "-0" + (monthOfYear + 1)+ "-" + dayOfMonth;
								} else {
									sMonth = year + "-" + (monthOfYear + 1)+ "-" + dayOfMonth;
								}
								tvStartDate.setText(sMonth);
								String sT = tvStartDate.getText().toString()+ " "+ tvStartTime.getText().toString();
								String eT = tvEndDate.getText().toString()+ " "+ tvEndTime.getText().toString();
								// The result is used only to show a toast here. The new date stays
								// in the label even when the range is rejected, and the sure
								// button checks it again.
								checkDate(sT, eT);
							}
						}, year, month - 1, day);
				dialog.show();
			}
		});
		tvStartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String trim = tvStartTime.getText().toString();
				// Hour and minute are read from the HH:mm label, so the time dialog opens at the
				// currently shown time in 24-hour mode.
				int selectHour = Integer.parseInt(trim.substring(0,trim.indexOf(":")));
				int selectSecond = Integer.parseInt(trim.substring(trim.indexOf(":") + 1, trim.length()));
				TimePickerDialog dialog = new TimePickerDialog(context,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String sHours = "";
								// Pads hour and minute to two digits so the label stays parseable
								// by the yyyy-MM-dd HH:mm format in checkDate. For example, 9 and
								// 5 become "09:05".
								if (hourOfDay <= 9 && minute <= 9) {
									sHours = "0" + hourOfDay + ":0"+ minute;
								} else if (hourOfDay <= 9 && minute > 9) {
									sHours = "0" + hourOfDay + ":"+ minute;
								} else if (hourOfDay > 9 && minute <= 9) {
									sHours = hourOfDay + ":0" + minute;
								} else {
									sHours = hourOfDay + ":" + minute;
								}
								tvStartTime.setText(sHours);
								String sT = tvStartDate.getText().toString()+ " "+ tvStartTime.getText().toString();
								String eT = tvEndDate.getText().toString()+ " "+ tvEndTime.getText().toString();
								checkDate(sT, eT);
							}
						}, selectHour, selectSecond, true);
				dialog.show();
			}
		});
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		String endT = formatTime.format(calendar.getTime());
		String[] endr = endT.split(" ");
		tvEndDate.setText(endr[0]);
		tvEndTime.setText("23:59");
		tvEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String trim = tvEndDate.getText().toString();
				int year = Integer.parseInt(trim.substring(0, trim.indexOf("-")));
				int month = Integer.parseInt(trim.substring(trim.indexOf("-") + 1, trim.lastIndexOf("-")));
				int day = Integer.parseInt(trim.substring(trim.lastIndexOf("-") + 1, trim.length()));
				DatePickerDialog dialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								String sMonth = "";
								if ((monthOfYear + 1) <= 9 && dayOfMonth <= 9) {
									sMonth = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
								} else if ((monthOfYear + 1) > 9&& dayOfMonth <= 9) {
									sMonth = year + "-" + (monthOfYear + 1)+ "-0" + dayOfMonth;
								} else if ((monthOfYear + 1) <= 9&& dayOfMonth > 9) {
									sMonth = year + "-0" + (monthOfYear + 1)+ "-" + dayOfMonth;
								} else {
									sMonth = year + "-" + (monthOfYear + 1)+ "-" + dayOfMonth;
								}
								tvEndDate.setText(sMonth);
								String sT = tvStartDate.getText().toString()+ " "+ tvStartTime.getText().toString();
								String eT = tvEndDate.getText().toString()+ " "+ tvEndTime.getText().toString();
								checkDate(sT, eT);
							}
						}, year, month - 1, day);
				dialog.show();
			}
		});
		tvEndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String trim = tvEndTime.getText().toString();
				int selectHour = Integer.parseInt(trim.substring(0,trim.indexOf(":")));
				int selectSecond = Integer.parseInt(trim.substring(trim.indexOf(":") + 1, trim.length()));
				TimePickerDialog dialog = new TimePickerDialog(context,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String sHours = "";
								if (hourOfDay <= 9 && minute <= 9) {
									sHours = "0" + hourOfDay + ":0" + minute;
								} else if (hourOfDay <= 9 && minute > 9) {
									sHours = "0" + hourOfDay + ":" + minute;
								} else if (hourOfDay > 9 && minute <= 9) {
									sHours = hourOfDay + ":0" + minute;
								} else {
									sHours = hourOfDay + ":" + minute;
								}
								tvEndTime.setText(sHours);
							}
						}, selectHour, selectSecond, true);
				dialog.show();
			}
		});
	}

	/**
	 * Parses both labels as yyyy-MM-dd HH:mm. It rejects a start at or after the end, and a span
	 * whose whole-day count exceeds 3. The count is truncated, so a start at 00:00 and an end at
	 * 23:59 three days later gives 3 days 23 hours 59 minutes, which truncates to 3 and is
	 * accepted.
	 */
	private boolean checkDate(String sT, String eT) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		try {
			Date d1 = sdf2.parse(sT.replace(" ", " "));
			Date d2 = sdf2.parse(eT.replace(" ", " "));
			int count = (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
			if (d1.getTime() >= d2.getTime()) {
				ToastUtil.showShort("开始时间不能大于或等于结束时间");
				return false;
			} else if (count > 3) {
				ToastUtil.showShort("时间跨度不能超过3天");
				return false;
			}
		} catch (ParseException e) {
			Log.e("onClick", "ParseException", e);
		}
		return true;
	}

	/**
	 * Redraws the picker. It first caches both arrays. On the first call, or after rootGroupsFid
	 * is cleared, it finds the root groups. It then lists the groups whose parent id is in
	 * rootGroupsFid, plus the vehicles of a single drilled-in group. With an empty group array,
	 * for example the search results, it lists arrayFragment as it is.
	 */
	public void setList(Context context, JSONArray arrayEmu, JSONArray arrayFragment) {
		this.cacheEmu = arrayEmu;
		this.cacheVehicle = arrayFragment;
		this.context = context;
		if (rootGroupsFid == null) {
			// 建立 分组 -> 父分组 的映射，找出所有根分组
			Map<String, String> maps = new HashMap<String, String>();
			// Maps each group id to its parent id. A repeated group id keeps the last parent seen.
			for (int i = 0; i < arrayEmu.length(); i++) {
				JSONObject obj = arrayEmu.optJSONObject(i);
				String groupId = obj.optString("VehGroupID");
				String fgroupId = obj.optString("FVehGroupID");
				maps.put(groupId, fgroupId);
			}
			for (int i = 0; i < maps.size(); i++) {
				// Climbs from each entry's parent id to the top. Every id found with no parent
				// entry is added to rootGroupsFid, so top-level groups are those whose parent is
				// such an id.
				getRootGroup(maps, arrayEmu.optJSONObject(i).optString("FVehGroupID"));
			}
		}
		if (arrayEmu == null || arrayEmu.length() <= 0) {
			arrayemu = arrayFragment;
		} else {
			Fid = rootGroupsFid.split(",");
			arrayemu = new JSONArray();
			for (int i = 0; i < arrayEmu.length(); i++) {
				JSONObject object = arrayEmu.optJSONObject(i);
				for (int j = 0; j < Fid.length; j++) {
					String fid = object.optString("FVehGroupID");
					if (fid.equals(Fid[j])) {
						arrayemu.put(object);
						break;
					}
				}
			}
		}
		// When drilled into exactly one group (no comma) and not searching, the vehicles whose E
		// value equals that group id are appended after its subgroups.
		if (!isListPlate) {
			if (series != null && series.size() > 0) {
				if (!rootGroupsFid.contains(",")) {
					for (int i = 0; i < arrayFragment.length(); i++) {
						JSONObject object = arrayFragment.optJSONObject(i);
						String groupid = object.optString("E");
						if (groupid.equals(rootGroupsFid)) {
							arrayemu.put(object);
						}
					}
				}
			}
		}
		adapter = new ARListAdapter(context, arrayemu, emuPlate, emuID);
		listView.setAdapter(adapter);
		// The label doubles as the back control when below the top level. Otherwise it shows the
		// number of vehicles passed in, and it is left unchanged when there are none.
		if (series != null && series.size() > 0) {
			vehiclenum.setText("返回上一级");
		} else {
			if (arrayFragment != null && arrayFragment.length() > 0) {
				vehiclenum.setText("车辆总数:" + arrayFragment.length());
			}
		}
	}

	/**
	 * Follows the group-to-parent map upward until an id has no parent entry, then adds that id to
	 * rootGroupsFid. A root that is already present as a whole comma-separated id is skipped.
	 */
	private void getRootGroup(Map<String, String> maps, String groupid) {
		// Example: with g2 mapped to g1 and g1 mapped to g0, a call with g2 recurses to g0, finds
		// no entry and records g0. Wrapping both sides in commas makes the duplicate check match
		// whole ids, so "1" is still added to "10,2".
		String s = maps.get(groupid);
		if (s != null) {// 存在父分组，继续向上查找
			getRootGroup(maps, s);
		} else {
			if (rootGroupsFid == null) {
				rootGroupsFid = groupid;
			} else {
				if (!("," + rootGroupsFid + ",").contains("," + groupid + ",")) {
					rootGroupsFid += "," + groupid;
				}
			}
		}
	}

	/**
	 * Runs when the adapter reports a chosen vehicle or group. It switches EPid and the header,
	 * closes the picker, and reopens the date popup. Any listed alarms belong to the old
	 * selection, so it swaps in an empty adapter. When nothing was listed, it hides the prompt
	 * instead.
	 */
	AREmuPlate emuPlate = new AREmuPlate() {
		@Override
		public void content(int sign, String emuplateid, String emuplatename) {
			isEmuPlate = false;
			emuplate.setText(emuplatename);
			EPid = emuplateid;
			if (windowEmu.isShowing()) {
				windowEmu.dismiss();
			}
			if (!windowDate.isShowing()) {
				windowDate.showAsDropDown(ivdata, displayPx[0] - 20, 0);
			}
			if (detailArr != null && detailArr.length() > 0) {
				detailArr = null;
				detailArr = new JSONArray();
				alarmAdapter = new NoticeAdapter(context, detailArr);
				alarmListview.setAdapter(alarmAdapter);
			} else {
				tvPrompt.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Drill-down from the adapter: it saves the current level on the series stack before moving to
	 * the chosen group, which is what lets the vehiclenum back action return to it.
	 */
	EmuID emuID = new EmuID() {

		@Override
		public void state(String groupId) {
			// A push must come before rootGroupsFid changes, or the saved level would be the new
			// one.
			series.add(rootGroupsFid);
			rootGroupsFid = groupId;
			setList(context, cacheEmu, cacheVehicle);
		}
	};

	/**
	 * Handles the three quick-range options in the date popup. Today and yesterday reset paging
	 * and fetch immediately, while custom only opens the range popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_selectdate_today:
			index = 0;
			detailArr = null;
			tvPrompt.setVisibility(View.GONE);
			ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
			ivloading.animate();
			ivloading.setVisibility(View.VISIBLE);
			String[] todays = formatTime.format(new Date()).split(" ");
			String sT = todays[0] + " 00:00";
			// Today runs from midnight to the current minute. Yesterday, below, covers its whole
			// day from 00:00 to 23:59.
			String eT = todays[0] + " " + todays[1];
			startTime = sT;
			endTime = eT;
			getAlarmRecord(index, sT, eT);
			windowDate.dismiss();
			break;
		case R.id.layout_selectdate_yestoday:
			index = 0;
			detailArr = null;
			tvPrompt.setVisibility(View.GONE);
			ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
			ivloading.animate();
			ivloading.setVisibility(View.VISIBLE);
			calendar.setTime(new Date());
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			String[] yestoday = formatTime.format(calendar.getTime()).split(" ");
			String sT1 = yestoday[0] + " 00:00";
			String eT1 = yestoday[0] + " 23:59";
			startTime = sT1;
			endTime = eT1;
			getAlarmRecord(index, sT1, eT1);
			windowDate.dismiss();
			break;
		case R.id.layout_selectdate_custom:
			index = 0;
			tvPrompt.setVisibility(View.GONE);
			windowDate.dismiss();
			windowSelect.showAtLocation(linear, Gravity.CENTER, 0, 0);
			break;
		}
	}

	/**
	 * Sends one page request for the current EPid and range, with ":00" appended so the times
	 * carry seconds, for example "… 00:00" becomes "… 00:00:00". A JSON object reply holding
	 * IsOver ends paging. A JSON array reply is one page of alarms, which advances index and
	 * either starts or extends detailArr.
	 */
	public void getAlarmRecord(final int index_, String startTime, String endTime) {
		Map<String, String> paramsAlarm = new HashMap<String, String>();
		paramsAlarm.put("uid", Resource.EVUid);
		paramsAlarm.put("id", EPid);
		paramsAlarm.put("from", startTime + ":00");
		paramsAlarm.put("to", endTime + ":00");
		// Sent as the text "true" or "false" taken from isEmuPlate.
		paramsAlarm.put("isGroup", isEmuPlate + "");
		paramsAlarm.put("index", index_ + "");
		TrackingRequest.sendRequest(context, "Install", paramsAlarm,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						ivloading.clearAnimation();
						ivloading.setVisibility(View.GONE);
						try {
							if (response.startsWith("{") && response.endsWith("}")) {
								JSONObject object = new JSONObject(response);
								// End of data. With nothing loaded yet for this range, it shows
								// the empty prompt and an empty list. Otherwise it only says there
								// is no next page.
								if (object.has("IsOver")) {
									alarmListview.setDissFooter();
									if (detailArr == null) {
										tvPrompt.setVisibility(View.VISIBLE);
										tvPrompt.setText("没有报警信息!");
										detailArr = new JSONArray();
										alarmAdapter = new NoticeAdapter(context, detailArr);
										alarmListview.setAdapter(alarmAdapter);
									} else {
										ToastUtil.showShort("没有下一页！");
									}
								}
							} else if (response.startsWith("[") && response.endsWith("]")) {
								// The field, not index_, is advanced, so the next scroll-triggered
								// call asks for the following page.
								AlarmRecordActivity.this.index++;
								if (detailArr != null) {
									// 将新一页数据拼接到已有数据后面
									String allDetail = detailArr.toString();
									String addDetail = response;
									// Joins two JSON array texts by dropping the closing bracket
									// of one and the opening bracket of the other. For example,
									// "[a,b]" and "[c]" become "[a,b," plus "c]", giving
									// "[a,b,c]".
									String result = allDetail.substring(0, allDetail.length() - 1) + ",";
									result += addDetail.substring(1, addDetail.length());
									detailArr = new JSONArray(result);
									alarmAdapter = new NoticeAdapter(context, detailArr);
									alarmListview.setAdapter(alarmAdapter);
									alarmListview.setSelection(listViewPosition);
								} else {
									detailArr = new JSONArray(response);
									alarmAdapter = new NoticeAdapter(context, detailArr);
									// A former range may have ended paging and removed the footer.
									if (alarmListview.getFooterViewsCount() == 0) {
										alarmListview.initBottomView();
									}
									alarmListview.setAdapter(alarmAdapter);
									// A first page shorter than 50 rows means there is no further
									// page, so the footer is hidden at once instead of waiting for
									// an IsOver reply.
									if (detailArr.length() < 50) {
										alarmListview.setDissFooter();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
						// On failure only the spinner stops. detailArr and index stay as they
						// were, so a later scroll or range choice retries from the same state.
						ivloading.clearAnimation();
						ivloading.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Dismisses any popup still showing so it does not outlive the destroyed activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (windowDate.isShowing()) {
			windowDate.dismiss();
		}
		if (windowEmu.isShowing()) {
			windowEmu.dismiss();
		}
	}
}

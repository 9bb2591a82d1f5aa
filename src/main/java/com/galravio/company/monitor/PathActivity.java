/*
 * Screen that fetches a vehicle's track history for a time range and lists each finished query as
 * an entry that can be deleted or replayed. A date popup offers today, yesterday or a custom
 * range, and the custom range is checked by checkDate before sending. getNotes requests numbered
 * pages, addDataToArray joins array pages in the shared builder until an object with IsOver
 * arrives, and refreshListView then adds one entry with its mileage to the static listNotes.
 * onCreate must run initWidget before initData, because initData uses the views and displayPx that
 * initWidget sets. queryId lets a newer query make callbacks from an older one be ignored.
 */
package com.galravio.company.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.PathAdapter;
import com.galravio.company.net.HttpRequest;
import com.galravio.company.net.HttpResult;
import com.galravio.company.net.ListListener;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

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

/**
 * 轨迹回放模块
 *
 */
public class PathActivity extends BaseActivity implements OnClickListener{

    /**
     * Screen size in pixels: index 0 sets the date popup width, and index 1 sets every text size
     * as displayPx[1] / 15 / 2, so a height of 1800 gives 60 px text.
     */
    private int[] displayPx;

	private LinearLayout linear;
	private ImageView tvBack, ivDate, ivLoading;
	private PopupWindow windowSelect;
	private PopupWindow windowDate;
	private TextView tvStart,tvStartDate,tvStartTime,tvEnd,tvEndDate,tvEndTime;
	private ListView listView;

	private final Context context = this;
	private PathAdapter adapter;
    /**
     * Static, so entries outlive this activity instance until the back button clears them; each
     * map holds the keys plate, from, to, path and mile, with the newest entry at index 0.
     */
    public static List<Map<String,String>> listNotes;

    private String vehicleid,plate,uid,token;
    private SimpleDateFormat formatTime;
    /**
     * Holds the joined pages of the running query; null means no page has been stored for it yet.
     */
    private StringBuilder builder;
    private HttpRequest httpRequest;
    /**
     * Raised once for each new query (index 0); each response callback compares its captured copy
     * with this value and drops itself if they differ.
     */
    private int queryId;
    
    /**
     * Reused for the yesterday and default-range math, so each use calls setTime before adding
     * days.
     */
    private Calendar calendar;
    
	@Override
    @SuppressLint("InlinedApi")
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path);
        
        initWidget();
        initData();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 首次获得焦点且没有轨迹记录时，自动弹出日期选择
		if(hasFocus) {
			if(listNotes == null || listNotes.isEmpty()) {
				// The tag acts as a once-only flag: after the first automatic popup it is set to
				// "", so later focus gains do not reopen the popup.
				if(ivDate.getTag() == null) {
					windowDate.showAsDropDown(ivDate);
					ivDate.setTag("");
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.activity_path_textview_back:{
				// The shared list is emptied on leaving only when the company-login preference is
				// false; otherwise the entries stay for the next visit.
				if(!((Boolean)CommonUtil.getPreference("isCompanyLogin", Boolean.class)) && listNotes != null && listNotes.size() > 0) {
					listNotes.clear();
				}
				((Activity)context).finish();
				showBackwardAnim();
				break;
				
			}
			case R.id.activity_path_imageview_date:{
				if(!windowDate.isShowing()) {
					windowDate.showAsDropDown(ivDate);
				} else {
					windowDate.dismiss();
				}
				break;
			}
			case R.id.layout_selectdate_today:{
				// formatTime gives "yyyy-MM-dd HH:mm", so the split yields the date and the
				// current time; at 14:05 the range runs from 00:00 to 14:05 of today. "%20" stands
				// for the space because these strings go into the request URL unchanged.
				String[] date = formatTime.format(new Date()).split(" ");
				String[] from_to = new String[]{date[0]+"%2000:00",date[0]+"%20"+date[1]};
				getNotes(from_to,0);
				windowDate.dismiss();
				break;
			}
			case R.id.layout_selectdate_yestoday:{
				// Moves the calendar to the same moment one day earlier, so the range covers
				// yesterday from 00:00 to 23:59.
				calendar.setTime(new Date());
				calendar.add(Calendar.DATE, -1);
				String[] date = formatTime.format(calendar.getTime()).split(" ");
				String[] from_to = new String[]{date[0]+"%2000:00",date[0]+"%2023:59"};
				getNotes(from_to,0);
				windowDate.dismiss();
				break;
			}
			case R.id.layout_selectdate_custom:{
				// 自定义条件查询
				windowDate.dismiss();
				// The custom-range popup is centred over the root layout; its confirm button sends
				// the query.
				windowSelect.showAtLocation(linear, Gravity.CENTER, 0, 0);
				break;
			}
			default:
	        	break;
		}
	}
	
	private void initWidget() {
		linear = (LinearLayout) findViewById(R.id.activity_path_linear);
		// The immersive status bar is set up only from KitKat onward.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			ImmersedStatusbarUtils.initAfterSetContentView(this,linear);
		}
		tvBack = (ImageView) findViewById(R.id.activity_path_textview_back);
		ivDate = (ImageView) findViewById(R.id.activity_path_imageview_date);
		ivLoading = (ImageView) findViewById(R.id.activity_path_imageview_loading);
		ivLoading.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.activity_path_listview_notes);
		// Must be filled before initData, which sizes the popups and their text from it.
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
	}
	
	private void initData() {
		calendar = Calendar.getInstance(Locale.getDefault());
		vehicleid = getIntent().getStringExtra("vehicleid");
		uid = getIntent().getStringExtra("uid");
		token = getIntent().getStringExtra("token");
		plate = getIntent().getStringExtra("plate");
		formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		ivLoading = (ImageView) findViewById(R.id.activity_path_imageview_loading);
		tvBack.setOnClickListener(this);
		ivDate.setOnClickListener(this);
		
		windowDate = new PopupWindow(context);
        // 选择日期
        View viewDate = LinearLayout.inflate(context, R.layout.layout_selectdate, null);
        windowDate.setContentView(viewDate);
        windowDate.setOutsideTouchable(false);
        windowDate.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        // Two thirds of the screen width, divided first as integers: 1080 gives 360 * 2 = 720 px.
        windowDate.setWidth((displayPx[0] / 3) * 2);
        windowDate.setHeight(LayoutParams.WRAP_CONTENT);        
        TextView daytoday = (TextView) viewDate.findViewById(R.id.layout_selectdate_today);
        daytoday.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        daytoday.setOnClickListener(this);
        TextView dayyesterday = (TextView) viewDate.findViewById(R.id.layout_selectdate_yestoday);
        dayyesterday.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        dayyesterday.setOnClickListener(this);
        TextView dayCustom = (TextView) viewDate.findViewById(R.id.layout_selectdate_custom);
        dayCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        dayCustom.setOnClickListener(this);

        // Only created when absent, so entries from an earlier instance of this screen stay in the
        // list.
        if(listNotes == null)
            listNotes = new ArrayList<Map<String,String>>();

		adapter = new PathAdapter(context, listNotes);
	    listView.setAdapter(adapter);
	    // Action 0 deletes the row at position; action 1 opens PlayActivity with only the position
	    // as "index", while the entry itself stays in the static list.
	    adapter.setListener(new ListListener() {
	    	
	    	@Override
	    	public void result(int action, int position) {
	    		if(action == 0) {
	    			// 删除当前轨迹
	    			listNotes.remove(position);
	    			adapter.notifyDataSetChanged();
	    		} else if(action == 1) {
	    			// 回放当前轨迹
	    			Intent intent = new Intent(context,PlayActivity.class);
	    			// A failure to start the replay screen is only logged, so the list stays
	    			// usable.
	    			try {
                        intent.putExtra("index",position);
                        startActivity(intent);
                        showForwardAnim();
	    			} catch(Exception e) {
	    				Log.e("result", "Exception", e);
	    			}
	    		}
	    	}
		});
	    
        // 自定义查询
        windowSelect = new PopupWindow(context);
        View viewSelect = LinearLayout.inflate(context, R.layout.window_date, null);
        windowSelect.setContentView(viewSelect);
        windowSelect.setOutsideTouchable(false);
        windowSelect.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        windowSelect.setWidth(LayoutParams.MATCH_PARENT);
        windowSelect.setHeight(LayoutParams.WRAP_CONTENT);
        tvStart = (TextView) viewSelect.findViewById(R.id.window_date_textview_start);
        tvStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        tvStartDate = (TextView) viewSelect.findViewById(R.id.window_date_textview_startdate);
        tvStartDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        tvStartTime = (TextView) viewSelect.findViewById(R.id.window_date_textview_starttime);
        tvStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        tvEnd = (TextView) viewSelect.findViewById(R.id.window_date_textview_end);
        tvEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        tvEndDate = (TextView) viewSelect.findViewById(R.id.window_date_textview_enddate);
        tvEndDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        tvEndTime = (TextView) viewSelect.findViewById(R.id.window_date_textview_endtime);
        tvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
        TextView cancel = (TextView) viewSelect.findViewById(R.id.window_date_textview_cancel);
        cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				windowSelect.dismiss();
			}
		});
        TextView sure = (TextView) viewSelect.findViewById(R.id.window_date_textview_sure);
        sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Joins each date and time with "%20", the same form getNotes puts into the URL;
				// the query is sent and both popups close only when checkDate accepts the range.
				String from = tvStartDate.getText().toString()+"%20"+tvStartTime.getText().toString();
				String to = tvEndDate.getText().toString()+"%20"+tvEndTime.getText().toString();
				if(checkDate(from,to)) {
					getNotes(new String[]{from,to},0);
					windowDate.dismiss();
					windowSelect.dismiss();
				}
			}
		});
        // 默认3天前
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -3);
        // Only the date part of the formatted text is kept; the start time is fixed to 00:00
        // below.
        String[] date = formatTime.format(calendar.getTime()).split(" ");
        tvStartDate.setText(date[0]);
        tvStartTime.setText("00:00");
        tvStartDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String start = tvStartDate.getText().toString();
	        	// Reads the shown "yyyy-MM-dd" text back into numbers to seed the picker, so the
	        	// text must hold two dashes with numbers between them.
	        	int Year = Integer.parseInt(start.substring(0, start.indexOf("-")));
	        	int Month = Integer.parseInt(start.substring(start.indexOf("-")+1, start.lastIndexOf("-")));
	        	int Day = Integer.parseInt(start.substring(start.lastIndexOf("-")+1, start.length()));
				// Month - 1 is passed because the picker counts months from zero.
				new DatePickerDialog(context, new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						String date = "";
						// The picker month is zero-based, so one is added before padding; month
						// index 2 with day 5 becomes "-03-05" after the year.
						monthOfYear += 1;
						if(monthOfYear <= 9 && dayOfMonth <= 9){
							date = year+"-"+"0"+monthOfYear+"-"+"0"+dayOfMonth;
						}else if(monthOfYear > 9 && dayOfMonth <= 9){
							date = year+"-"+monthOfYear+"-"+"0"+dayOfMonth;
						}else if(monthOfYear <= 9 && dayOfMonth > 9){
							date = year+"-"+"0"+monthOfYear+"-"+dayOfMonth;
						}else{
							date = year+"-"+monthOfYear+"-"+dayOfMonth;
						}
						tvStartDate.setText(date);
						String from = tvStartDate.getText().toString()+"%20"+tvStartTime.getText().toString();
						String to = tvEndDate.getText().toString()+"%20"+tvEndTime.getText().toString();
                        // Here the result only shows a warning toast; the range is checked again
                        // when the user confirms.
                        checkDate(from,to);
					}
				}, Year, Month - 1, Day).show();
			}
		});
        tvStartTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String start = tvStartTime.getText().toString();
	        	// Splits the shown "HH:mm" text at the colon to seed the picker.
	        	int HourOfDay = Integer.parseInt(start.substring(0, start.indexOf(":")));
	        	int MinuteOfHour = Integer.parseInt(start.substring(start.indexOf(":")+1, start.length()));
				new TimePickerDialog(context, new OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String time = "";
						// Pads hour and minute to two digits, so 9 and 5 become "09:05"; the
						// dialog runs in 24-hour mode.
						if(hourOfDay <= 9 && minute <= 9){
							time = "0"+hourOfDay+":"+"0"+minute;
						}else if(hourOfDay <= 9 && minute > 9){
							time = "0"+hourOfDay+":"+minute;
						}else if(hourOfDay > 9 && minute <= 9){
							time = hourOfDay+":"+"0"+minute;
						}else{
							time = hourOfDay+":"+minute;
						}
						tvStartTime.setText(time);
						String from = tvStartDate.getText().toString()+"%20"+tvStartTime.getText().toString();
						String to = tvEndDate.getText().toString()+"%20"+tvEndTime.getText().toString();
                        checkDate(from,to);
					}
				}, HourOfDay, MinuteOfHour, true).show();
			}
		});
        // 结束日期默认为开始日期2天后（即昨天）
        calendar.add(Calendar.DATE, +2);
        // The calendar still holds the date three days back, so adding two days gives yesterday.
        String[] date1 = formatTime.format(calendar.getTime()).split(" ");
        tvEndDate.setText(date1[0]);
        tvEndTime.setText("23:59");
        tvEndDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String start = tvEndDate.getText().toString();
	        	int Year = Integer.parseInt(start.substring(0, start.indexOf("-")));
	        	int Month = Integer.parseInt(start.substring(start.indexOf("-")+1, start.lastIndexOf("-")));
	        	int Day = Integer.parseInt(start.substring(start.lastIndexOf("-")+1, start.length()));
				new DatePickerDialog(context, new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						String date = "";
						monthOfYear += 1;
						if(monthOfYear <= 9 && dayOfMonth <= 9){
							date = year+"-"+"0"+monthOfYear+"-"+"0"+dayOfMonth;
						}else if(monthOfYear > 9 && dayOfMonth <= 9){
							date = year+"-"+monthOfYear+"-"+"0"+dayOfMonth;
						}else if(monthOfYear <= 9 && dayOfMonth > 9){
							date = year+"-"+"0"+monthOfYear+"-"+dayOfMonth;
						}else{
							date = year+"-"+monthOfYear+"-"+dayOfMonth;
						}
						tvEndDate.setText(date);
						String from = tvStartDate.getText().toString()+"%20"+tvStartTime.getText().toString();
						String to = tvEndDate.getText().toString()+"%20"+tvEndTime.getText().toString();
                        // As with the start date, a bad range only raises a toast here and blocks
                        // sending on confirm.
                        checkDate(from, to);
					}
				}, Year, Month - 1, Day).show();
			}
		});
        tvEndTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String start = tvEndTime.getText().toString();
	        	int HourOfDay = Integer.parseInt(start.substring(0, start.indexOf(":")));
	        	int MinuteOfHour = Integer.parseInt(start.substring(start.indexOf(":")+1, start.length()));
				new TimePickerDialog(context, new OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String time = "";
						if(hourOfDay <= 9 && minute <= 9){
							time = "0"+hourOfDay+":"+"0"+minute;
						}else if(hourOfDay <= 9 && minute > 9){
							time = "0"+hourOfDay+":"+minute;
						}else if(hourOfDay > 9 && minute <= 9){
							time = hourOfDay+":"+"0"+minute;
						}else{
							time = hourOfDay+":"+minute;
						}
						// Changing the end time does not call checkDate; that range is checked
						// only when the user confirms.
						tvEndTime.setText(time);
					}
				}, HourOfDay, MinuteOfHour, true).show();
			}
		});
	}
	
	/**
	 * Sends one page request for the range; index 0 starts a new query and later indexes continue
	 * it with the same range. The random r value makes each URL differ.
	 */
	private void getNotes(String[] date,int index) {
        String from = date[0];
		String to = date[1];
		String url = TrackingApiConfig.TRACKING_COMMON_URL + "GetHistory?";
        url += "&uid="+uid;
		url += "&from="+from;
		url += "&to="+to;
		url += "&ID="+vehicleid;
		url += "&token="+token;
		url += "&index="+index;
		url += "&r="+Math.random();
		if(httpRequest == null) {
			httpRequest = new HttpRequest(context);
		}
		// A new query drops any partly joined pages, raises queryId and shows the spinning loading
		// icon.
		if(index == 0) {
			builder = null;
			queryId++;
			ToastUtil.showShort("正在获取数据");
			ivLoading.setAnimation(CommonUtil.getRotateAnimation(context));
			ivLoading.animate();
			ivLoading.setVisibility(View.VISIBLE);
		}
		// Captured so a response can tell whether a newer query has started since this request.
		final int id = queryId;
		httpRequest.doSend(url,new HttpResult() {

			@Override
			public void result(int type, String result) {
				if(id != queryId) {
					return;
				}
				// Type 16 is treated as a successful page. A null from addDataToArray means the
				// end marker has not arrived yet, so the next index is requested with the same
				// range; this repeats while pages are arrays, until a response carries IsOver.
				if(type == 16) {
					String json = addDataToArray(result);
					if(json == null) {
						// The first page always leads to the next request; later pages do so only
						// when they are JSON arrays, and any other reply ends the query as a
						// failure.
						if(index == 0 || (result != null && result.startsWith("[") && result.endsWith("]"))) {
							getNotes(date,index+1);
						} else {
							builder = null;
							ToastUtil.showShort("获取数据失败");
							ivLoading.clearAnimation();
							ivLoading.setVisibility(View.GONE);
						}
					} else {
						// json is the joined text of every page received before the IsOver object.
						refreshListView(date,json);
						ivLoading.clearAnimation();
						ivLoading.setVisibility(View.GONE);
					}
				} else {
					builder = null;
					ToastUtil.showShort("获取数据失败");
					ivLoading.clearAnimation();
					ivLoading.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * The first page is stored as it is. Each later array page replaces the stored closing "]"
	 * with "," and adds itself without its "[", so "[a]" then "[b]" becomes "[a,b]". An object
	 * with IsOver returns the joined text; any other reply returns null.
	 */
	private String addDataToArray(String result) {
		String json = null;
		try {
			if(builder == null) {
				builder = new StringBuilder();
				builder.append(result);
			} else {
				if(result.startsWith("[") && result.endsWith("]")) {
					// 拼接数组
					builder.replace(builder.length()-1,builder.length(),",");
					builder.append(result.substring(1,result.length()));
				} else if(result.startsWith("{") && result.endsWith("}")) {
					// 判断当前JSONObject对象中是否有IsOver标识项
					JSONObject obj = new JSONObject(result);
					if(obj.has("IsOver")) {
						json = builder.toString();
						// Resetting here keeps the next query from splicing onto the pages of a
						// finished one. After an exception or a failed request, getNotes resets
						// the builder.
						builder = null;
					}
				}
			}
		} catch (Exception e) {
			// A JSON parse error is logged and the method returns null, which getNotes handles as
			// a missing end marker.
			Log.e("addToVehicleArray", "拼接车辆数组出错", e);
		}
		return json;
	}
	
	/**
	 * A result shaped like an object means no array page came before the end marker, so only a
	 * no-track toast is shown.
	 */
	private void refreshListView(String[] date, String result) {
		try {
			if(!result.startsWith("{") || !result.endsWith("}")) {
				JSONArray array = new JSONArray(result);
				// Mileage is the last positive RunMile minus the first positive one; values 0,
				// 120, 150, 0 give 150 - 120 = 30, and with no positive value both stay 0.
				int miniMile = 0;
				for (int i = 0; i < array.length(); i++) {
					if(array.optJSONObject(i).optInt("RunMile",-1) > 0) {
						miniMile = array.optJSONObject(i).optInt("RunMile");
						break;
					}
				}
				int maxMile = 0;
				for(int i = array.length() - 1;i >= 0;i--) {
					if(array.optJSONObject(i).optInt("RunMile",-1) > 0) {
						maxMile = array.optJSONObject(i).optInt("RunMile");
						break;
					}
				}
				int mile = maxMile - miniMile;
				// Clamps a negative difference to 0, for records whose RunMile falls along the
				// track.
				if(mile < 0) {
					mile = 0;
				}
				Map<String,String> map = new HashMap<String,String>();
				map.put("plate", plate);
				map.put("from", date[0]);
				map.put("to", date[1]);
				// The whole point array is stored as text under "path", alongside the range it was
				// fetched for.
				map.put("path", array.toString());
				map.put("mile", mile+"");
				// Inserted at index 0 so the newest query is shown first.
				listNotes.add(0,map);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showShort("没有获取到轨迹信息");
			}
		} catch (Exception e) {
			Log.e("refreshListView", "Exception", e);
		}
	}
	
	/**
	 * 功能描述:检查日期合法性
	 * @param time1 开始时间
	 * @param time2 结束时间
	 * @return 是否合法
	 */
	private boolean checkDate(String time1,String time2) {
		// Parses both times after turning "%20" back into a space, so it accepts the same strings
		// that are sent to the server.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		try {
			Date date1 = format.parse(time1.replace("%20", " "));
			Date date2 = format.parse(time2.replace("%20", " "));
			long diff = date2.getTime() - date1.getTime();
			// Whole days by integer division, rounded down: a span from 00:00 to 23:59 three days
			// later gives 3 and passes, while four full days or more are rejected.
			long days = diff / (1000 * 60 * 60 * 24);
			// A start equal to or later than the end is rejected before the span is checked.
			if(date1.getTime() >= date2.getTime()) {
				ToastUtil.showShort("开始时间不能大于或等于结束时间");
				return false;
			} else if(days > 3) {
				ToastUtil.showShort("时间跨度不能超过3天");
                return false;
			}
		} catch (ParseException e) {
			Log.e("onClick", "ParseException", e);
		}
		return true;
	}
}

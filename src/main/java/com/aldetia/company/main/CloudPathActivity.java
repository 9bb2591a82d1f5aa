/*
 * Shows a vehicle's track-playback records and lets the user fetch a new record for a chosen time
 * range. The plate, vehicle id and terminal type come from the launching Intent. When the company
 * flag is set, they can be replaced by picking a vehicle from a fuzzy-search popup. The Today,
 * Yesterday and custom buttons build "yyyy-MM-dd HH:mm" start and end strings, and the custom
 * range is checked by checkDate first. getNotes then sends the range to one of two endpoints, and
 * refreshListView turns a successful response into a single record in the static listNotes, which
 * backs the list adapter. Tapping a record either deletes it or opens CloudPlayActivity with its
 * position.
 */
package com.aldetia.company.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.api.TrackingRequest;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.PathAdapter;
import com.galravio.company.interfas.ARClick;
import com.galravio.company.net.ListListener;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.adapter.CloudARSearchAdapter;
import com.aldetia.api.CloudRequest;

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

public class CloudPathActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout linear;
    private ListView listView, vagueList;
    private ImageView tvBack, ivLoading;
    private LinearLayout searchLinear;
    private RadioButton rbToday, rbYesday, rbCustomday;     //  今天  昨天  自定义
    /**
     * Static, so records outlive this activity instance and are reused by the next one. It is
     * cleared on back only when the stored last-login preference says the login was not a company
     * one.
     */
    public static List<Map<String, String>> listNotes;
    private SimpleDateFormat formatTime;
    private TextView tvprompt, tvSearchPrompt;
    private Calendar calendar;
    /**
     * Start from the Intent extras and are overwritten when a search suggestion is picked, so
     * later queries and range checks use the new vehicle.
     */
    private String vehID, plate, vehtype;
    /**
     * Index 0 is used as a width and index 1 as a height, for popup sizing and text sizes.
     */
    private int[] displayPx;
    private PopupWindow vagueSelect, windowSelect; //  模糊查询选项框, 日期查询选择框
    private TextView tvStart, tvStartDate, tvStartTime, tvEnd, tvEndDate, tvEndTime;//  选择日期框
    /**
     * Stays false until the search box is tapped, so setting the text in code does not fire a
     * search. It is reset when a suggestion is chosen.
     */
    private boolean isRequest = false;  //  是否请求模糊查询
    private View etSearchBorder;    //  搜索框边框视图
    private PathAdapter adapter;    //  轨迹pathAdapter
    private CloudARSearchAdapter adapterSearch; //  搜索适配器
    private JSONObject object;  //  模糊查询接口返回数据
    private EditText etsearch;
    private final Context context = this;
    /**
     * Picks the track endpoint and whether the search bar is shown. onClick and onKeyDown instead
     * read a stored preference into a local variable of the same name.
     */
    private boolean isCompany;  //  true ---公司 false---云车
    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_cloud);
        // plate and vehtype are used without null checks in initWidget and initData, so the
        // launching Intent must supply both.
        vehID = getIntent().getStringExtra("vehId");
        plate = getIntent().getStringExtra("plate");
        vehtype = getIntent().getStringExtra("vehtype");
        isCompany = getIntent().getBooleanExtra("isCompany", false);
        initWidget();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        linear = (LinearLayout)findViewById(R.id.activity_cloudpath_linear);
        // Runs after setContentView because it works on the inflated root layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        searchLinear = (LinearLayout)findViewById(R.id.activity_cloudpath_layout_search);
        tvBack = (ImageView)findViewById(R.id.activity_cloudpath_textview_back);
        ivLoading = (ImageView)findViewById(R.id.activity_cloudpath_imageview_loading);
        tvprompt = (TextView)findViewById(R.id.activity_cloudpath_tvprompt);
        // The loading spinner stays hidden until getNotes starts a request.
        ivLoading.setVisibility(View.GONE);
        etsearch = (EditText)findViewById(R.id.activity_pathcloud_etsearch);
        etSearchBorder = (View)findViewById(R.id.activity_pathcloud_etsearch_border_view);
        listView = (ListView)findViewById(R.id.activity_cloudpath_listview_notes);
        rbToday = (RadioButton)findViewById(R.id.activity_cloudpath_today);
        rbYesday = (RadioButton)findViewById(R.id.activity_cloudpath_yestoday);
        rbCustomday = (RadioButton)findViewById(R.id.activity_cloudpath_customday);
        CommonUtil util = new CommonUtil();
        displayPx = util.getDisplayPxWithoutStateBar(context);
        tvBack.setOnClickListener(this);
        rbToday.setOnClickListener(this);
        rbYesday.setOnClickListener(this);
        rbCustomday.setOnClickListener(this);
        // An "A5" type that does not contain "A5E", together with one of two app names, is the
        // same condition onClick and checkDate use. The labels change to "last week" and "last
        // half-month" to match the 7-day and 15-day ranges those buttons then query.
        if (vehtype.contains("A5") && !vehtype.contains("A5E") &&
                (getResources().getString(R.string.app_name).equals("智驾通17") ||
                        getResources().getString(R.string.app_name).equals("智驾云"))){
            rbToday.setText("近一周");
            rbYesday.setText("近半月");
        }
        etsearch.setOnClickListener(this);
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only text typed after the search box was tapped triggers a search. Each
                // qualifying change sends its own request, with no debounce.
                if (isRequest) {
                    String charSequence = etsearch.getText().toString();
                    // Requires at least two characters, so "A" sends nothing and "AB" sends a
                    // request.
                    if (!TextUtils.isEmpty(charSequence) && charSequence.length() >= 2) {
                        getSearchVeh(charSequence);
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        calendar = Calendar.getInstance(Locale.getDefault());
        // Runs while isRequest is still false, so filling in the plate does not start a fuzzy
        // search. The cursor is moved to the end of the plate.
        etsearch.setText(plate);
        int positon = plate.length();
        etsearch.setSelection(positon);
        if (!isCompany) searchLinear.setVisibility(View.GONE);
        formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        vagueSelect = new PopupWindow(context);
        View vagueView = LinearLayout.inflate(context, R.layout.fragment_argroup_cloud, null);
        vagueSelect.setContentView(vagueView);
        // The search popup starts as full width and 40% of the height. getSearchVeh resizes it for
        // each result.
        int width = displayPx[0];
        int height = (int)(displayPx[1] * 0.4);
        vagueSelect.setOutsideTouchable(false);
        vagueSelect.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        vagueSelect.setWidth(width);
        vagueSelect.setHeight(height);
        vagueList = (ListView)vagueView.findViewById(R.id.fragment_argroupcloud_listview);
        tvSearchPrompt = (TextView)vagueView.findViewById(R.id.fragment_argroupcloud_tvPrompt);
        // An existing static list is reused, so records from an earlier visit reappear in the new
        // adapter.
        if (listNotes == null) listNotes = new ArrayList<>();
        adapter = new PathAdapter(context, listNotes);
        listView.setAdapter(adapter);
        adapter.setListener(listener);

        windowSelect = new PopupWindow(context);
        View windowView = LinearLayout.inflate(context, R.layout.window_date, null);
        windowSelect.setContentView(windowView);
        windowSelect.setOutsideTouchable(false);    //设置没有监听效果
        windowSelect.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        windowSelect.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        windowSelect.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowSelect.setOutsideTouchable(true);
        tvStart = (TextView)windowView.findViewById(R.id.window_date_textview_start);
        // Integer division: a height of 1800 px gives 1800 / 15 / 3 = 40 px text.
        tvStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvStartDate = (TextView)windowView.findViewById(R.id.window_date_textview_startdate);
        tvStartDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvStartTime = (TextView)windowView.findViewById(R.id.window_date_textview_starttime);
        tvStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvEnd = (TextView)windowView.findViewById(R.id.window_date_textview_end);
        tvEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvEndDate = (TextView)windowView.findViewById(R.id.window_date_textview_enddate);
        tvEndDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvEndTime = (TextView)windowView.findViewById(R.id.window_date_textview_endtime);
        tvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        TextView textCancel = (TextView)windowView.findViewById(R.id.window_date_textview_cancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowSelect.dismiss();
            }
        });
        TextView textSure = (TextView)windowView.findViewById(R.id.window_date_textview_sure);
        textSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm builds the same "yyyy-MM-dd HH:mm" strings that checkDate parses. The
                // window closes only if the range passes the check.
                String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                if (checkDate(start, end)) {
                    getNotes(new String[]{start,end},0);
                    windowSelect.dismiss();
                }
            }
        });
        //  选择日期
        calendar.setTime(new Date());
        // The default custom range starts three days back at 00:00. The end is derived from this
        // same calendar further down, so the order of these steps matters.
        calendar.add(Calendar.DAY_OF_MONTH,-3);
        String start = formatTime.format(calendar.getTime());
        String[] strStarts = start.split(" ");
        tvStartDate.setText(strStarts[0]);
        tvStartTime.setText("00:00");
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strDate = tvStartDate.getText().toString();
                // The date text is split at its first and last '-'. "2023-03-07" gives year 2023,
                // month 3 and day 7, so the text must keep the yyyy-MM-dd form.
                int year = Integer.parseInt(strDate.substring(0,strDate.indexOf("-")));
                int month = Integer.parseInt(strDate.substring(strDate.indexOf("-")+1,strDate.lastIndexOf("-")));
                int day = Integer.parseInt(strDate.substring(strDate.lastIndexOf("-")+1,strDate.length()));
                DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        String dateTime = null;
                        // Pads the 1-based month and the day to two digits: month index 2 and day
                        // 7 give "-03-07", which keeps the text parseable by checkDate and by the
                        // split above.
                        if (selectedMonth+1 <=9 && selectedDay <= 9) dateTime = selectedYear + "-0" + (selectedMonth+1) + "-0" + selectedDay;
                        else if (selectedMonth+1 > 9 && selectedDay <= 9) dateTime = selectedYear + "-" + (selectedMonth+1) + "-0" + selectedDay;
                        else if (selectedMonth+1 <= 9 && selectedDay > 9) dateTime = selectedYear + "-0" + (selectedMonth+1) + "-" + selectedDay;
                        else dateTime = selectedYear + "-" + (selectedMonth+1) + "-" + selectedDay;
                        tvStartDate.setText(dateTime);
                        String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        // The result is only used for its warning toast. The new date stays in the
                        // field even when the range is invalid.
                        checkDate(start,end);
                    }
                }, year, month - 1, day);
                datePicker.show();
            }
        });
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strTime = tvStartTime.getText().toString();
                // Splits "HH:mm" at the colon, so "09:05" gives hour 9 and minute 5.
                int hour = Integer.parseInt(strTime.substring(0,strTime.indexOf(":")));
                int minute = Integer.parseInt(strTime.substring(strTime.indexOf(":")+1,strTime.length()));
                TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        String time = null;
                        // Two-digit padding: hour 9 and minute 5 become "09:05".
                        if (selectedHour <= 9 && selectedMinute <= 9) time = "0" + selectedHour + ":0" + selectedMinute;
                        else if (selectedHour <= 9 && selectedMinute > 9) time = "0" + selectedHour + ":" + selectedMinute;
                        else if (selectedHour > 9 && selectedMinute <= 9) time = selectedHour + ":0" + selectedMinute;
                        else time = selectedHour + ":" + selectedMinute;
                        tvStartTime.setText(time);
                        String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        checkDate(start,end);
                    }
                },hour,minute,true);
                timePicker.show();
            }
        });
        // Adding 2 to the date moved back by 3 ends the default range one day back at 23:59. That
        // span is 2 days 23 h 59 min, inside the 3-day limit of checkDate.
        calendar.add(Calendar.DAY_OF_MONTH,2);
        String end = formatTime.format(calendar.getTime());
        String[] strEnds = end.split(" ");
        tvEndDate.setText(strEnds[0]);
        tvEndTime.setText("23:59");
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strDate = tvEndDate.getText().toString();
                int year = Integer.parseInt(strDate.substring(0,strDate.indexOf("-")));
                int month = Integer.parseInt(strDate.substring(strDate.indexOf("-")+1,strDate.lastIndexOf("-")));
                int day = Integer.parseInt(strDate.substring(strDate.lastIndexOf("-")+1,strDate.length()));
                DatePickerDialog date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        String dateTime = null;
                        if (selectedMonth+1 <=9 && selectedDay <= 9) dateTime = selectedYear + "-0" + (selectedMonth+1) + "-0" + selectedDay;
                        else if (selectedMonth+1 > 9 && selectedDay <= 9) dateTime = selectedYear + "-" + (selectedMonth+1) + "-0" + selectedDay;
                        else if (selectedMonth+1 <= 9 && selectedDay > 9) dateTime = selectedYear + "-0" + (selectedMonth+1) + "-" + selectedDay;
                        else dateTime = selectedYear + "-" + (selectedMonth+1) + "-" + selectedDay;
                        tvEndDate.setText(dateTime);
                        String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        checkDate(start,end);
                    }
                }, year, month - 1, day);
                date.show();
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strTime = tvEndTime.getText().toString();
                int hour = Integer.parseInt(strTime.substring(0,strTime.indexOf(":")));
                int minute = Integer.parseInt(strTime.substring(strTime.indexOf(":")+1,strTime.length()));
                TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        String time = null;
                        if (selectedHour <= 9 && selectedMinute <= 9) time = "0" + selectedHour + ":0" + selectedMinute;
                        else if (selectedHour <= 9 && selectedMinute > 9) time = "0" + selectedHour + ":" + selectedMinute;
                        else if (selectedHour > 9 && selectedMinute <= 9) time = selectedHour + ":0" + selectedMinute;
                        else time = selectedHour + ":" + selectedMinute;
                        tvEndTime.setText(time);
                    }
                },hour,minute,true);
                timePicker.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cloudpath_textview_back:
                // A local variable taken from the stored preference shadows the isCompany field
                // here.
                boolean isCompany = (boolean)CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class);
                if (!isCompany && listNotes != null &&listNotes.size() > 0) listNotes.clear();
                ((Activity)context).finish();
                // Runs the exit transition right after finish() so it applies to this closing
                // activity.
                showBackwardAnim();
                break;
            case R.id.activity_cloudpath_today:
                Date currentDayDate = new Date();
                String createTime = formatTime.format(currentDayDate);
                String[] strCreateTime = createTime.split(" ");
                // Today covers midnight up to the current minute, both taken from a single
                // formatted timestamp.
                String start = strCreateTime[0] + " 00:00";
                String end = strCreateTime[0] + " " + strCreateTime[1];
                //  A5设备查询近一周
                if (vehtype.contains("A5") && !vehtype.contains("A5E") &&
                        (getResources().getString(R.string.app_name).equals("智驾通17") ||
                                getResources().getString(R.string.app_name).equals("智驾云"))){
                    // For the relabelled "A5" case, the start moves to 00:00 seven days back and
                    // the end stays at now. These preset ranges skip checkDate.
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DAY_OF_MONTH,-7);
                    String todayStart = formatTime.format(calendar.getTime());
                    start = todayStart.split(" ")[0] + " 00:00";
                }
                getNotes(new String[]{start,end},0);
                break;
            case R.id.activity_cloudpath_yestoday:
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                String yestodayStart = formatTime.format(calendar.getTime());
                String[] strYestodayStarts = yestodayStart.split(" ");
                // Yesterday normally covers its whole day, 00:00 to 23:59.
                String start1 = strYestodayStarts[0] + " 00:00";
                String end1 = strYestodayStarts[0] + " 23:59";
                if (vehtype.contains("A5") && !vehtype.contains("A5E") &&
                        (getResources().getString(R.string.app_name).equals("智驾通17") ||
                                getResources().getString(R.string.app_name).equals("智驾云"))){
                    // For the relabelled "A5" case, the range instead runs from 00:00 fifteen days
                    // back to the current minute.
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DAY_OF_MONTH,-15);
                    yestodayStart = formatTime.format(calendar.getTime());
                    start1 = yestodayStart.split(" ")[0] + " 00:00";
                    String[] strNowTime = formatTime.format(new Date()).split(" ");
                    end1 = strNowTime[0] + " " + strNowTime[1];
                }
                getNotes(new String[]{start1,end1},0);
                break;
            case R.id.activity_cloudpath_customday:
                // The date window is shown centred, anchored on the attached root layout.
                windowSelect.showAtLocation(linear, Gravity.CENTER,0,0);
                break;

            case R.id.activity_pathcloud_etsearch:
                // Arms the TextWatcher, so typing from now on sends fuzzy searches, and gives the
                // box focus.
                isRequest = true;
                etsearch.setFocusable(true);
                etsearch.setFocusableInTouchMode(true);
                etsearch.requestFocus();
                break;
        }
    }

    /**
     * 获取轨迹回放记录
     */
    private void getNotes(final String[] arrayTime, int noteType) {
        ToastUtil.showShort("正在获取数据");
        ivLoading.setAnimation(CommonUtil.getRotateAnimation(context));
        ivLoading.animate();
        ivLoading.setVisibility(View.VISIBLE);
        HashMap<String, String> mMap = new HashMap<>();
        // The server receives seconds as well, so "… 00:00" is sent as "… 00:00:00". arrayTime
        // itself keeps the minute form that is stored in the record.
        mMap.put("from", arrayTime[0] + ":00");
        mMap.put("to", arrayTime[1] + ":00");
        mMap.put("vehicleId", vehID);
        mMap.put("plate", plate);
        // Company and single-vehicle logins use different track endpoints with the same
        // parameters.
        String urlPath = isCompany ? "http/Vehicle/getVehTrackMongo.json" : "app/AppSingle/getVehTrackMongo.json";
        CloudRequest.sendRecordRequest(context, urlPath, mMap, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                // Clearing before refreshListView means a successful response leaves at most one
                // record in the list, or none if it held no points.
                if (listNotes != null && listNotes.size() > 0) {
                    listNotes.clear();
                    adapter.notifyDataSetChanged();
                }
                refreshListView(arrayTime, response);
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // On failure the spinner is stopped and the list is left unchanged.
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                ToastUtil.showShort(error);
            }
        });
    }

    /**
     * 刷新listView
     */
    private void refreshListView(final String[] strNotes, String response) {
        try {
            JSONObject objCloud = new JSONObject(response);
            // Only flag 1 counts as success. Otherwise the server's "msg" is shown and the list
            // stays as getNotes left it.
            if (objCloud.optInt("flag") == 1) {
                JSONArray jsonArray = objCloud.optJSONArray("obj");
                if (jsonArray != null && jsonArray.length() != 0) {
                    tvprompt.setVisibility(View.GONE);
                    double beginMileage = 0, endMileage = 0;
                    // Points whose "g" is zero, negative or missing are skipped. beginMileage is
                    // the first positive "g" and endMileage, below, the last one.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.optJSONObject(i).optDouble("g") > 0) {
                            beginMileage = jsonArray.optJSONObject(i).optDouble("g");
                            break;
                        }
                    }
                    for (int i = jsonArray.length() -1; i >= 0; i--) {
                        if (jsonArray.optJSONObject(i).optDouble("g") > 0) {
                            endMileage = jsonArray.optJSONObject(i).optDouble("g");
                            break;
                        }
                    }
                    // With "g" values 0, 120.5, 121, 130.25 and 0, the result is 130.25 - 120.5 =
                    // 9.75, stored as "9.75". With no positive values both ends stay 0, and a
                    // negative difference is clamped to 0.
                    double mile = endMileage - beginMileage;
                    if (mile < 0) mile = 0;
                    Map<String, String> map = new HashMap<>();
                    // The label comes from the trimmed search text, not from the plate field, so
                    // it reflects whatever is in the box when the response arrives.
                    String note = etsearch.getText().toString().trim();
                    map.put("plate", note);
                    map.put("from", strNotes[0]);
                    map.put("to", strNotes[1]);
                    // The whole point array is kept as a JSON string inside the record map.
                    map.put("path", jsonArray.toString());
                    map.put("mile",String.format("%.2f", mile));
                    // Inserting at index 0 puts the newest record at the top.
                    listNotes.add(0, map);
                    // A new adapter is created and the row listener is attached again, so delete
                    // and play keep working.
                    adapter = new PathAdapter(context, listNotes);
                    listView.setAdapter(adapter);
                    adapter.setListener(listener);
                }else {
                    tvprompt.setVisibility(View.VISIBLE);
                    // Empty result: the prompt is shown and the adapter rebuilt on the already
                    // cleared list. No listener is attached on this path.
                    adapter = new PathAdapter(context, listNotes);
                    listView.setAdapter(adapter);
                }
            } else ToastUtil.showShort(objCloud.optString("msg"));
        }catch (Exception e) {
            Log.e("refreshListView", "Exception", e);
        }
    }

    /**
     * 校验开始时间和结束时间
     * @param start         开始时间
     * @param end           结束时间
     */
    private boolean checkDate(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date parseStart = format.parse(start);
            Date parseEnd = format.parse(end);
            // Truncating division counts whole days: a span of 3 days 23 h 59 min gives 3, and
            // exactly 4 days gives 4.
            int day = (int) ((parseEnd.getTime() - parseStart.getTime()) / (24 * 60 * 60 * 1000));
            // Equal times are rejected as well, so the start must be strictly before the end.
            if (parseStart.getTime() >= parseEnd.getTime()) {
                ToastUtil.showShort("开始时间不能大于或等于结束时间");
                return false;
            }else if (vehtype.contains("A5") && !vehtype.contains("A5E")) {
                if ((getResources().getString(R.string.app_name).equals("智驾通17") ||
                        getResources().getString(R.string.app_name).equals("智驾云")) && day > 30) {
                    ToastUtil.showShort("时间跨度不能超过30天");
                    return false;
                }
            }else if (day > 3) {
                ToastUtil.showShort("时间跨度不能超过3天");
                return false;
            }
        } catch (ParseException e) {
            Log.e("onClick","ParseException",e);
        }
        return true;
    }

    /**
     * 搜索车辆
     * @param charSeq   模糊查询信息
     */
    private void getSearchVeh(final String charSeq) {
        Map<String, String> map = new HashMap<>();
        map.put("charSeq", charSeq);
        CloudRequest.sendRecordRequest(context, "app/App/SearchVehicle.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    object = new JSONObject(response);
                    // The flag is compared as the string "1". optString turns a numeric 1 into
                    // "1", so both forms match.
                    if (object.optString("flag").equals("1")) {
                        if (object.optJSONArray("obj").length() > 0) {
                            // With results, the popup shrinks to 28.5% of the height and shows the
                            // list instead of the "no result" prompt.
                            vagueSelect.setHeight((int)(displayPx[1] * 0.285));
                            tvSearchPrompt.setVisibility(View.GONE);
                            vagueList.setVisibility(View.VISIBLE);
                            adapterSearch = new CloudARSearchAdapter(context, object.optJSONArray("obj"), alarmClick);
                        }else {
                            vagueList.setVisibility(View.GONE);
                            tvSearchPrompt.setVisibility(View.VISIBLE);
                            // With no results, an empty adapter replaces the old one, so earlier
                            // suggestions are not shown again.
                            vagueSelect.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            JSONArray array = new JSONArray();
                            adapterSearch = new CloudARSearchAdapter(context, array, alarmClick);
                        }
                        vagueList.setAdapter(adapterSearch);
                        // The popup is shown again below the search box border after each
                        // successful response.
                        vagueSelect.showAsDropDown(etSearchBorder);
                    }else ToastUtil.showShort(object.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
            }
        });
    }

    /**
     * 轨迹回放listener
     */
    ListListener listener = new ListListener() {
        @Override
        public void result(int isDelete, int position) {
            // 0 deletes the row at position and 1 opens playback. Any other value does nothing.
            if (isDelete == 0){
                listNotes.remove(position);
                adapter.notifyDataSetChanged();
            }else if (isDelete == 1){
                Intent intent = new Intent(context, CloudPlayActivity.class);
                // Only the row position and the terminal type are passed, not the record itself,
                // which stays in the static listNotes.
                intent.putExtra("index", position);
                intent.putExtra("vehtype", vehtype);
                startActivity(intent);
                showForwardAnim();
            }
        }
    };

    /**
     * ARSearchAdapter的listener
     */
    ARClick alarmClick = new ARClick() {
        @Override
        public void content(int position, JSONObject objJson) {
            if (vagueSelect.isShowing()) vagueSelect.dismiss();
            // Cleared before setText so that filling in the chosen plate does not start another
            // search.
            isRequest = false;
            etsearch.setText(objJson.optString("plate"));
            etsearch.setSelection(objJson.optString("plate").length());
            // The chosen vehicle's type, id and plate replace the Intent values, so later getNotes
            // and checkDate calls use them. The button labels set in initWidget are not
            // recomputed.
            vehtype = objJson.optString("terminalType");
            vehID = objJson.optString("vehicleId");
            plate = objJson.optString("plate");
            // Hides the soft keyboard once a suggestion is chosen.
            CommonUtil.hiddenKeyboard(context, false, etsearch);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same clean-up and exit as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            boolean isCompany = (boolean)CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class);
            if (!isCompany && listNotes != null &&listNotes.size() > 0) listNotes.clear();
            ((Activity)context).finish();
            showBackwardAnim();
        }
        return super.onKeyDown(keyCode, event);
    }
}

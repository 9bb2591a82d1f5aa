/*
 * Lets the user pick a vehicle and browse its alarm records for today, yesterday or a custom range
 * of up to about three days. Once the search field has been tapped, typing at least two characters
 * sends a fuzzy vehicle search, and the results appear in a dropdown popup. Choosing a result
 * stores its vehicle id in EPid, which every alarm query sends. The day buttons and the date popup
 * each set startTime and endTime and then call getAlarmRecord, whose response replaces the list
 * adapter. initWeight must run before any click or response, because it creates both popups, the
 * calendar and the formatter that the handlers use.
 */
package com.aldetia.company.main;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.api.TrackingRequest;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.ARClick;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.MyPullUpListView;
import com.aldetia.adapter.CloudARAdapter;
import com.aldetia.adapter.CloudARSearchAdapter;
import com.aldetia.api.CloudRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The fields below are bound by id through xUtils annotations. The popups' own views come from
 * separately inflated layouts and are looked up by hand in initWeight.
 */
@ContentView(R.layout.activity_ar_cloud)
public class CloudARActivity extends BaseActivity {
    @ViewInject(R.id.activity_arcloud_tvback)
    TextView tvback;
    @ViewInject(R.id.activity_arcloud_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_arcloud_etsearch)
    EditText etsearch;
    @ViewInject(R.id.activity_arcloud_alarm_border)
    View vBorder;
    @ViewInject(R.id.activity_arcloud_radiogroup)
    RadioGroup radiogroup;
    @ViewInject(R.id.activity_arcloud_today)
    RadioButton todayBtn;
    @ViewInject(R.id.activity_arcloud_yestoday)
    RadioButton yestodayBtn;
    @ViewInject(R.id.activity_arcloud_customday)
    RadioButton customdayBtn;
    @ViewInject(R.id.activity_arcloud_listview)
    MyPullUpListView alarmListview;
    @ViewInject(R.id.activity_arcloud_ivloading)
    ImageView ivloading;
    @ViewInject(R.id.activity_arcloud_prompt)
    TextView tvPrompt;

    /**
     * Kept as a field so the anonymous listeners and request callbacks can pass the activity as a
     * Context.
     */
    private Context context = this;
    private Calendar calendar;
    private PopupWindow windowEmu, windowSelect;
    private CloudARAdapter alarmAdapter;
    private CloudARSearchAdapter adapter;
    /**
     * Holds the last queried range in yyyy-MM-dd HH:mm form. The pull-up callback sends it again,
     * and getAlarmRecord appends the seconds.
     */
    private String startTime, endTime;
    private SimpleDateFormat formatTime;
    private TextView tvSearchPrompt;
    private ListView listView;
    /**
     * Start and end pickers of the date popup. Their texts define a custom range and are parsed
     * again each time a picker opens.
     */
    public TextView tvStartDate, tvStartTime, tvStart, tvEnd, tvEndDate, tvEndTime;
    /**
     * Vehicle id sent as the id parameter of alarm queries. It is set from the vehid extra or from
     * a picked search result, and the day buttons check it for emptiness before querying.
     */
    private String EPid;
    /**
     * Screen size from CommonUtil. Index 0 is used as the width and index 1 as the height when
     * sizing the search popup.
     */
    private int[] displayPx;
    /**
     * Public position state: index is reset to 0 when the custom window opens, and
     * listViewPosition follows the first visible row the list reports.
     */
    public int index = 0;
    public int listViewPosition = 0;
    /**
     * Gates the text watcher. It is true only after the search field is tapped and is cleared when
     * a result is picked, so writing the chosen plate into the field does not start another
     * search.
     */
    private boolean isRequest = false;
    private JSONArray jsonArray = null;
    /**
     * Shared by both request callbacks; each one overwrites it with the response it parses.
     */
    private JSONObject object = null;
    private JSONArray arr = null;
    public JSONArray arraySelect;

    /**
     * Handles clicks on the listed ids; ids with no case below, such as the prompt and root
     * layout, do nothing. The three day options first require a vehicle id, and they close an open
     * date popup before acting.
     */
    @Event({R.id.activity_arcloud_tvback, R.id.activity_arcloud_prompt, R.id.activity_arcloud_etsearch,
            R.id.activity_arcloud_customday, R.id.activity_arcloud_today, R.id.activity_arcloud_yestoday,
            R.id.activity_arcloud_linear})
    private void onTouch(View v) {
        switch (v.getId()) {
            case R.id.activity_arcloud_tvback://返回
                finish();
                showBackwardAnim();
                break;
            case R.id.activity_arcloud_etsearch://输入内容
                // Arms the search watcher and focuses the field so a plate can be typed.
                isRequest = true;
                etsearch.setFocusable(true);
                etsearch.setFocusableInTouchMode(true);
                etsearch.requestFocus();
                break;
            case R.id.activity_arcloud_customday://自定义时间
                if (TextUtils.isEmpty(EPid)) {
                    ToastUtil.showShort("请输入车辆资料后查询");
                    return;
                }
                if (windowSelect.isShowing()) {
                    windowSelect.dismiss();
                }
                // Checks the custom option and hides the empty-list prompt. The query itself waits
                // for the confirm button in the popup.
                customdayBtn.setChecked(true);
                index = 0;
                tvPrompt.setVisibility(View.GONE);
                // The date window is shown centred, anchored on the attached root layout.
                windowSelect.showAtLocation(linear, Gravity.CENTER, 0, 0);
                break;
            case R.id.activity_arcloud_today://今天
                if (TextUtils.isEmpty(EPid)) {
                    ToastUtil.showShort("请输入车辆资料后查询");
                    return;
                }
                if (windowSelect.isShowing()) {
                    windowSelect.dismiss();
                }
                tvPrompt.setVisibility(View.GONE);
                // Starts the rotating loading image; both getAlarmRecord callbacks clear and hide
                // it again.
                ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
                ivloading.animate();
                ivloading.setVisibility(View.VISIBLE);
                // The range runs from midnight to the current minute. A formatted now of the form
                // date 14:35 splits on the space into the date and 14:35, giving date 00:00 to
                // date 14:35.
                String tim = formatTime.format(new Date());
                String[] arrTime = tim.split(" ");
                String stime = arrTime[0] + " 00:00";
                String etime = arrTime[0] + " " + arrTime[1];
                startTime = stime;
                endTime = etime;
                getAlarmRecord(stime, etime);
                break;
            case R.id.activity_arcloud_yestoday://昨天
                if (TextUtils.isEmpty(EPid)) {
                    ToastUtil.showShort("请输入车辆资料后查询");
                    return;
                }
                if (windowSelect.isShowing()) {
                    windowSelect.dismiss();
                }
                tvPrompt.setVisibility(View.GONE);
                ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
                ivloading.animate();
                ivloading.setVisibility(View.VISIBLE);
                // calendar is shared with initWeight, so it is reset to now before shifting. The
                // range then covers the whole previous day, 00:00 to 23:59.
                calendar.setTime(new Date());
                calendar.add(calendar.DATE, -1);//把日期往前减一天
                String yes = formatTime.format(calendar.getTime());
                String[] arrtim = yes.split(" ");
                String yST = arrtim[0] + " 00:00";
                String yET = arrtim[0] + " 23:59";
                startTime = yST;
                endTime = yET;
                getAlarmRecord(yST, yET);
                break;
        }
    }

    //车辆搜索结果点击
    ARClick alarmClick = new ARClick() {
        @Override
        public void content(int position, JSONObject jsonData) {
            if (windowEmu.isShowing()) {
                windowEmu.dismiss();
            }
            isRequest = false;
            EPid = jsonData.optString("vehicleId");
            etsearch.setText(jsonData.optString("plate"));
            etsearch.setSelection(jsonData.optString("plate").length());
            CommonUtil.hiddenKeyboard(context, false, etsearch);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar is set up only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(CloudARActivity.this, linear);
        }
        // Popups and formatters are created before the extras check, so the click handlers work
        // even when no vehicle was passed in.
        initWeight();//初始化界面
        // Without extras EPid stays null, the field stays empty and the two list callbacks below
        // are not attached. A vehicle must then be picked through search.
        if (getIntent().getExtras() == null) {
            return;
        }
        EPid = getIntent().getStringExtra("vehid");
        // The caller's plate is written while isRequest is still false, so it starts no search.
        etsearch.setText(getIntent().getStringExtra("vehicle"));
        etsearch.setSelection(etsearch.getText().toString().length());
        // 滑到底部时加载
        alarmListview.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
            @Override
            public void scrollBottomState() {
                getAlarmRecord(startTime, endTime);
            }
        });
        // 记录列表位置
        alarmListview.setMyPullSelection(new MyPullUpListView.MyPullSelection() {
            @Override
            public void scrollSelection(int firstPos) {
                listViewPosition = firstPos;
            }
        });
    }

    //初始化界面
    public void initWeight() {
        // Builds all view state not covered by injection: the search watcher, the search popup
        // sized from the screen, and the date popup whose four pickers are prefilled with a
        // default range.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
        calendar = Calendar.getInstance(Locale.getDefault());
        formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isRequest) {
                    String search = etsearch.getText().toString();
                    // Searches only on two or more characters. Typing one character sends nothing;
                    // every later edit that leaves two or more characters sends a new request.
                    if (!TextUtils.isEmpty(search) && search.length() >= 2) {
                        getSearchVeh(search);
                    }
                }
            }
        });
        //车辆模糊查询view
        windowEmu = new PopupWindow(context);
        View emulator = LinearLayout.inflate(context, R.layout.fragment_argroup_cloud, null);
        windowEmu.setContentView(emulator);
        // Uses full screen width and 40% of the height, e.g. 800 px for a 2000 px tall area.
        // getSearchVeh resizes the popup for each result.
        int width = displayPx[0];
        int height = (int) (displayPx[1] * 0.4);
        windowEmu.setOutsideTouchable(false);
        windowEmu.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        windowEmu.setWidth(width);
        windowEmu.setHeight(height);

        listView = (ListView) emulator.findViewById(R.id.fragment_argroupcloud_listview);
        tvSearchPrompt = (TextView) emulator.findViewById(R.id.fragment_argroupcloud_tvPrompt);
        //时间选择窗口
        windowSelect = new PopupWindow(context);
        View select = LinearLayout.inflate(context, R.layout.window_date, null);
        windowSelect.setContentView(select);
        windowSelect.setOutsideTouchable(false);
        windowSelect.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        windowSelect.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        windowSelect.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        tvStart = (TextView) select.findViewById(R.id.window_date_textview_start);
        tvStartDate = (TextView) select.findViewById(R.id.window_date_textview_startdate);
        tvStartTime = (TextView) select.findViewById(R.id.window_date_textview_starttime);
        tvEnd = (TextView) select.findViewById(R.id.window_date_textview_end);
        tvEndDate = (TextView) select.findViewById(R.id.window_date_textview_enddate);
        tvEndTime = (TextView) select.findViewById(R.id.window_date_textview_endtime);
        TextView tvCancle = (TextView) select.findViewById(R.id.window_date_textview_cancel);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowSelect.dismiss();
            }
        });
        TextView tvSure = (TextView) select.findViewById(R.id.window_date_textview_sure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins date and time with a space into the yyyy-MM-dd HH:mm form that checkDate
                // parses.
                String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                if (!checkDate(start, end)) {
                    return;
                }
                startTime = start;
                endTime = end;
                ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
                ivloading.animate();
                ivloading.setVisibility(View.VISIBLE);
                getAlarmRecord(start, end);
                windowSelect.dismiss();
            }
        });
        //自定义时间
        //开始选取时间
        calendar.setTime(new Date());
        calendar.add(calendar.DATE, -3);//把日期往前减三天
        String sta = formatTime.format(calendar.getTime());
        String[] arrStart = sta.split(" ");
        tvStartDate.setText(arrStart[0]);
        tvStartTime.setText("00:00");
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = tvStartDate.getText().toString();
                // Reads the shown yyyy-MM-dd back into numbers by splitting at the first and last
                // dash. The month is lowered by one when passed to the dialog, because
                // DatePickerDialog counts months from 0.
                int year = Integer.parseInt(time.substring(0, time.indexOf("-")));
                int monthOfYear = Integer.parseInt(time.substring(time.indexOf("-") + 1, time.lastIndexOf("-")));
                int dayOfMonth = Integer.parseInt(time.substring(time.lastIndexOf("-") + 1, time.length()));
                DatePickerDialog builder = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String date;
                        // Zero-pads month and day to two digits. For example, month index 2 with
                        // day 7 becomes -03-07, and month index 10 with day 15 becomes -11-15.
                        if (monthOfYear + 1 <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if (monthOfYear + 1 > 9 && dayOfMonth <= 9) {
                            date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if (monthOfYear + 1 <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }
                        tvStartDate.setText(date);
                        String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        // Re-checking after each start change only shows a warning toast and its
                        // result is ignored here. The confirm handler repeats the check and stops
                        // on failure.
                        checkDate(start, end);
                    }
                }, year, monthOfYear - 1, dayOfMonth);
                builder.show();
            }
        });
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = tvStartTime.getText().toString();
                // Splits HH:mm at the colon, so 23:59 opens the picker at hour 23 and minute 59.
                int hours = Integer.parseInt(time.substring(0, time.indexOf(":")));
                int minute = Integer.parseInt(time.substring(time.indexOf(":") + 1, time.length()));
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time;
                        // Pads hour and minute to two digits, e.g. 7 and 5 give 07:05. The dialog
                        // runs in 24-hour mode.
                        if (hourOfDay <= 9 && minute <= 9) {
                            time = "0" + hourOfDay + ":0" + minute;
                        } else if (hourOfDay <= 9 && minute > 9) {
                            time = "0" + hourOfDay + ":" + minute;
                        } else if (hourOfDay > 9 && minute <= 9) {
                            time = hourOfDay + ":0" + minute;
                        } else {
                            time = hourOfDay + ":" + minute;
                        }
                        tvStartTime.setText(time);
                        String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        checkDate(start, end);
                    }
                }, hours, minute, true);
                timePickerDialog.show();
            }
        });
        //结束选取时间
        calendar.add(calendar.DATE, 2);//把日期往后增加二天,即昨天
        String end = formatTime.format(calendar.getTime());
        String[] arrEnd = end.split(" ");
        tvEndDate.setText(arrEnd[0]);
        tvEndTime.setText("23:59");
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same parsing, zero-based month and padding as the start date picker, but it
                // writes to tvEndDate.
                String time = tvEndDate.getText().toString();
                int year = Integer.parseInt(time.substring(0, time.indexOf("-")));
                int monthOfYear = Integer.parseInt(time.substring(time.indexOf("-") + 1, time.lastIndexOf("-")));
                int dayOfMonth = Integer.parseInt(time.substring(time.lastIndexOf("-") + 1, time.length()));
                DatePickerDialog builder = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String date;
                        if (monthOfYear + 1 <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if (monthOfYear + 1 > 9 && dayOfMonth <= 9) {
                            date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if (monthOfYear + 1 <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }
                        tvEndDate.setText(date);
                        String start = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        checkDate(start, end);
                    }
                }, year, monthOfYear - 1, dayOfMonth);
                builder.show();
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = tvEndTime.getText().toString();
                int hours = Integer.parseInt(time.substring(0, time.indexOf(":")));
                int minute = Integer.parseInt(time.substring(time.indexOf(":") + 1, time.length()));
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time;
                        if (hourOfDay <= 9 && minute <= 9) {
                            time = "0" + hourOfDay + ":0" + minute;
                        } else if (hourOfDay <= 9 && minute > 9) {
                            time = "0" + hourOfDay + ":" + minute;
                        } else if (hourOfDay > 9 && minute <= 9) {
                            time = hourOfDay + ":0" + minute;
                        } else {
                            time = hourOfDay + ":" + minute;
                        }
                        // An end-time change is not re-checked here; only the confirm button
                        // validates it.
                        tvEndTime.setText(time);
                    }
                }, hours, minute, true);
                timePickerDialog.show();
            }
        });
    }

    //判断时间跨度
    private boolean checkDate(String start, String end) {
        // Returns false with a toast when the start is not before the end, or when the span in
        // whole days exceeds 3. Text that fails to parse is logged and the method returns true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date s_date = format.parse(start.replace(" ", " "));
            Date e_date = format.parse(end.replace(" ", " "));
            // Divides by 86,400,000 ms per day, and the int cast drops any partial day. Day 1
            // 00:00 to day 4 23:59 is 3 days 23:59, counted as 3 and accepted. Day 1 00:00 to day
            // 5 00:00 counts as 4 and is rejected.
            int time = (int) ((e_date.getTime() - s_date.getTime()) / (24 * 60 * 60 * 1000));
            if (s_date.getTime() < e_date.getTime()) {
                if (time > 3) {
                    ToastUtil.showShort("时间跨度不能超过3天");
                    return false;
                }
            } else {
                ToastUtil.showShort("开始时间不能大于或等于结束时间");
                return false;
            }
        } catch (ParseException ex) {
            Log.e("onClick", "ParseException", ex);
        }
        return true;
    }

    //请求车辆警告信息
    public void getAlarmRecord(String start, String end) {
        // Sends EPid and the range with seconds added, so an end of 23:59 is sent as 23:59:00. On
        // success the spinner and footer are hidden. Flag 1 replaces the adapter with the obj
        // array; any other flag toasts the server's msg.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", EPid);
        params.put("startTime", start + ":00");
        params.put("endTime", end + ":00");
        CloudRequest.sendRecordRequest(context, "app/App/getAlarmInfo.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                ivloading.clearAnimation();
                ivloading.setVisibility(View.GONE);
                alarmListview.setDissFooter();
                try {
                    object = new JSONObject(response);
                    if (object.optInt("flag") == 1) {
                        // obj is parsed as a JSON array from its string form. A JSONException is
                        // printed and leaves the previous adapter in place.
                        jsonArray = new JSONArray(object.optString("obj"));
                        if (jsonArray != null) {
                            // An empty array still gets an adapter, so the list clears while the
                            // no-alarm prompt is shown.
                            if (jsonArray.length() == 0) {
                                tvPrompt.setVisibility(View.VISIBLE);
                                tvPrompt.setText("没有报警信息!");
                            }
                        }
                        alarmAdapter = new CloudARAdapter(context, jsonArray);
                        alarmListview.setAdapter(alarmAdapter);
                    } else {
                        ToastUtil.showShort(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // A failed request only stops the spinner; the list and range stay as they were.
                ivloading.clearAnimation();
                ivloading.setVisibility(View.GONE);
            }
        });
    }

    //车辆模糊查询
    private void getSearchVeh(String search) {
        // Sends the typed text as charSeq. Flag 1 opens the dropdown under vBorder. With results
        // it is sized to 28.5% of screen height and lists them through CloudARSearchAdapter wired
        // to alarmClick. With none it shrinks to its content and shows the prompt over an empty
        // adapter.
        Map<String, String> params = new HashMap<String, String>();
        params.put("charSeq", search);
        CloudRequest.sendRecordRequest(context, "app/App/SearchVehicle.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    object = new JSONObject(response);
                    // flag is compared as a string here, while getAlarmRecord reads it as an int.
                    if (object.optString("flag").equals("1")) {
                        if (object.optJSONArray("obj").length() > 0) {
                            // For a 2000 px tall area this gives (int) 570.0, so 570 px.
                            windowEmu.setHeight((int) (displayPx[1] * 0.285));
                            tvSearchPrompt.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter = new CloudARSearchAdapter(context, object.optJSONArray("obj"), alarmClick);
                        } else {
                            listView.setVisibility(View.GONE);
                            tvSearchPrompt.setVisibility(View.VISIBLE);
                            windowEmu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                            arr = new JSONArray();
                            adapter = new CloudARSearchAdapter(context, arr, alarmClick);
                        }
                        listView.setAdapter(adapter);
                        windowEmu.showAsDropDown(vBorder);
                    } else {
                        // Any other flag shows the server's msg; network errors below toast the
                        // error text instead.
                        ToastUtil.showShort(object.optString("msg"));
                    }
                } catch (Exception e) {
                    // Any exception, including a response with no obj array, is printed and leaves
                    // the popup unchanged.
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

    @Override
    protected void onDestroy() {
        // Both popups are dismissed here so neither window stays attached after the activity is
        // destroyed.
        super.onDestroy();
        if (windowEmu.isShowing()) {
            windowEmu.dismiss();
        }
        if (windowSelect.isShowing()) {
            windowSelect.dismiss();
        }
    }

}

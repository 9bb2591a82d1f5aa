/*
 * Shows the alarm records of one vehicle plate, passed in the launching intent as "plate", in a
 * list. The records can be fetched for today, for yesterday or for a custom range. A date popup
 * under the calendar icon offers these three choices, and "custom" opens a second popup whose
 * start and end date and time fields each open a picker. Every choice builds "date%20time" strings
 * and passes them to getAlarmRecord. For a custom range, checkDate must pass before the request is
 * sent. getAlarmRecord fills the list from a JSON array reply. The Calendar field is shared:
 * initWeight and the yesterday branch both move it.
 */
package com.galravio.company.monitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import com.galravio.api.TrackingRequest;
import com.galravio.api.TrackingRequest.ErrorResponseListener;
import com.galravio.api.TrackingRequest.SuccessResponseListener;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.NoticeAdapter;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 告警记录
 */
@ContentView(R.layout.activity_notice)
public class PARActivity extends BaseActivity implements OnClickListener {

    /**
     * Used as the context for popups, pickers and inflation; it is the activity itself.
     */
    private Context context = PARActivity.this;
    /**
     * Vehicle plate read in onCreate and sent as "Cph" on every request; it is null if the intent
     * lacks the extra.
     */
    private String plate;
    private NoticeAdapter adapter;
    /**
     * Shared calendar; each user reset it with setTime before doing date arithmetic, so leftover
     * offsets cannot leak between uses.
     */
    private Calendar calendar;
    private PopupWindow windowDate;
    private TextView today, yesterday, custom;
    private PopupWindow windowSelect;
    private TextView tvStartDate, tvStartTime, tvEndDate, tvEndTime;
    /**
     * Formats "yyyy-MM-dd HH:mm"; callers split its output on the space to get the date and time
     * parts separately.
     */
    private SimpleDateFormat formatTime;
    /**
     * Array from the latest successful reply; it is replaced, never merged, on each request.
     */
    private JSONArray alarmArr;
    /**
     * Display size from CommonUtil; only element 0 is used, as the date popup's width.
     */
    private int[] displayPx;

    @ViewInject(R.id.activity_par_tvback)
    TextView tvBack;
    @ViewInject(R.id.activity_par_ivdate)
    ImageView ivData;
    @ViewInject(R.id.activity_notice_listview)
    ListView list;
    @ViewInject(R.id.activity_notice_linear)
    LinearLayout linear;

    /**
     * Click handler for the back text and the calendar icon; the icon toggles the date popup, so a
     * second tap closes it.
     */
    @Event(value = {R.id.activity_par_tvback, R.id.activity_par_ivdate})
    private void onTouch(View v) {
        switch (v.getId()) {
            case R.id.activity_par_tvback:
                // finish is called before showBackwardAnim, so the transition plays as this screen
                // leaves.
                PARActivity.this.finish();
                showBackwardAnim();
                break;
            case R.id.activity_par_ivdate:
                if (windowDate.isShowing()) {
                    windowDate.dismiss();
                } else {
                    windowDate.showAsDropDown(ivData);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init call follows super.onCreate, so the xUtils-injected views such as linear are
        // already bound when the status bar setup uses them.
        super.onCreate(savedInstanceState);
        super.init(true, "报警列表", null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(PARActivity.this, linear);
        }
        // The plate is read before initWeight, so every later request carries it; no request is
        // sent on creation, so the list stays empty until a range is chosen.
        plate = getIntent().getStringExtra("plate");
        initWeight();
    }

    /**
     * Builds both popups, wires their listeners, and pre-fills the custom range with the last
     * seven days. It must run before any click, because onTouch, onClick and onDestroy all use the
     * popups without null checks.
     */
    public void initWeight() {
        displayPx = CommonUtil.getDisplayPx(context);

        calendar = Calendar.getInstance(Locale.getDefault());
        formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        windowDate = new PopupWindow(PARActivity.this.context);
        View popView = LinearLayout.inflate(context, R.layout.layout_selectdate, null);
        windowDate.setContentView(popView);
        windowDate.setOutsideTouchable(false);
        // PopupWindow is given a background drawable, which the framework uses when handling
        // touches and dismissal.
        windowDate.setBackgroundDrawable(this.getResources().getDrawable(R.mipmap.bg_trans));
        // Width comes from the display size, so the choices span the width reported by CommonUtil.
        windowDate.setWidth(displayPx[0]);
        windowDate.setHeight(LayoutParams.WRAP_CONTENT);
        today = (TextView) popView.findViewById(R.id.layout_selectdate_today);
        yesterday = (TextView) popView.findViewById(R.id.layout_selectdate_yestoday);
        custom = (TextView) popView.findViewById(R.id.layout_selectdate_custom);

        today.setOnClickListener(this);
        yesterday.setOnClickListener(this);
        custom.setOnClickListener(this);

        windowSelect = new PopupWindow(PARActivity.this.context);
        View selectView = LinearLayout.inflate(context, R.layout.window_date, null);
        windowSelect.setContentView(selectView);
        windowSelect.setOutsideTouchable(false);
        windowSelect.setBackgroundDrawable(this.getResources().getDrawable(R.mipmap.bg_trans));
        windowSelect.setWidth(LayoutParams.MATCH_PARENT);
        windowSelect.setHeight(LayoutParams.WRAP_CONTENT);

        tvStartDate = (TextView) selectView.findViewById(R.id.window_date_textview_startdate);
        tvStartTime = (TextView) selectView.findViewById(R.id.window_date_textview_starttime);
        tvEndDate = (TextView) selectView.findViewById(R.id.window_date_textview_enddate);
        tvEndTime = (TextView) selectView.findViewById(R.id.window_date_textview_endtime);

        TextView cancel = (TextView) selectView.findViewById(R.id.window_date_textview_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                windowSelect.dismiss();
            }
        });
        TextView sure = (TextView) selectView.findViewById(R.id.window_date_textview_sure);
        // Confirm: the request is sent and both popups are closed only when checkDate accepts the
        // range. On rejection the popup stays open so the user can correct the fields.
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "%20" joins date and time because the string goes into the request as-is;
                // checkDate turns it back into a space before parsing.
                String start = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                String end = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                if (!checkDate(start, end)) {
                    return;
                }
                getAlarmRecord(start, end);
                windowDate.dismiss();
                windowSelect.dismiss();
            }
        });

        // Default start is the date seven days back at 00:00. Worked example: on day 10 of a
        // month, the start is day 3 00:00.
        calendar.setTime(new Date()); // 设置当前日期
        calendar.add(Calendar.DATE, -7);
        String[] s10 = formatTime.format(calendar.getTime()).split(" ");
        tvStartDate.setText(s10[0]);
        tvStartTime.setText("00:00");
        // Each date field parses its own text back into numbers. This relies on the text always
        // being zero-padded "yyyy-MM-dd", which formatTime and the onDateSet padding both produce.
        tvStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strDate = tvStartDate.getText().toString();
                // Year is the text before the first '-', month the text between the first and last
                // '-', and day the text after the last; parseInt accepts leading zeros like "03".
                int year = Integer.parseInt(strDate.substring(0, strDate.indexOf("-")));
                int month = Integer.parseInt(strDate.substring(strDate.indexOf("-") + 1, strDate.lastIndexOf("-")));
                int day = Integer.parseInt(strDate.substring(strDate.lastIndexOf("-") + 1,
                        strDate.length()));
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        int actualMonth = month + 1;
                        String date = "";
                        // The four branches zero-pad month and day. For example, month index 2 and
                        // day 5 give "-03-05", which keeps the text parseable by both the
                        // substring code and SimpleDateFormat.
                        if (actualMonth <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + actualMonth + "-0" + dayOfMonth;
                        } else if (actualMonth > 9 && dayOfMonth <= 9) {
                            date = year + "-" + actualMonth + "-0" + dayOfMonth;
                        } else if (actualMonth <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + actualMonth + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + actualMonth + "-" + dayOfMonth;
                        }
                        tvStartDate.setText(date);
                        String start = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                        // Validation here only shows a toast; the new date is kept even if the
                        // range is invalid, and the confirm button checks again.
                        checkDate(start, end);
                    }
                }, year, month - 1, day);
                dialog.show();
            }
        });
        tvStartTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strTime = tvStartTime.getText().toString();
                // Hour is the text before ':' and minute the text after it; the dialog opens in
                // 24-hour mode.
                int hour = Integer.parseInt(strTime.substring(0, strTime.indexOf(":")));
                int minute = Integer.parseInt(strTime.substring(strTime.indexOf(":") + 1,
                        strTime.length()));
                TimePickerDialog dialog = new TimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String time = "";
                                // The same four-branch padding as the date, giving "HH:mm". For
                                // example, hour 7 and minute 5 give "07:05".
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
                                String start = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                                String end = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                                checkDate(start, end);
                            }
                        }, hour, minute, true);
                dialog.show();
            }
        });

        // The calendar still sits seven days back, so adding 6 lands on yesterday. The default
        // range is therefore day 3 00:00 to day 9 23:59 when today is day 10, a span of 6 whole
        // days.
        calendar.add(Calendar.DATE, 6);
        String[] s11 = formatTime.format(calendar.getTime()).split(" ");
        tvEndDate.setText(s11[0]);
        tvEndTime.setText("23:59");
        tvEndDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strDate = tvEndDate.getText().toString();
                int year = Integer.parseInt(strDate.substring(0, strDate.indexOf("-")));
                int month = Integer.parseInt(strDate.substring(strDate.indexOf("-") + 1, strDate.lastIndexOf("-")));
                int day = Integer.parseInt(strDate.substring(strDate.lastIndexOf("-") + 1,
                        strDate.length()));
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        int actualMonth = month + 1;
                        String date = "";
                        if (actualMonth <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + actualMonth + "-0" + dayOfMonth;
                        } else if (actualMonth > 9 && dayOfMonth <= 9) {
                            date = year + "-" + actualMonth + "-0" + dayOfMonth;
                        } else if (actualMonth <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + actualMonth + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + actualMonth + "-" + dayOfMonth;
                        }
                        tvEndDate.setText(date);
                        String start = tvStartDate.getText().toString() + "%20" + tvStartTime.getText().toString();
                        String end = tvEndDate.getText().toString() + "%20" + tvEndTime.getText().toString();
                        checkDate(start, end);
                    }
                }, year, month - 1, day);
                dialog.show();
            }
        });
        tvEndTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strTime = tvEndTime.getText().toString();
                int hour = Integer.parseInt(strTime.substring(0, strTime.indexOf(":")));
                int minute = Integer.parseInt(strTime.substring(strTime.indexOf(":") + 1, strTime.length()));
                // This picker only updates the text and runs no range check; the range is checked
                // when the confirm button is pressed.
                TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time = "";
                        if (hourOfDay <= 9 && minute <= 9) {
                            time = "0" + hourOfDay + ":0" + minute;
                        } else if (hourOfDay <= 9 && minute > 9) {
                            time = "0" + hourOfDay + ":" + minute;
                        } else if (hourOfDay > 9 && minute <= 9) {
                            time = hourOfDay + ":0" + minute;
                        } else {
                            time = hourOfDay + ":" + minute;
                        }
                        tvEndTime.setText(time);
                    }
                }, hour, minute, true);
                dialog.show();
            }
        });
    }

    /**
     * Sends the "Install" request with plate, range and an empty type. The reply is routed by its
     * outer JSON shape: an object carrying "IsOver" means no data; an array becomes a new adapter
     * on the list.
     */
    public void getAlarmRecord(String sta, String end) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("Cph", plate);
        hashMap.put("from", sta);
        hashMap.put("to", end);
        // An empty "type" is sent on every request.
        hashMap.put("type", "");

        TrackingRequest.sendRequest(this, "Install", hashMap,
                new SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only a reply wrapped in braces or brackets is handled; any other
                            // text, or an object without "IsOver", leaves the list unchanged and
                            // shows nothing.
                            if (response.startsWith("{") && response.endsWith("}")) {
                                JSONObject json = new JSONObject(response);
                                if (json.has("IsOver")) {
                                    ToastUtil.showShort("未查询到数据");
                                }
                            } else if (response.startsWith("[") && response.endsWith("]")) {
                                alarmArr = new JSONArray(response);
                                // A fresh adapter is built for each reply rather than updating the
                                // old one, so the list always shows exactly the latest result.
                                adapter = new NoticeAdapter(PARActivity.this, alarmArr);
                                list.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        // Errors are shown as the raw text handed back by TrackingRequest.
                        ToastUtil.showShort(error);
                    }
                });
    }

    /**
     * Returns false, after a toast, when start is not strictly before end or the span exceeds 7
     * whole days. If either string fails to parse, the error is logged and the method returns
     * true.
     */
    private boolean checkDate(String start, String end) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date d1 = sdf.parse(start.replace("%20", " "));
            Date d2 = sdf.parse(end.replace("%20", " "));
            long diff = d2.getTime() - d1.getTime();
            // Whole days are truncated. A span of 7 days 23:59 gives diffDays 7 and passes, while
            // exactly 8 days gives 8 and fails.
            int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
            // Equal start and end are rejected too, so the range is never empty.
            if (d1.getTime() >= d2.getTime()) {
                ToastUtil.showShort("开始时间不能大于或等于结束时间");
                return false;
            } else if (diffDays > 7) {
                ToastUtil.showShort("时间跨度不能超过7天");
                return false;
            }
        } catch (ParseException e) {
            Log.e("onClick", "ParseException", e);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_selectdate_today:
                // Today runs from 00:00 to the current minute, taken from one formatted "now".
                // This range skips checkDate, since it is always under a day long.
                String tody = formatTime.format(new Date());
                String[] tods = tody.split(" ");
                getAlarmRecord(tods[0] + "%2000:00", tods[0] + "%20" + tods[1]);
                windowDate.dismiss();
                break;
            case R.id.layout_selectdate_yestoday:
                // The calendar is reset to now first, because initWeight left it shifted. One day
                // back then gives yesterday's full 00:00 to 23:59 range.
                calendar.setTime(new Date()); // 设置当前日期
                calendar.add(Calendar.DATE, -1); // 日期减1
                String yeTody = formatTime.format(calendar.getTime());
                String[] yetods = yeTody.split(" ");
                getAlarmRecord(yetods[0] + "%2000:00", yetods[0] + "%2023:59");
                windowDate.dismiss();
                break;
            case R.id.layout_selectdate_custom:
                // The date popup is closed before the range popup opens, so only one popup shows
                // at a time.
                windowDate.dismiss();
                // Anchored on the screen's own root, whose window token the popup needs.
                windowSelect.showAtLocation(linear, Gravity.CENTER, 0, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any popup still showing is dismissed so that none outlives the activity's window.
        if (windowDate.isShowing()) windowDate.dismiss();
        if (windowSelect.isShowing()) windowSelect.dismiss();
    }
}

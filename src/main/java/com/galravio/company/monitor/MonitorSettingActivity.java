/*
 * Loads a vehicle's wake-up and timed-upload settings, lets the user edit them, and sends them
 * back, using one "WakeUp" request for both reading and writing. onCreate calls init, which builds
 * the widget arrays and then calls requestSetting. requestSetting parses the returned AwakenTime
 * string, such as "*R:0830,1200*W:1,135,0700", into the daily alarm rows, the weekly schedule and
 * the upload interval. Tapping a time label opens a picker dialog that writes the shared static
 * hour and minute. The send button checks the inputs and rebuilds the AwakenTime string in the
 * same format that loading reads.
 */
package com.galravio.company.monitor;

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
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_monitor_setting)
public class MonitorSettingActivity extends BaseActivity {

    @ViewInject(R.id.activity_monitor_setting_both_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_monitor_setting_send_A5_setting_btn)
    Button mBtSendA5;
    @ViewInject(R.id.activity_monitor_setting_A5_setting_ll)
    LinearLayout mLlA5;

    //按天唤醒
    @ViewInject(R.id.activity_monitor_setting_clock_close_rb)
    RadioButton mRbClose;//关
    @ViewInject(R.id.activity_monitor_setting_clock_open_rb)
    RadioButton mRbOpen;//开
    @ViewInject(R.id.activity_monitor_setting_clock_first_cb)
    CheckBox mCbFirstGroup;//第一组闹钟
    @ViewInject(R.id.activity_monitor_setting_clock_second_cb)
    CheckBox mCbSecondGroup;//第二组闹钟
    @ViewInject(R.id.activity_monitor_setting_clock_third_cb)
    CheckBox mCbThirdGroup;//第三组闹钟
    @ViewInject(R.id.activity_monitor_setting_clock_fourth_cb)
    CheckBox mCbFourthGroup;//第四组闹钟
    @ViewInject(R.id.activity_monitor_setting_first_click_tv)
    TextView mTvFirstGroup;//第一组闹钟
    @ViewInject(R.id.activity_monitor_setting_second_click_tv)
    TextView mTvSecondGroup;//第二组闹钟
    @ViewInject(R.id.activity_monitor_setting_third_click_tv)
    TextView mTvThirdGroup;//第三组闹钟
    @ViewInject(R.id.activity_monitor_setting_fourth_click_tv)
    TextView mTvFourthGroup;//第四组闹钟
    /**
     * Holds the four alarm checkboxes, index-aligned with mTvClock, so index i pairs a checkbox
     * with its time label, both when the string is parsed and when it is built.
     */
    private CheckBox[] mCbClock = null;
    private TextView[] mTvClock = null;

    //按周设置唤醒
    @ViewInject(R.id.activity_monitor_setting_week_close_rb)
    RadioButton mRbWeekClose;
    @ViewInject(R.id.activity_monitor_setting_week_open_rb)
    RadioButton mRbWeekOpen;
    @ViewInject(R.id.activity_monitor_setting_monday_cb)
    CheckBox mCbMonday;//星期一
    @ViewInject(R.id.activity_monitor_setting_tuesday_cb)
    CheckBox mCbTuesday;//星期二
    @ViewInject(R.id.activity_monitor_setting_wednesday_cb)
    CheckBox mCbWednesday;//星期三
    @ViewInject(R.id.activity_monitor_setting_thursday_cb)
    CheckBox mCbThursday;//星期四
    @ViewInject(R.id.activity_monitor_setting_friday_cb)
    CheckBox mCbFriday;//星期五
    @ViewInject(R.id.activity_monitor_setting_saturday_cb)
    CheckBox mCbSaturday;//星期六
    @ViewInject(R.id.activity_monitor_setting_sunday_cb)
    CheckBox mCbSunday;//星期日
    @ViewInject(R.id.activity_monitor_setting_week_time_click_tv)
    TextView mTvWeekTime;
    /**
     * Holds the weekday checkboxes from Monday at index 0 to Sunday at index 6; the day digit in
     * the wire format is always the index plus one, so "5" means Friday.
     */
    private CheckBox[] mCbWeek = null;

    //定时上传
    @ViewInject(R.id.activity_monitor_setting_timer_cb)
    CheckBox mCbTimer;
    @ViewInject(R.id.activity_monitor_setting_timer_et)
    EditText mEtTimerTime;

    /**
     * Holds the most recently opened picker so the confirm listener created in clockTimeClick can
     * close it after writing the chosen time.
     */
    private Dialog dialog;
    /**
     * Shared by the picker callbacks and the confirm listener; clockTimeClick resets both values
     * to 12:30 before each dialog, so confirming without scrolling writes "12:30".
     */
    private static int minute = 30;
    private static int hour = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "A5回传设置", null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        init();
    }

    private void init() {
        // Both modes start closed, so a response that carries no schedule leaves them off.
        mRbClose.setChecked(true);
        mRbWeekClose.setChecked(true);
        // These arrays must exist before requestSetting runs, because its response callback
        // indexes into them.
        mCbClock = new CheckBox[]{mCbFirstGroup, mCbSecondGroup, mCbThirdGroup, mCbFourthGroup};
        mTvClock = new TextView[]{mTvFirstGroup, mTvSecondGroup, mTvThirdGroup, mTvFourthGroup};
        mCbWeek = new CheckBox[]{mCbMonday, mCbTuesday, mCbWednesday, mCbThursday, mCbFriday, mCbSaturday, mCbSunday};
        requestSetting();
    }

    /**
     * Fetches the current settings; the send button stays disabled until the success or error
     * callback runs, so a send cannot overlap the load.
     */
    private void requestSetting() {
        showProgressBar();
        mBtSendA5.setEnabled(false);
        // EV credentials, when non-empty, replace the default uid and token, and the monitor
        // screen's CarID replaces VehID; clickSendA5Btn repeats the same choice so both calls
        // address the same vehicle.
        String uid = String.valueOf(Resource.VehID);
        if (!TextUtils.isEmpty(Resource.EVUid)) {
            uid = Resource.EVUid;
        }
        String token = Resource.Token;
        if (!TextUtils.isEmpty(Resource.EVToken)) {
            token = Resource.EVToken;
        }
        String vehid = String.valueOf(Resource.VehID);
        if (!TextUtils.isEmpty(CompanyMonitorActivity.CarID)) {
            vehid = CompanyMonitorActivity.CarID;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("vehid", vehid);
        TrackingRequest.sendRequest(MonitorSettingActivity.this, "WakeUp", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String json) {
                BaseActivity.disMissProgressBar();
                mBtSendA5.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    //定时上传
                    String BackInterval = (String) jsonObject.get("TimeBackInterval");
                    if (BackInterval.equals("0")) {
                        mCbTimer.setChecked(false);
                    } else {
                        mCbTimer.setChecked(true);
                    }
                    mEtTimerTime.setText(BackInterval);
                    Editable etable = mEtTimerTime.getText();
                    Selection.setSelection(etable, etable.length());

                    String AwakenTime = (String) jsonObject.get("AwakenTime");//A5回传设置

                    // An empty string or the bare "*R" marker means nothing is set, so the
                    // defaults from init stay. A bare "*R" is exactly what clickSendA5Btn sends
                    // when no alarm is checked.
                    if (!TextUtils.isEmpty(AwakenTime) && !AwakenTime.equals("*R")) {
                        //去掉开头的"*"后按"*"分段
                        String[] split = AwakenTime.substring(1).split("\\*");
                        // In the weekly-only form, such as "*W:1,67,2130", split[0] is the weekly
                        // section, read as an on flag, day digits and an HHMM time.
                        if (AwakenTime.contains("*W") && !AwakenTime.contains("*R")) {
                            //仅按周唤醒
                            String[] Alarm = split[0].substring(2).split("\\,");
                            if (Alarm[0].equals("1")) {
                                mRbWeekOpen.setChecked(true);
                            } else {
                                mRbWeekClose.setChecked(true);
                            }
                            char[] longs = Alarm[1].toCharArray();
                            for (int i = 0; i < longs.length; i++) {
                                // The digit '6' gives index 5, which checks Saturday.
                                int day = Integer.valueOf(String.valueOf(longs[i])) - 1;
                                mCbWeek[day].setChecked(true);
                            }
                            if (longs.length > 0) {
                                // Inserting ":" at index 2 turns "2130" into "21:30" for display.
                                StringBuilder builder = new StringBuilder(Alarm[2]);
                                builder.insert(2, ":");
                                mTvWeekTime.setText(builder);
                            }
                        } else {
                            //按天闹钟
                            String[] Alam = split[0].substring(2).split("\\,");
                            if (Alam.length == 0) {
                                mRbClose.setChecked(true);
                            } else {
                                mRbOpen.setChecked(true);
                                for (int i = 0; i < Alam.length; i++) {
                                    mCbClock[i].setChecked(true);
                                    StringBuilder builder = new StringBuilder(Alam[i]);
                                    builder.insert(2, ":");
                                    mTvClock[i].setText(builder);
                                }
                            }
                            //不拼接按周
                            if (split.length == 1) {
                                return;
                            }
                            //按周
                            String[] Alarm = split[1].substring(2).split("\\,");
                            if (Alarm[0].equals("1")) {
                                mRbWeekOpen.setChecked(true);
                            } else {
                                mRbWeekClose.setChecked(true);
                            }
                            char[] longs = Alarm[1].toCharArray();
                            for (int i = 0; i < longs.length; i++) {
                                int day = Integer.valueOf(String.valueOf(longs[i])) - 1;
                                mCbWeek[day].setChecked(true);
                            }
                            if (longs.length > 0) {
                                StringBuilder builder = new StringBuilder(Alarm[2]);
                                builder.insert(2, ":");
                                mTvWeekTime.setText(builder);
                            }
                        }
                    }
                } catch (JSONException e1) {
                    // A missing key or a malformed response is only logged, leaving the fields as
                    // they were when parsing stopped.
                    e1.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
                BaseActivity.disMissProgressBar();
                mBtSendA5.setEnabled(true);
            }
        });
    }

    @Event({R.id.activity_monitor_setting_first_click_tv, R.id.activity_monitor_setting_second_click_tv,
            R.id.activity_monitor_setting_third_click_tv, R.id.activity_monitor_setting_fourth_click_tv,
            R.id.activity_monitor_setting_week_time_click_tv})
    private void clockTimeClick(View view) {
        hour = 12;
        minute = 30;
        dialog = showDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (view.getId()) {
                    case R.id.activity_monitor_setting_first_click_tv:
                        // The hour is not zero-padded but the minute is, so 9 and 5 give "9:05".
                        // The send path pads a three-digit result like "905" back to "0905".
                        mTvFirstGroup.setText(String.format(hour + ":%s", minute > 9 ? minute + "" : "0" + minute));
                        break;
                    case R.id.activity_monitor_setting_second_click_tv:
                        mTvSecondGroup.setText(String.format(hour + ":%s", minute > 9 ? minute + "" : "0" + minute));
                        break;
                    case R.id.activity_monitor_setting_third_click_tv:
                        mTvThirdGroup.setText(String.format(hour + ":%s", minute > 9 ? minute + "" : "0" + minute));
                        break;
                    case R.id.activity_monitor_setting_fourth_click_tv:
                        mTvFourthGroup.setText(String.format(hour + ":%s", minute > 9 ? minute + "" : "0" + minute));
                        break;
                    case R.id.activity_monitor_setting_week_time_click_tv:
                        mTvWeekTime.setText(String.format(hour + ":%s", minute > 9 ? minute + "" : "0" + minute));
                        break;
                }
                dialog.cancel();
            }
        });
    }

    @Event(value = {R.id.activity_monitor_setting_send_A5_setting_btn})
    private void sendA5(View view) {
        clickSendA5Btn();
    }

    /**
     * Checks the form, builds the AwakenTime string and the interval, then sends them. Each failed
     * check shows a toast and returns before the button is disabled.
     */
    private void clickSendA5Btn() {
        int Times = 0;
        for (int j = 0; j < mCbClock.length; j++) {
            if (mCbClock[j].isChecked()) {
                Times += 1;
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mCbWeek.length; i++) {
            if (mCbWeek[i].isChecked()) {
                builder.append(Integer.valueOf(i) + 1);
            }
        }
        //闹钟开启但没有选择闹钟
        if (Times == 0 && mRbOpen.isChecked()) {
            ToastUtil.showShort("请设置闹钟");
            return;
        }
        //如果定时上传没有设定时间
        if (mCbTimer.isChecked()) {
            if (TextUtils.isEmpty(mEtTimerTime.getText().toString()) || mEtTimerTime.getText().toString().equals("0")) {
                ToastUtil.showShort("请设置定时时间");
                return;
            }
        }
        if (builder.length() == 0 && mRbWeekOpen.isChecked()) {
            ToastUtil.showShort("请选择星期");
            return;
        }

        mBtSendA5.setEnabled(false);
        //自动拼装AwakenTime
        StringBuilder awakenTime = new StringBuilder("*R:");
        for (int i = 0; i < mCbClock.length; i++) {
            if (mCbClock[i].isChecked()) {
                String alarmClock = mTvClock[i].getText().toString().replace(":", "");
                if (alarmClock.length() == 3) {
                    alarmClock = "0" + alarmClock;
                }
                awakenTime.append(alarmClock + ",");
            }
        }
        //去掉最后一个字符
        String substring = awakenTime.substring(0, awakenTime.length() - 1);
        // Alarms off and weekly on: the daily part is dropped and replaced by the weekly section
        // alone, for example "*W:1,135,0700".
        if (mRbClose.isChecked() && mRbWeekOpen.isChecked()) {//关闭   开启  按周
            StringBuilder builder1 = new StringBuilder("*W:1,");
            for (int i = 0; i < mCbWeek.length; i++) {
                if (mCbWeek[i].isChecked()) {
                    builder1.append(i + 1);
                }
            }
            //动态添加逗号
            String time = mTvWeekTime.getText().toString().replace(":", "");
            if (time.length() == 3) {
                time = "0" + time;
            }
            builder1.append("," + time);
            substring = builder1.toString();
        } else if (mRbOpen.isChecked() && mRbWeekOpen.isChecked()) {//开启   开启  按周
            substring += "*W:1,";
            for (int i = 0; i < mCbWeek.length; i++) {
                if (mCbWeek[i].isChecked()) {
                    substring += (i + 1);
                }
            }
            //动态添加逗号
            String time = mTvWeekTime.getText().toString().replace(":", "");
            if (time.length() == 3) {
                time = "0" + time;
            }
            substring += "," + time;
        } else if (mRbClose.isChecked() && mRbWeekClose.isChecked()) {//闹钟关     按周关
            substring = "";
        }

        String uid = String.valueOf(Resource.VehID);
        if (!TextUtils.isEmpty(Resource.EVUid)) {
            uid = Resource.EVUid;
        }
        String token = Resource.Token;
        if (!TextUtils.isEmpty(Resource.EVToken)) {
            token = Resource.EVToken;
        }
        String vehid = String.valueOf(Resource.VehID);
        if (!TextUtils.isEmpty(CompanyMonitorActivity.CarID)) {
            vehid = CompanyMonitorActivity.CarID;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("vehid", vehid);
        map.put("AwakenTime", substring);
        // An unchecked timer always sends "0", which loading reads back as unchecked, whatever
        // number is still in the field.
        map.put("BackInterval", (mCbTimer.isChecked() ? mEtTimerTime.getText().toString() : 0 + ""));
        showProgressBar();

        TrackingRequest.sendRequest(this, "WakeUp", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String json) {
                // The success toast appears only for a body of exactly "true". Any other body
                // re-enables the button silently.
                if (json.equals("true")) {
                    ToastUtil.showShort("发送A5回传指令成功");
                }
                mBtSendA5.setEnabled(true);
                BaseActivity.disMissProgressBar();
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
                mBtSendA5.setEnabled(true);
                BaseActivity.disMissProgressBar();
            }
        });


    }

    /**
     * Builds and shows the time-picker dialog, wires the confirm button to the caller's listener,
     * and returns the dialog so the caller can close it.
     */
    private Dialog showDialog(View.OnClickListener listener) {
        View inflate = LayoutInflater.from(MonitorSettingActivity.this).inflate(R.layout.dialog_monitor_setting_time_picker, null);
        Dialog dialog = new Dialog(MonitorSettingActivity.this, R.style.dialog);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();

        PickerView pv0 = (PickerView) dialog.findViewById(R.id.activity_monitor_setting_select_hour_pv);
        PickerView pv1 = (PickerView) dialog.findViewById(R.id.activity_monitor_setting_select_minute_pv);
        TextView cancel = (TextView) dialog.findViewById(R.id.activity_monitor_setting_select_time_cancel_tv);
        TextView sure = (TextView) dialog.findViewById(R.id.activity_monitor_setting_select_time_sure_tv);
        List<String> data0 = new ArrayList<>();
        List<String> data1 = new ArrayList<>();
        // The hour list runs 00 to 24 and the minute list 00 to 59, each zero-padded to two
        // digits, so Integer.valueOf in the select callbacks parses every entry.
        for (int i = 0; i < 25; i++) {
            data0.add((i < 10 ? "0" : "") + i);
        }
        for (int i = 0; i < 60; i++) {
            data1.add((i < 10 ? "0" : "") + i);
        }
        pv0.setData(data0);
        pv0.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = Integer.valueOf(text);
            }
        });
        pv1.setData(data1);
        pv1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.valueOf(text);
            }
        });

        // 设置点击外部取消无效
        dialog.setCancelable(false);
        sure.setOnClickListener(listener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Sizes the dialog to 90% of the stored screen width, so 1080 gives 972 pixels, with the
        // height wrapping its content.
        int width = Resource.ScreenWidth;
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = (int) (width * 0.9);
        dialogWindow.setAttributes(attributes);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before pausing, so it does not stay open over the next screen when
        // the interval field has focus.
        hintKbTwo();
        super.onPause();
    }

    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token of the current focus is needed for the first hide call, so nothing happens
        // when no view has focus. The second call targets the interval field's window directly.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                imm.hideSoftInputFromWindow(mEtTimerTime.getWindowToken(), 0);
            }
        }
    }
}

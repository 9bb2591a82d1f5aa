/*
 * Opens a date dialog and, once a date is picked, a time dialog; both start from one shared
 * Calendar, and the chosen moment is written into the given TextView. The Calendar starts from an
 * initial text parsed against several formats and falls back to the current time. It keeps each
 * pick, so reopening starts where the last choice ended.
 */
package com.galravio.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择: a date picker, then a time picker; the result goes into the TextView as
 * "yyyy-MM-dd HH:mm". The pickers start at initDateTime when it can be read, else now.
 */
public class DateTimePickDialogUtil {

    /**
     * Tried in order. Longer patterns come first because parse stops once its pattern is matched,
     * so a date-only pattern would accept a text that has a time and drop the time.
     */
    private static final String[] INIT_FORMATS = {"yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日HH:mm",
            "yyyy年MM月dd日", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private final Activity activity;
    private final Calendar calendar = Calendar.getInstance();

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        // A null text, or one that matches no pattern, leaves the Calendar at the current time.
        if (initDateTime == null) {
            return;
        }
        for (String format : INIT_FORMATS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling
                // over.
                sdf.setLenient(false);
                // A date-only match sets the time to 00:00.
                calendar.setTime(sdf.parse(initDateTime.trim()));
                return;
            } catch (ParseException e) {
                // try the next format
            }
        }
    }

    public void dateTimePicKDialog(final TextView inputDate) {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based like Calendar.MONTH, so they go in unchanged. If
                // the time dialog is then cancelled, the new date stays in the Calendar but the
                // text is left alone.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                                .format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}

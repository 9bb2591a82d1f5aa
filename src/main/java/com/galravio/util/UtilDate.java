/*
 * Formats the current time, or a given millisecond value, into the date texts the app uses. It
 * works in the default time zone and builds a new formatter on each call, since SimpleDateFormat
 * instances are not safe to share between threads.
 */
package com.galravio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the present moment.
 */
public class UtilDate {

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getDateFormatter() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Today as "yyyyMMdd". */
    public static String getDate() {
        return format("yyyyMMdd", new Date());
    }

    /** A session id that differs at each call: now to the millisecond. */
    public static String getTime() {
        return format("yyyyMMddHHmmssSSS", new Date());
    }

    /** Now as "yyyy年MM月dd日 HH:mm", the first text of the date pickers. */
    public static String getDateFormatterNoSepWithChineses() {
        return format("yyyy年MM月dd日 HH:mm", new Date());
    }

    /** A moment in milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String changeMsecToTime(Long msec) {
        // msec counts milliseconds from the epoch, as Date(long) expects.
        return format("yyyy-MM-dd HH:mm:ss", new Date(msec));
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}

package com.renlalia.wanyoucloud.renlalia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts; every method takes epoch milliseconds.
 */
public class TimeUtil {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * For example "2024-05-01 13:45".
     */
    public static String getModifyTimeFormat(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * Month, day and time, for example "05-01 13:45".
     */
    public static String getModifyTimeFormat_mounth(long millis) {
        return format("MM-dd HH:mm", millis);
    }

    /**
     * The day, for example "2024/05/01"; all times of one day give the same text.
     */
    public static String getModifyTimeFormat_day(long millis) {
        return format("yyyy/MM/dd", millis);
    }

    /**
     * The day as year-month-day numbers separated by "-", for example "2024-5-1".
     */
    public static String getModifyTimeFormat_day_1(long millis) {
        return format("yyyy-M-d", millis);
    }
}

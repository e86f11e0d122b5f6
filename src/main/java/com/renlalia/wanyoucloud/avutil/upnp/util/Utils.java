/*
 * Converts between millisecond durations and HH:MM:SS strings, and provides null-check helpers
 * used by the parser.
 */
package com.renlalia.wanyoucloud.avutil.upnp.util;

import java.util.Formatter;
import java.util.Locale;

public class Utils {
    public static boolean isNotNull(Object obj) {
        return !isNull(obj);
    }

    /**
     * Integer division drops leftover milliseconds, so 3725999 ms gives 01:02:05, and hours are
     * not wrapped at 24.
     */
    public static String getStringTime(int duration) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = duration / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    public static int getIntTime(String time) {

        if (isNull(time))
            return 0;
        String r[] = time.split(":");
        // A string with fewer than three colon-separated parts, such as "05:30", yields 0.
        if (r.length < 3)
            return 0;

        // Only the first three fields are read, so "01:02:05" gives 3725000, and a non-numeric
        // field throws NumberFormatException.
        int millis = (Integer.valueOf(r[0]) * 3600 + Integer.valueOf(r[1]) * 60 + Integer.valueOf(r[2])) * 1000;

        return millis;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }
}

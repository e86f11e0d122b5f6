package com.unas.common_lib.utils;

import java.util.Locale;

/**
 * Formats a media duration.
 */
public class ShowTimeStyle {

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on; e.g. 65000 gives
     * "01:05". Negative values count as 0.
     */
    public static String createTimeStyle(long durationMs) {
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}

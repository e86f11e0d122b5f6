package com.renlalia.wanyoucloud.renlalia.preview.utils;

/**
 * Helpers of the players.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Parses an "hh:mm:ss" time as a renderer reports it into whole seconds, e.g. "01:02:03" gives
     * 3723. Null or a string of fewer than three parts gives 0. The parsing is
     * avutil.upnp.util.Utils.getIntTime's, which gives milliseconds.
     */
    public static int getRealTime(String time) {
        return com.renlalia.wanyoucloud.avutil.upnp.util.Utils.getIntTime(time) / 1000;
    }
}

package com.renlalia.wanyoucloud.renlalia.preview.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read once from the main activity and used to size thumbnails.
 */
public class ScreenParamConstants {

    public static int screenWidth;
    public static int screenHeight;

    private ScreenParamConstants() {
    }

    public static void initialize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}

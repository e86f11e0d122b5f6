/*
 * Reads the default display's width and height in pixels through the window manager and returns
 * them as a two-element array, width first.
 */
package com.renlalia.wanyoucloud.common;

import android.content.Context;
import android.view.WindowManager;

public class AppUtil {
    public static int[] getScreenDispaly(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return new int[]{width, height};
    }
}

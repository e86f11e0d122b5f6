package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;

/**
 * dp to pixel conversion; the same conversion as ScreenUtil.dip2px.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtil.dip2px(context, dpValue);
    }
}

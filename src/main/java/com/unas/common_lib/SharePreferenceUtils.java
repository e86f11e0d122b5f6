package com.unas.common_lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values from the app's shared preferences file, the one the app's settings are written to.
 */
public class SharePreferenceUtils {

    /**
     * Same file as the app's Configurations, so values it saves (such as the user token) are found
     * here.
     */
    private static final String FILE_NAME = "U_CLOUD";

    /**
     * Returns the value stored under key, read with the type of defaultObject (String, Integer,
     * Boolean, Float or Long), or defaultObject when nothing is stored. A null default reads a
     * String.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }
}

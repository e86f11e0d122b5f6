/*
 * Reads and writes string settings in one private preferences file, through a singleton created on
 * first use.
 */
package cn.fentelin.unetworking.transport.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in one preferences file of the application.
 */
public class SharedPreferencesUtils {

    private static final String PREFS_NAME = "unetworking_settings";

    private static volatile SharedPreferencesUtils instance;

    private final SharedPreferences preferences;

    private SharedPreferencesUtils(Context context) {
        // The application context is taken so that an activity passed in is not held for the
        // singleton's lifetime.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static SharedPreferencesUtils getinstance(Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * "" when the key was never set.
     */
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        // apply changes memory at once and writes to disk in the background, reporting no failure.
        preferences.edit().putString(key, value).apply();
    }
}

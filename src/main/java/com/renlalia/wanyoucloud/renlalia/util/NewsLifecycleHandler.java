package com.renlalia.wanyoucloud.renlalia.util;

import android.app.ActivityManager;

/**
 * Tells whether the app is in the background, from the importance the system gives this process.
 */
public class NewsLifecycleHandler {

    public static boolean isApplicationInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}

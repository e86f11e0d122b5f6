package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread; a call off the main thread is posted to it. The application
 * context is used, so a finishing activity may be passed.
 */
public class ToastTool {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * success tells whether the message reports a success or a failure; both are shown briefly.
     */
    public static void shortShow(String msg, Context context, boolean success) {
        show(msg, context, Toast.LENGTH_SHORT);
    }

    public static void successShow(String msg, Context context) {
        shortShow(msg, context, true);
    }

    public static void errorShow(String msg, Context context) {
        shortShow(msg, context, false);
    }

    /**
     * A hint, shown longer than the other toasts.
     */
    public static void tipsShow(String msg, Context context) {
        show(msg, context, Toast.LENGTH_LONG);
    }

    static void show(final String msg, Context context, final int duration) {
        if (context == null || msg == null) return;
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, duration).show();
                }
            });
        }
    }
}

/*
 * Appends one timestamped line per call to log/renlalia_log.txt under the application's files
 * folder, through a lazily created single instance. Each writeData call looks up the application
 * context, makes sure the folder exists, then opens the file in append mode, writes and closes it.
 * Write failures are reported only to Logcat.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.util.Log;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to a log file in the app's files folder ("log/renlalia_log.txt").
 */
public class RenlaLiaLogUtil {
    private static final String TAG = "RenlaLiaLogUtil";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile RenlaLiaLogUtil instance;

    private RenlaLiaLogUtil() {
    }

    public static RenlaLiaLogUtil getInstance() {
        if (instance == null) {
            synchronized (RenlaLiaLogUtil.class) {
                if (instance == null) {
                    instance = new RenlaLiaLogUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the folder and any missing parents.
     */
    public void makeRootDirectory(String filePath) {
        File file = new File(filePath);
        // The exists check comes first, so an existing folder is not reported as a failure when
        // mkdirs returns false.
        if (!file.exists() && !file.mkdirs()) {
            Log.e(TAG, "cannot create " + filePath);
        }
    }

    /**
     * Synchronized so that lines written from several threads do not interleave in the file.
     */
    public synchronized void writeData(String content) {
        Context context = BaseApplication.getThis();
        // Before the application context is available, the line is dropped silently.
        if (context == null) return;
        File dir = new File(context.getFilesDir(), "log");
        makeRootDirectory(dir.getAbsolutePath());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "renlalia_log.txt"), true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + content + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writeData: " + e.getMessage());
        }
    }
}

/*
 * Launches a document in an external office app through a view intent and listens for that app's
 * save, close and back broadcasts. openDocument records the path, fills the intent extras,
 * registers the receiver and then starts the activity. The receiver forwards saves to doRequest.
 * On close or back it unregisters itself before calling doFinish. The receiver and openedPath are
 * the state the calls share, and the receiver is registered on the application context rather than
 * the activity.
 */
package com.renlalia.wanyoucloud.renlalia.util.wps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a downloaded document in WPS Office through its third-party open interface and reports
 * back: doRequest(path) when WPS saves the document, doFinish() when WPS closes it.
 */
public class WpsUtil {
    private static final String ACTION_CLOSE = "cn.wps.moffice.file.close";
    private static final String ACTION_SAVE = "cn.wps.moffice.file.save";
    private static final String ACTION_BACK = "com.kingsoft.writer.back.key.down";
    private static final String AUTHORITY = "com.renlalia.wanyoucloud.provider";

    private final WpsInterface callback;
    private final Activity activity;
    /**
     * Whether the document opens for editing (otherwise read only).
     */
    private final boolean editable;
    private BroadcastReceiver receiver;
    private String openedPath;

    public WpsUtil(WpsInterface callback, Activity activity, boolean editable) {
        this.callback = callback;
        this.activity = activity;
        this.editable = editable;
    }

    /**
     * Opens file with the WPS app of the given package.
     */
    public void openDocument(File file, String packageName) {
        // A null or missing file returns without any callback ever firing.
        if (file == null || !file.exists()) return;
        openedPath = file.getAbsolutePath();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        // These extras are read by the receiving app. OpenMode follows editable, and
        // SendCloseBroad and SendSaveBroad ask it to send the broadcasts the receiver below
        // listens for.
        bundle.putString("OpenMode", editable ? "Normal" : "ReadOnly");
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putString("ThirdPackage", activity.getPackageName());
        bundle.putBoolean("ClearTrace", true);
        intent.putExtras(bundle);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "*/*");
        // The receiver is registered before launching so an early broadcast is not missed, and it
        // is removed again if the launch fails.
        registerReceiver();
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            unregisterReceiver();
        }
    }

    private void registerReceiver() {
        // Only one receiver exists at a time; a second openDocument reuses it, and saves then fall
        // back to the newer openedPath.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_SAVE.equals(action)) {
                    String path = intent.getStringExtra("SavePath");
                    // A save broadcast without SavePath reports the path that was opened.
                    if (callback != null) callback.doRequest(path != null ? path : openedPath);
                } else if (ACTION_CLOSE.equals(action) || ACTION_BACK.equals(action)) {
                    unregisterReceiver();
                    if (callback != null) callback.doFinish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_SAVE);
        filter.addAction(ACTION_BACK);
        // On API 33 and later a runtime receiver must be declared exported or not; it is exported
        // because the broadcasts come from another app.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver == null) return;
        try {
            activity.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        receiver = null;
    }

    public interface WpsInterface {
        /**
         * WPS closed the document.
         */
        void doFinish();

        /**
         * WPS saved the document at path.
         */
        void doRequest(String path);
    }
}

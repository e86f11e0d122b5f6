/*
 * Downloads an update package from the URL passed as the intent data and then opens the system
 * installer for it. onHandleIntent runs on the IntentService worker thread. It compares the URL
 * with the one saved in shared preferences after the last successful download, and if they match
 * and the file is still on disk, it installs straight away. Otherwise it enqueues a
 * DownloadManager request that writes to a fixed name in the app's external Downloads folder. It
 * then polls the download status on the same thread and calls install when the download succeeds.
 */
package com.renlalia.wanyoucloud.renlalia.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.io.File;

public class DownloadService extends IntentService {
    private String TAG = "DownloadService";
    /**
     * Action and extra key of the local intent that is built with the DownloadManager id of the
     * enqueued download.
     */
    public static final String BROADCAST_ACTION = "com.example.android.threadsample.BROADCAST";
    public static final String EXTENDED_DATA_STATUS = "com.example.android.threadsample.STATUS";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Preferences key whose stored value is the download URL of the last package that finished
     * downloading, not a file path; onHandleIntent compares incoming URLs against it.
     */
    public static final String TAG_APK_PATH = "apk_local_path";

    public DownloadService() {
        super("DownloadService");
    }


    //调用系统安装程序进行安装
    String apk_name = "update_lenovo.apk";
    /**
     * The path must point at the same file the download request writes, the external Downloads
     * folder plus apk_name, or the installer gets a missing file.
     */
    private void install(String apkPath) {
        Log.i(TAG, "开始执行安装: " + apkPath);

        File apkFile = new File(apkPath);
        if (Build.VERSION.SDK_INT >= 24) {
            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(
                    FileProvider.getUriForFile(this, "com.renlalia.wanyoucloud.provider", apkFile),
                    "application/vnd.android.package-archive");
            // NEW_TASK is required because the activity is started from a service context, not
            // from an activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installIntent);

        } else {
            Log.w(TAG, "正常进行安装");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent data is the download URL and must be present, since it is both compared with
        // the saved URL and parsed into the request.
        String dataString = intent.getDataString();
        Log.i(TAG,dataString);
        String path = Configurations.getSP(getApplicationContext()).getString(TAG_APK_PATH,"");
        //检查是否有安装包,防止重复下载
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/"+apk_name);
        // Same URL as the last finished download and the file still exists: install it again
        // without downloading. If the file is gone, control falls through to a fresh download.
        if (dataString.equals(path)){
            if (file.exists()){
                install(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/"+apk_name);
                return;
            }
        }else{
            // A different URL means the file on disk belongs to another package, so it is removed
            // before the new download reuses the same name.
            if (file.exists()){
               file.delete();
            }
        }
        DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(dataString));

        //打开系统下载列表
        if (getApplicationContext() != null) {
            // Opens the system downloads list so the user can watch progress; like the installer,
            // it needs NEW_TASK from a service.
            Intent download_intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(download_intent);
        }
        //设置下载的路径
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apk_name);
        //允许媒体扫描，下载中及完成后都显示通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        //允许在 Mobile 和 WiFi 下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //Notification中显示的标题
        request.setTitle(apk_name);
        //Notification中显示的文字
        request.setDescription("应用正在下载");
        //是否允许漫游
        request.setAllowedOverRoaming(false);

        //加入下载队列
        long downloadId = downloadManager.enqueue(request);
        //Intent自定义BroadCastReceiver
        Intent localIntent = new Intent(BROADCAST_ACTION)
                .putExtra(EXTENDED_DATA_STATUS, downloadId);

        // Polls the status row of this download id until the download succeeds, fails or its row
        // disappears, blocking the worker thread for the whole download.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        boolean isDownload = true;
        while(isDownload){
            try {
                Cursor cursor = downloadManager.query(query);
                if(cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        //已经下载成功，则读取本地的apk文件执行安装过程
                        isDownload = false;
                        // The URL is saved with a synchronous commit before installing, so a later
                        // request for the same URL takes the early install path at the top.
                        Configurations.getSP(getApplicationContext()).edit().putString(TAG_APK_PATH,dataString).commit();
                        install(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/"+apk_name);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // A failed download ends polling without installing or saving the URL.
                        isDownload = false;
                    }
                } else {
                    //下载记录已被移除（取消下载）
                    isDownload = false;
                }
                // The cursor is closed on every pass, because a new one is opened for each query.
                if(cursor != null){
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception while querying stops polling without installing.
                e.printStackTrace();
                break;
            }
        }
    }
}

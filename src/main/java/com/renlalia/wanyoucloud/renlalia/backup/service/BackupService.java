/*
 * Runs the app's background backup as a bound Android service with five auto-backup workers:
 * photo, video, audio, document and WeChat. It builds them in onCreate from the stored backup path
 * and exposes them to clients through an AIDL binder whose methods take an integer type code.
 * Codes map to workers as 0 photo, 1 video, 3 audio, 4 document, and 5 or 7–10 WeChat; listener
 * lists exist for 0, 1, 3, 4, 5 and 6. The public notify methods send events to the listeners of
 * one type. Two receivers stop monitoring by type and track connectivity, and a Handler loop
 * refreshes a custom notification every 3 seconds until onDestroy stops everything.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.IBackupListener;
import com.renlalia.wanyoucloud.renlalia.backup.IBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.ProgressEntity;
import com.renlalia.wanyoucloud.renlalia.backup.service.auto.AudioBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.service.auto.DocBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.service.auto.IAutoBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.service.auto.PhotoBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.service.auto.VideoBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.service.auto.WeChatBackupService;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.service.NotificationReceiver;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备份服务
 */
public class BackupService extends Service {

    private static final String TAG = "BackupService";

    /**
     * 停止备份
     */
    public static final String KEY_STOP_MONITORING = "KEY_STOP_MONITORING";
    /**
     * Action that StopAutoBackupReceiver is registered for; the type code to stop travels in the
     * KEY_STOP_MONITORING int extra.
     */
    public static final String ACTION_AUTO_BACKUP_RECEIVER = "ACTION_AUTO_BACKUP_RECEIVER";

    public static final int  CREATE_FOLDER = 1001;
    /**
     * 照片备份监听回调接口
     */
    private RemoteCallbackList<IBackupListener> photoBackupListener = new RemoteCallbackList<>();
    /**
     * 视频备份监听回调接口
     */
    private RemoteCallbackList<IBackupListener> videoBackupListener = new RemoteCallbackList<>();
    /**
     * Listeners for type 6. No worker is mapped to 6, so these listeners only get the notify calls
     * that are made with type 6.
     */
    private RemoteCallbackList<IBackupListener> folderBackupListener = new RemoteCallbackList<>();
    /**
     * 文档备份监听回调接口
     */
    private RemoteCallbackList<IBackupListener> docBackupListener = new RemoteCallbackList<>();
    /**
     * 音频备份监听回调接口
     */
    private RemoteCallbackList<IBackupListener> audioBackupListener = new RemoteCallbackList<>();
    /**
     * 微信备份监听回调接口
     */
    private RemoteCallbackList<IBackupListener> wechatBackupListener = new RemoteCallbackList<>();

    /**
     * All five workers are given the same BackupPathEntity at construction, and modifyBackupPath
     * and removeBackupPath update them together.
     */
    private PhotoBackupService photoBackupService; // 照片自动备份
    private VideoBackupService videoBackupService; // 视频自动备份
    private WeChatBackupService weChatBackupService; // 微信自动备份
    private AudioBackupService audioBackupService; // 音频自动备份
    private DocBackupService docBackupService; // 文档自动备份
    private StopAutoBackupReceiver stopAutoBackupReceiver;
    private NetworkConnectionReceiver networkConnectionReceiver;
    /**
     * Loaded in onCreate, replaced by modifyBackupPath and set to null by removeBackupPath.
     */
    private BackupPathEntity backupPathEntity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be loaded before the workers are built, because each constructor receives it.
        backupPathEntity = Configurations.getBackupPathEntity(this);
        photoBackupService = new PhotoBackupService(this,backupPathEntity);
        videoBackupService = new VideoBackupService(this,backupPathEntity);
        audioBackupService = new AudioBackupService(this,backupPathEntity);
        docBackupService = new DocBackupService(this,backupPathEntity);
        weChatBackupService = new WeChatBackupService(this,backupPathEntity);
        registerBroadcastReceiver();
        // Network state is read once here; after that, NetworkConnectionReceiver rewrites
        // NetworkUtil.networkState on every connectivity broadcast.
        NetworkUtil.getNetworkState(this);

        // Order matters: handleMessageInfo writes into mRemoteViews, which initNotification
        // creates, and commHandler stays null until initHandler runs.
        initNotification();
        initHandler();
        // Starts the refresh loop. Each handled REFRESH_DATA schedules the next one 3000 ms later.
        commHandler.sendEmptyMessage(REFRESH_DATA);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"bind service");
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "service destroyed");
        // The codes passed to onStop (0, 1, 5, 4, 3) are the same type codes that
        // getBackupServiceByKind maps to each worker.
        if(photoBackupService != null)photoBackupService.onStop(0);
        if(videoBackupService != null)videoBackupService.onStop(1);
        if(weChatBackupService != null)weChatBackupService.onStop(5);
        if(docBackupService != null)docBackupService.onStop(4);
        if(audioBackupService != null)audioBackupService.onStop(3);
        if (commHandler != null) {
            // Dropping the pending message ends the self-rescheduling refresh loop. Without it,
            // the loop would keep running after destruction.
            commHandler.removeMessages(REFRESH_DATA);
        }
        unregisterBroadcastReceiver();

        // stopForeground(true) removes any foreground notification, and cancelAll below also
        // clears the one posted with id 100001.
        stopForeground(true);
        stopSelf();

        if(notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }

        super.onDestroy();
    }

    /**
     * AIDL implementation handed out by onBind. Each method resolves its type code through
     * getBackupServiceByKind; an unknown code makes it return false or null, or do nothing.
     */
    private IBinder binder = new IBackupService.Stub() {

        @Override
        public boolean startAutoBackup(int type) throws RemoteException {
            IAutoBackupService backupService = getBackupServiceByKind(type);
            if (backupService == null) return false;
            if(backupService.isInMonitoring()) {//已开启
                backupService.stopCurrentBackupTask(type);
                return false;
            }else{
                backupService.startMonitoring();
                return true;
            }
        }

        @Override
        public boolean stopAutoBackup(int type) throws RemoteException {
            IAutoBackupService backupService = getBackupServiceByKind(type);
            //微信ID大于一个且备份类型不等于微信备份
            if(backupService instanceof WeChatBackupService && ((WeChatBackupService) backupService).getList().size() > 1 && type != 5 ) {
                return false;
            }
            if (backupService == null) return false;
            if(!backupService.isInMonitoring()){
                return false;
            }
            backupService.stopMonitoring(type);
            return true;
        }

        @Override
        public boolean getIsInAutoBackup(int type) throws RemoteException {
            IAutoBackupService backupService = getBackupServiceByKind(type);
            if (backupService == null) return false;
            return backupService.isInMonitoring();
        }

        @Override
        public boolean getIsInBackup(int type) throws RemoteException {
            IAutoBackupService backupService = getBackupServiceByKind(type);
            if (backupService == null) return false;
            return backupService.isInBackup();
        }

        @Override
        public ProgressEntity getBackupProgress(int type) throws RemoteException {
            IAutoBackupService backupService = getBackupServiceByKind(type);
            if (backupService == null) return null;
            return backupService.getBackupProgress();
        }

        @Override
        public boolean doFullBackup(int type) throws RemoteException {
            Log.e(TAG, "doFullBackup: BackupService" );
            IAutoBackupService backupService = getBackupServiceByKind(type);
            if (backupService == null) return false;
            if(!backupService.isInBackup()){
                backupService.doFullBackup();
            }
            return true;
        }

        @Override
        public boolean stopCurrentBackupTask(int type) throws RemoteException {
            IAutoBackupService backupService = getBackupServiceByKind(type);
            if (backupService == null) return false;
            backupService.stopCurrentBackupTask(type);
            return true;
        }

        @Override
        public void modifyMonitorDirectories(int type, Map directories) throws RemoteException {
            IAutoBackupService backupService = getBackupServiceByKind(type);
            if (backupService == null) return;
            backupService.setMonitorDirectories((HashMap) directories);
            if(backupService instanceof WeChatBackupService){
                WeChatBackupService weChatService = (WeChatBackupService) backupService;
                // For WeChat, the type code itself is passed as a string (type 7 gives "7") to
                // update the ID list. When the list ends up empty, stopAutoBackup is called; the
                // more-than-one-ID guard cannot block it then.
                weChatService.setList(type + "");//更新微信ID
                if(weChatService.getList().size() == 0){ //wx-ID个数为0
                    stopAutoBackup(type); //自动停止备份
                }
            }
        }

        @Override
        public void modifyBackupPath(BackupPathEntity backupPathEntity) throws RemoteException {
            BackupService.this.backupPathEntity = backupPathEntity;
            photoBackupService.setBackupPathEntity(backupPathEntity);
            videoBackupService.setBackupPathEntity(backupPathEntity);
            weChatBackupService.setBackupPathEntity(backupPathEntity);
            audioBackupService.setBackupPathEntity(backupPathEntity);
            docBackupService.setBackupPathEntity(backupPathEntity);
        }

        @Override
        public void removeBackupPath() throws RemoteException {
            backupPathEntity = null;
            photoBackupService.removeBackupPathEntity();
            videoBackupService.removeBackupPathEntity();
            weChatBackupService.removeBackupPathEntity();
            audioBackupService.removeBackupPathEntity();
            docBackupService.removeBackupPathEntity();
        }


        @Override
        public void registerListener(int type, IBackupListener listener) throws RemoteException {
            switch (type) {
                case 0:
                    photoBackupListener.register(listener);
                    break;
                case 1:
                    videoBackupListener.register(listener);
                    break;
                case 6:
                    folderBackupListener.register(listener);
                    break;
                case 4:
                    docBackupListener.register(listener);
                    break;
                case 3:
                    audioBackupListener.register(listener);
                    break;
                case 5:
                    wechatBackupListener.register(listener);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void unregisterListener(int type, IBackupListener listener) throws RemoteException {
            switch (type) {
                case 0:
                    photoBackupListener.unregister(listener);
                    break;
                case 1:
                    videoBackupListener.unregister(listener);
                    break;
                case 6:
                    folderBackupListener.unregister(listener);
                    break;
                case 4:
                    docBackupListener.unregister(listener);
                    break;
                case 3:
                    audioBackupListener.unregister(listener);
                    break;
                case 5:
                    wechatBackupListener.unregister(listener);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The stop receiver listens for the app's own action; the network receiver listens for the
     * system connectivity-change action. Both fields are set here, and unregisterBroadcastReceiver
     * checks them before unregistering.
     */
    private void registerBroadcastReceiver() {
        stopAutoBackupReceiver = new StopAutoBackupReceiver();
        registerReceiver(stopAutoBackupReceiver, new IntentFilter(ACTION_AUTO_BACKUP_RECEIVER));

        //注册网络广播
        networkConnectionReceiver = new NetworkConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkConnectionReceiver, filter);
    }

    private void unregisterBroadcastReceiver() {
        if (stopAutoBackupReceiver != null) {
            unregisterReceiver(stopAutoBackupReceiver);
        }
        if (networkConnectionReceiver != null){
            unregisterReceiver(networkConnectionReceiver);
        }
    }

    /**
     * 获取服务类
     */
    IAutoBackupService getBackupServiceByKind(int type) {
        switch (type) {
            case 0:
                return photoBackupService;
            case 1:
                return videoBackupService;
            case 3:
                return audioBackupService;
            case 4:
                return docBackupService;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                return weChatBackupService;
            default:
                return null;
        }
    }

    /**
     * Code 6 has a listener list but no worker, while codes 7–10 have a worker but no list and
     * return null here.
     */
    private RemoteCallbackList<IBackupListener> getCallbackListByType(int type) {
        switch (type) {
            case 0:
                return photoBackupListener;
            case 1:
                return videoBackupListener;
            case 4:
                return docBackupListener;
            case 6:
                return folderBackupListener;
            case 3:
                return audioBackupListener;
            case 5:
                return wechatBackupListener;
        }
        return null;
    }

    /**
     * 通知调用该服务的IBackupService接口的进程：备份进程已开启
     */
    public void notifyBackupStarted(int type) {
        RemoteCallbackList<IBackupListener> callbackList = getCallbackListByType(type);
        try {
            if (callbackList != null) callbackList.beginBroadcast();
            for (int i = 0; i < callbackList.getRegisteredCallbackCount(); i++) {
                try {
                    callbackList.getBroadcastItem(i).onNotifyBackupStarted();
                } catch (RemoteException e) {
                }
            }
            if (callbackList != null) callbackList.finishBroadcast();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * 通知回调接口：将要备份的文件数
     */
    public void notifyDifFiles(int type, int compareDbCount){
        RemoteCallbackList<IBackupListener> callbackList = getCallbackListByType(type);
        try {
            if(callbackList != null)
                callbackList.beginBroadcast();
            for (int i = 0; i < callbackList.getRegisteredCallbackCount(); i++) {
                try {
                    callbackList.getBroadcastItem(i).onNotifyDifFiles(compareDbCount);
                } catch (RemoteException ignored) {
                }
            }
            if(callbackList != null)
                callbackList.finishBroadcast();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * 通知调用该服务的IBackupService接口的进程：自动备份进程已开启
     */
    public void notifyMonitorStarted(int type) {
        RemoteCallbackList<IBackupListener> callbackList = getCallbackListByType(type);
        try {
            callbackList.beginBroadcast();
            for (int i = 0; i < callbackList.getRegisteredCallbackCount(); i++) {
                try {
                    callbackList.getBroadcastItem(i).onNotifyMonitorStarted();
                } catch (RemoteException e) {
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {

        }
    }

    /**
     * 通知调用该服务的IBackupService接口的进程：自动备份进程已关闭
     */
    public void notifyMonitorStopped(int type) {
        RemoteCallbackList<IBackupListener> callbackList = getCallbackListByType(type);
        try {
            callbackList.beginBroadcast();
            for (int i = 0; i < callbackList.getRegisteredCallbackCount(); i++) {
                try {
                    callbackList.getBroadcastItem(i).onNotifyMonitorStopped();
                } catch (RemoteException e) {
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {

        }
    }


    /**
     * The extra defaults to 0, so an intent without KEY_STOP_MONITORING stops photo monitoring.
     * Codes 6–10 fall through the switch and stop nothing.
     */
    class StopAutoBackupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(KEY_STOP_MONITORING, 0);
            switch (type) {
                case 0:
                    if (photoBackupService != null) {
                        photoBackupService.stopMonitoring(0);
                    }
                    break;
                case 1:
                    if (videoBackupService != null) {
                        videoBackupService.stopMonitoring(1);
                    }
                    break;
                case 3:
                    if (audioBackupService != null) {
                        audioBackupService.stopMonitoring(3);
                    }
                    break;
                case 4:
                    if (docBackupService != null) {
                        docBackupService.stopMonitoring(4);
                    }
                    break;
                case 5:
                    if (weChatBackupService != null) {
                        weChatBackupService.stopMonitoring(5);
                    }
                    break;
            }
        }
    }

    /**
     * Wi-Fi wins over mobile: when both are connected, the shared static state becomes
     * NETWORK_WIFI. NETWORK_NONE is set only when neither is connected.
     */
    class NetworkConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive onReceive onReceive" );
            ConnectivityManager manager = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != wifiInfo && wifiInfo.isConnected()) {
                Log.e(TAG, "wifi connected");
                NetworkUtil.networkState = NetworkUtil.NETWORK_WIFI;
            } else if (null != networkInfo && networkInfo.isConnected()) {
                Log.e(TAG, "mobile connected");
                NetworkUtil.networkState = NetworkUtil.NETWORK_MOBILE;
            } else {
                Log.e(TAG, "disconnected");
                //网络断开
                NetworkUtil.networkState = NetworkUtil.NETWORK_NONE;
            }
        }
    }

    /**
     * Created once in initNotification and then changed in place by handleMessageInfo. Re-posting
     * the same Notification object under id 100001 shows the changes.
     */
    protected RemoteViews mRemoteViews;
    protected Notification notification;
    protected NotificationManager notificationManager;
    public MyHandler commHandler;
    /**
     * Message code for the notification refresh, and the delay in milliseconds between refreshes.
     */
    private static final int REFRESH_DATA = 10000;
    private static final long REFRESH_DELAY = 3000;


    /**
     * 获取通知栏标题
     *
     * @return 通知栏标题
     */
    protected String getNotificationTitle() {
        return getString(R.string.backup_file_notification_prompt);
    }

    /**
     * 初始化通知栏
     */
    private void initNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        PendingIntent intent = PendingIntent.getBroadcast(this,
                0, new Intent(this, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        String title = getNotificationTitle();
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews("com.renlalia.wanyoucloud", R.layout.notification_backup_view);
        }
        if (Build.VERSION.SDK_INT < 26) {
            if (notification == null) {
                notification = (new Notification.Builder(this)).setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContent(mRemoteViews)
                        .setContentIntent(intent)
                        .setTicker(title).build();
            }
            notificationManager.notify(100001, notification);
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (notification == null) {
                // From API 26 on, a notification must name a channel, so a low-importance channel
                // without vibration is created before the builder uses its id.
                NotificationChannel channel = new NotificationChannel("abs_auto_backup_service_id",
                        "abs_auto_backup_service_name", NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);

                notification = (new Notification.Builder(this, "abs_auto_backup_service_id")).setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContentIntent(intent)
                        .setContent(mRemoteViews)
                        .setTicker(title).build();
            }
            notificationManager.notify(100001, notification);
        }
    }


    /**
     * Reads the running and finished task lists for kind 2. With tasks running it shows the
     * backing-up layout with a progress bar whose maximum is running plus finished: 3 running and
     * 7 finished gives 7 of 10. Otherwise it shows the idle layout with the finished count, or the
     * background text when there are none. Any other message code is ignored and not rescheduled.
     */
    public void handleMessageInfo(Message message) {
        if (message.what == REFRESH_DATA) {
            // 刷新一下数据，有正在备份的任务时显示备份中的状态
            List<MyAbsTask> runningList = TaskUtil.getInstance().getRunningTaskList(2);
            List finishedList = TaskUtil.getInstance().getFinishedTaskList(2);
            if (runningList.size() > 0) {
                mRemoteViews.setTextViewText(R.id.tv_backup_info, getString(R.string.backup_info, runningList.size()));
                mRemoteViews.setProgressBar(R.id.progress_bar, runningList.size() + finishedList.size(), finishedList.size(), false);
                mRemoteViews.setViewVisibility(R.id.layout_running, View.GONE);
                mRemoteViews.setViewVisibility(R.id.layout_backuping, View.VISIBLE);
            } else {
                mRemoteViews.setViewVisibility(R.id.layout_running, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.layout_backuping, View.GONE);
                if (finishedList.size() > 0) {
                    mRemoteViews.setTextViewText(R.id.tv_backuped_title, String.format(getString(R.string.backuped_info), finishedList.size()));
                } else {
                    mRemoteViews.setTextViewText(R.id.tv_backuped_title, getString(R.string.running_in_background));
                }
            }

            if (notificationManager != null && notification != null) {
                notificationManager.notify(100001, notification);
            }
            // Reschedules on every REFRESH_DATA, so the loop only stops when onDestroy removes the
            // message or the service is collected.
            commHandler.sendEmptyMessageDelayed(REFRESH_DATA, REFRESH_DELAY);
        }

    }


    /**
     * 初始化Handler
     */
    protected void initHandler() {
        // The no-argument Handler constructor binds to the calling thread's Looper, so refreshes
        // run on the thread that called onCreate.
        commHandler = new MyHandler(this);
    }

    /**
     * A static class holding only a WeakReference, so pending delayed messages do not keep the
     * service alive. Once the service is collected, the message is dropped and the loop ends
     * because nothing reschedules it.
     */
    public static class MyHandler extends Handler {
        private WeakReference<BackupService> mBaseActivityWeakReference;

        public MyHandler(BackupService absService) {
            mBaseActivityWeakReference = new WeakReference<BackupService>(absService);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BackupService baseActivity = mBaseActivityWeakReference.get();
            if (baseActivity == null) return;
            baseActivity.handleMessageInfo(msg);
        }
    }
}

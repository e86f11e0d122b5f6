/*
 * Turns the files selected in the UI into transfer tasks and starts them. The DIRECTION extra
 * chooses between upload (0) to the current remote server and download (1) to the local host
 * server. Each new task is stored in the running-task database table and added to TaskUtil's list.
 * Then every running task of that direction goes through TaskUtil.insertTask, and the matching
 * task subject is notified. For uploads, names already used by running uploads to the same folder,
 * or earlier in the selection, are made unique with a millisecond suffix.
 */
package com.renlalia.wanyoucloud.renlalia.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.unas.common_lib.picture_select.PictureThreadUtils;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.NormalTask;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UpLoadIntentService extends IntentService {
    public static final String TAG = "UpLoadIntentService";


    public UpLoadIntentService() {
        super("UpLoadIntentService");
    }

    /**
     * Intent extra keys; only DIRECTION, DEST_SPACE, DEST_LOCATION and IS_COVER are read here, the
     * first two defaulting to -1 and IS_COVER to 0.
     */
    public static final String DIRECTION = "DIRECTION";
    public static final String DEST_SPACE = "DEST_SPACE";
    public static final String DEST_LOCATION = "DEST_LOCATION";
    public static final String DEST_NODE_PATH = "DEST_NODE_PATH";
    public static final String DEST_REAL_PATH = "DEST_REAL_PATH";
    public static final String IS_COVER = "IS_COVER";
    public static final String MODE = "MODE";

    @Override
    protected void onHandleIntent(Intent intent) {
        AbsRemoteServer absRemoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        HashSet<String> hashSet = new HashSet<>();
        Log.e(TAG,"onHandleIntent");
        Bundle extras = intent.getExtras();
        int direction = extras.getInt(DIRECTION, -1);
        int space = extras.getInt(DEST_SPACE, -1);
        String path = extras.getString(DEST_LOCATION);
        int isCover = extras.getInt(IS_COVER);
        // Uploads log in to the remote server first; an IOException is only printed, and the tasks
        // are still created.
        if (direction == 0) {
            try {
                absRemoteServer.login();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The selection is copied before the mode change below, so later changes to the subject's
        // list do not affect this loop.
        List<AbsFile> selectedFiles = new ArrayList<>();
        selectedFiles.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        // Switches the UI mode to 2 on the main thread; the posted runnable may run before or
        // after the tasks below are created.
        PictureThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MySubjects.getInstance().getModeSubject().setMode(2);
                MySubjects.getInstance().getModeSubject().Notify();
            }
        });
        List<MyAbsTask> runningTaskList = TaskUtil.getInstance().getRunningTaskList(0);
        if (direction == 0 && runningTaskList != null && runningTaskList.size() > 0) {
            // Only running uploads that target this server's current upload folder can clash by
            // name with the new uploads.
            SmartPath desFolder = ServerContainer.getInstance().getServerUploadPath(absRemoteServer.getServerIdentifier());
            for (MyAbsTask task : runningTaskList) {
                if (!desFolder.equals(task.getDesFolder())) {
                    continue;
                }
                // A task that already has a destination name is recorded under it rather than
                // under its source file name.
                if (!TextUtils.isEmpty(task.getDestFileName())) {
                    hashSet.add(task.getDestFileName());
                } else {
                    hashSet.add(task.getFileName());
                }
            }
        }
        if (direction == 0) {
            //上传
            for (AbsFile file : selectedFiles) {
                if (file == null || TextUtils.isEmpty(file.getFileName())) {
                    continue;
                }
                String destFileName;
                // For example, if "a.jpg" is already used, the new upload becomes "a_<current
                // millis>.jpg".
                if (hashSet.contains(file.getFileName())) {
                    destFileName = file.getFileName();
                    int lastIndexOf = destFileName.lastIndexOf('.');
                    if (lastIndexOf > 0) {
                        destFileName = String.format("%s_%s%s", destFileName.substring(0, lastIndexOf), System.currentTimeMillis(), destFileName.substring(lastIndexOf));
                    } else {
                        // With no dot after the first character, the timestamp goes in front:
                        // "README" becomes "<millis>_README", and ".cfg" becomes "<millis>_.cfg".
                        destFileName = System.currentTimeMillis() + "_" + file.getFileName();
                    }
                } else {
                    destFileName = file.getFileName();
                    // Recording the name here also renames a second file with the same name within
                    // this selection.
                    hashSet.add(file.getFileName());
                }
                // Creation can yield null, and such files are skipped. The destination folder is
                // the server's upload path, and the speed comes from the upload speed setting.
                MyAbsTask task = NormalTask.create(file, absRemoteServer, ServerContainer.getInstance().getServerUploadPath(absRemoteServer.getServerIdentifier()), 0, Configurations.getUploadSpeed(BaseApplication.getThis()), space, path, "-1", isCover);
                if (task != null) {
                    task.setDestFileName(destFileName);
                    task.setIsCover(isCover);
                    task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                    // The task is written to the database before it is added to the in-memory
                    // list.
                    TaskDBHelper.getInstance(BaseApplication.getThis()).insertRunningTask(task);
                    TaskUtil.getInstance().addTaskToList(task);
                }
            }
        } else if (direction == 1) {
            //下载
            for (AbsFile file : selectedFiles) {
                // Files of size zero are skipped, but entries that are not files pass whatever
                // their size.
                if (file == null || (file.isFile() && file.getFileSize() == 0)) {
                    continue;
                }
                MyLocalHostServer myLocalHostServer = MyLocalHostServer.getInstance();
                // Downloads go to the local host server's download path, with the destination
                // space set to -1.
                MyAbsTask task = NormalTask.create(file, myLocalHostServer, myLocalHostServer.getDownloadPath(), 1, Configurations.getDownloadSpeed(BaseApplication.getThis()), -1, path, "-1", isCover);
                if (task != null) {
                    // The source space is taken from the selected file itself.
                    task.setCurrentSrcSpace(file.getSpaceId());
                    task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                    TaskDBHelper.getInstance(BaseApplication.getThis()).insertRunningTask(task);
                    TaskUtil.getInstance().addTaskToList(task);
                }
            }
        }

        // Runs for the requested direction after the new tasks have been added, so existing
        // running tasks of that direction go through insertTask too.
        List<MyAbsTask> tasksList = TaskUtil.getInstance().getRunningTaskList(direction);
        for (MyAbsTask myAbsTask : tasksList) {
            TaskUtil.getInstance().insertTask(myAbsTask);
        }
        // Subjects are notified only when the list is non-empty. The upload branch also saves
        // ServerContainer.
        if (tasksList.size() > 0 && direction == 0) {
            MySubjects.getInstance().getUploadTaskSubject().Notify();
            ServerContainer.getInstance().save(getApplicationContext());
        } else if (tasksList.size() > 0 && direction == 1) {
            MySubjects.getInstance().getDownloadTaskSubject().Notify();
        } else if (tasksList.size() > 0 && direction == 3) {
            MySubjects.getInstance().getWithOutTaskSubject().Notify();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the same channel id and foreground notification id 5 as the restore service, so
        // both share one notification slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("TAGG","show notification 1");
            NotificationChannel notificationChannel = new NotificationChannel("SDVN_service_channel", "SDVN foreground service", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            Notification notification = new Notification.Builder(getApplicationContext(), "SDVN_service_channel")
                    .setContentTitle("正在后台运行")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
            startForeground(5, notification);
        } else {
            Log.e("TAGG","show notification 2");
        }
    }

}

/*
 * Rebuilds the in-memory task lists held by TaskUtil from the database for task types 0 to 3. For
 * each type, it replaces the finished list with the stored finished tasks of the logged-in user
 * and empties the running list. Running uploads (type 0), downloads (type 1) and type 3 tasks are
 * then read back, given their source and destination servers, and reset to zero transmitted bytes.
 * refresh passes each restored task to TaskUtil.insertTask and notifies the subject for that type.
 * On Android O and later, the service also puts itself in the foreground when it is created.
 */
package com.renlalia.wanyoucloud.renlalia.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.LocalServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.WithOutTask;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;

import java.util.HashSet;
import java.util.List;

/**
 * Reloads the finished and running tasks of the logged-in user from the database into TaskUtil
 * and restarts the running ones.
 */
public class TaskIntentService extends IntentService {
    public TaskIntentService() {
        super("TaskIntentService");
    }

    public static final String TAG = "TaskIntentService";

    @Override
    protected void onHandleIntent(Intent intent) {


        TaskUtil taskUtil = TaskUtil.getInstance();
        TaskDBHelper taskDBHelper = TaskDBHelper.getInstance(BaseApplication.getThis());
        // Types 0, 1 and 3 have running-task handling below and match the upload, download and
        // without-task subjects notified in refresh. Type 2 only gets its finished list reloaded,
        // and its running list is left empty.
        int[] taskTypes = new int[]{0, 1, 2, 3};
        AbsRemoteServer absRemoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        for (int i = 0; i < taskTypes.length; i++) {
            //update finished tasks
            int taskType = taskTypes[i];
            // Clearing before addAll keeps a repeated run from duplicating tasks already in
            // memory.
            taskUtil.getFinishedTaskList(taskType).clear();
            List<MyAbsTask> myAbsTasks = taskDBHelper.fetchFinishedTasks(taskType, 5000, 0, Configurations.getLoginUserName(BaseApplication.getThis()));
            taskUtil.getFinishedTaskList(taskType).addAll(myAbsTasks);
            // update running tasks
            taskUtil.getRunningTaskList(taskType).clear();
            // Index 3 holds type 3, so the inner type check always holds here; these tasks come
            // from a separate fetch method.
            if (i == 3) {
                List<WithOutTask> otherPlatTasks = taskDBHelper.fetchRunningWithoutTasks2(taskType, 5000, 0, Configurations.getLoginUserName(BaseApplication.getThis()));
                if (taskType == 3) {
                    for (WithOutTask withOutTask : otherPlatTasks) {
                        // Both ends are set to the current remote server, and progress and the
                        // cover flag are reset before the task is listed again.
                        withOutTask.setSrcServer(absRemoteServer);
                        withOutTask.setDestServer(absRemoteServer);
                        withOutTask.setTotalTransmittedSize(0);
                        withOutTask.setIsCover(0);
                        withOutTask.setNewTask(false);
                        TaskUtil.getInstance().addTaskToList(withOutTask);
                    }
                    refresh(3);
                }
            } else {
                List<MyAbsTask> myAbsTasks1 = taskDBHelper.fetchRunningTasks(taskType, 5000, 0, Configurations.getLoginUserName(BaseApplication.getThis()));
                // Tracks names already used by restored uploads, so that a second upload with the
                // same file name gets a different destination name.
                HashSet<String> hashSet = new HashSet<>();
                if (taskType == 0) {
                    for (MyAbsTask task : myAbsTasks1) {
                        String destFileName;
                        // A repeated "a.jpg" becomes "a_<current millis>.jpg". A repeated name
                        // with no dot after its first character gets an empty destination name.
                        if (hashSet.contains(task.getFileName())) {
                            destFileName = task.getFileName();
                            int lastIndexOf = destFileName.lastIndexOf('.');
                            if (lastIndexOf > 0) {
                                destFileName = String.format("%s_%s%s", destFileName.substring(0, lastIndexOf), System.currentTimeMillis(), destFileName.substring(lastIndexOf));
                            } else {
                                destFileName = "";
                            }
                        } else {
                            destFileName = task.getFileName();
                            hashSet.add(task.getFileName());
                        }
                        // A restored upload goes from the local device to the current remote
                        // server and restarts with status 0 and zero bytes sent.
                        task.setSrcServer(new LocalServer(BaseApplication.getThis()));
                        task.setDestServer(absRemoteServer);
                        task.setStatus(0);
                        task.setTotalTransmittedSize(0);
                        task.setDestFileName(destFileName);
                        task.setNewTask(false);
                        TaskUtil.getInstance().addTaskToList(task);
                    }
                    refresh(0);
                } else if (taskType == 1) {
                    for (MyAbsTask task : myAbsTasks1) {
                        // A restored download goes from the current remote server to the local
                        // host server singleton.
                        MyLocalHostServer myLocalHostServer = MyLocalHostServer.getInstance();
                        task.setSrcServer(absRemoteServer);
                        task.setNewTask(false);
                        task.setDestServer(myLocalHostServer);
                        task.setTotalTransmittedSize(0);
                        TaskUtil.getInstance().addTaskToList(task);
                    }
                    refresh(1);
                }
            }
        }

    }

    /**
     * Passes each running task of the given type to TaskUtil.insertTask, then notifies the subject
     * for that type only if the list is non-empty. For uploads it also saves ServerContainer.
     */
    private void refresh(int uploadTask) {
        List<MyAbsTask> tasksList = TaskUtil.getInstance().getRunningTaskList(uploadTask);
        for (MyAbsTask myAbsTask : tasksList) {
            TaskUtil.getInstance().insertTask(myAbsTask);
        }
        if (tasksList.size() > 0 && uploadTask == 0) {
            MySubjects.getInstance().getUploadTaskSubject().Notify();
            ServerContainer.getInstance().save(getApplicationContext());
        } else if (tasksList.size() > 0 && uploadTask == 1) {
            MySubjects.getInstance().getDownloadTaskSubject().Notify();
        } else if (tasksList.size() > 0 && uploadTask == 3) {
            MySubjects.getInstance().getWithOutTaskSubject().Notify();
        }
    }

    //以前台服务运行，startForeground需要绑定一个notification。
    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later, a low-importance channel is created before the notification that
        // uses it, and the service moves to the foreground under notification id 5. The upload
        // service uses the same channel id and notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
        }
    }

}

/*
 * Responds to a broadcast by bringing the app forward according to how it is running. isAppAlive
 * checks the recent running tasks: 1 means the app's activity is on top of the first task, 2 means
 * it is on top of some other task, and 0 means it was not found. onReceive does nothing when the
 * app is on top and not in the background, reopens ActivityLauncher when it is running, and
 * otherwise starts the package's launcher activity. isAppOnForeground is a separate
 * process-importance check that onReceive does not call.
 */
package com.renlalia.wanyoucloud.renlalia.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renlalia.wanyoucloud.renlalia.activity.ActivityLauncher;
import com.renlalia.wanyoucloud.renlalia.util.NewsLifecycleHandler;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int isRun = isAppAlive(context, "com.renlalia.wanyoucloud");
        Log.e("TAG", "isAppRuning:" + isRun);
        // Code 1 alone is not enough: NewsLifecycleHandler must also report the app as not in the
        // background before the broadcast is ignored.
        if (isRun == 1 && !NewsLifecycleHandler.isApplicationInBackground()) {//运行在前台
            return;

        } else if (isRun != 0) {//运行在后台
            // Reached for code 2, and for code 1 when the lifecycle handler reports the app in the
            // background.
            Intent backgroundIntent = new Intent(context, ActivityLauncher.class);
            backgroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(backgroundIntent);
        } else {//未运行，启动应用

            PackageManager pm = context.getPackageManager();
            // Code 0: the app has no task with its activity on top, so the package's launcher
            // intent starts it, resetting the task if one is left over.
            Intent actintent = pm.getLaunchIntentForPackage("com.renlalia.wanyoucloud");
            actintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(actintent);
        }
    }

    /**
     * Only the first 20 running tasks are checked. For example, with this package on top of the
     * third task only, the first-task test fails and the loop returns 2 when it reaches that task.
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(20);
        // 应用程序位于堆栈的顶层
        if (tasksInfo != null && tasksInfo.size() != 0) {
            if (tasksInfo.get(0).topActivity.getPackageName().equals(packageName)) {
                return 1;
            }
            for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
                if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                    return 2;
                }
            }
        }
        return 0;
    }


    /**
     * 判断应用是否在前台
     * @param context
     * @return
     */
    public boolean isAppOnForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = "com.renlalia.wanyoucloud";
        boolean isActivityFound = false;

        List<ActivityManager.RunningAppProcessInfo> services = activityManager
                .getRunningAppProcesses();

        // 只检查第一个同名进程
        for (ActivityManager.RunningAppProcessInfo process : services) {
            if (!process.processName.equals(packageName)) {
                continue;
            }
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                isActivityFound = true;
                Log.e("my","前台显示");
                break;
            }
            Log.e("my","后台显示");
            break;
        }

        if (activityManager.getRunningTasks(1).size() > 0) {
            packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }

        return isActivityFound;

    }
}

/*
 * Keeps one process-wide registry of transfer tasks for four directions (upload, download, backup
 * and server-to-server), each with its own priority thread pool, running list, finished list and
 * pause flag. A task is put into its running list by addTaskToList and started by insertTask,
 * which submits a PriorityRunnable to that direction's pool. Resume, retry and re-run swap the
 * task in place for a PausedTask, FailedTask or CompletedTask wrapper and submit that wrapper
 * instead. In this class only the sort methods move successful tasks into the finished list,
 * record them through TaskDBHelper and reorder both lists. Direction values outside 0–3 give an
 * empty list or false, or change no list or pool.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.util.Log;

import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.ZipTaskBean;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.CompletedTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.FailedTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.PausedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Singleton, reached through getInstance, so every caller shares the same pools, lists and flags.
 */
public class TaskUtil {
    private final static String TAG = "TaskUtil";

    /**
     * Worker counts per direction: three each for upload, download and server-to-server, and one
     * for backup. Each count is also used as the initial capacity of that pool's queue.
     */
    private final static int THREAD_POOL_DOWN_NUM = 3;
    private final static int THREAD_POOL_SERVER_TO_SERVER_NUM = 3;
    private final static int THREAD_POOL_BACKUP_NUM = 1;
    private final static int THREAD_POOL_UP_NUM = 3;

    /**
     * Created once in the private constructor and never reassigned, so these are non-null for the
     * singleton's whole life.
     */
    private PausableThreadPool uploadService = null;
    private PausableThreadPool downloadService = null;
    private PausableThreadPool backupService = null;
    private PausableThreadPool withOutToServerService = null;//云云备份

    /**
     * Read by isPaused and set by the pause and resume helpers. sortDownloadTasks and
     * sortUploadTasks also recompute the download and upload flags from the tasks' own paused
     * states.
     */
    private boolean downloadPauseTag = false;
    private boolean uploadPauseTag = false;
    private boolean backupPauseTag = false;
    private boolean withOutPauseTag = false;
    private static volatile TaskUtil instance = null;

    /**
     * Running lists. Being copy-on-write, each loop here walks a snapshot, so replaceTask can swap
     * elements mid-loop without a ConcurrentModificationException. getRunningTaskList hands these
     * live lists to callers.
     */
    private CopyOnWriteArrayList<MyAbsTask> uploadingTaskList = new CopyOnWriteArrayList<>();//正在上传
    private CopyOnWriteArrayList<MyAbsTask> downloadingTaskList = new CopyOnWriteArrayList<>();//正在下载
    private CopyOnWriteArrayList<MyAbsTask> backupingTaskList = new CopyOnWriteArrayList<>();//正在备份
    private CopyOnWriteArrayList<MyAbsTask> withOutRunningTaskList = new CopyOnWriteArrayList<>();//正在云对云备份

    /**
     * Replaced wholesale by setZipTaskList and returned live by getZipList; no other method here
     * reads it.
     */
    private CopyOnWriteArrayList<ZipTaskBean.ListBean> zipTaskList = new CopyOnWriteArrayList<>();

    /**
     * Finished lists. Only the sort methods add to them, and after each sort they are ordered
     * newest finish first. reInsertTask takes a task back out to run it again.
     */
    private CopyOnWriteArrayList<MyAbsTask> uploadedTaskList = new CopyOnWriteArrayList<>();//已经上传
    private CopyOnWriteArrayList<MyAbsTask> downloadedTaskList = new CopyOnWriteArrayList<>();//已经下载
    private CopyOnWriteArrayList<MyAbsTask> backupedTaskList = new CopyOnWriteArrayList<>();//已经备份
    private CopyOnWriteArrayList<MyAbsTask> withOutFinishedTaskList = new CopyOnWriteArrayList<>();//已经云对云备份

    /**
     * Orders the pools' waiting runnables: higher priority first, then lower estTime first.
     */
    private static final Comparator<Runnable> myComparator = new Comparator<Runnable>() {

        @Override
        public int compare(Runnable o1, Runnable o2) {
            if (o1 instanceof PriorityRunnable && o2 instanceof PriorityRunnable) {
                PriorityRunnable t1 = (PriorityRunnable) o1;
                PriorityRunnable t2 = (PriorityRunnable) o2;
                // Negating the difference puts the larger priority first. For priorities 5 and 2
                // the result is -(5-2) = -3, so the runnable with priority 5 is dequeued first.
                int p = -(t1.priority - t2.priority);

                if (p == 0) {
                    // On equal priority the smaller estTime wins. For estTimes 10 and 40 the
                    // result is -30, so the first runnable goes first.
                    p = (int) (t1.estTime - t2.estTime);
                }

                return p;
            } else {
                // Any pair that is not two PriorityRunnables compares equal, so such runnables get
                // no defined order in the queue.
                return 0;
            }
        }
    };

    /**
     * Sorts running tasks by the rank from getPriorityForTask, highest first. Collections.sort is
     * stable, so tasks of equal rank keep their existing relative order.
     */
    private static final Comparator<AbsTask> runningTaskComparator = new Comparator<AbsTask>() {

        @Override
        public int compare(AbsTask o1, AbsTask o2) {
            int p1 = getPriorityForTask(o1);
            int p2 = getPriorityForTask(o2);

            if (p1 > p2) {
                return -1;
            } else if (p1 < p2) {
                return 1;
            } else {
                return 0;
            }
        }

    };

    /**
     * Sorts finished tasks by getFinishedTime, largest (latest) first. Tasks with equal times keep
     * their relative order.
     */
    private static final Comparator<AbsTask> completedTaskComparator = new Comparator<AbsTask>() {

        @Override
        public int compare(AbsTask o1, AbsTask o2) {

            long t1 = o1.getFinishedTime();
            long t2 = o2.getFinishedTime();

            if (t1 > t2) {
                return -1;
            } else if (t1 < t2) {
                return 1;
            } else {
                return 0;
            }
        }

    };

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static TaskUtil getInstance() {
        if (instance == null) {
            synchronized (TaskUtil.class) {
                if (instance == null)
                    instance = new TaskUtil();
            }
        }
        return instance;
    }

    /**
     * Each pool gets the same number for both size arguments, a zero keep-alive and a
     * PriorityBlockingQueue ordered by myComparator. That queue is unbounded: the capacity
     * argument only sizes its first array.
     */
    private TaskUtil() {
        uploadService = new PausableThreadPool(THREAD_POOL_UP_NUM, THREAD_POOL_UP_NUM, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(THREAD_POOL_UP_NUM, myComparator));

        downloadService = new PausableThreadPool(THREAD_POOL_DOWN_NUM, THREAD_POOL_DOWN_NUM, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(THREAD_POOL_DOWN_NUM, myComparator));

        backupService = new PausableThreadPool(THREAD_POOL_BACKUP_NUM, THREAD_POOL_BACKUP_NUM, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(THREAD_POOL_BACKUP_NUM, myComparator));

        withOutToServerService = new PausableThreadPool(THREAD_POOL_SERVER_TO_SERVER_NUM, THREAD_POOL_SERVER_TO_SERVER_NUM,
                0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(THREAD_POOL_SERVER_TO_SERVER_NUM, myComparator));
    }

    // 方向：0 上传，1 下载，2 备份，3 云对云
    public boolean isPaused(int Direction) {
        // Returns only the stored flag, not the live state of the tasks. Unknown directions report
        // false.
        switch (Direction) {
            case 0:
                return uploadPauseTag;
            case 1:
                return downloadPauseTag;
            case 2:
                return backupPauseTag;
            case 3:
                return withOutPauseTag;
            default:
                return false;
        }
    }

    // 暂停指定方向及其后的所有方向
    public void pause(int direction) {
        // The cases have no breaks, so each one falls through to the later ones. pause(1) pauses
        // download, backup and server-to-server but leaves upload running; pause(0) pauses all
        // four; pause(3) pauses only server-to-server.
        switch (direction) {
            case 0:
                pauseUpload();
            case 1:
                pauseDownload();
            case 2:
                pauseBackup();
            case 3:
                pauseServerToServer();

        }
    }

    /**
     * Unlike pause, each case breaks, so only the one named direction is resumed.
     */
    public void resume(int direction) {
        switch (direction) {
            case 0:
                resumeUpload();
                break;
            case 1:
                resumeDownload();
                break;
            case 2:
                resumeBackup();
                break;
            case 3:
                resumeServerToServer();
                break;
        }
    }

    /**
     * Sets the flag before pausing the tasks, so isPaused already reports true while the loop
     * runs. Holds the instance lock, as pauseBackup and both matching resume methods do.
     */
    private synchronized void pauseUpload() {
        uploadPauseTag = true;

        if (uploadingTaskList != null && uploadingTaskList.size() > 0) {
            Iterator<MyAbsTask> iterator = uploadingTaskList.iterator();
            while (iterator.hasNext()) {
                iterator.next().pause();
            }
        }
    }

    /**
     * Every task in the list is passed to resumeTask, whether or not it is paused. Because the
     * iterator is a snapshot, each original task is visited once even though resumeTask replaces
     * it in the live list.
     */
    private synchronized void resumeUpload() {
        uploadPauseTag = false;

        if (uploadingTaskList == null || uploadingTaskList.size() == 0)
            return;

        Iterator<MyAbsTask> iterator = uploadingTaskList.iterator();
        while (iterator.hasNext()) {
            resumeTask(iterator.next());
        }
    }

    private synchronized void pauseBackup() {
        backupPauseTag = true;
        if (backupingTaskList != null && backupingTaskList.size() > 0) {
            Iterator<MyAbsTask> iterator = backupingTaskList.iterator();
            while (iterator.hasNext()) {
                MyAbsTask absTask = iterator.next();
                // Logs the direction and file name of each backup task at error level as it is
                // paused.
                Log.e(TAG, "BACKUP:"+absTask.getDirection()+":"+absTask.getFileName());
                absTask.pause();
            }
        }
    }

    private synchronized void resumeBackup() {
        backupPauseTag = false;
        if (backupingTaskList == null || backupingTaskList.size() == 0)
            return;

        Iterator<MyAbsTask> iterator = backupingTaskList.iterator();
        while (iterator.hasNext()) {
            resumeTask(iterator.next());
        }
    }

    /**
     * Same steps as pauseUpload, but without the instance lock.
     */
    private void pauseDownload() {
        downloadPauseTag = true;

        if (downloadingTaskList != null && downloadingTaskList.size() > 0) {
            Iterator<MyAbsTask> iterator = downloadingTaskList.iterator();
            while (iterator.hasNext()) {
                iterator.next().pause();
            }
        }
    }

    /**
     * Same snapshot-and-replace loop as resumeUpload, without the instance lock.
     */
    private void resumeDownload() {
        downloadPauseTag = false;

        if (downloadingTaskList == null || downloadingTaskList.size() == 0)
            return;

        Iterator<MyAbsTask> iterator = downloadingTaskList.iterator();
        while (iterator.hasNext()) {
            resumeTask(iterator.next());
        }
    }

    private void pauseServerToServer() {
        withOutPauseTag = true;

        if (withOutRunningTaskList != null && withOutRunningTaskList.size() > 0) {
            Iterator<MyAbsTask> iterator = withOutRunningTaskList.iterator();
            while (iterator.hasNext()) {
                iterator.next().pause();
            }
        }
    }

    private void resumeServerToServer() {
        withOutPauseTag = false;

        if (withOutRunningTaskList == null || withOutRunningTaskList.size() == 0)
            return;

        Iterator<MyAbsTask> iterator = withOutRunningTaskList.iterator();
        while (iterator.hasNext()) {
            resumeTask(iterator.next());
        }
    }

    /**
     * 外部调用 获取正在传送的任务列表
     */
    public List<MyAbsTask> getRunningTaskList(int Direction) {
        // Returns the live copy-on-write list, so callers see later changes and can modify it. An
        // unknown direction gets a fresh empty list that nothing else holds.
        switch (Direction) {
            case 0:
                return uploadingTaskList;
            case 1:
                return downloadingTaskList;
            case 2:
                return backupingTaskList;
            case 3:
                return withOutRunningTaskList;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Failed tasks are deleted from TaskDBHelper one by one during the loop, then dropped from the
     * running list in one removeAll. A direction with no failed tasks is left unchanged.
     */
    public void clearFailTaskList(int direction) {
        List<MyAbsTask> failList = new ArrayList<>();
        switch (direction) {
            case 0:
                if (uploadingTaskList != null && uploadingTaskList.size() > 0) {
                    Iterator<MyAbsTask> iterator = uploadingTaskList.iterator();
                    while (iterator.hasNext()) {
                        MyAbsTask info = iterator.next();
                        if (info.isFailed()) {
                            failList.add(info);
                            TaskDBHelper.getInstance(null).deleteTask(info);
                        }
                    }
                    // The single removeAll after the loop means one array copy, instead of one per
                    // removed task.
                    uploadingTaskList.removeAll(failList);
                }
                break;
            case 1:
                if (downloadingTaskList != null && downloadingTaskList.size() > 0) {
                    Iterator<MyAbsTask> iterator = downloadingTaskList.iterator();
                    while (iterator.hasNext()) {
                        MyAbsTask info = iterator.next();
                        if (info.isFailed()) {
                            failList.add(info);
                            TaskDBHelper.getInstance(null).deleteTask(info);
                        }
                    }
                    downloadingTaskList.removeAll(failList);
                }
                break;
            case 2:
                if (backupingTaskList != null && backupingTaskList.size() > 0) {
                    Iterator<MyAbsTask> iterator = backupingTaskList.iterator();
                    while (iterator.hasNext()) {
                        MyAbsTask info = iterator.next();
                        if (info.isFailed()) {
                            failList.add(info);
                            TaskDBHelper.getInstance(null).deleteTask(info);
                        }
                    }
                    backupingTaskList.removeAll(failList);
                }
                break;
            case 3:
                if (withOutRunningTaskList != null && withOutRunningTaskList.size() > 0) {
                    Iterator<MyAbsTask> iterator = withOutRunningTaskList.iterator();
                    while (iterator.hasNext()) {
                        MyAbsTask info = iterator.next();
                        if (info.isFailed()) {
                            failList.add(info);
                            TaskDBHelper.getInstance(null).deleteTask(info);
                        }
                    }
                    withOutRunningTaskList.removeAll(failList);
                }
                break;
        }
    }

    /**
     * Failed tasks are collected first, so the set to retry is fixed before resumeTask starts
     * swapping each one for a PausedTask in the same list.
     */
    public void resumeFailTask(int directon) {
        List<MyAbsTask> failList = new ArrayList<>();
        switch (directon) {
            case 0:
                if (uploadingTaskList != null && uploadingTaskList.size() > 0) {
                    for (MyAbsTask task : uploadingTaskList) {
                        if (task.isFailed())
                            failList.add(task);
                    }

                    for (MyAbsTask task : failList) {
                        resumeTask(task);
                    }
                }
                break;
            case 1:
                if (downloadingTaskList != null && downloadingTaskList.size() > 0) {
                    for (MyAbsTask task : downloadingTaskList) {
                        if (task.isFailed()) {
                            failList.add(task);
                        }
                    }

                    for (MyAbsTask task : failList) {
                        resumeTask(task);
                    }
                }
                break;
            case 2:
                if (backupingTaskList != null && backupingTaskList.size() > 0) {
                    for (MyAbsTask task : backupingTaskList) {
                        if (task.isFailed()) {
                            failList.add(task);
                        }
                    }

                    for (MyAbsTask task : failList) {
                        resumeTask(task);
                    }
                }
                break;
            case 3:
                if (withOutRunningTaskList != null && withOutRunningTaskList.size() > 0) {
                    for (MyAbsTask task : withOutRunningTaskList) {
                        if (task.isFailed()) {
                            failList.add(task);
                        }
                    }

                    for (MyAbsTask task : failList) {
                        resumeTask(task);
                    }
                }
                break;
        }
    }

    /**
     * Returns the live finished list for the direction. An unknown direction gets a new empty
     * list.
     */
    public CopyOnWriteArrayList<MyAbsTask> getFinishedTaskList(int direction) {
        switch (direction) {
            case 0:
                return uploadedTaskList;
            case 1:
                return downloadedTaskList;
            case 2:
                return backupedTaskList;
            case 3:
                return withOutFinishedTaskList;
            default:
                return new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Dispatches to the direction's sort method, which also moves successful tasks from the
     * running list to the finished list.
     */
    public void sortTasks(int direction) {
        switch (direction) {
            case 0:
                sortUploadTasks();
                break;
            case 1:
                sortDownloadTasks();
                break;
            case 2:
                sortbackupTasks();
                break;
            case 3:
                sortServerToServerTasks();
                break;
        }
    }

    /**
     * Successful tasks are recorded with insertFinishedTask, taken out of the running list, and
     * put into the finished list. Both lists are then reordered.
     */
    public void sortServerToServerTasks() {
        List<MyAbsTask> List = new java.util.ArrayList<MyAbsTask>();

        for (MyAbsTask task : withOutRunningTaskList) {

            if (task.isSuccess()) {
                List.add(task);
                TaskDBHelper.getInstance(null).insertFinishedTask(task);
            }
        }

        if (List.size() > 0) {
            withOutRunningTaskList.removeAll(List);
            // Prepending is then overridden by the finish-time sort below, which decides the final
            // order.
            withOutFinishedTaskList.addAll(0, List);
        }
        // Sorts a copy in an array-backed list instead of sorting the copy-on-write list in place,
        // then clears the live list and refills it. Readers in between can briefly see an empty
        // list.
        List<MyAbsTask> list = Arrays.asList(withOutRunningTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, runningTaskComparator);
        withOutRunningTaskList.clear();
        withOutRunningTaskList.addAll(list);

        list = Arrays.asList(withOutFinishedTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, completedTaskComparator);
        withOutFinishedTaskList.clear();
        withOutFinishedTaskList.addAll(list);
    }


    /**
     * Does the same as sortServerToServerTasks. It also counts unfinished tasks that are not
     * paused, and uses that count to set downloadPauseTag.
     */
    private void sortDownloadTasks() {
        List<MyAbsTask> List = new java.util.ArrayList<MyAbsTask>();
        int num = 0;
        for (MyAbsTask task : downloadingTaskList) {

            if (task.isSuccess()) {
                List.add(task);
                TaskDBHelper.getInstance(null).insertFinishedTask(task);
            } else {
                if (!task.isPaused())
                    num++;
            }
        }

        // The flag becomes true when no unfinished task is running, including when the list is
        // empty. For example, with three tasks where one succeeded and two are paused, num stays 0
        // and the flag is set to true.
        if (num == 0) {
            downloadPauseTag = true;
        } else {
            downloadPauseTag = false;
        }

        if (List.size() > 0) {
            downloadingTaskList.removeAll(List);
            downloadedTaskList.addAll(0, List);
        }
        List<MyAbsTask> list = Arrays.asList(downloadingTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, runningTaskComparator);
        downloadingTaskList.clear();
        downloadingTaskList.addAll(list);

        list = Arrays.asList(downloadedTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, completedTaskComparator);
        downloadedTaskList.clear();
        downloadedTaskList.addAll(list);
    }

    /**
     * Same steps as sortServerToServerTasks applied to the backup lists; backupPauseTag is not
     * touched here.
     */
    private void sortbackupTasks() {
        List<MyAbsTask> List = new java.util.ArrayList<MyAbsTask>();

        for (MyAbsTask task : backupingTaskList) {

            if (task.isSuccess()) {
                List.add(task);
                TaskDBHelper.getInstance(null).insertFinishedTask(task);
            }
        }

        if (List.size() > 0) {
            backupingTaskList.removeAll(List);
            backupedTaskList.addAll(0, List);
        }
        List<MyAbsTask> list = Arrays.asList(backupingTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, runningTaskComparator);
        backupingTaskList.clear();
        backupingTaskList.addAll(list);

        list = Arrays.asList(backupedTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, completedTaskComparator);
        backupedTaskList.clear();
        backupedTaskList.addAll(list);
    }

    /**
     * Does the same as sortDownloadTasks for uploads. In addition, each successful video or image
     * upload is recorded through Configurations.
     */
    private void sortUploadTasks() {
        List<MyAbsTask> List = new java.util.ArrayList<MyAbsTask>();
        int num = 0;
        for (MyAbsTask task : uploadingTaskList) {

            if (task.isSuccess()) {
                List.add(task);
                TaskDBHelper.getInstance(null).insertFinishedTask(task);
                // The path is the source folder's nodePath, a slash, and the file name. Names
                // matching the video check pass 2 and names matching the image check pass 1; the
                // video check runs first. Other files are not recorded.
                if (FileUtil_lenovo.checkVideoName(task.getFileName())) {
                    Configurations.addUploadLocalFolders(BaseApplication.getThis(),
                            task.getSrcFolder().nodePath() + "/" + task.getFileName(), 2);
                } else if (FileUtil_lenovo.checkImageName(task.getFileName())) {
                    Configurations.addUploadLocalFolders(BaseApplication.getThis(),
                            task.getSrcFolder().nodePath() + "/" + task.getFileName(), 1);
                }
            } else {
                if (!task.isPaused())
                    num++;
            }
        }

        if (num == 0) {
            uploadPauseTag = true;
        } else {
            uploadPauseTag = false;
        }

        if (List.size() > 0) {
            uploadingTaskList.removeAll(List);
            uploadedTaskList.addAll(0, List);
        }
        List<MyAbsTask> list = Arrays.asList(uploadingTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, runningTaskComparator);
        uploadingTaskList.clear();
        uploadingTaskList.addAll(list);

        list = Arrays.asList(uploadedTaskList.toArray(new MyAbsTask[0]));
        Collections.sort(list, completedTaskComparator);
        uploadedTaskList.clear();
        uploadedTaskList.addAll(list);
    }

    /**
     * 设置正在下载任务的限速
     */
    public void setDownloadTasksSpeedLimited(float speed) {
        // Only calls the setter when the float value differs, so tasks already at this limit are
        // not touched. Applies only to tasks currently in the running list.
        for (MyAbsTask task : downloadingTaskList) {
            if (speed != task.getSpeedLimited())
                task.setSpeedLimited(speed);
        }
    }

    public void setUploadTasksSpeedLimited(float speed) {
        for (MyAbsTask task : uploadingTaskList) {
            if (speed != task.getSpeedLimited())
                task.setSpeedLimited(speed);
        }
    }

    /**
     * Keeps the task's position: indexOf finds the first equal element, remove(Object) deletes it,
     * and the new task is inserted at that same index. Returns false if the old task is not in the
     * running list for its direction, or if the direction is unknown.
     */
    public boolean replaceTask(MyAbsTask oldTask, MyAbsTask newTask) {

        int direction = oldTask.getDirection();
        switch (direction) {
            case 0:
                int index = uploadingTaskList.indexOf(oldTask);
                if (index >= 0) {
                    uploadingTaskList.remove(oldTask);
                    uploadingTaskList.add(index, newTask);
                } else {
                    return false;
                }
                return true;
            case 1:
                index = downloadingTaskList.indexOf(oldTask);
                if (index >= 0) {
                    downloadingTaskList.remove(oldTask);
                    downloadingTaskList.add(index, newTask);
                } else {
                    return false;
                }
                return true;
            case 2:
                index = backupingTaskList.indexOf(oldTask);
                if (index >= 0) {
                    backupingTaskList.remove(oldTask);
                    backupingTaskList.add(index, newTask);
                } else {
                    return false;
                }
                return true;
            case 3:
                index = withOutRunningTaskList.indexOf(oldTask);
                if (index >= 0) {
                    withOutRunningTaskList.remove(oldTask);
                    withOutRunningTaskList.add(index, newTask);
                } else {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    // 任务状态对应的排序优先级，数值越大越靠前
    private static int getPriorityForTask(AbsTask task) {
        // Maps a status code to a sort rank. Status 8 ranks 4, the top. Statuses 100–106, 108 and
        // 199 rank 3; 1–3 rank 2; 7 ranks 1; 0 and any other status rank 0. For statuses [0, 8,
        // 2], runningTaskComparator orders them 8, 2, 0.
        switch (task.getStatus()) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 108:
            case 199:
                return 3;
            case 0:
                return 0;
            case 7:
                return 1;
            case 1:
            case 2:
            case 3:
                return 2;
            case 8:
                return 4;
            default:
                return 0;
        }

    }

    /**
     * Only submits a start runnable; the task is not added to any list here. addTaskToList does
     * that separately, so a task needs both calls to be both tracked and run. Unknown directions
     * are ignored.
     */
    public void insertTask(MyAbsTask absTask) {
        switch (absTask.getDirection()) {
            case 0:
                uploadService.execute(PriorityRunnable.createStartRunnable(absTask));
                break;
            case 1:
                downloadService.execute(PriorityRunnable.createStartRunnable(absTask));
                break;
            case 2:
                backupService.execute(PriorityRunnable.createStartRunnable(absTask));
                break;
            case 3:
                withOutToServerService.execute(PriorityRunnable.createStartRunnable(absTask));
                break;
        }
    }

    /**
     * Only appends the task to its running list and starts nothing; duplicates are not checked.
     */
    public void addTaskToList(MyAbsTask absTask) {
        switch (absTask.getDirection()) {
            case 0:
                uploadingTaskList.add(absTask);
                break;
            case 1:
                downloadingTaskList.add(absTask);
                break;
            case 2:
                backupingTaskList.add(absTask);
                break;
            case 3:
                withOutRunningTaskList.add(absTask);
                break;
        }
    }

    /**
     * Removes the finished task, wraps it with CompletedTask.create, and calls reset. The wrapper,
     * not the original, is what gets listed and started.
     */
    public void reInsertTask(MyAbsTask absTask) {
        switch (absTask.getDirection()) {
            case 0:
                uploadedTaskList.remove(absTask);
                CompletedTask completedTask = CompletedTask.create(absTask);
                completedTask.reset();
                // The wrapper is in the running list before its start runnable is queued, so the
                // list already holds it when a worker picks the runnable up.
                uploadingTaskList.add(completedTask);
                uploadService.execute(PriorityRunnable.createStartRunnable(completedTask));
                break;
            case 1:
                downloadedTaskList.remove(absTask);
                completedTask = CompletedTask.create(absTask);
                completedTask.reset();
                downloadingTaskList.add(completedTask);
                downloadService.execute(PriorityRunnable.createStartRunnable(completedTask));
                break;
            case 2:
                backupedTaskList.remove(absTask);
                completedTask = CompletedTask.create(absTask);
                completedTask.reset();
                backupingTaskList.add(completedTask);
                backupService.execute(PriorityRunnable.createStartRunnable(completedTask));
                break;
            case 3:
                withOutFinishedTaskList.remove(absTask);
                completedTask = CompletedTask.create(absTask);
                completedTask.reset();
                withOutRunningTaskList.add(completedTask);
                withOutToServerService.execute(PriorityRunnable.createStartRunnable(completedTask));
                break;
        }
    }

    /**
     * Wraps the task in a reset PausedTask and swaps it into the running list in place. The resume
     * runnable is queued only when the swap succeeds, so a task missing from its running list is
     * never restarted here.
     */
    public void resumeTask(MyAbsTask absTask) {
        PausedTask pausedTask = new PausedTask(absTask);
        pausedTask.reset();
        if (replaceTask(absTask, pausedTask)) {
            switch (absTask.getDirection()) {
                case 0:
                    uploadService.execute(PriorityRunnable.createResumeRunnable(pausedTask));
                    break;
                case 1:
                    downloadService.execute(PriorityRunnable.createResumeRunnable(pausedTask));
                    break;
                case 2:
                    backupService.execute(PriorityRunnable.createResumeRunnable(pausedTask));
                    break;
                case 3:
                    withOutToServerService.execute(PriorityRunnable.createResumeRunnable(pausedTask));
                    break;
            }
        }
    }

    /**
     * Same as resumeTask, but with a FailedTask wrapper; it also queues a resume runnable rather
     * than a start runnable.
     */
    public void retryTask(MyAbsTask absTask) {
        FailedTask failedTask = new FailedTask(absTask);
        failedTask.reset();
        if (replaceTask(absTask, failedTask)) {
            switch (absTask.getDirection()) {
                case 0:
                    uploadService.execute(PriorityRunnable.createResumeRunnable(failedTask));
                    break;
                case 1:
                    downloadService.execute(PriorityRunnable.createResumeRunnable(failedTask));
                    break;
                case 2:
                    backupService.execute(PriorityRunnable.createResumeRunnable(failedTask));
                    break;
                case 3:
                    withOutToServerService.execute(PriorityRunnable.createResumeRunnable(failedTask));
                    break;
            }
        }
    }

    /**
     * Case 0 has no break, so direction 0 sets both upload and download limits from
     * Configurations, and direction 1 sets only the download limit. Other directions change
     * nothing.
     */
    public void setTasksSpeedLimited(int Direction, Context ct) {
        switch (Direction) {
            case 0:
                setUploadTasksSpeedLimited(Configurations.getUploadSpeed(ct.getApplicationContext()));
            case 1:
                setDownloadTasksSpeedLimited(Configurations.getDownloadSpeed(ct.getApplicationContext()));
                break;
        }
    }

    /**
     * For directions 0–2, returns a new list of the tasks that are not paused.
     */
    public List<MyAbsTask> getTransmissingTaskList(int direction) {
        List<MyAbsTask> list = new ArrayList<>();
        Iterator<MyAbsTask> iterator;
        switch (direction) {
            case 0:
                iterator = uploadingTaskList.iterator();
                while (iterator.hasNext()) {
                    MyAbsTask task = iterator.next();
                    if (!task.isPaused())
                        list.add(task);
                }
                break;
            case 1:
                iterator = downloadingTaskList.iterator();
                while (iterator.hasNext()) {
                    MyAbsTask task = iterator.next();
                    if (!task.isPaused())
                        list.add(task);
                }
                break;
            case 2:
                iterator = backupingTaskList.iterator();
                while (iterator.hasNext()) {
                    MyAbsTask task = iterator.next();
                    if (!task.isPaused())
                        list.add(task);
                }
                break;
            case 3:
                // For server-to-server, the live running list itself is returned, with paused
                // tasks included and changes made by the caller reaching the registry.
                list = withOutRunningTaskList;
                break;
            default:
                return new ArrayList<>();
        }
        return list;
    }

    /**
     * True only when both the running and finished lists for the direction are empty. Unknown
     * directions give false.
     */
    public boolean isEmpty(int direction) {
        switch (direction) {
            case 0:
                if (uploadedTaskList.size() + uploadingTaskList.size() == 0)
                    return true;
                break;
            case 1:
                if (downloadedTaskList.size() + downloadingTaskList.size() == 0)
                    return true;
                break;
            case 2:
                if (backupedTaskList.size() + backupingTaskList.size() == 0)
                    return true;
                break;
            case 3:
                if (withOutFinishedTaskList.size() + withOutRunningTaskList.size() == 0)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Returns the live list, so it reflects later calls to setZipTaskList.
     */
    public List<ZipTaskBean.ListBean> getZipList() {
        return zipTaskList;
    }

    /**
     * Clears, then copies the given items in, keeping the same list object so holders of
     * getZipList see the new contents. A null argument makes addAll throw after the list has
     * already been cleared.
     */
    public void setZipTaskList(List<ZipTaskBean.ListBean> list) {
        zipTaskList.clear();
        zipTaskList.addAll(list);
    }
}

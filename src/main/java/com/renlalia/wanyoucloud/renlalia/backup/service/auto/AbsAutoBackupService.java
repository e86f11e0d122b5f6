/*
 * Runs a periodic automatic backup for one category of local files; subclasses supply the file
 * filter, a type code and the progress counters. startMonitoring, or construction when the stored
 * auto-backup setting is on, starts a cancelable thread that creates the remote backup folder and
 * then posts a start message. The handler then ticks every five seconds, and each tick checks the
 * network and the transfer permission before it scans. A scan runs on a single-thread executor: it
 * compares the monitored directories with the remote server, skips files already queued under the
 * same path and MD5, and adds upload tasks to the shared task list. Stopping clears the
 * directories, drops pending messages, cancels the folder thread and pauses matching running
 * tasks.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.auto;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.adapters.LocalFileAdapter;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.LocalServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.ProgressEntity;
import com.renlalia.wanyoucloud.renlalia.backup.WechatBackUp;
import com.renlalia.wanyoucloud.renlalia.backup.data.BackupEntity;
import com.renlalia.wanyoucloud.renlalia.backup.data.BackupTask;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.backup.service.util.FileCompareUtil;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.CancelableThread;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbsAutoBackupService implements IAutoBackupService {
    private static final String TAG = "AUTO_BACKUP_SERVICE";
    /**
     * A start message sends the first tick and notifies the service; each tick then posts the next
     * one AUTO_BACKUP_INTERVAL (5000 ms) later.
     */
    private static final int AUTO_BACKUP_TICK = 123;
    private static final int AUTO_BACKUP_START = 124;
    private static final long AUTO_BACKUP_INTERVAL = 5 * 1000;
    private BackupService backupService;

    /**
     * The map the scan compares against; compareDifFiles copies monitorDirectories_new into it, so
     * a new set of directories takes effect only at the next scan.
     */
    HashMap<String, String> monitorDirectories;                    //监控目录
    HashMap<String, String> monitorDirectories_new;                    //监控目录
    AbsRemoteServer remoteServer;
    BackupPathEntity backupPathEntity;
    /**
     * Keys of the form "absolutePath_MD5" for files already queued. A scheduled tick and
     * startMonitoring clear it, but doFullBackup does not, so repeated full backups skip files
     * whose path and content were already queued.
     */
    HashSet<String> mPathMap = new HashSet<>();

    /**
     * The handler, the executor thread and outside callers all read these flags, so they are
     * volatile. taskCancelFlag makes every BackupTask created here report itself paused.
     */
    volatile boolean isInBackup = false;
    volatile boolean isInMonitoring = false;
    volatile boolean taskCancelFlag = false;
    /**
     * Progress fields returned by getBackupProgress; each scan resets the path, index and count,
     * then sets currentCount to the subclass's backed-up count.
     */
    volatile String currentPath = "";
    volatile int currentIndex = 0;
    volatile int currentCount = 0;
    volatile int currentProgress = 0;
    volatile int allCount = 0;

    /**
     * A single worker, so scans never run at the same time; onStop shuts it down.
     */
    protected ExecutorService singleThreadPool;

    /**
     * The handler is bound to the Looper of the thread that constructs the service.
     * doScheduledBackup runs on that thread, but the scan itself is handed to singleThreadPool.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_BACKUP_START: {
                    // The first tick goes out at once, so a scan starts as soon as the folder
                    // thread has finished.
                    mHandler.sendEmptyMessage(AUTO_BACKUP_TICK);
                    backupService.notifyMonitorStarted(getType());
                    break;
                }
                case AUTO_BACKUP_TICK: {
                    doScheduledBackup();
                    // The next tick is scheduled even when doScheduledBackup returned early for
                    // lack of network, so polling continues until stopTimeScheduledWatch removes
                    // the pending messages.
                    this.sendEmptyMessageDelayed(AUTO_BACKUP_TICK, AUTO_BACKUP_INTERVAL);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public abstract FileFilter getFilter();

    public abstract int getLocalallN();

    public abstract int getLocalBackupedN();

    public abstract long getLocalFileSize();

    public abstract int getType();

    /**
     * getType() is called here through setBackupPath and resetState, before the subclass
     * constructor body runs, so the subclasses return a constant. resetState restarts the timer if
     * auto-backup is stored as on for this type.
     */
    public AbsAutoBackupService(BackupService backupService, BackupPathEntity backupPathEntity) {
        super();
        this.backupService = backupService;
        singleThreadPool = Executors.newSingleThreadExecutor();
        setBackupPath(backupPathEntity);
        resetState();
    }

    public void onStop(int model) {
        stopMonitoring(model);
        // Task list code 2 is the same list that scanAndBackup checks and that
        // stopCurrentBackupTask pauses.
        List<MyAbsTask> runningTaskList = TaskUtil.getInstance().getRunningTaskList(2);
        if (runningTaskList != null && runningTaskList.size() > 0)
            TaskUtil.getInstance().pause(2);

        if (singleThreadPool != null)
            singleThreadPool.shutdown();

        isInBackup = false;
    }

    /**
     * With an entity, reads the current remote server and the monitor paths stored for this type.
     * With null, drops both and leaves monitorDirectories empty but non-null, so later size()
     * calls still work.
     */
    public void setBackupPath(BackupPathEntity backupPathEntity) {
        if (backupPathEntity != null) {
            this.backupPathEntity = backupPathEntity;
            remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
            monitorDirectories = Configurations.getBackupMonitorPath(backupService, getType());
        } else {
            this.backupPathEntity = null;
            this.remoteServer = null;
            if (monitorDirectories != null)
                monitorDirectories.clear();
            else
                monitorDirectories = new HashMap<>();
        }
    }

    private void resetState() {
        Log.e(TAG, "resetState resetState resetState");
        // Monitoring state is restored from the stored per-type setting, not from the last value
        // held in memory.
        isInMonitoring = Configurations.getAutoBackup(getContext(), getType());
        if (isInMonitoring()) {
            Log.e(TAG, "resetState resetState resetState 111");
            applyTimeScheduledWatch();
        }
    }

    /**
     * The BackupService passed to the constructor also serves as the Context for reading and
     * writing settings.
     */
    protected final Context getContext() {
        return backupService;
    }

    @Override
    public final void startMonitoring() {
        // isInBackup is set before any scan runs. The scan loop queues tasks only while it stays
        // true.
        isInMonitoring = true;
        isInBackup = true;
        taskCancelFlag = false;
        mPathMap.clear();
        Configurations.setAutoBackup(getContext(), getType(), true);
        Log.e(TAG, "startMonitoring startMonitoring startMonitoring");
        applyTimeScheduledWatch();
    }

    /**
     * The latest folder-creating thread. Cancelling it stops it from posting AUTO_BACKUP_START
     * after stopMonitoring.
     */
    private CancelableThread cmdThread;

    @Override
    public void stopMonitoring(int model) {
        // Clearing isInBackup and monitorDirectories first means a scan already running on the
        // executor queues no further tasks.
        isInMonitoring = false;
        isInBackup = false;
        if (monitorDirectories != null)
            monitorDirectories.clear();
        stopTimeScheduledWatch();
        stopCurrentBackupTask(model);

        if (cmdThread != null) {
            cmdThread.cancel();
        }
    }

    @Override
    public boolean isInMonitoring() {
        return isInMonitoring;
    }

    @Override
    public ProgressEntity getBackupProgress() {
        // The remaining count is the subclass's total minus its backed-up count; for example, 120
        // and 100 give 20.
        return new ProgressEntity(currentPath, currentIndex, currentCount, currentProgress,
                getLocalallN() - getLocalBackupedN(), getLocalallN(), getLocalFileSize());
    }

    @Override
    public void setMonitorDirectories(HashMap<String, String> directories) {
        // The map is only staged here; compareDifFiles swaps it in at the start of the next scan.
        this.monitorDirectories_new = directories;
    }

    /**
     * Does nothing: changes are found by the periodic scan instead.
     */
    @Override
    public void onFindModifiedFile(String relativePath) {
    }

    public void setBackupPathEntity(BackupPathEntity backupPathEntity) {
        this.backupPathEntity = backupPathEntity;
        setBackupPath(backupPathEntity);
    }

    public void removeBackupPathEntity() {
        backupPathEntity = null;
        setBackupPath(null);
    }

    @Override
    public final void doFullBackup() {
        // Scans at once, without the network check and the mPathMap clear that a scheduled tick
        // performs.
        scanAndBackup();
    }

    @Override
    public boolean isInBackup() {
        return isInBackup;
    }

    private void doScheduledBackup() {
        // Both checks must pass; otherwise the tick is skipped, but the next one is still posted.
        if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
            return;
        }
        if (!NetworkUtil.shouldAllowTransmitBackUp()) {
            return;
        }
        if (mPathMap != null) {
            mPathMap.clear();
        }
        scanAndBackup();
    }

    private void scanAndBackup() {
        // A new scan waits until every running task in list 2 has finished, so scans don't pile
        // tasks onto uploads that are still running.
        if (TaskUtil.getInstance().getRunningTaskList(2).size() != 0)
            return;

        isInBackup = true;

        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                taskCancelFlag = false;
                currentPath = "";
                currentIndex = 0;
                currentCount = 0;

                // The remote path is the localized template filled with Build.MODEL, followed by
                // the type's folder name, in the form "<device dir>/<type folder>".
                String loaclDirName = String.format(BaseApplication.getThis().getString(R.string.from_backup),
                        Build.MODEL);
                final String tmpRemotePath = loaclDirName + "/" + FileCompareUtil.getBackFolderName(getType());
                if (NetworkUtil.shouldAllowTransmitBackUp()) {
                    List<BackupEntity> difFiles = compareDifFiles();
                    // Comparing can take a while; if auto-backup was turned off meanwhile, the
                    // scan queues nothing.
                    if (!Configurations.getAutoBackup(BaseApplication.getThis(), getType())) {
                        return;
                    }
                    // Type 5 also passes the full file list to WechatBackUp.
                    if (getType() == 5)
                        WechatBackUp.getInstance().setAbsFiles(difFiles);
                    final int count = difFiles.size();
                    if (count > 0) {
                        allCount = count;
                        currentCount = getLocalBackupedN();
                        backupService.notifyBackupStarted(getType());
                        backupService.notifyDifFiles(getType(), count);

                        for (int i = 0; i < difFiles.size(); i++) {
                            BackupEntity backupEntity = difFiles.get(i);
                            // getFileMD5 returns null for a file it cannot read, which gives the
                            // key "path_null", so such files are deduplicated by path alone.
                            String is = backupEntity.file.getAbsolutePath() + "_" + (getFileMD5(backupEntity.file));
                            if (!mPathMap.contains(is)) {
                                mPathMap.add(is);
                            } else {
                                continue;
                            }

                            // The override ties every task to taskCancelFlag, so
                            // stopCurrentBackupTask pauses all tasks from this service, including
                            // those not yet running.
                            BackupTask backupTask = new BackupTask(new LocalFileAdapter(new LocalServer(backupService), backupEntity.file),
                                    remoteServer, backupEntity.remoteFolderPath, 0.0F) {
                                @Override
                                public boolean checkPauseFlag() {
                                    return super.checkPauseFlag() || taskCancelFlag;
                                }
                            };

                            // When isInBackup is false, the loop goes on but adds nothing; when
                            // the directories have been cleared, each file is skipped.
                            if (isInBackup) {
                                if (monitorDirectories != null && monitorDirectories.size() > 0) {
                                    backupTask.setCurrentDesSpace(1);
                                    backupTask.setCurrentSrcSpace(1);
                                    backupTask.setDestFileName(backupEntity.file.getName());
                                    backupTask.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                                    backupTask.setDirection(2);
                                    // The destination is the remote path plus the file's parent
                                    // directory name; for example, /sdcard/DCIM/Camera/a.jpg goes
                                    // to "/<tmpRemotePath>/Camera".
                                    backupTask.setDesLocation("/" + tmpRemotePath + "/"
                                            + backupEntity.file.getParentFile().getName());
                                    backupTask.setType(getType());
                                    TaskUtil.getInstance().addTaskToList(backupTask);
                                    TaskUtil.getInstance().insertTask(backupTask);
                                } else {
                                    continue;
                                }
                            }
                        }
                        // Observers are notified once, after all files have been queued.
                        MySubjects.getInstance().getBackupTaskSubject().Notify();
                    }
                }
            }
        });
    }

    /**
     * Creates the remote folder off the handler thread and starts the tick loop only after that; a
     * cancel in between stops the start message.
     */
    private void applyTimeScheduledWatch() {
        cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
            public void run() {
                String loaclDirName = String.format(BaseApplication.getThis().getString(R.string.from_backup),
                        Build.MODEL);
                String remoteFolderName = FileCompareUtil.getBackFolderName(getType());
                String remotePath = "";
                String realRemotePath = "";
                // Without user configs both base paths stay empty, so the folder path starts with
                // "/".
                if (CommonData.userConfigsData != null) {
                    remotePath = CommonData.userConfigsData.getPrivateSpacePath();
                    realRemotePath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                }

                // Gives the same device directory under the display path and under the real path;
                // for example, bases "P" and "R" give "P/<dir>" and "R/<dir>".
                SmartPath smartPath = new SmartPath(remotePath + "/" + loaclDirName,
                        realRemotePath + "/" + loaclDirName, true);
                AbsRemoteServer remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                if (remoteServer != null) {
                    remoteServer.createFolder(smartPath, remoteFolderName);
                }
                // stopMonitoring cancels cmdThread, so a stop during folder creation keeps the
                // tick loop from starting.
                if (!isCancelled()) {
                    mHandler.sendEmptyMessage(AUTO_BACKUP_START);
                }
            }
        });
        cmdThread.start();
    }

    /**
     * Only pending start and tick messages are removed, so a scan already running still finishes.
     */
    private void stopTimeScheduledWatch() {
        mHandler.removeMessages(AUTO_BACKUP_START);
        mHandler.removeMessages(AUTO_BACKUP_TICK);
        backupService.notifyMonitorStopped(getType());
    }

    @SuppressWarnings("unchecked")
    protected List<BackupEntity> compareDifFiles() {
        List<BackupEntity> difFiles = new ArrayList<BackupEntity>();
        if (monitorDirectories_new != null && monitorDirectories_new.size() > 0) {
            // The staged map is copied in and then dropped, so each setMonitorDirectories call is
            // applied once.
            monitorDirectories.clear();
            monitorDirectories.putAll(monitorDirectories_new);
            monitorDirectories_new = null;
        }

        if (monitorDirectories.size() > 0 && backupPathEntity != null && remoteServer != null) {
            try {
                List<BackupEntity> backupEntities = FileCompareUtil.getCompareResult(getType(),
                        backupPathEntity, remoteServer, monitorDirectories, getFilter());
                difFiles.addAll(backupEntities);
            } catch (Exception e) {
                return difFiles;
            }
        }

        if (monitorDirectories == null || monitorDirectories.size() == 0) {
            difFiles.clear();
        }
        return difFiles;
    }

    @Override
    public final void stopCurrentBackupTask(int model) {
        taskCancelFlag = true;
        List<MyAbsTask> list = TaskUtil.getInstance().getRunningTaskList(2);
        List<MyAbsTask> toDeleteTask = new ArrayList<>();

        if (list != null && list.size() != 0) {
            for (MyAbsTask task : list) {
                if (model == task.getType() || model == -1 || model == 5) {
                    task.pause();
                    toDeleteTask.add(task);
                }else if(model == 7){
                    if (FileUtil_lenovo.checkImageName(task.getFileName())) {
                        task.pause();
                        toDeleteTask.add(task);

                    }
                }else if(model == 9){
                    if (FileUtil_lenovo.checkAudioName(task.getFileName())) {
                        task.pause();
                        toDeleteTask.add(task);
                    }
                }else if(model == 8){
                    if (FileUtil_lenovo.checkVideoName(task.getFileName())) {
                        task.pause();
                        toDeleteTask.add(task);
                    }
                }else if(model == 10){
                    if (getType() == 5) {
                        task.pause();
                        toDeleteTask.add(task);
                    }
                }
            }
            // The paused tasks are removed from the list that getRunningTaskList returned.
            list.removeAll(toDeleteTask);
        }
    }

    /**
     * 求单个文件的MD5
     */
    public static String getFileMD5(File file) {
        // Directories, missing files and read errors all give null instead of a hash.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // BigInteger drops leading zeros, so a digest starting with byte 0x0a yields "a…", with
        // fewer than 32 hex digits.
        return bigInt.toString(16);
    }
}

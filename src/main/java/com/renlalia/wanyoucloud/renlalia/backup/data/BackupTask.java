/*
 * A transfer task that backs up one source file or folder from its attached server to a
 * destination server path, keeping the same file name. The constructor fills the superclass fields
 * and then resets the run counters. start() records the initial time and calls prepare(). It then
 * hands the task to the source server's transmitBackup, whose return value becomes the task
 * status. checkPauseFlag asks for a pause whenever the device is off Wi-Fi and mobile data is not
 * allowed for backups.
 */
package com.renlalia.wanyoucloud.renlalia.backup.data;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;

import java.util.HashMap;
import java.util.concurrent.LinkedTransferQueue;

public class BackupTask extends MyAbsTask {

    public BackupTask(AbsFile srcFile, AbsRemoteServer destServer, SmartPath destPath, float averageSpeed) {

        // Both the source and destination names come from srcFile.getFileName(), so the backup
        // keeps its original name. Each server is passed both as its saveToString() form and as
        // its identifier.
        super(srcFile.getAttachedServer().saveToString(),
                srcFile.getAttachedServer().getServerIdentifier(),
                destServer.saveToString(),
                destServer.getServerIdentifier(),
                srcFile.getFolder().nodePath(),
                srcFile.getFolder().realPath(),
                destPath.nodePath(),
                destPath.realPath(),
                srcFile.getFileName(),
                srcFile.getFileName(),
                srcFile.getFileSize(),
                srcFile.isDirectory(),
                0,
                averageSpeed,
                0,
                1,
                0
        );

        // Resets the run state after the superclass constructor, so a new task starts unpaused
        // with zero timings and sizes.
        pauseFlag = false;
        direction = 2;
        initialTime = 0;
        startTime = 0;
        finishTime = 0;
        totalTransmittedSize = 0;
        completedFilesSize = 0;
        status = 0;

        // Keeps the live server objects as well as their string forms, because start() needs both
        // to be non-null.
        this.srcServer = srcFile.getAttachedServer();
        this.destServer = destServer;

        // Each task gets its own empty queue and map, so tasks share no per-file state.
        subFileToTransQueue = new LinkedTransferQueue<>();
        pathMap = new HashMap<>();
    }

    @Override
    public void start() {
        // If either server is missing, the task sets status 105 and returns before initialTime is
        // set or anything is sent.
        if (srcServer == null || destServer == null) {
            setStatus(105);
            return;
        }
        initialTime = System.currentTimeMillis();
        prepare();
        // The value transmitBackup returns replaces any earlier status.
        int status = srcServer.transmitBackup(this, false);
        setStatus(status);
    }

    @Override
    public boolean checkPauseFlag() {
        // Example: on mobile data with the backup setting enabled, this returns false and the
        // transfer continues.
        return NetworkUtil.networkState != NetworkUtil.NETWORK_WIFI && !Configurations.isMobileDataAllowedForBackup();
    }

    /**
     * Ignores its argument, so calls through this method leave direction unchanged.
     */
    @Override
    public void setDirection(int direction) {

    }
}

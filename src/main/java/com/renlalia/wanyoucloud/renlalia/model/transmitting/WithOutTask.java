/*
 * A transfer task that can be built from live file and server objects (create) or from stored
 * string fields (create2). start() hands the task to the source server's transmit call and turns
 * the returned code into a status. While that runs, getInstantaneousSpeed and getProgress compute
 * display figures from totalTransmittedSize, measured from the initialTime that start() records.
 * The three last* fields are state that only the speed calculation shares across calls.
 */
package com.renlalia.wanyoucloud.renlalia.model.transmitting;

import android.util.Log;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.util.HashMap;
import java.util.concurrent.LinkedTransferQueue;

/**
 * 描述: 无传输任务实现类<br>
 */
public class WithOutTask extends MyAbsTask {

    public static final String TAG = "WithOutTask";

    /**
     * 计算速度的间隔
     */
    private int CAL_SPEED_INTERVAL = 1000;

    /**
     * 上次修改时间
     */
    protected long lastModifyTime = 0;

    /**
     * 上次修改时的大小
     */
    protected long lastSize = 0;

    /**
     * 上次速度
     */
    protected long lastSpeed = 0;


    /**
     * Gives each task its own empty sub-file queue and path map. Both folders are wrapped as
     * SmartPath values built from their node path and real path.
     */
    protected WithOutTask(String srcServerStr, String srcLocation, String destServerStr, String desLocation, String srcFolderNodePath, String srcFolderRealPath, String desFolderNodePath, String desFolderRealPath, String fileName,
            String destFileName, long fileSize, boolean isDir, int direction, float speedlimited,
            int currentSrcSpace, int currentDesSpace, String action, int isCover) {
        super(srcServerStr, srcLocation, destServerStr, desLocation, srcFolderNodePath, srcFolderRealPath, desFolderNodePath,
                desFolderRealPath, fileName, destFileName, fileSize, isDir, direction, speedlimited, currentSrcSpace, currentDesSpace,
                isCover);
        this.srcServerStr = srcServerStr;
        this.srcLocation = srcLocation;
        this.destServerStr = destServerStr;
        this.desLocation = desLocation;
        this.currentDesSpace = currentDesSpace;
        this.currentSrcSpace = currentSrcSpace;
        this.action = action;
        this.srcFolder = new SmartPath(srcFolderNodePath, srcFolderRealPath, true);
        this.desFolder = new SmartPath(desFolderNodePath, desFolderRealPath, true);
        this.fileName = fileName;
        this.destFileName = destFileName;
        this.fileSize = fileSize;
        this.isDir = isDir;
        this.direction = direction;
        this.isCover = isCover;
        subFileToTransQueue = new LinkedTransferQueue<>();
        pathMap = new HashMap<>();
        this.speedlimited = speedlimited;
    }

    /**
     * The destination file name starts as "0". The source server comes from the file's attached
     * server, and the user name is read from the current login settings.
     */
    public static WithOutTask create(AbsFile file, AbsServer destServer, SmartPath desPath, int direction, float speedLimited,
            int currentSrcSpace, int currentDesSpace, String action, String desLocation, int isCover) {
        String destServerString = destServer.saveToString();
        String srcServerString = destServerString;
        String srcLocation = file.getLocation();
        String srcFolderNodePath = file.getFolder().nodePath();
        String srcFolderRealPath = file.getFolder().realPath();
        String desFolderNodePath = desPath.nodePath();
        String desFolderRealPath = desPath.realPath();
        String currentFileName = file.getFileName();
        String currentDestFileName = "0";
        long size = file.getFileSize();
        boolean isDir = file.isDirectory();
        WithOutTask task = new WithOutTask(srcServerString, srcLocation, destServerString, desLocation, srcFolderNodePath, srcFolderRealPath, desFolderNodePath,
                desFolderRealPath, currentFileName, currentDestFileName, size, isDir, direction, speedLimited, currentSrcSpace,
                currentDesSpace, action, isCover);
        task.srcServer = file.getAttachedServer();
        task.currentDesSpace = currentDesSpace;
        task.currentSrcSpace = currentSrcSpace;
        task.destServer = destServer;

        task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
        return task;
    }


    /**
     * Rebuilds a task from stored fields. Restoring totalTranmittedSize lets getProgress and the
     * speed baseline start from the bytes already sent.
     */
    public static WithOutTask create2(String srcServerStr, String srcLocation, String destServerStr, String desLocation, String srcFolderNodePath, String srcFolderRealPath,
            String desFolderNodePath, String desFolderRealPath, String fileName, String destFileName, long size, long lastModify, boolean isDir, int direction,
            float speedLimited, int status, String errMsg, int currentSrcSpace, int currentDesSpace, long totalTranmittedSize, String action, int isCover) {
        WithOutTask task = new WithOutTask(srcServerStr, srcLocation, destServerStr, desLocation, srcFolderNodePath, srcFolderRealPath,
                desFolderNodePath, desFolderRealPath, fileName, destFileName, size, isDir, direction, speedLimited, currentSrcSpace,
                currentDesSpace, action, isCover);
        task.setCurrentDesSpace(currentDesSpace);
        task.setAction(action);
        task.setSize(size);
        task.setIsCover(isCover);
        task.setTotalTransmittedSize(totalTranmittedSize);
        task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
        return task;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setSpeedLimited(float speedLimited) {
        // Assigns only when the value differs.
        if (this.speedlimited != speedLimited) {
            this.speedlimited = speedLimited;
        }
    }

    @Override
    public void reset() {

    }

    /**
     * On the first call, the baseline is taken from initialTime and the current size. Example: the
     * baseline is 1,000,000 bytes and the count is now 3,000,000 after 2000 ms, so speed = 1000 *
     * 2,000,000 / 2000 = 1,000,000 per second. The baseline only moves when the size grows, so
     * after 5000 ms without growth the speed drops to 0. If the size shrinks inside 5000 ms, the
     * previous speed is returned and not stored.
     */
    @Override
    public synchronized long getInstantaneousSpeed() {
        if (lastModifyTime == 0) {
            lastModifyTime = initialTime;
            lastSize = totalTransmittedSize;
        }
        long now = System.currentTimeMillis();
        long currentSize = totalTransmittedSize;
        long dur = now - lastModifyTime;
        long speed = lastSpeed;
        // Calls within a second of the last baseline reuse the cached speed, which keeps the
        // displayed value from flickering.
        if (speed > 0 && dur < CAL_SPEED_INTERVAL) {
            return speed;
        }
        long dSize = currentSize - lastSize;
        if (dSize < 0 && dur >= 5000) {
            dSize = 0;
        }
        if (dur > 0 && dSize > 0) {
            speed = 1000 * dSize / dur;
        } else if (dur >= 5000) {
            speed = 0;
        }
        if (dSize > 0) {
            lastSize = currentSize;
            lastModifyTime = now;
            lastSpeed = speed;
        } else if (dur >= 5000) {
            lastSpeed = speed;
        }
        return speed;
    }

    @Override
    public boolean checkPauseFlag() {
        return false;
    }

    @Override
    public void start() {
        // Without both servers, nothing is sent and the status is set to 105.
        if (srcServer == null || destServer == null) {
            setStatus(105);
            return;
        }
        // ! 传输部分开始
        Log.e("run","run run run1:");
        // The timestamp is recorded before prepare() and transmit, so the speed baseline covers
        // the whole transfer.
        initialTime = System.currentTimeMillis();
        prepare();
        int code = srcServer.transmit(this, false);
        Log.e("run","run run run21:"+code);

        // Codes 1, 2 and 0 are mapped to statuses 8, 109 and 199. Code 1 also sets the transmitted
        // count to the full size. Any other code is stored as the status unchanged.
        switch (code) {
            case 1:
                totalTransmittedSize = fileSize;
                setStatus(8);
                break;
            case 2:
                setStatus(109);
                break;
            case 0:
                setStatus(199);
                break;
            default:
                setStatus(code);
                break;
        }
    }


    @Override
    public int getProgress() {
        Log.e(TAG, fileName + ":" + fileSize + ":" + totalTransmittedSize);
        // Without this guard, a nonzero count divided by a zero size would give Infinity, which
        // casts to Integer.MAX_VALUE.
        if (fileSize == 0) {
            return 0;
        }
        // Uses double division truncated to an int, so 999 of 1000 bytes gives 99.
        int progress = (int) ((double) totalTransmittedSize / fileSize * 100);
        // 未传完时不显示100%
        if (progress == 100 && totalTransmittedSize < fileSize) {
            progress = 99;
        }
        return progress;
    }

}

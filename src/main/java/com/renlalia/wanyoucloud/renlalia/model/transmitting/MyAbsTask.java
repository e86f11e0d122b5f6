/*
 * Base for the app's transfer tasks on top of the library AbsTask. It fills the inherited source
 * and destination fields either from constructor arguments or from another task, adds a direction
 * and a selection flag, and works out a throttled transfer speed from the running transmitted-byte
 * count. The subclasses differ mainly in how they are built and whether start asks the source
 * server to resume. A task also reports itself paused when the network utility disallows
 * transmission, even if its own pause flag is clear.
 */
package com.renlalia.wanyoucloud.renlalia.model.transmitting;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;

import java.util.HashMap;
import java.util.concurrent.LinkedTransferQueue;

public abstract class MyAbsTask extends AbsTask {

    public static final String TAG = "MyAbsTask";

    /**
     * Values stored in direction; getDirection returns whatever was stored and nothing here checks
     * it against these names.
     */
    public static final int WITH_OUT_MOVE = 3;
    public static final int BACKUP = 2;
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;
    protected boolean isSelect;
    protected long lastModifyTime = 0;
    /**
     * Minimum milliseconds between fresh speed computations once a positive speed is cached.
     */
    private int CAL_SPEED_INTERVAL = 1000;
    /**
     * Baseline byte count and last reported speed used by getInstantaneousSpeed; they move only
     * when bytes have advanced or the 5-second idle limit is reached.
     */
    protected long lastSize = 0;
    protected long lastSpeed = 0;
    protected int direction;

    /**
     * Full constructor: isCover is not assigned here.
     */
    protected MyAbsTask(String srcServerStr,String srcLocation,String destServerStr,String desLocation,
                        String srcFolderNodePath, String srcFolderRealPath,
                        String desFolderNodePath,String desFolderRealPath,String fileName,String destFileName,
                        long fileSize ,long finishTime,boolean isDir,int direction,float speedlimited,int status ,String userName,
                        int currentSrcSpace ,int currentDesSpace,long totalTransmittedSize,String action) {
        super();
        this.srcServerStr = srcServerStr;
        this.srcLocation = srcLocation;
        this.destServerStr = destServerStr;
        this.desLocation = desLocation;
        this.srcFolder = new SmartPath(srcFolderNodePath, srcFolderRealPath, true);
        this.desFolder = new SmartPath(desFolderNodePath, desFolderRealPath, true);
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.destFileName = destFileName;
        this.finishTime = finishTime;
        this.isDir = isDir;
        this.direction = direction;
        this.speedlimited = speedlimited;
        this.status = status;
        this.userName = userName;
        this.currentSrcSpace = currentSrcSpace;
        this.currentDesSpace = currentDesSpace;
        this.totalTransmittedSize = totalTransmittedSize;
        this.action = action;
        this.subFileToTransQueue = new LinkedTransferQueue<>();
        this.pathMap = new HashMap<>();
    }


    /**
     * Copy constructor: folders go through copy(), the sub-file queue and path map start empty,
     * and the timing fields, sessionId and isCover are not copied, so subclasses copy those
     * themselves.
     */
    protected MyAbsTask(MyAbsTask task) {
        this.srcServerStr = task.getSrcServerStr();
        this.srcLocation = task.getSrcLocation();
        this.destServerStr = task.getDestServerStr();
        this.desLocation = task.getDesLocation();
        this.srcFolder = task.srcFolder.copy();
        this.desFolder = task.desFolder.copy();
        this.fileName = task.fileName;
        this.fileSize = task.fileSize;
        this.destFileName = task.destFileName;
        this.isDir = task.isDir;
        this.direction = task.direction;
        this.speedlimited = task.speedlimited;
        this.userName = task.userName;
        this.status = task.status;
        this.currentSrcSpace = task.currentSrcSpace;
        this.currentDesSpace = task.currentDesSpace;
        this.totalTransmittedSize = task.totalTransmittedSize;
        this.action = task.action;
        this.subFileToTransQueue = new LinkedTransferQueue<>();
        this.pathMap = new HashMap<>();
        this.srcServer = task.srcServer;
        this.destServer = task.destServer;
    }

    /**
     * Constructor used by NormalTask and CompletedTask; status, action, userName, finishTime and
     * the transmitted sizes are not assigned here, so callers set them.
     */
    protected MyAbsTask(
            String srcServerStr, String srcLocation, String destServerStr, String desePath,
            String srcFolderNodePath, String srcFolderRealPath,
            String desFolderNodePath, String desFolderRealPath,
            String srcFileName, String destFileName, long fileSize,
            boolean isDir, int direction, float speedlimited,
            int currentSrcSpace, int currentDesSpace,int isCover)
    {
        this.srcServerStr = srcServerStr;
        this.srcLocation = srcLocation;
        this.destServerStr = destServerStr;
        this.desLocation = desePath;
        this.currentSrcSpace = currentSrcSpace;
        this.currentDesSpace = currentDesSpace;
        this.isCover = isCover;
        this.srcFolder = new SmartPath(srcFolderNodePath, srcFolderRealPath, true);
        this.desFolder = new SmartPath(desFolderNodePath, desFolderRealPath, true);
        this.fileName = srcFileName;
        this.destFileName = destFileName;
        this.fileSize = fileSize;
        this.isDir = isDir;
        this.direction = direction;
        this.subFileToTransQueue = new LinkedTransferQueue<>();
        this.pathMap = new HashMap<>();
        this.speedlimited = speedlimited;
    }
    @Override
    public int getDirection() {
        return direction;
    }

    public void setSpeedLimited(float speedlimited) {
        if (this.speedlimited != speedlimited) {
            this.speedlimited = speedlimited;
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public synchronized long getInstantaneousSpeed() {

        // The first call seeds the baseline from initialTime and the current byte count, so the
        // first rate covers all bytes since that start time.
        if (lastModifyTime == 0) {
            lastModifyTime = initialTime;
            lastSize = totalTransmittedSize;
        }
        long now = System.currentTimeMillis();
        long newSize = totalTransmittedSize;
        long interval = now - lastModifyTime;
        // Inside one second a positive cached speed is returned unchanged; a cached speed of 0
        // forces a new computation on every call.
        if (lastSpeed > 0 && interval < CAL_SPEED_INTERVAL) { // 距离上一次不足CAL_SPEED_INTERVAL毫秒 直接返回上一次的结果
            return lastSpeed;
        }
        long totalSize = newSize - lastSize;

        // A shrinking byte count counts as zero progress only after 5 seconds; before that the
        // negative delta falls through to the last-speed branch.
        if (totalSize < 0 && interval >= 5 * 1000) totalSize = 0;
        long speed;
        if (interval > 0 && totalSize > 0) {
            // Bytes per second, for example 250000 bytes over 500 ms gives 250000 * 1000 / 500 =
            // 500000.
            speed = totalSize * 1000 / interval;
        } else if (interval >= 5 * 1000) {
            speed = 0;
        } else {
            speed = lastSpeed;
        }

        // The baseline moves only when bytes have advanced, so during a stall the interval keeps
        // growing until it passes 5 seconds.
        if (totalSize > 0) {
            lastSize = newSize;
            lastModifyTime = now;
            lastSpeed = speed;
        }
        else if (interval >= 5 * 1000) {
            lastSpeed = speed;
        }
        return speed;
    }

    @Override
    public boolean checkPauseFlag() {
        // The network policy check makes the task count as paused even when pauseFlag is false.
        return pauseFlag || !NetworkUtil.shouldAllowTransmit();
    }

    /**
     * Does nothing by default; subclasses override it to clear state before a restart.
     */
    public void reset() {}
}

package cn.fentelin.unetworking.transport.transmit;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedTransferQueue;

/**
 * One transfer of a file or folder between two servers: what to move, where, and how far it got.
 * <p>
 * Status codes: 0 waiting, 1 prepared, 2 calculating the size, 3 transmitting, 6 pausing,
 * 7 paused, 8 finished; 100 and above are failures (100 source not found, 101 destination not
 * found, 103 network error, 104 folder not created, 105 no server, 106 transfer failed, ...).
 * Times are in milliseconds.
 */
public abstract class AbsTask {

    /**
     * Told when the transfer has ended, with the task's status at that moment.
     */
    public interface ProgressListener {
        void onFinished(int status);
    }

    protected String srcServerStr;
    protected String srcLocation;
    protected String destServerStr;
    protected String desLocation;

    protected SmartPath srcFolder;
    protected SmartPath desFolder;
    protected String fileName;
    protected String destFileName;
    protected long fileSize;
    protected boolean isDir;

    protected AbsServer srcServer;
    protected AbsServer destServer;

    protected int currentSrcSpace;
    protected int currentDesSpace;
    protected String action;
    protected int isCover;
    protected String userName;
    protected float speedlimited;
    protected int type;

    protected volatile int status;
    protected volatile boolean pauseFlag;
    protected volatile long totalTransmittedSize;
    protected long completedFilesSize;

    protected long initialTime;
    protected long startTime;
    protected long finishTime;
    protected long duration;

    protected String sessionId;
    protected long sessionTime;

    /**
     * Files and folders of a folder transfer still to be sent; kept across pause and resume.
     */
    protected LinkedTransferQueue<AbsFile> subFileToTransQueue;
    protected HashMap<String, String> pathMap;

    /**
     * True for a task just created by the user; false for one restored from storage.
     */
    protected boolean newTask = true;

    protected ProgressListener progressListener;

    protected AbsTask() {
    }

    /**
     * Runs the transfer on the calling thread and stores its resulting status.
     */
    public abstract void start();

    public abstract int getDirection();

    public abstract void setDirection(int direction);

    /**
     * Bytes per second.
     */
    public abstract long getInstantaneousSpeed();

    /**
     * Checked by the transfer between steps; true makes it stop as paused.
     */
    public boolean checkPauseFlag() {
        return pauseFlag;
    }

    /**
     * Asks the task to stop. A running task stops at its next check and ends as paused (7); a
     * task not running yet is marked paused at once. Finished and failed tasks keep their status.
     */
    public void pause() {
        pauseFlag = true;
        if (status == 1 || status == 2 || status == 3) {
            status = 6;
        } else if (status != 8 && status < 100) {
            status = 7;
        }
    }

    public boolean isPaused() {
        return pauseFlag || status == 7;
    }

    public boolean isFailed() {
        return status >= 100;
    }

    public boolean isSuccess() {
        return status == 8;
    }

    /**
     * Called at the start of start(), before the transfer runs.
     */
    public void prepare() {
        status = 1;
    }

    /**
     * The task is listing a folder to learn its total size.
     */
    public void calculateSize() {
        status = 2;
    }

    /**
     * Bytes begin to move.
     */
    public void startDataTransfer() {
        status = 3;
        startTime = System.currentTimeMillis();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Finishing (8) records the finish time and the time spent since the data transfer began.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == 8) {
            finishTime = System.currentTimeMillis();
            duration = startTime > 0 ? finishTime - startTime : 0;
        }
    }

    /**
     * Percent of the size transmitted, 0 to 100; a finished task gives 100.
     */
    public int getProgress() {
        if (status == 8) {
            return 100;
        }
        if (fileSize <= 0) {
            return 0;
        }
        long progress = totalTransmittedSize * 100 / fileSize;
        return (int) Math.min(100, Math.max(0, progress));
    }

    public long getTotalTransmittedSize() {
        return totalTransmittedSize;
    }

    public void setTotalTransmittedSize(long totalTransmittedSize) {
        this.totalTransmittedSize = totalTransmittedSize;
    }

    public void addTransmittedSizeBy(long size) {
        totalTransmittedSize += size;
    }

    /**
     * @param totalTransmitted bytes of the current file transmitted so far
     * @param oneStep          bytes of this step, which are added
     */
    public void addTransmittedSizeBy(long totalTransmitted, long oneStep) {
        addTransmittedSizeBy(oneStep);
    }

    /**
     * A file of a folder transfer is complete: its size joins the completed total, and the
     * transmitted total is set to it, dropping any partial count of that file.
     */
    public void addFolderTransmittedSizeBy(long size) {
        completedFilesSize += size;
        totalTransmittedSize = completedFilesSize;
    }

    public long getCompletedFilesSize() {
        return completedFilesSize;
    }

    public void setCompletedFilesSize(long completedFilesSize) {
        this.completedFilesSize = completedFilesSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Sets the total size to transmit, e.g. the sum of a folder's files.
     */
    public void setSize(long size) {
        this.fileSize = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDestFileName() {
        return destFileName;
    }

    public void setDestFileName(String destFileName) {
        this.destFileName = destFileName;
    }

    public boolean isDir() {
        return isDir;
    }

    public SmartPath getSrcFolder() {
        return srcFolder;
    }

    public SmartPath getDesFolder() {
        return desFolder;
    }

    public AbsServer getSrcServer() {
        return srcServer;
    }

    public void setSrcServer(AbsServer srcServer) {
        this.srcServer = srcServer;
    }

    public AbsServer getDestServer() {
        return destServer;
    }

    public void setDestServer(AbsServer destServer) {
        this.destServer = destServer;
    }

    public String getSrcServerStr() {
        return srcServerStr;
    }

    public String getDestServerStr() {
        return destServerStr;
    }

    public String getSrcLocation() {
        return srcLocation;
    }

    public String getDesLocation() {
        return desLocation;
    }

    public void setDesLocation(String desLocation) {
        this.desLocation = desLocation;
    }

    public int getCurrentSrcSpace() {
        return currentSrcSpace;
    }

    public void setCurrentSrcSpace(int currentSrcSpace) {
        this.currentSrcSpace = currentSrcSpace;
    }

    public int getCurrentDesSpace() {
        return currentDesSpace;
    }

    public void setCurrentDesSpace(int currentDesSpace) {
        this.currentDesSpace = currentDesSpace;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getSpeedLimited() {
        return speedlimited;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNewTask() {
        return newTask;
    }

    public void setNewTask(boolean newTask) {
        this.newTask = newTask;
    }

    public long getInitialTime() {
        return initialTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getFinishedTime() {
        return finishTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public Queue<AbsFile> getSubFileToTransQueue() {
        return subFileToTransQueue;
    }

    public HashMap<String, String> getPathMap() {
        return pathMap;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }
}

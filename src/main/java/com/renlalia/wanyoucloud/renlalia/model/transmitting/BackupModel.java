/*
 * Holds the display state of one backup entry and keeps it current through an embedded
 * backup-listener binder stub that the backup service calls. Progress callbacks recompute the
 * integer percentage, write a "done/total" count into the speed text, and copy the item count and
 * byte totals. On the first progress with a nonzero total the started flag is set and the shared
 * backup-task subject is notified, and the finish callback clears the flag and notifies again.
 * Every field is volatile, so writes made in the binder callbacks are visible to threads reading
 * through the getters.
 */
package com.renlalia.wanyoucloud.renlalia.model.transmitting;

import android.os.RemoteException;

import com.renlalia.wanyoucloud.renlalia.backup.IBackupListener;
import com.renlalia.wanyoucloud.renlalia.backup.ProgressEntity;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

public class BackupModel {


    private  volatile int progress_b ;

    private  volatile int type;
    private volatile int state;
    private volatile  int imageId;
    private volatile  int nameid;
    private volatile  int allNumber;
    private volatile  long allSize;
    /**
     * Placeholder text shown until progress with a nonzero total arrives; the constructor replaces
     * it with its own argument.
     */
    private volatile String speed = "速度计算中";
    private volatile long instantaneousSpeed;
    private volatile int countNum;
    /**
     * These are boxed Booleans and the listener unboxes isStart through getStart(), so the
     * constructor must get a non-null isStart before any progress or finish callback, or unboxing
     * throws NullPointerException.
     */
    private volatile  Boolean isPoused;
    private volatile  Boolean isStart;
    private volatile Boolean isOpen;

    /**
     * Defaults to true, so the percentage comes from index over allCount unless a caller switches
     * it off.
     */
    private volatile boolean isNewBackTask = true;

    public boolean isNewBackTask() {
        return isNewBackTask;
    }

    public void setNewBackTask(boolean newBackTask) {
        isNewBackTask = newBackTask;
    }

    private volatile boolean isStop;

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public long getInstantaneousSpeed() {
        return instantaneousSpeed;
    }

    public void setInstantaneousSpeed(long instantaneousSpeed) {
        this.instantaneousSpeed = instantaneousSpeed;
    }

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

    /**
     * Binder stub handed out through getListener; only the progress and finished callbacks change
     * any state, and the other callbacks do nothing.
     */
    private IBackupListener listener =new IBackupListener.Stub() {
        @Override
        public void onNotifyBackupStarted() throws RemoteException {


        }

        @Override
        public void onNotifyProgress(ProgressEntity progress) throws RemoteException {

            // A zero totalCount means nothing has been counted yet: only the speed text goes back
            // to the placeholder, while allNumber is still updated at the end.
            if (progress.totalCount != 0) {
                // The started flag works as an edge detector, so the subject is notified once per
                // start and finish transition rather than on every progress tick.
                if (!getStart()) {
                    setStart(true);

                    MySubjects.getInstance().getBackupTaskSubject().Notify();
                }

                if(isNewBackTask) {
                    if (progress.allCount > 0) {
                        // Integer percentage, for example index 3 of allCount 8 gives 300 / 8 =
                        // 37; when allCount is not positive the previous percentage is kept.
                        progress_b = progress.index * 100 / progress.allCount;
                    }
                    // The speed field carries a count here, for example "3/8", not a rate.
                    setSpeed(progress.index + "/" + progress.allCount);


                }else {

                    // Percentage from totalCount over allFileNum, for example 5 of 20 gives 500 /
                    // 20 = 25.
                    progress_b =  progress.totalCount * 100 / progress.allFileNum;

                    setSpeed(progress.totalCount + "/" + progress.allFileNum);

                }

                countNum = progress.totalCount;
                allSize = progress.allSize;
                // Stores the cumulative transmitted byte count from the progress entity, not a
                // per-second rate.
                instantaneousSpeed =   progress.totalTransmittedSize;


            }else {
                setSpeed("速度计算中");

            }
            // Runs on every progress callback, including those with a zero total.
            allNumber = progress.allCount;
        }

        @Override
        public void onNotifyBackupFinished() throws RemoteException {
            // Only a started model clears the flag and notifies, so repeated finish callbacks
            // notify once.
            if (getStart()) {
                setStart(false);

                MySubjects.getInstance().getBackupTaskSubject().Notify();
            }
        }

        @Override
        public void onNotifyMonitorStarted() throws RemoteException {
        }

        @Override
        public void onNotifyMonitorStopped() throws RemoteException {
        }

        @Override
        public void onNotifyDifFiles(int fileNum) throws RemoteException {
        }
    };

    public BackupModel(int type, int state, int imageId, int allNumber, long allSize, String speed, int nameid, Boolean isPoused, Boolean isStart, Boolean isOpen) {
        this.type = type;
        this.state = state;
        this.imageId = imageId;
        this.allNumber = allNumber;
        this.allSize = allSize;
        this.speed = speed;
        this.nameid = nameid;
        this.isPoused = isPoused;
        this.isStart = isStart;
        this.isOpen = isOpen;
    }

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getAllNumber() {
        return allNumber;
    }

    public void setAllNumber(int allNumber) {
        this.allNumber = allNumber;
    }

    public long getAllSize() {
        return allSize;
    }

    public void setAllSize(long allSize) {
        this.allSize = allSize;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getNameid() {
        return nameid;
    }

    public void setNameid(int nameid) {
        this.nameid = nameid;
    }

    public Boolean getPoused() {
        return isPoused;
    }

    public void setPoused(Boolean poused) {
        isPoused = poused;
    }

    public Boolean getStart() {
        return isStart;
    }

    public void setStart(Boolean start) {
        isStart = start;
    }

    public IBackupListener getListener() {
        return listener;
    }

    public void setListener(IBackupListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same percentage as getProgress_b.
     */
    public int getProgress() {
        return progress_b;
    }

    public int getProgress_b() {
        return progress_b;
    }

    public void setProgress_b(int progress_b) {
        this.progress_b = progress_b;
    }

    public String getName(){
        return "";

    }

    @Override
    public String toString() {
        return "BackupModel{" +
                "progress_b=" + progress_b +
                ", type=" + type +
                ", state=" + state +
                ", imageId=" + imageId +
                ", nameid=" + nameid +
                ", allNumber=" + allNumber +
                ", allSize=" + allSize +
                ", speed='" + speed + '\'' +
                ", instantaneousSpeed=" + instantaneousSpeed +
                ", countNum=" + countNum +
                ", isPoused=" + isPoused +
                ", isStart=" + isStart +
                ", isOpen=" + isOpen +
                ", isNewBackTask=" + isNewBackTask +
                ", listener=" + listener +
                '}';
    }


    public void pause(){

    }

    public long getFinishedTime() {
        return 282828L;
    }
}

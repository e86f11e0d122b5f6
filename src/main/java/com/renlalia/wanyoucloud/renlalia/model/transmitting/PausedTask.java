/*
 * Snapshot of a paused task that carries over its servers, progress, timing, queued sub-files,
 * session, cover mode, action, locations and path map, so that start can continue it. Transmission
 * is always requested as a resume. Status is set to 7 on creation, and reset sets it back to 0
 * without clearing the transmitted bytes.
 */
package com.renlalia.wanyoucloud.renlalia.model.transmitting;

import android.text.TextUtils;

public class PausedTask extends MyAbsTask {


    public PausedTask(MyAbsTask task) {
        super(task);
        pauseFlag = false;
        this.isCover = task.getIsCover();
        srcServer = task.getSrcServer();
        destServer = task.getDestServer();
        direction = task.getDirection();
        initialTime = task.getInitialTime();
        startTime = task.getStartTime();
        finishTime = task.getFinishedTime();
        duration = task.getDuration();
        totalTransmittedSize = task.getTotalTransmittedSize();
        completedFilesSize = task.getCompletedFilesSize();
        status = 7;
        // The copy constructor leaves the queue empty, so pending sub-files are added here.
        subFileToTransQueue.addAll(task.getSubFileToTransQueue());
        this.sessionId = task.getSessionId();
        this.sessionTime = task.getSessionTime();
        this.isCover = task.getIsCover();
        this.action = task.getAction();
        this.srcLocation = task.getSrcLocation();
        this.desLocation = task.getDesLocation();
        this.currentDesSpace = task.getCurrentDesSpace();
        this.currentSrcSpace = task.getCurrentSrcSpace();
        this.srcServerStr = task.getSrcServerStr();

        this.pathMap = task.getPathMap();
        // The source task's destination name replaces the one from the copy constructor only when
        // it is non-empty.
        if(!TextUtils.isEmpty(task.getDestFileName())){
            this.destFileName = task.getDestFileName();
        }
    }

    @Override
    public void reset() {
        pauseFlag = false;
        status = 0;
    }

    @Override
    public void start() {
        // Without both server objects nothing is transmitted; status becomes 105 and the method
        // returns.
        if(srcServer==null||destServer==null){
            setStatus(105);
            return;
        }

        initialTime = System.currentTimeMillis();

        prepare();

        // The resume flag is always true, so the server continues from the carried-over
        // totalTransmittedSize.
        int status = srcServer.transmit(this, true);
        setStatus(status);
    }

    @Override
    public void setDirection(int direction) {
        this.direction = direction;
    }
}

/*
 * Snapshot of a failed task that copies its servers, progress, timing, queued sub-files, session,
 * cover mode, space values, locations and path map, so that start can retry it as a resume. Status
 * is set to 7 on creation. reset clears only the pause flag and status, so the transmitted sizes
 * survive for the next resume.
 */
package com.renlalia.wanyoucloud.renlalia.model.transmitting;

public class FailedTask extends MyAbsTask {

    public FailedTask(MyAbsTask task) {
        super(task);
        pauseFlag = false;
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


        this.currentDesSpace = task.getCurrentDesSpace();
        this.currentSrcSpace = task.getCurrentSrcSpace();
        this.srcLocation = task.getSrcLocation();
        this.desLocation = task.getDesLocation();

        this.pathMap = task.getPathMap();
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
        // The resume flag is always true here, unlike NormalTask, which resumes only when bytes
        // were already transmitted.
        int status = srcServer.transmit(this, true);
        setStatus(status);
    }

    /**
     * Direction stays at the value copied in the constructor; this override ignores its argument.
     */
    @Override
    public void setDirection(int direction) {

    }
}

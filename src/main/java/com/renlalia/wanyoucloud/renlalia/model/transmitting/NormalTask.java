/*
 * A new transfer task built from a library file and a destination server. create pulls the
 * serialized server strings, folder paths, names and size from the file, then attaches the live
 * server objects that start needs. All progress, timing and status fields start at zero. start
 * transmits through the source server and asks for a resume only when some bytes were already
 * recorded as transmitted.
 */
package com.renlalia.wanyoucloud.renlalia.model.transmitting;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import java.util.HashMap;
import java.util.concurrent.LinkedTransferQueue;

public class NormalTask extends MyAbsTask {


    private static final String TAG = "NormalTask";

    /**
     * After super, every progress, timing and status field is zeroed, and the queue and path map
     * are replaced with fresh ones.
     */
    protected NormalTask(String srcServerStr, String srcLocation, String destServerStr, String desLocation,
                         String srcFolderNodePath, String srcFolderRealPath,
                         String desFolderNodePath,String desFolderRealPath, String fileName,String destFileName,
                         long fileSize ,boolean isDir,int direction, float speedlimited,
                         int currentSrcSpace ,int currentDesSpace,String action,int isCover) {
        super(srcServerStr,srcLocation,destServerStr,desLocation,srcFolderNodePath,srcFolderRealPath,
                desFolderNodePath,desFolderRealPath,fileName,destFileName
                ,fileSize,isDir,direction, speedlimited, currentSrcSpace,currentDesSpace,isCover);
        pauseFlag = false;
        initialTime = 0;
        startTime = 0;
        finishTime = 0;
        this.action = action;
        duration = 0;
        totalTransmittedSize = 0;
        completedFilesSize = 0;
        status = 0;
        subFileToTransQueue = new LinkedTransferQueue<>();
        pathMap = new HashMap<>();
    }

    /**
     * The source server is always the file's attached server and only the destination is passed
     * in; currentSrcSpace is fixed at 0 and desSpace becomes currentDesSpace.
     */
    public static NormalTask create(AbsFile fileToTrans, AbsServer serverPath, SmartPath desSmartPath, int direction,float speedLimit, int desSpace, String desLocation,String action,int isCover) {
        String srcServerStr =  (fileToTrans.getAttachedServer()).saveToString();
        String srcLocation = fileToTrans.getLocation();
        String destServerStr = serverPath.saveToString();
        // When the file has no folder, both source folder paths stay empty strings and the source
        // SmartPath is built from those.
        String srcFolderNodePath = "";
        String srcFolderRealPath ="";
        if(fileToTrans.getFolder() != null){
            srcFolderNodePath = (fileToTrans.getFolder()).nodePath();
            srcFolderRealPath = fileToTrans.getFolder().realPath();
        }
        String desFolderNodePath = desSmartPath.nodePath();
        String desFolderRealPath = desSmartPath.realPath();
        String fileName = fileToTrans.getFileName();
        String destFileName = fileToTrans.getDestFileName();
        long fileSize = fileToTrans.getFileSize();
        boolean isDir = fileToTrans.isDirectory();
        NormalTask completedTask = new NormalTask(srcServerStr, srcLocation, destServerStr, desLocation,
                srcFolderNodePath, srcFolderRealPath,
                desFolderNodePath,desFolderRealPath, fileName, destFileName,
                fileSize, isDir, direction, speedLimit, 0, desSpace,action,isCover);

        // The live servers are set after construction; a task without them gets status 105 from
        // start and transmits nothing.
        completedTask.srcServer = fileToTrans.getAttachedServer();
        completedTask.destServer = serverPath;
        return completedTask;
    }

    @Override
    public void start() {
        if(srcServer==null||destServer==null){
            setStatus(105);
            return;
        }
        // initialTime is the baseline getInstantaneousSpeed uses on its first call.
        initialTime = System.currentTimeMillis();
        prepare();

        // A fresh task has totalTransmittedSize 0, so its first start asks for a full transfer; a
        // later start after bytes were counted asks for a resume.
        int status = srcServer.transmit(this, (totalTransmittedSize > 0));
        setStatus(status);
    }

    @Override
    public void setDirection(int direction) {
        this.direction = direction;
    }

}

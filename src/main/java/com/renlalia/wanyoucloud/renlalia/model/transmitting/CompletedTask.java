package com.renlalia.wanyoucloud.renlalia.model.transmitting;

import java.util.HashMap;
import java.util.concurrent.LinkedTransferQueue;

/**
 * Task record in finished form. Both create overloads leave srcServer and destServer null.
 */
public class CompletedTask extends MyAbsTask {
    /**
     *
     * @param srcServerStr //源服务器字符串（由saveToString生成）
     * @param srcLocation //源文件路径
     * @param destServerStr //目标服务器字符串（由saveToString生成）
     * @param desLocation //目标文件路径
     * @param srcFolderNodePath // 源文件夹(或文件)在服务器中的nodepath
     * @param srcFolderRealPath // 源文件夹(或文件) 文件夹在服务器中的realpath
     * @param desFolderNodePath // 目标文件夹在服务器中的nodepath
     * @param desFolderRealPath // 目标文件夹在服务器中的realpath
     * @param fileName  源文件名
     * @param destFileName 目标文件名
     * @param fileSize  文件大小
     * @param finishTime //完成时间
     * @param isDir 是否文件夹
     * @param direction //上传还是下载
     */
    protected CompletedTask(String srcServerStr,String srcLocation,String destServerStr,String desLocation,
                            String srcFolderNodePath, String srcFolderRealPath,
                            String desFolderNodePath,String desFolderRealPath,String fileName,String destFileName,long fileSize ,
                            long finishTime,boolean isDir,int direction,float speedlimited,int currentSrcSpace ,int currentDesSpace,int isCover) {
        super(srcServerStr,srcLocation,destServerStr,desLocation,srcFolderNodePath,srcFolderRealPath,
                desFolderNodePath,desFolderRealPath,fileName,destFileName,fileSize,isDir,direction,speedlimited,currentSrcSpace,currentDesSpace,isCover);
        // Set after super because that parent constructor takes no finish time.
        this.finishTime = finishTime;
    }

    protected CompletedTask(MyAbsTask task) {
        super(task);
    }

    /**
     *
     * @param srcServerStr //源服务器字符串（由saveToString生成）
     * @param srcLocation //源文件路径
     * @param serverPath 目标服务器字符串
     * @param desLocation //目标文件路径
     * @param srcFolderNodePath // 源文件夹(或文件)在服务器中的nodepath
     * @param srcFolderRealPath // 源文件夹(或文件) 文件夹在服务器中的realpath
     * @param desFolderNodePath // 目标文件夹在服务器中的nodepath
     * @param desFolderRealPath // 目标文件夹在服务器中的realpath
     * @param srcFileName  源文件名
     * @param destFileName 目标文件名
     * @param fileSize  文件大小，同时作为已传输大小
     * @param finishTime //完成时间
     * @param isDir 是否文件夹
     * @param direction //上传还是下载
     */
    public static CompletedTask create(String srcServerStr, String srcLocation, String serverPath, String desLocation,
                                       String srcFolderNodePath, String srcFolderRealPath,
                                       String desFolderNodePath, String desFolderRealPath, String srcFileName,String destFileName, long fileSize,
                                       long finishTime, boolean isDir, int direction, float speedlimited, int status, String userName,
                                       int currentSrcSpace ,int currentDesSpace,String action, int isCover) {

        CompletedTask completedTask = new CompletedTask(srcServerStr, srcLocation, serverPath, desLocation, srcFolderNodePath,
                                                srcFolderRealPath,desFolderNodePath,desFolderRealPath,srcFileName, destFileName,fileSize,finishTime,
                                                isDir,direction,speedlimited,currentSrcSpace,currentDesSpace,isCover);

        // fileSize is used as both transmitted and completed size, so the record reads as fully
        // transferred.
        completedTask.pauseFlag = false;
        completedTask.direction = direction;
        completedTask.initialTime = 0;
        completedTask.startTime = 0;
        completedTask.finishTime = finishTime;
        completedTask.duration = 0;
        completedTask.totalTransmittedSize = fileSize;
        completedTask.completedFilesSize = fileSize;
        completedTask.status = status;
        // Only the saved server strings are kept; live server objects must be assigned before
        // start().
        completedTask.srcServer = null;
        completedTask.destServer = null;
        completedTask.subFileToTransQueue = new LinkedTransferQueue<>();
        completedTask.pathMap = new HashMap<>();
        completedTask.userName = userName;
        completedTask.currentSrcSpace = currentSrcSpace;
        completedTask.currentDesSpace = currentDesSpace;
        completedTask.action = action;
        completedTask.isCover = isCover;
        return completedTask;
    }

    /**
     *
     * @param srcServerStr //源服务器字符串（由saveToString生成）
     * @param srcLocation //源文件路径
     * @param serverPath 目标服务器字符串
     * @param desLocation //目标文件路径
     * @param srcFolderNodePath // 源文件夹(或文件)在服务器中的nodepath
     * @param srcFolderRealPath // 源文件夹(或文件) 文件夹在服务器中的realpath
     * @param desFolderNodePath // 目标文件夹在服务器中的nodepath
     * @param desFolderRealPath // 目标文件夹在服务器中的realpath
     * @param srcFileName  源文件名
     * @param destFileName 目标文件名
     * @param fileSize  文件大小，同时作为已完成大小
     * @param finishTime //完成时间
     * @param isDir 是否文件夹
     * @param direction //上传还是下载
     * @param totalTransmittedSize //当前进度
     */
    public static CompletedTask create(String srcServerStr, String srcLocation, String serverPath, String desLocation,
                                               String srcFolderNodePath, String srcFolderRealPath,
                                               String desFolderNodePath, String desFolderRealPath, String srcFileName,String destFileName, long fileSize,
                                               long finishTime, boolean isDir, int direction, float speedlimited, int status, String userName,
                                               int currentSrcSpace ,int currentDesSpace,long totalTransmittedSize,String action, int isCover) {

        // Unlike the overload above, transmitted size comes from its own argument, so a partly
        // done record can be restored. Completed size still equals fileSize. isCover is set only
        // through the constructor here.
        CompletedTask completedTask = new CompletedTask(srcServerStr, srcLocation, serverPath, desLocation, srcFolderNodePath,
                                                srcFolderRealPath,desFolderNodePath,desFolderRealPath,srcFileName, destFileName,fileSize,finishTime,
                                                isDir,direction,speedlimited,currentSrcSpace,currentDesSpace,isCover);

        completedTask.pauseFlag = false;
        completedTask.initialTime = 0;
        completedTask.startTime = 0;
        completedTask.finishTime = finishTime;
        completedTask.duration = 0;
        completedTask.completedFilesSize = fileSize;
        completedTask.status = status;
        completedTask.srcServer = null;
        completedTask.destServer = null;
        completedTask.subFileToTransQueue = new LinkedTransferQueue<>();
        completedTask.pathMap = new HashMap<>();
        completedTask.userName = userName;
        completedTask.currentSrcSpace = currentSrcSpace;
        completedTask.currentDesSpace = currentDesSpace;
        completedTask.totalTransmittedSize = totalTransmittedSize;
        completedTask.action = action;
        return completedTask;
    }


    /**
     * Carries only what MyAbsTask(MyAbsTask) copies. Finish time, isCover, session fields, queued
     * sub-files and path map entries are not taken from the source.
     */
    public static CompletedTask create(MyAbsTask task) {
        return new CompletedTask(task);
    }

    /**
     * Clears progress and timing, so the next start() sees zero transmitted size and does not
     * resume.
     */
    @Override
    public void reset() {
        pauseFlag = false;
        initialTime = 0;
        startTime = 0;
        finishTime = 0;
        duration = 0;
        totalTransmittedSize = 0;
        completedFilesSize = 0;
        status = 0;
    }

    @Override
    public void start() {

        if(srcServer==null||destServer==null){
            setStatus(105);
            return;
        }
        initialTime = System.currentTimeMillis();

        prepare();

        // resume when part of the data has already been transmitted
        boolean resume = totalTransmittedSize > 0;

        // Resume is chosen by transmitted size alone: 0 after reset starts fresh, any positive
        // value resumes.
        int status = srcServer.transmit(this, resume);

        // The status returned by transmit overwrites any status set earlier in this method.
        setStatus(status);
    }

    @Override
    public void setDirection(int direction) {
        this.direction = direction;
    }
}

/*
 * Contract that the backup service uses to control one category of automatic backup: start and
 * stop the periodic monitoring, stage new directories, run a full backup, and read the progress
 * and state. In the abstract implementation, the int model passed to both stop methods chooses
 * which running tasks are paused, and -1 pauses all of them.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.auto;

import com.renlalia.wanyoucloud.renlalia.backup.ProgressEntity;

import java.util.HashMap;

public interface IAutoBackupService {

    /**
     * 通知文件变化
     * @param absolutePath 变化的文件所在的绝对路径
     */
    void onFindModifiedFile(String absolutePath);

    /**
     * 是否正在监听
     * @return true：正在监听，false：不监听
     */
    boolean isInMonitoring();

    /**
     * 执行全量备份
     */
    void doFullBackup();

    /**
     * 获取当前备份进度
     * @return 当前备份进度实体
     */
    ProgressEntity getBackupProgress();

    /**
     * 开始监听
     */
    void startMonitoring();

    /**
     * 设置监听目录
     */
    void setMonitorDirectories(HashMap<String, String> directories);


    /**
     * 停止监听
     */
    void stopMonitoring(int model);


    /**
     * 停止当前的备份任务
     */
    void stopCurrentBackupTask(int model);

    /**
     * 查看是否在备份中
     */
    boolean isInBackup();
}

/*
 * Holds one backup item: a local file, the remote folder it goes to, and the name it should take
 * there.
 */
package com.renlalia.wanyoucloud.renlalia.backup.data;

import cn.fentelin.unetworking.transport.data.SmartPath;

import java.io.File;

public class BackupEntity {
    //备份用文件实体
    public File file;    //使用本地路径
    public SmartPath remoteFolderPath;
    public String newName;

    public BackupEntity(File file, SmartPath remoteFolderPath, String newName) {
        this.file = file;
        this.remoteFolderPath = remoteFolderPath;
        this.newName = newName;
    }

    /**
     * Leaves every field null for callers to fill in afterwards.
     */
    public BackupEntity() {
    }
}

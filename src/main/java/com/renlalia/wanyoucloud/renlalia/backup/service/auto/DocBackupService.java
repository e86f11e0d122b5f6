/*
 * Document type of the auto backup: type code 4, with totals, backed-up count and size read from
 * the Backupnum document fields. The filter accepts only existing regular files whose names pass
 * checkDocumentName. No stop model in stopCurrentBackupTask filters by document name, so its tasks
 * are paused by model -1, 5, 4 or through taskCancelFlag.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.auto;

import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.util.Backupnum;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.FileFilter;

public class DocBackupService extends AbsAutoBackupService{

    public DocBackupService(BackupService backupService,BackupPathEntity backupPathEntity){
        super(backupService, backupPathEntity);
    }

    @Override
    public boolean isInMonitoring() {
        return isInMonitoring;
    }

    @Override
    public int getLocalBackupedN() {
        return Backupnum.LOCAL_DOC_backuped;
    }

    @Override
    public int getLocalallN() {
        return Backupnum.LOCAL_DOC;
    }

    @Override
    public long getLocalFileSize() {
        return Backupnum.LOCAL_DOC_SIZE;
    }

    @Override
    public FileFilter getFilter() {
        return new FileFilter() {
            public boolean accept(File pathname) {

                if (!pathname.exists()) {
                    return false;
                }
                if (pathname.isDirectory()) {
                    return false;
                }

                return (FileUtil_lenovo.checkDocumentName(pathname.getName()));
            }
        };
    }

    @Override
    public int getType() {
        return 4;
    }
}

/*
 * Photo type of the auto backup: type code 0, with totals, backed-up count and size read from the
 * Backupnum picture fields. The filter accepts only existing non-directory files whose names pass
 * checkImageName, the same check that stopCurrentBackupTask uses for model 7. Unlike the other
 * types, it keeps the inherited isInMonitoring.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.auto;

import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.util.Backupnum;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.FileFilter;

public class PhotoBackupService extends AbsAutoBackupService {

    private final static String TAG = "PhotoBackupService";

    public PhotoBackupService(BackupService backupService, BackupPathEntity backupPathEntity) {
        super(backupService, backupPathEntity);
    }

    @Override
    public int getLocalBackupedN() {
        return Backupnum.LOCAL_PICTURES_backuped;
    }

    @Override
    public int getLocalallN() {
        return Backupnum.LOCAL_PICTURES;
    }

    @Override
    public long getLocalFileSize() {
        return Backupnum.LOCAL_PICTURES_SIZE;
    }

    @Override
    public FileFilter getFilter() {
        return new FileFilter() {
            public boolean accept(File pathname) {
                // Files that vanish between the listing and the filter are rejected, as are
                // directories.
                if (!pathname.exists()) {
                    return false;
                }

                if (pathname.isDirectory()) {
                    return false;
                }

                return (FileUtil_lenovo.checkImageName(pathname.getName()));
            }
        };
    }

    @Override
    public int getType() {
        return 0;
    }

}

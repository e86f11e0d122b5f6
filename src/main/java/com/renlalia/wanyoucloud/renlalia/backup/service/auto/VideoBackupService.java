/*
 * Video type of the auto backup: type code 1, with totals, backed-up count and size read from the
 * Backupnum video fields. The filter accepts only existing non-directory files whose names pass
 * checkVideoName, the same check that stopCurrentBackupTask uses for model 8. These overrides
 * drive its scans, progress reports and remote folder name.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.auto;

import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.util.Backupnum;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.FileFilter;

public class VideoBackupService extends AbsAutoBackupService {

    public VideoBackupService(BackupService backupService, BackupPathEntity backupPathEntity) {
        super(backupService, backupPathEntity);
    }

    public boolean isInMonitoring() {
        return isInMonitoring;
    }

    @Override
    public int getLocalBackupedN() {
        return Backupnum.LOCAL_VIDEOS_backuped;
    }

    @Override
    public int getLocalallN() {
        return Backupnum.LOCAL_VIDEOS;
    }

    @Override
    public long getLocalFileSize() {
        return Backupnum.LOCAL_VIDEOS_SIZE;
    }

    @Override
    public FileFilter getFilter() {
        return new FileFilter() {
            public boolean accept(File pathname) {
                if (!pathname.exists()) {
                    return false;
                }
                // Directories are rejected even when their names would match a video extension.
                if (pathname.isDirectory()) {
                    return false;
                }

                return (FileUtil_lenovo.checkVideoName(pathname.getName()));
            }
        };
    }

    @Override
    public int getType() {
        return 1;
    }
}

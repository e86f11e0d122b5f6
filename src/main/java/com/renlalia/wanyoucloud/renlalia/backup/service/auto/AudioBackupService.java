/*
 * Audio type of the auto backup: type code 3, with totals, backed-up count and size read from the
 * Backupnum audio fields. The filter accepts only existing non-directory files whose names pass
 * checkAudioName, the same check that stopCurrentBackupTask uses for model 9. Every scan, progress
 * value and remote folder for this service goes through these overrides.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.auto;

import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.util.Backupnum;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.FileFilter;

public class AudioBackupService extends AbsAutoBackupService {

    public AudioBackupService(BackupService backupService, BackupPathEntity backupPathEntity) {
        super(backupService, backupPathEntity);
    }

    @Override
    public boolean isInMonitoring() {
        return isInMonitoring;
    }

    @Override
    public int getLocalBackupedN() {
        return Backupnum.LOCAL_AUDIO_backuped;
    }

    @Override
    public int getLocalallN() {
        return Backupnum.LOCAL_AUDIO;
    }

    @Override
    public long getLocalFileSize() {
        return Backupnum.LOCAL_AUDIO_SIZE;
    }

    @Override
    public FileFilter getFilter() {
        return new FileFilter() {

            public boolean accept(File pathname) {
                // A file deleted between the directory listing and the filter is rejected here.
                if (!pathname.exists()) {
                    return false;
                }

                if (pathname.isDirectory()) {
                    return false;
                }

                return (FileUtil_lenovo.checkAudioName(pathname.getName()));
            }
        };
    }

    @Override
    public int getType() {
        return 3;
    }

}

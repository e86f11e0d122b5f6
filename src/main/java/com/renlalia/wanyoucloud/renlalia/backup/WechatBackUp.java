/*
 * Finds files in the fixed external-storage folders listed in WECHAT_PATH and works out which of
 * them are not yet on the current remote server. One shared instance is reached through
 * getInstance. refresh clears hasSelect and starts two independent background threads. One thread
 * lists the folders into mFileList, newest first. The other compares the folders with the remote
 * backup folder, fills the static list with local paths still to upload, and then sets hasSelect.
 * setAbsFiles and finishEntity keep static totals and finished counts for progress.
 */
package com.renlalia.wanyoucloud.renlalia.backup;

import android.os.Build;
import android.os.Environment;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.data.BackupEntity;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.CancelableThread;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WechatBackUp {

    public static final String TAG = "WechatBackUp";

    private static final int MSG_GETCOMPIRE = 9;

    /**
     * Maps each local folder, as an absolute path, to the name of the subfolder it goes into under
     * the remote backup folder. Because this is a HashMap, the folders are visited in no fixed
     * order.
     */
    public static final HashMap<String, String> WECHAT_PATH = new HashMap<String, String>() {
        {
            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/WeiXin", "WeiXin_Image");
            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/Download", "Download");
            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Weixin", "Weixin");
            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download", "Download1");
        }
    };

    public boolean isOpen = false;
    public boolean isUpload = false;

    public boolean hasSuccess = false;

    private static volatile WechatBackUp instance;

    /**
     * setAbsFiles recomputes these totals: image counts queued files whose getFileExtensionAll
     * code is 11, and vedio counts those whose code is 13. Files with other codes count toward
     * neither. image_num and vedio_num count finished files by the same rule.
     */
    public static volatile int image = 0;
    public static volatile int vedio = 0;
    public static volatile int image_num = 0;
    public static volatile int vedio_num = 0;

    private static List<BackupEntity> absFiles = new ArrayList<BackupEntity>();

    public List<BackupEntity> getAbsFiles() {
        return absFiles;
    }

    /**
     * Called per finished transfer, this looks the code up again from entity.path. A path with
     * neither code changes nothing, and reporting the same file twice counts it twice.
     */
    public void finishEntity(ProgressEntity entity) {
        if (FileUtil_lenovo.getFileExtensionAll(entity.path) == 11) {
            image_num++;
        }
        if (FileUtil_lenovo.getFileExtensionAll(entity.path) == 13) {
            vedio_num++;
        }
    }

    /**
     * All four counters are zeroed before the totals are recounted, so finished counts never carry
     * over from an earlier queue. For example, codes 11, 11 and 13 give image 2 and vedio 1, with
     * both finished counters at 0.
     */
    public void setAbsFiles(List<BackupEntity> absFiles) {
        this.absFiles = absFiles;
        image = 0;
        vedio = 0;
        image_num = 0;
        vedio_num = 0;
        for (BackupEntity entity : absFiles) {
            if (FileUtil_lenovo.getFileExtensionAll(entity.file.getAbsolutePath()) == 11) {
                image++;
            }
            if (FileUtil_lenovo.getFileExtensionAll(entity.file.getAbsolutePath()) == 13) {
                vedio++;
            }
        }
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    private static List<String> list = new ArrayList<String>();

    /**
     * This is double-checked locking. The volatile read skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static WechatBackUp getInstance() {
        if (instance == null) {
            synchronized (WechatBackUp.class) {
                if (instance == null) {
                    instance = new WechatBackUp();
                }
            }
        }
        return instance;
    }

    /**
     * hasSelect is cleared first so a caller polling it does not take the previous result as
     * current. The two jobs then run concurrently, and neither waits for the other.
     */
    public void refresh() {
        hasSelect = false;
        list = new ArrayList<String>();
        findList();
        compareDifFiles();
    }

    private static WechatBackUp mWechatBackUp;

    private WechatBackUp() {

    }

    AbsServer mServer;

    /**
     * Lists the top level of each existing folder in the fixed order below; a missing folder is
     * skipped. mFileList is replaced with an empty list when the thread starts and is filled only
     * at the end.
     */
    private void findList() {
        //查找微信目录
        CancelableThread thread = new CancelableThread(new CancelableThread.CancelableRunnable() {
            @Override
            public void run() {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/WeiXin";
                List<AbsFile> files = new ArrayList<>();
                mFileList = new ArrayList<>();
                mServer = MyLocalHostServer.getInstance();
                File f = new File(path);
                if (f.exists()) {
                    files.addAll(mServer.listFiles(new SmartPath(path, path, false), null));
                }
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/Download";
                f = new File(path);
                if (f.exists()) {
                    files.addAll(mServer.listFiles(new SmartPath(path, path, false), null));
                }
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Weixin";
                f = new File(path);
                if (f.exists()) {
                    files.addAll(mServer.listFiles(new SmartPath(path, path, false), null));
                }
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download";

                f = new File(path);
                if (f.exists()) {
                    files.addAll(mServer.listFiles(new SmartPath(path, path, false), null));
                }
                mFileList.addAll(files);
                if (mFileList != null) {
                    // Sorts newest first. The sign of the long difference is returned, not a cast
                    // to int, which could overflow. For example, times 100 and 200 give diff 100,
                    // so the file at 200 comes first.
                    Collections.sort(mFileList, new Comparator<AbsFile>() {
                        @Override
                        public int compare(final AbsFile object1, final AbsFile object2) {
                            long diff = object2.getFileTime() - object1.getFileTime();
                            if (diff > 0)
                                return 1;
                            else if (diff < 0)
                                return -1;
                            return 0;
                        }
                    });
                }

            }
        });
        thread.start();
    }


    private List<AbsFile> mFileList;

    public List<AbsFile> getmFileList() {
        return mFileList;
    }

    HashMap<String, String> monitorDirectories;

    private List<BackupEntity> remove;

    AbsRemoteServer remoteServer;

    BackupPathEntity backupPathEntity;

    public static volatile boolean hasSelect = false;

    /**
     * Results are built in local lists and copied into the shared static list only at the end, and
     * then hasSelect is set. With no backup path or no current remote server, the list ends empty,
     * but hasSelect still becomes true.
     */
    protected void compareDifFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> backupAlls = new ArrayList<>();

                monitorDirectories = WechatBackUp.WECHAT_PATH;
                remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                List<BackupEntity> backupEntities = new ArrayList<>();
                backupPathEntity = Configurations.getBackupPathEntity(BaseApplication.getThis());
                if (monitorDirectories.size() > 0) {
                    if (backupPathEntity != null) {
                        if (remoteServer != null) {
                            // Type 5 is the category whose folder name comes from
                            // backup_name_wechat; no file filter is used.
                            backupEntities.addAll(getCompareResult(5, backupPathEntity, remoteServer, monitorDirectories, null));
                        }
                    }
                }
                for (BackupEntity backupEntity : backupEntities) {
                    backupAlls.add(backupEntity.file.getAbsolutePath());
                }
                WechatBackUp.list.clear();
                WechatBackUp.list.addAll(backupAlls);
                hasSelect = true;
            }
        }).start();
    }

    /**
     * Returns an empty list when backupPathEntity is null. Otherwise remoteServer must be
     * non-null.
     */
    public static List<BackupEntity> getCompareResult(int type, BackupPathEntity backupPathEntity, AbsRemoteServer remoteServer, HashMap<String, String> monitorDirectories, FileFilter fileFilter) {
        List<BackupEntity> backupEntities = new ArrayList<>();
        if (backupPathEntity != null) {
            SmartPath smartPath = backupPathEntity.getCategoryPath(type);
            // The two trims make the target the same whether or not the stored path already ends
            // in the device and category folders. Both base and base/<device>/<category> become
            // base/<device>/<category>.
            if (smartPath.nodePath().endsWith(getBackFolderName(type)))
                smartPath.removeLast();//删掉最后一位
            // The device folder is from_backup with the phone model inserted, so each model backs
            // up into its own folder.
            String phoneFolderString = String.format(BaseApplication.getThis().getString(R.string.from_backup), Build.MODEL);
            if (smartPath.nodePath().endsWith(phoneFolderString))
                smartPath.removeLast();//删掉最后一位
            smartPath.appendSelf(phoneFolderString, phoneFolderString, true);
            String backFolderName = getBackFolderName(type);
            smartPath.appendSelf(backFolderName, backFolderName, true);
            if (smartPath != null) {
                remoteServer.getFileTitleList(smartPath.realPath());
                for (String local : monitorDirectories.keySet()) {
                    File localF = new File(local);
                    if (localF.exists()) {
                        String remote = monitorDirectories.get(local);
                        backupEntities.addAll(compareLocalAndRemoteFolder(remoteServer, fileFilter, localF, smartPath.appendBy(remote, remote, true), type));
                    }
                }
            }
        }
        return backupEntities;
    }

    /**
     * Handles codes 0, 1, 3, 4 and 5. Any other code, including 2, returns null.
     */
    public static String getBackFolderName(int type) {
        String 照片 = null;
        switch (type) {
            case 0:
                照片 = BaseApplication.getThis().getString(R.string.backup_name_photos);
                return 照片;
            case 1:
                照片 = BaseApplication.getThis().getString(R.string.backup_name_videos);
                return 照片;
            case 5:
                照片 = BaseApplication.getThis().getString(R.string.backup_name_wechat);
                return 照片;
            case 3:
                照片 = BaseApplication.getThis().getString(R.string.backup_name_musics);
                return 照片;

            case 4:
                照片 = BaseApplication.getThis().getString(R.string.backup_name_documents);
                return 照片;
        }
        return null;
    }

    /**
     * Compares only the direct children of directory. An empty folder, or one that cannot be
     * listed (null), yields an empty list. Children saved as local backup folders for this type
     * are excluded first.
     */
    private static List<BackupEntity> compareLocalAndRemoteFolder(AbsRemoteServer remoteServer, FileFilter fileFilter, File directory, SmartPath smartPath, int type) {
        File[] innerFiles = directory.listFiles();
        if (innerFiles == null || innerFiles.length == 0) {
            return new ArrayList<>();
        }
        Set<String> localBackupFolders = Configurations.getBackupLocalFolders(BaseApplication.getThis(), type);
        List<File> localDirectories = new ArrayList<>();
        for (File file : innerFiles) {
            if (!localBackupFolders.contains(file.getAbsolutePath())) {
                localDirectories.add(file);
            }
        }
        // If smartPath is null, a null set is passed on, and every local file is then treated as
        // new.
        HashSet<String> remoteCacheFiles = null;
        if (smartPath != null) {
            remoteCacheFiles = remoteServer.getFileTitleList(smartPath.realPath());
        }
        return compareLocalAndRemoteFiles(fileFilter, localDirectories, remoteCacheFiles, type);
    }

    /**
     * Directories are skipped, so subfolders are never compared. Matching is by name only: a file
     * whose name exists remotely is not queued even if its contents differ.
     */
    private static List<BackupEntity> compareLocalAndRemoteFiles(FileFilter fileFilter, List<File> localFiles, HashSet<String> remoteCacheFiles, int type) {
        List<BackupEntity> backupEntities = new ArrayList<>();
        if (remoteCacheFiles == null) {
            remoteCacheFiles = new HashSet<>();
        }
        for (int i = 0; i < localFiles.size(); i++) {
            if (!localFiles.get(i).isDirectory()) {
                if (fileFilter == null || fileFilter.accept(localFiles.get(i))) {
                    // add returns false for a name already present. This one call both tests
                    // against the remote names and records the queued name, so no name is queued
                    // twice in a pass.
                    if (remoteCacheFiles.add(localFiles.get(i).getName())) { //本地文件不在服务器
                        BackupEntity backupEntity = new BackupEntity();
                        backupEntity.file = localFiles.get(i);
                        String newName;
                        newName = localFiles.get(i).getName();
                        backupEntity.newName = newName;
                        backupEntities.add(backupEntity);
                    }
                }
            }
        }
        return backupEntities;
    }

}

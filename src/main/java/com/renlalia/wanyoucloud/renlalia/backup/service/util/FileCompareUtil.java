/*
 * Works out which local files still need uploading for one backup category. As it does so, it
 * rebuilds that category's static Backupnum counters: total files, already backed up, and bytes
 * pending. getCompareResult first resets the counters. It then resolves the remote folder as the
 * category path plus a device-named folder plus the category folder. For each mapped local folder,
 * it either diffs against the existing remote folder by file name or creates the folder and queues
 * its files. "Already present" is detected because HashSet.add returns false for a title it
 * already holds. Absolute paths of files found already backed up are appended to the static path
 * list, which nothing in this class clears.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.util;

import android.os.Build;
import android.util.Pair;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.data.BackupEntity;
import com.renlalia.wanyoucloud.renlalia.util.Backupnum;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileCompareUtil {

    private static final String TAG = "FileCompareUtil";
    /**
     * Collects the absolute paths of local files whose name already exists remotely. Entries
     * accumulate across getCompareResult calls.
     */
    private static List<String> path=new ArrayList<>();
    /**
     * @param remote 远端内容
     * @param local 本地文件列表
     * @return 待补份文件列表
     * @throws Exception 如网络请求异常
     */
    public static List<BackupEntity> getCompareResult(int fileType, BackupPathEntity backupEntity,
                                                      AbsRemoteServer remote, HashMap<String, String> local, FileFilter filter)
            throws Exception {
        // Reset comes first so the counters reflect only this run. A type other than 0, 1, 3, 4, 5
        // or 6 leaves all counters untouched.
        clear(fileType);
        List<BackupEntity> data=new ArrayList<>();
        if (backupEntity == null) {
            return data;
        }
        SmartPath categoryPath=backupEntity.getCategoryPath(fileType);
        // Remote layout is category root, then from_backup formatted with Build.MODEL, then the
        // name from getBackFolderName.
        String frombackup = String.format(
                BaseApplication.getThis().getString(R.string.from_backup), Build.MODEL);
        categoryPath.appendSelf(frombackup,frombackup,true);
        String backName=getBackFolderName(fileType);
        categoryPath.appendSelf(backName,backName,true);
        if (categoryPath == null) {
            return data;
        }
        // Titles directly under the category folder. The set is also used as a seen-set, so it
        // grows with every cloud folder name checked below.
        HashSet<String> remoteTitleList = remote.getFileTitleList(categoryPath.realPath());
        if (categoryPath == null||remoteTitleList==null) {
            return data;
        }
        for (String localFile : local.keySet()) {
            File folder = new File(localFile);
            if (!folder.exists()){
                continue;
            }
            String cloudFolderName = local.get(localFile);
            // add returns false when the title was already there, which marks the folder as
            // existing. It also inserts new names. Example: remote {"A"} with local {/x→"A",
            // /y→"B"} diffs /x against "A" and creates "B" for /y. A second local folder that also
            // maps to "B" would then be treated as existing.
            boolean exist = !remoteTitleList.add(cloudFolderName);
            if (exist) {
               data.addAll(compareLocalAndRemoteFolder(remote, filter, folder,
                        categoryPath.appendBy(cloudFolderName,cloudFolderName,true),fileType));
                continue;
            }
            // A null result skips this local folder entirely. Its files are neither queued nor
            // counted.
            Pair<String, String> create = remote
                    .createFolder(categoryPath, cloudFolderName);
            if (create == null) {
                continue;
            }
            SmartPath remoteFolderPath = categoryPath.copy().
                    appendBy(create.first,create.second,false);
            // A freshly created remote folder holds nothing, so every entry that passes filter is
            // queued. Entries listed in the configured backup folders set are the exception.
            // Unlike the diff path, no isDirectory check is made here.
            File[] files = folder.listFiles(filter);
            Set<String> folders = Configurations.getBackupLocalFolders(BaseApplication.getThis(),fileType);
            ArrayList<File> files1=new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    if (!folders.contains(file.getAbsolutePath())){
                        files1.add(file);
                    }
                }
            }
            // All queued entries count toward the total, and none count as backed up.
            addlocal(fileType,files1.size());
            for (File a : files1) {
                BackupEntity backupEntity1=new BackupEntity(a, remoteFolderPath, a.getName());
                data.add(backupEntity1);
                addLocalBackupSize(fileType,a.length());
            }
        }
        return data;
    }
    /**
     * Adds num to the total-file counter for the type. Type 2 and unknown types are ignored.
     */
    private static void addlocal(int fileType,int num){
        switch (fileType) {
            case 0:
                Backupnum.LOCAL_PICTURES+=num;
                break;
            case 1:
                Backupnum.LOCAL_VIDEOS+=num;
                break;
            case 3:
                Backupnum.LOCAL_AUDIO+=num;
                break;
            case 4:
                Backupnum.LOCAL_DOC+=num;
                break;
            case 5:
                Backupnum.LOCAL_WECHAT+=num;
                break;
            case 6:
                Backupnum.LOCAL_FILES+=num;
                break;

        }
    }
    /**
     * Adds num to the already-backed-up counter for the type, with the same type cases as
     * addlocal.
     */
    private static void addlocalbackuped(int fileType,int num){
        switch (fileType) {
            case 0:
                Backupnum.LOCAL_PICTURES_backuped+=num;
                break;
            case 1:
                Backupnum.LOCAL_VIDEOS_backuped+=num;
                break;
            case 3:
                Backupnum.LOCAL_AUDIO_backuped+=num;
                break;
            case 4:
                Backupnum.LOCAL_DOC_backuped+=num;
                break;
            case 5:
                Backupnum.LOCAL_WECHAT_backuped+=num;
                break;
            case 6:
                Backupnum.LOCAL_FILES_backuped+=num;
                break;

        }
    }
    /**
     * Zeroes the total, backed-up and size counters for one type.
     */
    private static void clear(int fileType){
        switch (fileType) {
            case 0:
                Backupnum.LOCAL_PICTURES =0;
                Backupnum.LOCAL_PICTURES_backuped=0;
                Backupnum.LOCAL_PICTURES_SIZE=0;
                break;
            case 1:
                Backupnum.LOCAL_VIDEOS =0;
                Backupnum.LOCAL_VIDEOS_backuped=0;
                Backupnum.LOCAL_VIDEOS_SIZE=0;
                break;
            case 3:
                Backupnum.LOCAL_AUDIO =0;
                Backupnum.LOCAL_AUDIO_backuped=0;
                Backupnum.LOCAL_AUDIO_SIZE=0;
                break;
            case 4:
                Backupnum.LOCAL_DOC =0;
                Backupnum.LOCAL_DOC_backuped=0;
                Backupnum.LOCAL_DOC_SIZE=0;
                break;
            case 5:
                Backupnum.LOCAL_WECHAT =0;
                Backupnum.LOCAL_WECHAT_backuped=0;
                Backupnum.LOCAL_WECHAT_SIZE=0;
                break;
            case 6:
                Backupnum.LOCAL_FILES =0;
                Backupnum.LOCAL_FILES_backuped=0;
                Backupnum.LOCAL_FILES_SIZE=0;
                break;

        }
    }
    /**
     * Adds bytes still to upload to the size counter for the type.
     */
    private static void addLocalBackupSize(int fileType,long add){
        switch (fileType) {
            case 0:
                Backupnum.LOCAL_PICTURES_SIZE+=add;
                break;
            case 1:
                Backupnum.LOCAL_VIDEOS_SIZE+=add;
                break;
            case 3:
                Backupnum.LOCAL_AUDIO_SIZE+=add;
                break;
            case 4:
                Backupnum.LOCAL_DOC_SIZE +=add;
                break;
            case 5:
                Backupnum.LOCAL_WECHAT_SIZE +=add;
                break;
            case 6:
                Backupnum.LOCAL_FILES_SIZE+=add;
                break;
        }
    }

    /**
     * Diffs one local folder against an existing remote folder. Entries whose absolute path is in
     * the configured set count as both total and backed up without any remote lookup. The rest go
     * to compareLocalAndRemoteFiles. An empty or unreadable folder, or a null remoteFolder, gives
     * an empty list.
     */
    private static List<BackupEntity> compareLocalAndRemoteFolder(AbsRemoteServer remote,
              FileFilter filter,File localFolder, SmartPath remoteFolder,int fileType) {
        File[] mediaList = localFolder.listFiles();
        List<BackupEntity> result = new ArrayList<>();
        if (mediaList == null || mediaList.length == 0) {
            return result;
        }
        if (remoteFolder == null) {
            return result;
        }
        // Those counter increments happen before the remote listing. If the listing returns null,
        // they stay in place even though nothing is queued.
        Set<String> folders = Configurations.getBackupLocalFolders(BaseApplication.getThis(),fileType);
        ArrayList<File> files=new ArrayList<>();
        for (File file : mediaList) {
            if (folders!=null&&folders.contains(file.getAbsolutePath())){
                addlocalbackuped(fileType,1);
                addlocal(fileType,1);
                continue;
            }
            files.add(file);
        }
        HashSet<String> remoteMediaFileList;
        remoteMediaFileList = remote.getFileTitleList(remoteFolder.realPath());
        if (remoteMediaFileList == null) {
            return result;
        }
        return compareLocalAndRemoteFiles(filter,files,remoteMediaFileList, remoteFolder,fileType);
    }

    /**
     * Skips directories and entries the filter rejects, and counts every remaining file in the
     * total. Example: remote {"a.jpg"} with local [a.jpg, b.jpg, dir] gives total 2 and backed up
     * 1. Only b.jpg is queued, and its length is added to the size counter.
     */
    private static List<BackupEntity> compareLocalAndRemoteFiles(FileFilter filter
            , List<File> local, HashSet<String> remoteList
            , SmartPath remoteFolderPath, int fileType) {
        List<BackupEntity> result = new ArrayList<>();
        for (int i=0;i<local.size();i++) {
            if (local.get(i).isDirectory()) {
                continue;
            }
            if (filter != null && !filter.accept(local.get(i))) {
                continue;
            }
            //如果集合中已经存在相同元素add不成功,用于判断是否已经备份.
            String remoteName = local.get(i).getName();
            addlocal(fileType,1);
            // Because add inserts the name, two local files with the same name in one call are
            // handled differently. The second one counts as backed up.
            if (remoteList.add(remoteName)) {
                BackupEntity bak = new BackupEntity();
                bak.file = local.get(i);
                bak.remoteFolderPath = remoteFolderPath;
                bak.newName = local.get(i).getName();
                result.add(bak);
                addLocalBackupSize(fileType,local.get(i).length());
            }else {
                addlocalbackuped(fileType,1);
                path.add(local.get(i).getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public static List<String> getPath() {
        if (path==null){
            return new ArrayList<>();
        }
        return path;
    }

    /**
     * Gives the localized remote folder name for a category. Type 6 and any unlisted type return
     * null.
     */
    public static String getBackFolderName(int fileType){
        switch (fileType) {
            case 0:
                return BaseApplication.getThis().getString(R.string.backup_name_photos);
            case 1:
                return BaseApplication.getThis().getString(R.string.backup_name_videos);
            case 3:
                return BaseApplication.getThis().getString(R.string.backup_name_musics);
            case 4:
                return BaseApplication.getThis().getString(R.string.backup_name_documents);
            case 5:
                return BaseApplication.getThis().getString(R.string.backup_name_wechat);
            default:
                return null;
        }
    }
}

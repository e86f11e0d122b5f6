/*
 * Defines the automatic backup source for category type 5. Its file filter accepts a file only
 * when the extension category from FileUtil_lenovo.getFileExtensionAll matches a selection held in
 * list. The constructor fills list from Configurations.getAutoBackup for keys 10, 8, 9 and 7, and
 * setList toggles entries later. The count and size getters read the static Backupnum type-5
 * counters, which FileCompareUtil resets and fills during a compare run.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.auto;

import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.util.Backupnum;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class WeChatBackupService extends AbsAutoBackupService {

    private static final String TAG = "PhotoBackupService";
    /**
     * Selection keys stored as strings. The filter reads this field on every accept call, so any
     * change through setList or the list returned by getList takes effect at once.
     */
    private List<String> list=new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getList() {
        return list;
    }

    public WeChatBackupService(BackupService service, BackupPathEntity path) {
        super(service, path);
        if (Configurations.getAutoBackup(getContext(), 10)) {
            list.add("10");
        }
        if (Configurations.getAutoBackup(getContext(), 8)) {
            list.add("8");
        }
        if (Configurations.getAutoBackup(getContext(), 9)) {
            list.add("9");
        }
        if (Configurations.getAutoBackup(getContext(), 7)) {
            list.add("7");
        }
    }

    @Override
    public int getLocalBackupedN() {
        return Backupnum.LOCAL_WECHAT_backuped;
    }

    @Override
    public int getLocalallN() {
        return Backupnum.LOCAL_WECHAT;
    }

    @Override
    public long getLocalFileSize() {
        return Backupnum.LOCAL_WECHAT_SIZE;
    }

    @Override
    public FileFilter getFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Mapping: selection "7" matches category 11, "8" matches 13, "9" matches 4 and
                // "10" matches 0. The first match returns true. Each break leaves only the switch,
                // so the loop goes on to the next selection.
                if (list.size()>0) {
                    for (String  type:list){
                        switch (type) {
                            case "7":
                                if (FileUtil_lenovo.getFileExtensionAll(pathname.getName())==11) {
                                    return true;
                                }
                                break;
                            case "8":
                                if (FileUtil_lenovo.getFileExtensionAll(pathname.getName())==13) {
                                    return true;
                                }
                                break;
                            case "9":
                                if (FileUtil_lenovo.getFileExtensionAll(pathname.getName())==4) {
                                    return true;
                                }
                                break;
                            case "10":
                                if (FileUtil_lenovo.getFileExtensionAll(pathname.getName())==0) {
                                    return true;
                                }
                                break;
                        }
                    }
                }
                // Any file that matched no selection is rejected, whether or not it exists.
                // Directories are rejected too, because the empty isDirectory branch falls through
                // to false.
                if (!pathname.exists()) {
                    return false;
                }
                if (pathname.isDirectory()) {
                }
                return false;
            }
        };
    }

    @Override
    public int getType() {
        // Must match case 5 in FileCompareUtil, which keeps the Backupnum WECHAT counters that the
        // getters above read.
        return 5;
    }

    /**
     * Toggles one selection key. For example, with ["10","8"], setList("8") gives ["10"] and then
     * setList("7") gives ["10","7"]. remove is called with a String, so it removes by value, not
     * by index.
     */
    public void setList(String a) {
        if (list.contains(a)) {
            list.remove(a);
        } else {
            list.add(a);
        }
    }
}

/*
 * Process-wide holder for one AbsFile list: the setter stores the reference as given and the
 * getter returns it, null until it is first set.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import java.util.List;

public class FolderAuthorizedList {
    private static List<AbsFile> FileList_authorized;

    public static List<AbsFile> getFileList_authorized() {
        return FileList_authorized;
    }

    public static void setFileList_authorized(List<AbsFile> lsit) {
        FileList_authorized =lsit;
    }
}

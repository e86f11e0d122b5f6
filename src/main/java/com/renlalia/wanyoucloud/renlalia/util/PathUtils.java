/*
 * Builds a path for a named file in the udrive/apk folder on external storage, creating the folder
 * if needed and deleting the folder's existing entries before returning the path.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.os.Environment;

import java.io.File;

public class PathUtils {
    private static File apkDir;
    private static final  String DIR_APK = "udrive/apk";

    public static String getApkPath(String name){
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            apkDir = new File(
                    Environment.getExternalStorageDirectory(), DIR_APK);
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
        }
        // apkDir is static, so a folder made by an earlier call is still used while storage is
        // unmounted. Null comes back only when no folder was ever made or it no longer exists.
        if (apkDir!= null && apkDir.exists()) {
            //删除其他文件
            File[] files = apkDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            return new File(apkDir, name).getPath();
        }
        return null;
    }

}

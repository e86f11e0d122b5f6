package com.renlalia.wanyoucloud.renlalia.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.server.LocalServer;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.io.File;

/**
 * The phone's own storage as a server: internal storage, a removable SD card when one is mounted,
 * and the folder downloads are written to.
 */
public class MyLocalHostServer extends LocalServer {
    private static volatile MyLocalHostServer instance;
    /**
     * Download folder set by setDownloadDir; used when no default download folder is chosen.
     */
    private volatile String downloadDir;

    private MyLocalHostServer(Context context) {
        super(context);
    }

    public static MyLocalHostServer getInstance() {
        if (instance == null) {
            synchronized (MyLocalHostServer.class) {
                if (instance == null) {
                    instance = new MyLocalHostServer(BaseApplication.getThis());
                }
            }
        }
        return instance;
    }

    public SmartPath getInternalRootDir() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new SmartPath(root, root, true);
    }

    /**
     * Root of the removable SD card, found from the app's folder on the second external volume
     * (".../Android/data/<package>/files"); null when there is none.
     */
    private String findSdcardRoot() {
        Context context = BaseApplication.getThis();
        if (context == null) return null;
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) return null;
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            return index > 0 ? path.substring(0, index) : path;
        }
        return null;
    }

    public boolean isHasSdcard() {
        return findSdcardRoot() != null;
    }

    /**
     * An empty path when no SD card is mounted.
     */
    public SmartPath getSdcardRootDir() {
        String root = findSdcardRoot();
        if (root == null) return new SmartPath();
        return new SmartPath(root, root, true);
    }

    /**
     * Creates the folder if needed and keeps it as the download folder for when no default
     * download folder is chosen.
     */
    public void setDownloadDir(String path, Context context) {
        if (TextUtils.isEmpty(path)) return;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        downloadDir = path;
    }

    /**
     * The default download folder the user chose; without one the folder set by setDownloadDir,
     * else "<external storage>/<package>/<user>/download".
     */
    public SmartPath getDownloadPath() {
        Context context = BaseApplication.getThis();
        String path = Configurations.getDownDefault(context);
        if (TextUtils.isEmpty(path)) {
            path = downloadDir;
        }
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName()
                    + "/" + Configurations.getLoginUserName(context) + "/download";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new SmartPath(path, path, true);
    }
}

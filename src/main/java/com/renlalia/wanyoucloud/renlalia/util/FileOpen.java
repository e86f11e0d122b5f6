/*
 * Lets the user choose an app to open an AbsFile. previewFile asks FileUtil_lenovo.hasAlways for a
 * pair of strings for the file's extension. When the pair's first entry is non-empty, previewFile
 * passes the pair straight to the callback; otherwise getOpenApps lists ACTION_VIEW handlers and
 * DialogOpenFile offers them with that same callback. The callback stores the chosen pair in
 * value1 and value1_class, then calls previewFile1, which reads absFile.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.renlalia.dialog.DialogOpenFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileOpen {
    private AbsFile absFile;
    private DialogOpenFile.SelectOpenFileCallback callback;
    private FileOpen fileOpen;

    public synchronized FileOpen getFileOpen(Context mContext) {
        if (fileOpen == null) {
            return new FileOpen(mContext);
        }
        return fileOpen;
    }

    private Context mContext;


    public FileOpen(Context mContext) {
        this.mContext = mContext;

        initCallback();
    }

    public void previewFile(AbsFile file) {
        // Set first because previewFile1, reached through the callback on either path, reads it.
        absFile = file;
        if (FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(file), mContext) != null) {
            String[] values = FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(file), mContext);

            // An empty first entry is handled like a null result: the dialog is shown instead.
            if (!"".equals(values[0])) {
                callback.start(values[0], values[1]);
                return;
            }
        }
        List<ResolveInfo> list = getOpenApps(file);
        new DialogOpenFile.Builder(mContext)
                .setList(list)
                .setCallback(callback)
                .setConfirmCallback(new DialogOpenFile.ConfirmCallback() {
                    @Override
                    public void confirm() {

                    }
                })
                .show();
    }

    private String value1="";
    private String value1_class="";

    private void initCallback() {
        callback = new DialogOpenFile.SelectOpenFileCallback() {
            @Override
            public void start(String value, String value1) {
                //文件打开方式
                FileOpen.this.value1=value;
                // value1 here is the parameter, which shadows the field, so the second argument
                // lands in value1_class.
                value1_class=value1;
                previewFile1();
            }

            @Override
            public void finash() {

            }
        };
    }
    public void previewFile1(){
        Log.e("FileOpen",absFile.getFullPath().nodePath());
    }
    public List<ResolveInfo> getOpenApps(AbsFile file) {

        // A placeholder named "mytext" followed by whatever getFileExtensionChar returns, created
        // empty when missing; a failed creation is ignored and the query still runs.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/UFile" + File.separator + "mytext"
                + FileUtil_lenovo.getFileExtensionChar(file);
        File mFile_ = new File(path);
        if (!mFile_.exists()) {

            try {
                mFile_.createNewFile();
            } catch (IOException e) {

            }
        }
        File mFile = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            uri = FileProvider.getUriForFile(mContext, "com.renlalia.wanyoucloud.provider", mFile);

        } else {
            uri = Uri.fromFile(mFile);

        }
        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setData(uri);
        // With no MIME type set, handlers are matched on the URI alone.
        infos = mContext.getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
        return infos;
    }
}

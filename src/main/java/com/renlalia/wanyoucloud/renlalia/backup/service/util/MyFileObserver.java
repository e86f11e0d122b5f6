/*
 * Watches one directory through Android's FileObserver. Each file that finishes writing or is
 * moved in, and that passes the filter, is passed to the auto-backup service by its full path.
 * MODIFY and CREATE are subscribed as well, but those events only reach watchLog. Events arrive on
 * FileObserver's own thread, so onFindModifiedFile runs there. Watching starts only once
 * startWatching is called on the instance.
 */
package com.renlalia.wanyoucloud.renlalia.backup.service.util;

import android.os.FileObserver;
import android.util.Log;

import com.renlalia.wanyoucloud.renlalia.backup.service.auto.IAutoBackupService;

import java.io.File;
import java.io.FileFilter;

public class MyFileObserver extends FileObserver {
    private static final String TAG="MyFileObserver";
    /**
     * The watched directory. Event paths are relative to it and are joined to it with "/".
     */
    private String path;
    private FileFilter fileFilter;
    private IAutoBackupService service;
    public MyFileObserver(String path,IAutoBackupService service, FileFilter fileFilter) {
        //监视路径path下的修改、写入关闭、移入和创建
        super(path, FileObserver.MODIFY|FileObserver.CLOSE_WRITE|FileObserver.MOVED_TO|FileObserver.CREATE);
        this.path = path;
        this.service=service;
        this.fileFilter=fileFilter;
    }
    @Override
    public void onEvent(int event, String path) {
        // Some events carry no relative path, and those are ignored.
        if(path==null){
            return ;
        }
        // Masking with ALL_EVENTS strips extra flag bits, such as the directory marker, so the
        // comparisons with single event constants work.
        int event_id= event & FileObserver.ALL_EVENTS;
        watchLog(event_id, path);
        String fileName = path;
        Log.e(TAG, "PATH:" + fileName);
        if (event_id == FileObserver.CLOSE_WRITE||event_id==FileObserver.MOVED_TO
                 ) {
            // fileFilter must not be null. CLOSE_WRITE means a write handle was closed, so a file
            // rewritten several times is reported once for each close.
            if (fileFilter.accept(new File(this.path + "/" + fileName))) {
                service.onFindModifiedFile(this.path + "/" + fileName);
            }

        }

    }

    /**
     * Logs the event name for each known event id. Any other id is logged as its number.
     */
    public void watchLog(int event_id,String path){
        switch (event_id){
            case FileObserver.ACCESS:  //文件或目录被访问
                Log.i(TAG, "ACCESS:" + path);
                break;
            case FileObserver.MODIFY:  //文件或目录被修改
                Log.i(TAG, "MODIFY:" + path);
                break;
            case FileObserver.ATTRIB:
                Log.i(TAG, "ATTRIB:" + path);
                break;
            case FileObserver.CLOSE_WRITE:
                Log.i(TAG, "CLOSE_WRITE:" + path);
                break;
            case FileObserver.CLOSE_NOWRITE:
                Log.i(TAG, "CLOSE_NOWRITE:" + path);
                break;
            case FileObserver.OPEN:
                Log.i(TAG, "OPEN:" + path);
                break;
            case FileObserver.MOVED_FROM:
                Log.i(TAG, "MOVED_FROM:" + path);
                break;
            case FileObserver.MOVED_TO:
                Log.i(TAG, "MOVED_TO:" + path);
                break;
            case FileObserver.CREATE:
                Log.i(TAG, "CREATE:" + path);
                break;
            case FileObserver.DELETE:
                Log.i(TAG, "DELETE:" + path);
                break;
            case FileObserver.DELETE_SELF:
                Log.i(TAG, "DELETE_SELF:" + path);
                break;
            case FileObserver.MOVE_SELF:
                Log.i(TAG, "MOVE_SELF:" + path);
                break;
            default:
                Log.i(TAG, event_id+":" + path);
                break;
        }
    }
}

package com.renlalia.wanyoucloud.renlalia.util;

/**
 * Counters of the last backup comparison, per type: local files found, files already on the
 * server, and the size in bytes of the files still to back up.
 */
public class Backupnum {
    public static int LOCAL_PICTURES;
    public static int LOCAL_VIDEOS;
    public static int LOCAL_AUDIO;
    public static int LOCAL_DOC;
    public static int LOCAL_WECHAT;
    public static int LOCAL_FILES;

    public static int LOCAL_PICTURES_backuped;
    public static int LOCAL_VIDEOS_backuped;
    public static int LOCAL_AUDIO_backuped;
    public static int LOCAL_DOC_backuped;
    public static int LOCAL_WECHAT_backuped;
    public static int LOCAL_FILES_backuped;

    public static long LOCAL_PICTURES_SIZE;
    public static long LOCAL_VIDEOS_SIZE;
    public static long LOCAL_AUDIO_SIZE;
    public static long LOCAL_DOC_SIZE;
    public static long LOCAL_WECHAT_SIZE;
    public static long LOCAL_FILES_SIZE;
}

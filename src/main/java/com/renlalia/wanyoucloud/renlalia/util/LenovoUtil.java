/*
 * Static int codes 1 to 5 named photo, doc, video, audio and others, plus one shared static
 * BackupTask slot.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import com.renlalia.wanyoucloud.renlalia.model.transmitting.BackupTask;

public class LenovoUtil {

    public static int photo = 1;
    public static int doc = 2;
    public static int video = 3;
    public static int audio = 4;
    public static int others = 5;
    public static BackupTask backupTask;

}

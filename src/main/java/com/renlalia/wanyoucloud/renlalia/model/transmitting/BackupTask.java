/*
 * Binds to the backup service and, once the connection is up, sends it the configured backup path
 * and starts each automatic backup type that the saved configuration enables. The connected binder
 * goes into a static field, so every BackupTask instance and every caller of getBackupService sees
 * the service that connected last. Callers pass the connection returned by getmConnection when
 * they bind.
 */
package com.renlalia.wanyoucloud.renlalia.model.transmitting;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.backup.IBackupService;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

public class BackupTask {
   public static  String TAG = "BackupTask";

    /**
     * Static and null until onServiceConnected or setBackupService runs; the instance setter
     * writes this shared field.
     */
    public static  IBackupService backupService ;



    public IBackupService getBackupService() {
        return backupService;
    }

    public void setBackupService(IBackupService backupService) {
        BackupTask.backupService = backupService;
    }






    public ServiceConnection getmConnection() {
        return mConnection;
    }

    Context mContext;
    private ServiceConnection mConnection = new ServiceConnection() {



        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.e(TAG, "onServiceConnected onServiceConnected onServiceConnected");

            backupService = IBackupService.Stub.asInterface(service);
            // The path is sent before any auto backup is started; a RemoteException here is
            // swallowed and the auto-backup block still runs.
            try {
                BackupPathEntity entity =  Configurations.getBackupPathEntity(BaseApplication.getThis());
                backupService.modifyBackupPath(entity);

            } catch (RemoteException e) {

            }
            // Type 5 starts only when both its own global switch and its per-type switch are on,
            // independent of the general auto-backup switch checked below; a RemoteException from
            // any start call skips all later starts in this block.
            try {

                // 5: WeChat backup type
                if(
                        Configurations.getAllAutoBackupWeChat(mContext)&& Configurations.getAutoBackup(BaseApplication.getThis(),5)){
                    backupService.startAutoBackup(5);
                    Log.e(TAG, "微信备份开启 ");
                }
                // Types 0, 1, 3 and 4 (logged as photo, video, audio and document) each need the
                // general switch and their own flag; type 2 is not started here.
                if (Configurations.getAllAutoBackup(mContext)) {
                    if (Configurations.getAutoBackup(BaseApplication.getThis(),0)) {
                        backupService.startAutoBackup(0);
                        Log.e(TAG, "BackupType.PHOTO START");
                    }
                    if (Configurations.getAutoBackup(BaseApplication.getThis(),1)) {
                        backupService.startAutoBackup(1);
                        Log.e(TAG, "BackupType.VIDEO START");
                    }

                    if (Configurations.getAutoBackup(BaseApplication.getThis(),3)) {
                        backupService.startAutoBackup(3);
                        Log.e(TAG, "BackupType.AUDIO START");
                    }

                    if (Configurations.getAutoBackup(BaseApplication.getThis(),4)) {
                        backupService.startAutoBackup(4);
                        Log.e(TAG, "BackupType.DOC START");
                    }

                }
            } catch (RemoteException e) {


            }
        }




        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The context is kept for the configuration lookups made in the connection callback.
     */
    public BackupTask(Context activity) {
        mContext = activity;
    }
}

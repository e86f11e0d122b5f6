/*
 * Settings screen for automatic WeChat backup, with a master switch (type 5), four media switches
 * (7 image, 8 video, 9 audio, 10 other) and a mobile-data switch. onCreate builds the action bar,
 * then initview loads each switch from Configurations and shows the media panel only when type 5
 * is stored as on. Every switch change goes to onToggle, which saves the flag and, for media
 * types, calls doAction and then onFoldersSelected. doAction syncs the shared
 * BackupTask.backupService with the new value, and onFoldersSelected saves the folder map and
 * passes it to that service for monitoring.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.BackupTask;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implementing the toggle listener lets all six switches wired in initview report to the single
 * onToggle, which tells them apart by view id.
 */
public class ActivityWeChatSet extends BaseActivity implements ViewSettingItemToggle.OnToggleListener {
    /**
     * 备份 图片
     */
    private static final int REQUEST_CODE_PHOTO = 2340;
    /**
     * 备份 视频
     */
    private static final int REQUEST_CODE_VIDEO = 2341;
    /**
     * 备份 语音
     */
    private static final int REQUEST_CODE_AUDIO = 2342;
    /**
     * 备份 文档
     */
    private static final int REQUEST_CODE_DOC = 2343;
    private ViewSettingItemToggle backup_atuo,backup_videos_auto,backup_audio_auto,backup_image_auto,backup_other_auto,backup_allow_atuo;
    private LinearLayout backup_more;
    private String tag = "ActivityWeChatSet";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class already sees false while its own
        // onCreate runs; the white status bar is then set here instead.
        isinitStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_set);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        initActionbar();
        initview();
    }

    private void initview() {
        backup_atuo = (ViewSettingItemToggle) findViewById(R.id.backup_atuo);
        backup_videos_auto = (ViewSettingItemToggle) findViewById(R.id.backup_videos_auto);
        backup_audio_auto = (ViewSettingItemToggle) findViewById(R.id.backup_audio_auto);
        backup_more = (LinearLayout) findViewById(R.id.backup_more);
        backup_image_auto = (ViewSettingItemToggle) findViewById(R.id.backup_image_auto);
        backup_other_auto = (ViewSettingItemToggle) findViewById(R.id.backup_other_auto);
        backup_allow_atuo = (ViewSettingItemToggle) findViewById(R.id.backup_allow_atuo);
        backup_atuo.setOnToggleListener(this);
        backup_videos_auto.setOnToggleListener(this);
        backup_audio_auto.setOnToggleListener(this);
        backup_image_auto.setOnToggleListener(this);
        backup_other_auto.setOnToggleListener(this);
        /** 备份时只通过Wi-Fi*/
        backup_allow_atuo.setOnToggleListener(this);
        backup_allow_atuo.setValue(Configurations.isMobileDataAllowedForBackup());
        // Switches are restored from stored flags by type number, so the screen reopens in the
        // state last saved by onToggle.
        backup_atuo.setValue(Configurations.getAutoBackup(this, 5));
        backup_other_auto.setValue(Configurations.getAutoBackup(this, 10));
        backup_videos_auto.setValue(Configurations.getAutoBackup(this, 8));
        backup_audio_auto.setValue(Configurations.getAutoBackup(this, 9));
        backup_image_auto.setValue(Configurations.getAutoBackup(this, 7));
        // The extra options panel follows only the stored type 5 flag, matching what onToggle does
        // when the master switch changes.
        if(Configurations.getAutoBackup(mcontext, 5)){
            backup_more.setVisibility(View.VISIBLE);
        }else {
            backup_more.setVisibility(View.GONE);
        }
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            // Inflating against a throwaway LinearLayout with attachToRoot false gives the custom
            // view layout params without adding it to any parent.
            View iv =  LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo,new LinearLayout(this),false );
            // With only DISPLAY_SHOW_CUSTOM set, the default title and home icon are hidden and
            // the inflated bar is all that shows.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(iv);
            ImageView leftbtn =(ImageView)iv.findViewById(R.id.iv_action);
            leftbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView)iv.findViewById(R.id.title);
            TextView rightBtn = (TextView)iv.findViewById(R.id.tv_right);
            title.setText(R.string.phonebackup);
            // The right button is hidden, so its finish listener only matters if it is shown
            // again.
            rightBtn.setVisibility(View.GONE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    }

    @Override
    public void onToggle(View v, boolean value) {
        // Dispatches on the id of the switch that changed; an id outside these cases does nothing.
        checkService();
        switch (v.getId()) {
            case R.id.backup_allow_atuo:
                Configurations.setMobileDataAllowedForBackup(value, this);
                break;
            case R.id.backup_atuo:
                /** 先清除所有目录设置*/
                Configurations.setBackupLocalFolders(BaseApplication.getThis(), 5, new HashSet<String>());
                // The panel's visibility changes only when setAutoBackup returns true; otherwise
                // it keeps its current state.
                if (Configurations.setAutoBackup(this, 5, value)) {
                    if (value) {
                        backup_more.setVisibility(View.VISIBLE);
                    } else {
                        backup_more.setVisibility(View.GONE);
                    }
                }

                // Switching the master off also turns off types 7 to 10, writes type 5 again,
                // clears the stored WeChat folders, resets the sub switches and stops the type 5
                // service backup, which types 7 to 10 share. A failure to stop it is only logged.
                if (!value) {
                    Configurations.setAutoBackup(mcontext, 7,value);
                    Configurations.setAutoBackup(mcontext, 8,value);
                    Configurations.setAutoBackup(mcontext, 9,value);
                    Configurations.setAutoBackup(mcontext, 10,value);
                    Configurations.setAutoBackup(mcontext, 5,value);/**所有目录备份开关都关闭了*/
                    // Passing null stores no WeChat folders, so a later media switch has to save
                    // the path map again through onFoldersSelected.
                    Configurations.setBackupWeChatFolders(null,this);
                    backup_image_auto.setValue(false);
                    backup_videos_auto.setValue(false);
                    backup_audio_auto.setValue(false);
                    backup_other_auto.setValue(false);
                    try {
                        BackupTask.backupService.stopAutoBackup(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.backup_videos_auto:
                // Each media case uses the same order: save the flag, sync the service, then push
                // folders. For example, turning video on stores type 8 as true, doAction(8, true)
                // starts the service only if it reports type 8 off, and then the path map is saved
                // and sent for type 8.
                Configurations.setAutoBackup(this, 8, value);/** 视频备份*/
                doAction(8,value);
                onFoldersSelected(ActivityWechatBackup2.WECHAT_PATH, 8, value);
                break;
            case R.id.backup_image_auto:
                Configurations.setAutoBackup(this, 7, value);
                doAction(7,value);
                onFoldersSelected(ActivityWechatBackup2.WECHAT_PATH, 7, value);
                break;
            case R.id.backup_audio_auto:
                Configurations.setAutoBackup(this, 9, value);
                doAction(9,value);
                onFoldersSelected(ActivityWechatBackup2.WECHAT_PATH, 9, value);
                break;
            case R.id.backup_other_auto:
                Configurations.setAutoBackup(this, 10, value);
                doAction(10,value);
                onFoldersSelected(ActivityWechatBackup2.WECHAT_PATH, 10, value);
                break;
        }

    }

    /**
     * Asks the service for its current state of the type and acts only on a mismatch. Service on
     * and switch off stops it, service off and switch on starts it, and a match is only logged. A
     * RemoteException is logged and does not roll back the flag the caller already saved.
     */
    private void doAction(int folderType, boolean value) {
        checkService();
        Log.e(tag,"onToggle:!value "+!value);
                        try {
                            boolean backupValue = BackupTask.backupService.getIsInAutoBackup(folderType);
                            Log.i(tag, "auto backup " + (backupValue ? "on" : "off, and trying to turn it " + (value ? "on" : "off")));
                            if(backupValue&&!value){
                                BackupTask.backupService.stopAutoBackup(folderType);
                            }else if ( !backupValue&& value )  {
                                BackupTask.backupService.startAutoBackup(folderType);
                            }
                            else{
                                Log.e(tag,"onToggle:setValue "+backupValue);


                            }
                        } catch (RemoteException e1) {
                            Log.i(tag, "remote error occurred while turning it " + (value ? "on" : "off"));
                        }
    }

    /**
     * A null map returns before anything is saved or sent to the service. Otherwise the map is
     * saved locally first, so it is stored even if the later remote call fails and only prints its
     * trace.
     */
    private void onFoldersSelected(HashMap<String,String> pathsList , int type, boolean value) {
        checkService();
        if (pathsList == null) {
            return;
        }
        /** 根据备份类型进行相应的保存操作*/
        saveBackupFolders(pathsList, type);
        /** 通知服务工作*/
        try {
            BackupTask.backupService.modifyMonitorDirectories(type, pathsList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void checkService() {
        if (BackupTask.backupService == null) {
        }
    }

    /**
     * 根据备份类型进行相应的保存操作
     *
     * @param pathsList 保存的目录
     * @param type      备份类型
     */
    private void saveBackupFolders(HashMap<String,String> pathsList, int type) {
        checkService();
        // Types 7 to 10 fall through to one branch that stores the same WeChat folder map whatever
        // the type, so the last map saved replaces the earlier one. Any other type saves nothing.
        switch (type) {
            // 备份 图片
            case 7:
                // 视频
            case 8:
                // 语音
            case 9:
                // 文档
            case 10:
                    Configurations.setBackupWeChatFolders(pathsList, this);
                setTaskSize(5);
                break;
            default:
                break;
        }
    }
    private void setTaskSize(int type){
    }
}

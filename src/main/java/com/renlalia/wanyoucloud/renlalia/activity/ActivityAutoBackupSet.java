package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.BackupTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;

import java.util.List;

/**
 * Auto backup settings of the signed-in account: the auto backup switch (turning it off stops
 * every auto backup type and forgets their folders, as the phone backup screen does), allowing
 * backups over mobile data, and where the backups go.
 */
public class ActivityAutoBackupSet extends BaseActivity {
    private static final int[] BACKUP_TYPES = {0, 1, 3, 4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h8_activity_auto_backup_set);
        initActionBar();
        Switch autoBackup = findViewById(R.id.h8_auto_backup_switch);
        Switch mobileData = findViewById(R.id.h8_auto_backup_wifi);
        TextView path = findViewById(R.id.h8_auto_backup_path);
        path.setText(getString(R.string.h8_auto_backup_path,
                getString(R.string.person_space) + "/" + String.format(getString(R.string.from_backup), Build.MODEL)));
        autoBackup.setChecked(Configurations.getAllAutoBackup(this));
        mobileData.setChecked(Configurations.isMobileDataAllowedForBackup());
        autoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAutoBackup(isChecked);
            }
        });
        mobileData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Configurations.setMobileDataAllowedForBackup(isChecked, ActivityAutoBackupSet.this);
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.h8_auto_backup_title);
        view.findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.iv_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setAutoBackup(boolean on) {
        if (!Configurations.setAllAutoBackup(this, on)) return;
        if (on) {
            createBackupRootFolder();
            return;
        }
        Configurations.setBackupAlbumPaths(null, this);
        Configurations.setBackupVideoFolders(null, this);
        Configurations.setBackupAudioFolders(null, this);
        Configurations.setBackupDocFolders(null, this);
        for (int type : BACKUP_TYPES) {
            Configurations.setAutoBackup(this, type, false);
        }
        if (BackupTask.backupService != null) {
            try {
                for (int type : BACKUP_TYPES) {
                    BackupTask.backupService.stopAutoBackup(type);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        List<MyAbsTask> taskList = TaskUtil.getInstance().getRunningTaskList(2);
        for (MyAbsTask task : taskList) {
            task.pause();
        }
        taskList.clear();
    }

    /**
     * Creates the phone's backup folder in the personal space, off the main thread.
     */
    private void createBackupRootFolder() {
        final AbsRemoteServer server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        if (server == null || CommonData.userConfigsData == null) return;
        final String name = String.format(getString(R.string.from_backup), Build.MODEL);
        final SmartPath root = new SmartPath(CommonData.userConfigsData.getPrivateSpacePath(),
                CommonData.userConfigsData.getPrivateSpaceRealPath(), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server.createFolder(root, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

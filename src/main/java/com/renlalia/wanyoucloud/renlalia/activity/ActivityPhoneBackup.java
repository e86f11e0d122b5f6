/*
 * Shows the phone's automatic backup settings and keeps three things in step: the preferences
 * stored through Configurations, whether each category's folder-picker row is visible, and the
 * remote backup service reached through BackupTask.backupService. Each media category has an
 * integer key (0 albums, 1 videos, 3 audio, 4 documents), and that key is passed unchanged to the
 * preferences, the service and the folder stores. Flipping a category calls onToggle, which stores
 * the flag, starts or stops that category through doAction and, when switching off, clears its
 * monitored folders. Picker screens return folder maps through onActivityResult, which
 * onFoldersSelected saves and forwards to the service.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.util.PermissionsUtil;

import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectAlbum;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectAudio;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectDoc;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectVideoFolders;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.BackupTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.widgets.controls.MyToggleButton;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemNavigation;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the listener for both the toggle rows and the navigation rows, and both callbacks choose
 * their branch by the view id.
 */
public class ActivityPhoneBackup extends BaseActivity implements ViewSettingItemToggle.OnToggleListener, ViewSettingItemNavigation.OnNavigatedListener {

    /**
     * Bound to R.id.toggle_wifi; its value is the stored "mobile data allowed for backup"
     * preference, written back on every change.
     */
    private MyToggleButton mMyToggleButton;

    /**
     * Master switch; the per-category toggles inside backup_more are only reachable while this is
     * on.
     */
    private ViewSettingItemToggle backup_atuo;
    private ViewSettingItemToggle backup_albums_auto;
    private ViewSettingItemToggle backup_videos_auto;
    private ViewSettingItemToggle backup_audio_auto;
    private ViewSettingItemToggle backup_doc_auto;
    private LinearLayout backup_more;

    /**
     * Picker rows; each category row is shown only while its toggle is on, while the contact row
     * stays visible.
     */
    private ViewSettingItemNavigation backup_audio_auto_set;
    private ViewSettingItemNavigation backup_contact_auto_set;
    private ViewSettingItemNavigation backup_albums_auto_set;
    private ViewSettingItemNavigation backup_videos_auto_set;
    private ViewSettingItemNavigation backup_folders_auto_set;
    private TextView backup_path;

    /**
     * Request codes used to tell picker results apart in onActivityResult; each one maps to a
     * category key there (photo 0, video 1, audio 3, doc 4).
     */
    private final static int REQUEST_CODE_PHOTO = 2340;
    private final static int REQUEST_CODE_VIDEO = 2341;
    private final static int REQUEST_CODE_DOC = 2343;
    private final static int REQUEST_CODE_AUDIO = 2342;

    public static final String TAG = "ActivityPhoneBackup";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs; the status bar colour is applied here instead.
        isinitStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_backup);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        initActionbar();
        // Must follow setContentView, because initview looks up views from the inflated layout.
        initview();
    }

    private void initview() {
        mMyToggleButton = (MyToggleButton) findViewById(R.id.toggle_wifi);
        backup_atuo = (ViewSettingItemToggle) findViewById(R.id.backup_atuo);
        backup_albums_auto = (ViewSettingItemToggle) findViewById(R.id.backup_albums_auto);
        backup_videos_auto = (ViewSettingItemToggle) findViewById(R.id.backup_videos_auto);
        backup_audio_auto = (ViewSettingItemToggle) findViewById(R.id.backup_audio_auto);
        backup_doc_auto = (ViewSettingItemToggle) findViewById(R.id.backup_doc_auto);
        backup_more = (LinearLayout) findViewById(R.id.backup_more);
        backup_path = (TextView) findViewById(R.id.backup_path);

        backup_atuo.setOnToggleListener(this);
        backup_albums_auto.setOnToggleListener(this);
        backup_videos_auto.setOnToggleListener(this);
        backup_audio_auto.setOnToggleListener(this);
        backup_doc_auto.setOnToggleListener(this);

        backup_albums_auto_set = (ViewSettingItemNavigation) findViewById(R.id.backup_albums_auto_set);
        backup_videos_auto_set = (ViewSettingItemNavigation) findViewById(R.id.backup_videos_auto_set);
        backup_audio_auto_set = (ViewSettingItemNavigation) findViewById(R.id.backup_audio_auto_set);
        backup_folders_auto_set = (ViewSettingItemNavigation) findViewById(R.id.backup_doc_folders_auto_set);
        backup_contact_auto_set = (ViewSettingItemNavigation) findViewById(R.id.backup_contact_auto_set);

        backup_albums_auto_set.setOnNavigatedListener(this);
        backup_videos_auto_set.setOnNavigatedListener(this);
        backup_audio_auto_set.setOnNavigatedListener(this);
        backup_folders_auto_set.setOnNavigatedListener(this);
        backup_contact_auto_set.setOnNavigatedListener(this);

        // The screen is rebuilt from stored preferences each time it is created, so the UI
        // reflects the last saved state rather than any in-memory flag.
        boolean b = Configurations.getAllAutoBackup(this);
        backup_atuo.setValue(b);

        mMyToggleButton.setValue(Configurations.isMobileDataAllowedForBackup());

        // Category keys here must match those used in onToggle and saveBackupFolders; key 2 is not
        // used by any row on this screen.
        backup_albums_auto.setValue(Configurations.getAutoBackup(this, 0));
        backup_videos_auto.setValue(Configurations.getAutoBackup(this, 1));
        backup_audio_auto.setValue(Configurations.getAutoBackup(this, 3));
        backup_doc_auto.setValue(Configurations.getAutoBackup(this, 4));


        // Each picker row's visibility mirrors its stored flag, the same rule onToggle applies
        // when the flag changes.
        if (Configurations.getAutoBackup(this, 0)) {
            backup_albums_auto_set.setVisibility(View.VISIBLE);
        } else {
            backup_albums_auto_set.setVisibility(View.GONE);
        }

        if (Configurations.getAutoBackup(this, 1)) {
            backup_videos_auto_set.setVisibility(View.VISIBLE);
        } else {
            backup_videos_auto_set.setVisibility(View.GONE);
        }

        if (Configurations.getAutoBackup(this, 3)) {
            backup_audio_auto_set.setVisibility(View.VISIBLE);
        } else {
            backup_audio_auto_set.setVisibility(View.GONE);
        }

        if (Configurations.getAutoBackup(this, 4)) {
            backup_folders_auto_set.setVisibility(View.VISIBLE);
        } else {
            backup_folders_auto_set.setVisibility(View.GONE);
        }

        // backup_more follows the master flag, so after a restart with the master off, the
        // category rows stay hidden even if their own flags were left on.
        if (Configurations.getAllAutoBackup(this)) {
            backup_more.setVisibility(View.VISIBLE);
        } else {
            backup_more.setVisibility(View.GONE);
        }
        mMyToggleButton.setOnToggleListener(new MyToggleButton.onToggleListener() {
            @Override
            public void onToggle(MyToggleButton view, boolean value) {
                //只能wifi备份
                Configurations.setMobileDataAllowedForBackup(value, ActivityPhoneBackup.this);
            }
        });
        // Label is personal space name, "/", then the backup-from text joined directly to the
        // device model with no separator.
        String s = getString(R.string.person_space) + "/" + getString(R.string.backup_path_from) + Build.MODEL;
        backup_path.setText(s);
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar; the custom bar is then
        // simply skipped.
        if (actionBar == null) {
            return;
        }
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's
        // layout params resolve without attaching it anywhere.
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);
        ImageView iv_back = (ImageView) customView.findViewById(R.id.iv_action);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTV = (TextView) customView.findViewById(R.id.title);
        TextView ivRight = (TextView) customView.findViewById(R.id.tv_right);
        titleTV.setText(R.string.phonebackup);
        //隐藏子标题
        ivRight.setVisibility(View.GONE);
        // The listener is set even though the view is hidden just above, so it only fires if the
        // view is shown again.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed and closes the screen; every other key goes to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onToggle(View view, boolean value) {
        checkService();
        // Each category branch follows the same order: store the flag, sync the service through
        // doAction, then show or hide the picker row.
        switch (view.getId()) {
            case R.id.backup_videos_auto:
                Configurations.setAutoBackup(this, 1, value);
                doAction(1,value);
                if (value) {
                    backup_videos_auto_set.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG,"BackupVideoFolders BackupVideoFolders");
                    // Switching off sends an empty map through onFoldersSelected, which saves it
                    // and tells the service to watch no directories; the folder preference is then
                    // set to null.
                    onFoldersSelected(new HashMap<String, String>(), 1);
                    backup_videos_auto_set.setVisibility(View.GONE);
                    Configurations.setBackupVideoFolders(null, this);
                }
                break;
            case R.id.backup_albums_auto:
                Configurations.setAutoBackup(this, 0, value);
                doAction(0,value);
                if (value) {
                    backup_albums_auto_set.setVisibility(View.VISIBLE);
                } else {
                    onFoldersSelected(new HashMap<String, String>(), 0);
                    backup_albums_auto_set.setVisibility(View.GONE);
                    Log.e(TAG,"BackupAlbumPaths BackupAlbumPaths");
                    Configurations.setBackupAlbumPaths(null, this);
                }
                break;
            case R.id.backup_audio_auto:
                Configurations.setAutoBackup(this, 3, value);
                doAction(3,value);
                if (value) {
                    backup_audio_auto_set.setVisibility(View.VISIBLE);
                } else {
                    onFoldersSelected(new HashMap<String, String>(), 3);
                    backup_audio_auto_set.setVisibility(View.GONE);
                    Configurations.setBackupAudioFolders(null, this);
                }
                break;
            case R.id.backup_doc_auto:
                Configurations.setAutoBackup(this, 4, value);
                doAction(4,value);
                if (value) {
                    backup_folders_auto_set.setVisibility(View.VISIBLE);
                } else {
                    onFoldersSelected(new HashMap<String, String>(), 4);
                    backup_folders_auto_set.setVisibility(View.GONE);
                    Configurations.setBackupDocFolders(null, this);
                }
                break;
            case R.id.backup_atuo:
                // The UI is changed only when setAllAutoBackup returns true; otherwise the master
                // branch leaves everything as it was.
                if (Configurations.setAllAutoBackup(this, value)) {
                    if (value) {
                        backup_more.setVisibility(View.VISIBLE);
                        // Runs only when switching on; it rechecks the stored master flag on its
                        // own thread before creating the remote folder.
                        creatBackupRootFolder();
                    } else {
                        backup_more.setVisibility(View.GONE);
                        // Turning the master off switches every child row off, clears all four
                        // folder stores and stores false for each category directly, instead of
                        // going through the per-category branches.
                        backup_albums_auto.toggleValue(false);
                        backup_videos_auto.toggleValue(false);
                        backup_audio_auto.toggleValue(false);
                        backup_doc_auto.toggleValue(false);
                        Configurations.setBackupAlbumPaths(null, this);
                        Configurations.setBackupVideoFolders(null, this);
                        Configurations.setBackupAudioFolders(null, this);
                        Configurations.setBackupDocFolders(null, this);
                        // All the remote stop calls share one try, so a RemoteException skips the
                        // remaining stops; pausing the running tasks below still happens.
                        try {
                            Configurations.setAutoBackup(mcontext,0,false);
                            Configurations.setAutoBackup(mcontext,4,false);
                            Configurations.setAutoBackup(mcontext,3,false);
                            Configurations.setAutoBackup(mcontext,1,false);
                            BackupTask.backupService.stopAutoBackup(0);
                            BackupTask.backupService.stopAutoBackup(1);
                            BackupTask.backupService.stopAutoBackup(3);
                            BackupTask.backupService.stopAutoBackup(4);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        //停止自动备份任务
                        List<MyAbsTask> taskList = TaskUtil.getInstance().getRunningTaskList(2);
                        // Running tasks of kind 2 are paused, not removed; clear then empties only
                        // the list that was returned.
                        for (MyAbsTask task : taskList) {
                            task.pause();
                        }
                        taskList.clear();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Resets the stored local-folder set for the type to empty, then asks the service whether that
     * type is running and calls start or stop only when that differs from value. For example,
     * running with value false calls stopAutoBackup(type), while running with value true makes no
     * call. A RemoteException is only logged, and the flag the caller already stored is left
     * unchanged.
     */
    private void doAction(int type,boolean value) {
        checkService();
        Configurations.setBackupLocalFolders(BaseApplication.getThis(), type, new HashSet<String>());
        try {
            boolean isStart = BackupTask.backupService.getIsInAutoBackup(type);
            if (isStart && !value) {
                BackupTask.backupService.stopAutoBackup(type);
            } else if (!isStart && value) {
                BackupTask.backupService.startAutoBackup(type);
            }
        } catch (RemoteException e) {
            Log.i(TAG,"remote error occurred while turning it " + (value ? "on" : "off"));
        }
    }
    @Override
    public void onNavigated(View view) {
        // Each category row opens its picker for a result under its own request code; the contact
        // row opens a screen directly and needs contact permissions first.
        switch (view.getId()) {

            case R.id.backup_albums_auto_set:
                Intent intent = new Intent(this, ActivitySelectAlbum.class);
                startActivityForResult(intent,REQUEST_CODE_PHOTO);
                break;
            case R.id.backup_audio_auto_set:
                Intent audio_intent = new Intent(this, ActivitySelectAudio.class);
                startActivityForResult(audio_intent,REQUEST_CODE_AUDIO);
                break;
            case R.id.backup_videos_auto_set:
                Intent intent2 = new Intent(this, ActivitySelectVideoFolders.class);
                startActivityForResult(intent2,REQUEST_CODE_VIDEO);
                break;
            case R.id.backup_doc_folders_auto_set:
                Intent intent3 = new Intent(this, ActivitySelectDoc.class);
                startActivityForResult(intent3,REQUEST_CODE_DOC);
                break;
            case R.id.backup_contact_auto_set:
                // When this returns true the contact screen opens at once; otherwise
                // onRequestPermissionsResult opens it under request code 1 after both permissions
                // come back granted.
                if (PermissionsUtil.checkAndRequestPermission(
                        this,
                        1,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS)) {
                    startActivity(new Intent(this, ActivityContactBackup.class));
                }
                break;
            default:
                break;
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Needs exactly two results, both 0 (PackageManager.PERMISSION_GRANTED), matching the
            // READ then WRITE order of the request; a partial grant opens nothing.
            if (grantResults != null && grantResults.length == 2 && grantResults[0] == 0 && grantResults[1] == 0) {
                startActivity(new Intent(this, ActivityContactBackup.class));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2000 with non-null data is handled; any other result, such as a cancel,
        // leaves the folders unchanged. The "INTENT_NAME" extra is cast unchecked to HashMap, and
        // a missing extra reaches onFoldersSelected as null, which returns early.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode  == 2000 && data != null) {
            onFoldersSelected((HashMap<String, String>)data.getSerializableExtra("INTENT_NAME"),0);
        }else if (requestCode == REQUEST_CODE_VIDEO && resultCode  == 2000 && data != null){
            onFoldersSelected((HashMap<String, String>)data.getSerializableExtra("INTENT_NAME"),1);
        }else if (requestCode == REQUEST_CODE_AUDIO && resultCode  == 2000 && data != null){
            onFoldersSelected((HashMap<String, String>)data.getSerializableExtra("INTENT_NAME"),3);
        }else if (requestCode == REQUEST_CODE_DOC && resultCode  == 2000 && data != null){
            onFoldersSelected((HashMap<String, String>)data.getSerializableExtra("INTENT_NAME"),4);
        }
        // The base class still sees every result, after the category ones have been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null map returns before anything is saved. Otherwise the map is stored first and then sent
     * to the service with modifyMonitorDirectories. If the remote call fails, the stack trace is
     * printed and the stored folders stay, so the preference and the service can differ until the
     * next change.
     */
    private void onFoldersSelected(HashMap<String, String> map, int type) {

        checkService();
        if (null == map) return;
        saveBackupFolders(map, type);
        try {
            BackupTask.backupService.modifyMonitorDirectories(type, map);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
    private void checkService() {
        if (BackupTask.backupService == null) {
        }
    }
    /**
     * Sends the map to the store for its type; key 5 goes to the WeChat folder store, and any
     * other unlisted key is ignored without saving.
     */
    private void saveBackupFolders(HashMap<String, String> map, int type) {
        checkService();
        switch (type) {
            default:
                break;
            case 3:
                Configurations.setBackupAudioFolders(map, this);
                break;
            case 1:
                Configurations.setBackupVideoFolders(map, this);
                break;
            case 0:
                Configurations.setBackupAlbumPaths(map, this);
                break;
            case 5:
                Configurations.setBackupWeChatFolders(map, this);
                break;

            case 4:
                Configurations.setBackupDocFolders(map, this);
                break;
        }
    }

    /**
     * Creates a remote backup root folder on a new thread and delivers the outcome on the main
     * thread, bound to the activity lifecycle via bindToLifecycle.
     */
    private void creatBackupRootFolder() {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Rechecked inside the background job, because the master flag may have changed
                // between scheduling and running.
                if (Configurations.getAllAutoBackup(ActivityPhoneBackup.this)) {
                    // The folder name comes from the from_backup format string filled with the
                    // device model.
                    String name = String.format(getString(R.string.from_backup), Build.MODEL);
                    String rootPath = "";
                    String realRootPath = "";
                    // Without userConfigsData both paths stay empty strings and are still passed
                    // to SmartPath.
                    if (CommonData.userConfigsData != null) {
                        rootPath = CommonData.userConfigsData.getPrivateSpacePath();
                        realRootPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    }
                    SmartPath smartPath = new SmartPath(rootPath, realRootPath, true);
                    MySubjects.getInstance()
                            .getServerSubject()
                            .getCurrentRemoteServer()
                            .createFolder(smartPath, name);
                }
                // Emits 1 and completes whether or not a folder was created; an exception from
                // createFolder skips this and goes to the error consumer.
                e.onNext(1);
                e.onComplete();
            }
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override public void accept(Integer integer) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    // Having an error consumer keeps a createFolder exception from reaching
                    // RxJava's global error handler; the failure is not shown to the user.
                    @Override public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}

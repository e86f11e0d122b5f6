/*
 * Lets the user pick local files from five tabbed lists, choose a remote destination folder and
 * queue the files as upload tasks, while showing backup progress reported by a bound
 * BackupService. onCreate reads the current remote server, builds the action bar, handler and
 * views, fills the tabs, then binds the service. Service callbacks arrive through the AIDL
 * listener and are forwarded as messages to commHandler, so handleMessageInfo does all view work
 * for them. Selection and mode state live in the shared MySubjects singletons: this activity
 * observes them through Update, changes them, and resets them on cancel, tab change and onDestroy.
 * An upload runs in two RxJava steps: a background conflict check against the destination, then
 * task creation and a start of UpLoadIntentService, after which the activity finishes.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.IBackupListener;
import com.renlalia.wanyoucloud.renlalia.backup.IBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.ProgressEntity;
import com.renlalia.wanyoucloud.renlalia.backup.WechatBackUp;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.fragment.FrangmentWeChat;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.NormalTask;
import com.renlalia.wanyoucloud.renlalia.popup.FileConfllctPopWindow;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Observes MySubjects notifications through Update (id 0 for mode, id 4 for selection) and handles
 * clicks for the destination picker and the upload button itself.
 */
public class ActivityWechatBackup2 extends BaseFragmentActivity implements View.OnClickListener, IObserver {
    private static final String TAG = "ActivityWechatBackup";
    /**
     * What codes for commHandler messages: 1, 2, 4, 5 and 6 are posted from listener callbacks;
     * 101 and 102 drive a one-second polling loop that waits for the lists to load.
     */
    private static final int MSG_AUTO_BACKUP_STARTED = 1;
    private static final int MSG_AUTO_BACKUP_STOPPED = 2;
    private static final int MSG_BACKUP_STARTED = 3;
    private static final int MSG_DIF_FILES = 4;
    private static final int MSG_PROGRESS = 5;
    private static final int MSG_BACKUP_FINISHED = 6;
    private static final int MSG_HASSELECT = 101;
    private static final int MSG_HASSUCCESS = 102;

    /**
     * Bundle keys that carry onNotifyDifFiles and onNotifyProgress values into handler messages,
     * read back in handleMessageInfo under the same names.
     */
    private static final String DIF_FILES_COUNT = "DIF_FILES_COUNT";
    private static final String PROGRESS_PATH = "PROGRESS_PATH";
    private static final String PROGRESS_INDEX = "PROGRESS_INDEX";
    private static final String PROGRESS_COUNT = "PROGRESS_COUNT";
    private static final String PROGRESS_VALUE = "PROGRESS_VALUE";

    private TabLayout tabLayout;
    private ViewPager vp;
    private TextView tv_cancel;
    private TextView tv_title;
    private TextView tv_select_all;
    private RelativeLayout rl_head_1;
    private RelativeLayout rl_head_2;

    /**
     * fragments and titles stay index-aligned: refreshData adds one fragment per title, and
     * MyAdapter reads both lists by the same position.
     */
    MyAdapter myAdapter;
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    private TextView fragement_tv_progress;

    /**
     * Position of the selected tab, following the order of titles (0 all, 1 image, 2 video, 3 and
     * 4 the rest); it picks which counters handleMessageInfo shows and which fragment
     * refreshFileList, clearSelect and selectAllFile address.
     */
    private int type = 0;
    private TextView tvSelectPath;
    private Button btnUpload;
    /**
     * 上传目的地
     */
    private AbsRemoteServer mServer;
    /**
     * Matched in onActivityResult together with result code 2001, which carries the chosen
     * destination extras.
     */
    private final int REQUEST_UPLOAD_PATH = 2000;
    /**
     * nodePath and realPath give the destination SmartPath; realPath is also passed to the
     * conflict check in upload.
     */
    private String nodePath;
    private String realPath;
    /**
     * Destination space code: 1 by default; onClick refuses to upload when it is 2 or 3.
     */
    private int destSpace;
    /**
     * Destination location string; empty means the default space, otherwise its last "/" segment
     * is shown as the folder label.
     */
    private String destLocation;
    /**
     * Loading dialog shown during the conflict check and task creation, dismissed before the
     * conflict popup or after tasks are queued.
     */
    private CommonDialog mLoadDiaalog;
    /**
     * Maps four absolute directories under the external storage root to short labels; the root is
     * read once when the class is initialised, so the keys are fixed for the process lifetime.
     */
    public static final HashMap<String, String> WECHAT_PATH = new HashMap<String, String>() {
        {
            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/WeiXin", "WeiXin_Image");
            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/Download", "Download");

            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Weixin", "Weixin");
            put(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download", "Download1");
        }
    };
    /**
     * Upload button label, rebuilt in Update from the current count of selected files.
     */
    private String sFormat;
    /**
     * Shown by refreshData and dismissed in this file only by the MSG_HASSUCCESS branch, once
     * hasSuccess is true.
     */
    private CommonDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: mServer must be set before initView uses its identifier, initHandler must
        // run before refreshData posts MSG_HASSELECT, and initView must fill titles before
        // refreshData builds one tab per title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_backup2);
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        initActionBar();
        initHandler();
        initView();
        refreshData();
        bindService();
    }


    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        rl_head_1 = (RelativeLayout) findViewById(R.id.rl_head_1);
        rl_head_2 = (RelativeLayout) findViewById(R.id.rl_head_2);
        fragement_tv_progress = (TextView) findViewById(R.id.fragement_tv_progress);
        tabLayout = (TabLayout) findViewById(R.id.activity_wechat_tl_tabs);
        vp = (ViewPager) findViewById(R.id.activity_wechat_vp);
        tvSelectPath = (TextView) findViewById(R.id.tv_upload_folder);
        btnUpload = (Button) findViewById(R.id.btn_upload);

        tvSelectPath.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        // Tab positions follow this order, which is what type and the per-tab branches in
        // handleMessageInfo rely on.
        titles.add(getString(R.string.wechat_file_all));
        titles.add(getString(R.string.wechat_file_image));
        titles.add(getString(R.string.wechat_file_vedio));
        titles.add(getString(R.string.wechat_file_word));
        titles.add(getString(R.string.wechat_file_other));


        // Both subjects are detached again in onDestroy; setCurrentLocal(true) is required for
        // uploadFile to create any tasks.
        MySubjects.getInstance().getModeSubject().Attach(this);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(true);
        MySubjects.getInstance().getSelectFileSubject().Attach(this);
        // Default destination is the private space from the user config, with destSpace 1 and an
        // empty destLocation; registering it as the server upload path lets the non-empty name
        // check in onClick pass without a manual choice.
        SmartPath defaultPath = new SmartPath();
        defaultPath.appendSelf(CommonData.userConfigsData.getPrivateSpacePath(),
                CommonData.userConfigsData.getPrivateSpaceRealPath(),
                true);

        nodePath = defaultPath.nodePath();
        realPath = defaultPath.realPath();
        destSpace = 1;
        destLocation = "";

        tvSelectPath.setText(getString(R.string.person_space));
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), defaultPath);

        // Cancel resets the shared selection and sets mode 0; Notify also re-enters Update on this
        // activity, which shows the first header. Then the current fragment's own selection is
        // cleared and its list refreshed.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();

                clearSelect();
                refreshFileList();
            }
        });
        // The label follows isFileAllSelected as read after selectAllFile returns, so it reflects
        // the state the fragment left behind.
        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllFile();
                if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                    tv_select_all.setText(getString(R.string.select_files_deselect_all));
                } else {
                    tv_select_all.setText(getString(R.string.select_files_select_all));
                }
            }
        });
    }

    /**
     * Shows the loading dialog, then takes one of three paths. If WechatBackUp.isOpen is set, it
     * is cleared and nothing is rebuilt; if isUpload is set, it is cleared and the method returns.
     * Otherwise the data is refreshed, tabs and fragments are rebuilt, and MSG_HASSELECT starts
     * polling. Both flags are consumed once seen.
     */
    public void refreshData() {
        if (progressDialog == null) {
            progressDialog = new CommonDialog(this);
        }
        progressDialog.showLoadDialog(getString(R.string.loading), false);
        if (WechatBackUp.getInstance().isOpen) {
            WechatBackUp.getInstance().isOpen = false;
        } else {
            if (WechatBackUp.getInstance().isUpload) {
                WechatBackUp.getInstance().isUpload = false;
                return;
            }
            WechatBackUp.getInstance().refresh();
            tabLayout.removeAllTabs();
            // A new list is assigned rather than cleared; MyAdapter reads the fragments field at
            // each call, so it sees the new instances.
            fragments = new ArrayList<>();
            for (int i = 0; i < titles.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
                fragments.add(FrangmentWeChat.getInstance(titles.get(i)));
            }
            // Tab 0 exists because one tab per title has just been added.
            tabLayout.getTabAt(0).select();
            if (commHandler != null) {
                // Starts the polling loop in handleMessageInfo that waits for hasSelect before the
                // pager is attached.
                commHandler.sendEmptyMessage(MSG_HASSELECT);
            }
        }
    }

    /**
     * Called from the MSG_HASSELECT branch once loading reports hasSelect, so the adapter only
     * sees fully built fragments. An offscreen limit of 5 with five pages keeps every page
     * attached; setupWithViewPager with autoRefresh false takes the tab titles from getPageTitle
     * once.
     */
    private void initList() {
        myAdapter = new MyAdapter(getSupportFragmentManager());
        vp.setAdapter(myAdapter);
        vp.setCurrentItem(0);
        vp.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(vp, false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // clearSelect runs before type is updated, so it clears the fragment of the tab
                // being left, not the new one.
                clearSelect();

                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                // Mode 0 plus Notify makes Update restore the normal header for the new tab.
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
                type = tab.getPosition();
                // Only tabs 0 to 2 have backup counters, so the progress text is hidden on the
                // later tabs.
                if (type > 2) {
                    if (fragement_tv_progress != null) {
                        fragement_tv_progress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * title
     */
    private void initActionBar() {
        // The left icon closes the screen; the right icon opens ActivityWeChatSet and clears
        // hasSuccess.
        ImageView left = (ImageView) findViewById(R.id.iv_action);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        ImageView right = (ImageView) findViewById(R.id.iv_right);
        title.setText(R.string.wechat_file);
        title.setTextColor(getResources().getColor(R.color.black));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityWechatBackup2.this, ActivityWeChatSet.class));
                WechatBackUp.getInstance().hasSuccess = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the destination picker and the upload button; the picker result comes back
        // through onActivityResult with REQUEST_UPLOAD_PATH.
        switch (v.getId()) {
            case R.id.tv_upload_folder:
                startActivityForResult(new Intent(ActivityWechatBackup2.this, ActivityWeChatUpload2.class), REQUEST_UPLOAD_PATH);

                break;
            case R.id.btn_upload:
                // Guards are checked in order: a destination name, at least one selected file, a
                // destSpace other than 2 or 3, an available network, then either a network that
                // allows transfer or the user's confirmation.
                if (ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier()).nameString().length() == 0) {
                    Toast.makeText(this, R.string.upload_dir_not_specified, Toast.LENGTH_SHORT).show();
                } else if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    Toast.makeText(this, R.string.no_select, Toast.LENGTH_SHORT).show();
                } else if (destSpace == 2 || destSpace == 3) {
                    Toast.makeText(this, getString(R.string.create_folder_hint_title_2), Toast.LENGTH_SHORT).show();
                } else {
                    boolean b = NetworkUtil.networkAvailable2(BaseApplication.getThis());
                    if (!b) {
                        Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    } else {
                        boolean allowExecuteTask = NetworkUtil.shouldAllowTransmit();
                        if (!allowExecuteTask) {
                            // On a network where transfer is not allowed, only the confirm
                            // callback continues. It stores setMobileDataAllowed(true) and then uploads.
                            new DialogAlert.Builder(this, R.style.customizedEditTextDialog)
                                    .setTitle(R.string.network_wifi_unavailable)
                                    .showSubTitle(R.string.network_allow_none_wifi)
                                    .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                        @Override
                                        public void confirm() {
                                            Configurations.setMobileDataAllowed(true, ActivityWechatBackup2.this);
                                            upload();
                                        }
                                    })
                                    .show();
                        } else {
                            upload();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void Update(int id) {
        switch (id) {
            // selected files changed
            case 4:
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    sFormat = getResources().getString(R.string.upload_upload_format);
                    // The label is formatted with the count in brackets, or with an empty string
                    // when nothing is selected.
                    sFormat = String.format(sFormat, "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                    if (MySubjects.getInstance().getModeSubject().getMode() != 1) {
                        MySubjects.getInstance().getModeSubject().setMode(1);
                        MySubjects.getInstance().getModeSubject().Notify();
                    }
                } else {
                    sFormat = getResources().getString(R.string.upload_upload);
                    sFormat = String.format(sFormat, "");
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getModeSubject().setMode(2);
                        MySubjects.getInstance().getModeSubject().Notify();
                    }
                }
                // The select-all label is kept in step with the subject's all-selected flag on
                // every selection change.
                if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                    tv_select_all.setText(R.string.select_files_deselect_all);
                } else {
                    tv_select_all.setText(R.string.select_files_select_all);
                }
                btnUpload.setText(sFormat);

                break;
            // mode changed
            case 0:
                // Mode 2 drops any remaining selection. Mode 1 shows the second header (cancel and
                // select all), and every other mode shows the first.
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }
                if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                    rl_head_1.setVisibility(View.GONE);
                    rl_head_2.setVisibility(View.VISIBLE);
                } else {
                    rl_head_1.setVisibility(View.VISIBLE);
                    rl_head_2.setVisibility(View.GONE);
                }
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    sFormat = getResources().getString(R.string.upload_upload_format);
                    sFormat = String.format(sFormat, "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                } else {
                    sFormat = getResources().getString(R.string.upload_upload);
                    sFormat = String.format(sFormat, "");
                }
                btnUpload.setText(sFormat);
                // Subject to the one-second throttle in refreshFileList.
                refreshFileList();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds from the service and unregisters the listener with code 5, the same MSG_PROGRESS
        // code it was registered with. backupService stays null if the connection never completed.
        super.onDestroy();
        MySubjects.getInstance().getModeSubject().Detach(this);
        MySubjects.getInstance().getSelectFileSubject().Detach(this);
        unbindService(mConnection);
        try {
            if (backupService != null) {
                backupService.unregisterListener(5, listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Resets the shared selection and mode for the next screen; these notifications come after
        // Detach, so this activity no longer receives them.
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
        MySubjects.getInstance().getModeSubject().setMode(0);
        MySubjects.getInstance().getModeSubject().Notify();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a location such as a/b/c the label shows c; a trailing slash, as in a/b/, still
        // shows b because split drops trailing empty strings. The chosen SmartPath replaces the
        // server's upload path that btn_upload later checks.
        if (requestCode == REQUEST_UPLOAD_PATH && resultCode == 2001) {
            nodePath = data.getStringExtra("DEST_NODE_PATH");
            realPath = data.getStringExtra("DEST_REAL_PATH");
            destSpace = data.getIntExtra("DEST_SPACE", 0);
            destLocation = data.getStringExtra("DEST_LOCATION");
            Log.e("ActivityWechatBackup", "nodePath:" + nodePath);
            Log.e("ActivityWechatBackup", "realPath:" + realPath);
            Log.e("ActivityWechatBackup", "destSpace:" + destSpace);
            Log.e("ActivityWechatBackup", "destLocation:" + destLocation);
            SmartPath location = new SmartPath(nodePath, realPath, true);
            if (TextUtils.isEmpty(destLocation)){
                tvSelectPath.setText(getString(R.string.person_space));
            } else {
                String[] split = destLocation.split("/");
                if (split == null || split.length <= 0){
                    tvSelectPath.setText(getString(R.string.person_space));
                } else {
                    tvSelectPath.setText(split[split.length - 1]);
                }

            }

            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), location);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void upload() {
        // Step one of an upload: in the background, HttpUtils.checkList tests the selected files
        // against destSpace and realPath. true dismisses the dialog and opens the conflict popup;
        // false, or any error, goes straight to uploadFile(false, 0).
        if (mLoadDiaalog == null) mLoadDiaalog = new CommonDialog(ActivityWechatBackup2.this);
        mLoadDiaalog.showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                List<AbsFile> fileList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (fileList.size() == 0) {
                    return;
                }
                boolean isExistList = HttpUtils.checkList(fileList, destSpace, realPath);
                emitter.onNext(isExistList);
                emitter.onComplete();
            }
        }).compose(ActivityWechatBackup2.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean exist) throws Exception {
                        if (isFinishing()) {
                            return;
                        }
                        if (exist) {
                            if (mLoadDiaalog != null) mLoadDiaalog.dismissLoadingDialog();
                            showHint();
                        } else {
                            uploadFile(false, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isFinishing()) {
                            return;
                        }
                        uploadFile(false, 0);
                    }
                });
    }

    /**
     * Step two of an upload. isAgain re-shows the loading dialog, which upload dismissed before
     * the conflict popup. flag is the conflict choice, passed to NormalTask.create and setIsCover;
     * 0 comes from the no-conflict path.
     */
    private void uploadFile(boolean isAgain, int flag) {
        if (isAgain) {
            if (mLoadDiaalog == null) mLoadDiaalog = new CommonDialog(ActivityWechatBackup2.this);
            mLoadDiaalog.showLoadingDialog();
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // 生成上传task
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                // Tasks are created only when the server subject is local, which initView sets.
                // Entries that are null, have an empty name or have size 0 are skipped, and so is
                // any file for which NormalTask.create returns null.
                if (MySubjects.getInstance().getServerSubject().isCurrentLocal()) {
                    Iterator<AbsFile> iterator = selectedFiles.iterator();
                    while (iterator.hasNext()) {
                        AbsFile next = iterator.next();
                        if (next == null || TextUtils.isEmpty(next.getFileName()) || next.getFileSize() == 0) {
                            continue;
                        }
                        MyAbsTask normalTask = NormalTask.create(next,
                                mServer,
                                ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier()),
                                0,
                                Configurations.getUploadSpeed(ActivityWechatBackup2.this),
                                1,
                                destLocation,
                                "-1", flag);

                        if (normalTask == null) {
                            continue;
                        }
                        normalTask.setCurrentDesSpace(destSpace);
                        normalTask.setCurrentDesSpace(destSpace);
                        normalTask.setIsCover(flag);
                        normalTask.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                        // Each task is stored in the running-task table before it is added to
                        // TaskUtil's in-memory list.
                        TaskDBHelper.getInstance(null).insertRunningTask(normalTask);
                        TaskUtil.getInstance().addTaskToList(normalTask);
                    }
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).compose(ActivityWechatBackup2.this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (mLoadDiaalog != null) mLoadDiaalog.dismissLoadingDialog();
                        // After queuing, UpLoadIntentService is started with direction 0,
                        // DEST_SPACE 1 and destLocation. Mode 2 plus Notify clears the selection
                        // through Update case 0, then the activity finishes.
                        Intent intent = new Intent(ActivityWechatBackup2.this, UpLoadIntentService.class);
                        intent.putExtra("direction", 0);
                        intent.putExtra("DIRECTION", 0);
                        intent.putExtra("DEST_SPACE", 1);
                        intent.putExtra("DEST_LOCATION", destLocation);
                        startService(intent);
                        MySubjects.getInstance().getModeSubject().setMode(2);
                        MySubjects.getInstance().getModeSubject().Notify();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mLoadDiaalog != null) mLoadDiaalog.dismissLoadingDialog();
                    }
                });
    }

    private void showHint() {
        // Full-width popup anchored on the window's decor view. A flag of -1 is treated as a
        // cancel; any other value resumes the upload with that flag.
        FileConfllctPopWindow.Builder builder = new FileConfllctPopWindow.Builder(ActivityWechatBackup2.this, getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        builder.setWidth(width);
        builder.setFocusable(true);
        FileConfllctPopWindow popWindow = new FileConfllctPopWindow(builder);
        popWindow.setCallback(new FileConfllctPopWindow.ConfirmCallback() {
            @Override
            public void onConfirm(int flag) {
                if (flag != -1) {
                    uploadFile(true, flag);
                }
            }
        });
        popWindow.show();
    }

    /**
     * Set in onServiceConnected; until then it is null, which is why onDestroy checks it.
     */
    protected IBackupService backupService;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the listener under MSG_PROGRESS as soon as the binder arrives; onDestroy
            // unregisters it with the same code.
            backupService = IBackupService.Stub.asInterface(service);
            try {
                backupService.registerListener(MSG_PROGRESS, listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * AIDL callbacks run on binder threads, so they only reset WechatBackUp counters or post
     * messages, and handleMessageInfo does the view work.
     */
    private IBackupListener listener = new IBackupListener.Stub() {

        @Override
        public void onNotifyBackupStarted() throws RemoteException {
        }

        @Override
        public void onNotifyMonitorStarted() throws RemoteException {
            // Monitor start, monitor stop and backup finish each reset the image and video
            // done-counts to 0.
            WechatBackUp.getInstance().image = 0;
            WechatBackUp.getInstance().vedio = 0;
            if (commHandler != null) {
                Message msg = commHandler.obtainMessage();
                msg.what = MSG_AUTO_BACKUP_STARTED;
                msg.sendToTarget();
            }
        }

        @Override
        public void onNotifyMonitorStopped() throws RemoteException {
            WechatBackUp.getInstance().image = 0;
            WechatBackUp.getInstance().vedio = 0;
            if (commHandler != null) {
                Message msg = commHandler.obtainMessage();
                msg.what = MSG_AUTO_BACKUP_STOPPED;
                msg.sendToTarget();
            }
        }

        @Override
        public void onNotifyDifFiles(int filesCount) throws RemoteException {
            if (commHandler != null) {
                Message msg = commHandler.obtainMessage();
                msg.what = MSG_DIF_FILES;
                Bundle bundle = new Bundle();
                bundle.putInt(DIF_FILES_COUNT, filesCount);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }

        @Override
        public void onNotifyProgress(ProgressEntity progress) throws RemoteException {
            Log.e(TAG, "onNotifyDifFiles: " + progress.index + "||" + progress.path + "||" + progress.totalCount + "||" + progress.progress);
            // Progress reports with totalCount 0 are dropped before any message is posted.
            if (progress.totalCount == 0) return;
            if (commHandler != null) {
                Message msg = commHandler.obtainMessage();
                msg.what = MSG_PROGRESS;
                Bundle bundle = new Bundle();
                bundle.putString(PROGRESS_PATH, progress.path);
                bundle.putInt(PROGRESS_INDEX, progress.index);
                bundle.putInt(PROGRESS_COUNT, progress.totalCount);
                bundle.putInt(PROGRESS_VALUE, progress.progress);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }

        @Override
        public void onNotifyBackupFinished() throws RemoteException {
            WechatBackUp.getInstance().image = 0;
            WechatBackUp.getInstance().vedio = 0;
            if (commHandler != null) {
                Message msg = commHandler.obtainMessage();
                msg.what = MSG_BACKUP_FINISHED;
                msg.sendToTarget();
            }
        }
    };

    protected void bindService() {
        Intent intent = new Intent(this, BackupService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Handles service events and the two polling codes after the base class has seen the message.
     */
    @Override
    public void handleMessageInfo(Message msg) {
        super.handleMessageInfo(msg);
        switch (msg.what) {

            case MSG_PROGRESS://进度
                WechatBackUp.getInstance();
                // Reads the static counters on WechatBackUp and removes the reported path from its
                // list. With image_num 2, vedio_num 1, image 5 and vedio 3 on tab 0, it calls
                // refresh(3, 8), which shows "…3/8". The text is shown only when both numbers for
                // the tab are positive.
                int image = WechatBackUp.image;
                WechatBackUp.getInstance();
                int vedio = WechatBackUp.vedio;
                WechatBackUp.getInstance();
                int imageNum = WechatBackUp.image_num;
                WechatBackUp.getInstance();
                int vedioNum = WechatBackUp.vedio_num;
                Log.e(TAG, imageNum + ":" + vedioNum);
                Bundle bundle = new Bundle();
                String path = msg.getData().getString(PROGRESS_PATH);
                WechatBackUp.getInstance().getList().remove(path);
                if (type == 0) {
                    if (imageNum + vedioNum > 0 && image + vedio > 0) {
                        refresh(imageNum + vedioNum, image + vedio);
                        fragement_tv_progress.setVisibility(View.VISIBLE);
                    } else {
                        fragement_tv_progress.setVisibility(View.GONE);
                    }
                } else if (type == 1) {
                    if (imageNum > 0 && image > 0) {
                        refresh(imageNum, image);
                        fragement_tv_progress.setVisibility(View.VISIBLE);
                    } else {
                        fragement_tv_progress.setVisibility(View.GONE);
                    }
                } else if (type == 2) {
                    if (vedioNum > 0 && vedio > 0) {
                        refresh(vedioNum, vedio);
                        fragement_tv_progress.setVisibility(View.VISIBLE);
                    } else {
                        fragement_tv_progress.setVisibility(View.GONE);
                    }
                } else if (type == 3) {
                    fragement_tv_progress.setVisibility(View.GONE);
                } else {
                    fragement_tv_progress.setVisibility(View.GONE);
                }

                // Subject to the one-second throttle, so rapid progress messages refresh the list
                // at most once per second.
                refreshFileList();
                break;
            case MSG_AUTO_BACKUP_STARTED:
                break;
            case MSG_BACKUP_STARTED:
                break;
            case MSG_BACKUP_FINISHED://完成
                fragement_tv_progress.setVisibility(View.GONE);
                break;
            case MSG_AUTO_BACKUP_STOPPED:
                fragement_tv_progress.setVisibility(View.GONE);
                break;
            case MSG_DIF_FILES:
                break;
            case MSG_HASSELECT:
                // Re-posts itself every 1000 ms until hasSelect is true, then attaches the pager
                // and starts MSG_HASSUCCESS polling. That loop re-posts until hasSuccess is true,
                // then dismisses progressDialog; neither loop has a retry limit.
                if (WechatBackUp.getInstance().hasSelect) {
                    initList();
                    if (commHandler != null) {
                        commHandler.sendEmptyMessageDelayed(MSG_HASSUCCESS, 1000);
                    }
                } else {
                    if (commHandler != null) {
                        commHandler.sendEmptyMessageDelayed(MSG_HASSELECT, 1000);
                    }
                }
                break;
            case MSG_HASSUCCESS:
                if (WechatBackUp.getInstance().hasSuccess) {
                    if (progressDialog != null) {
                        progressDialog.dismissLoadingDialog();
                    }
                } else {
                    if (commHandler != null) {
                        commHandler.sendEmptyMessageDelayed(MSG_HASSUCCESS, 1000);
                    }
                }
                break;
        }
    }

    /**
     * Progress label: the backing-up text followed by n/i, where the callers pass the first two
     * counters as n and image or vedio as i.
     */
    private void refresh(int n, int i) {
        fragement_tv_progress.setText(getString(R.string.wechat_backuping) + n + "/" + i);
    }

    /**
     * Pages come from the activity's fragments and titles fields. getItemId uses the fragment's
     * hashCode, which FragmentPagerAdapter puts into its fragment tag, so rebuilt instances get
     * new tags. The empty destroyItem overrides never call super, so pages are not detached.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        FrangmentWeChat now = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the fragment shown as the primary page; getNow returns it, or null before
            // the first call.
            now = (FrangmentWeChat) object;
            super.setPrimaryItem(container, position, object);
        }

        public FrangmentWeChat getNow() {
            return now;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }
    }

    /**
     * Time of the last refresh that ran. Calls at 0, 400 and 1200 ms run at 0 and 1200 only.
     */
    private long lastTime = 0;

    public void refreshFileList() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime < 1000) {
            return;
        }
        lastTime = currentTime;
        // refreshFileList, clearSelect and selectAllFile all skip when the manager has no
        // fragments yet or vp is null.
        if (getSupportFragmentManager() == null) {
            return;
        }
        if (getSupportFragmentManager().getFragments().size() == 0) {
            return;
        }
        if (vp == null) {
            return;
        }
        // Picks the fragment by type from the manager's list, so it relies on that list's order
        // matching the tab positions.
        FrangmentWeChat frangmentWeChat = (FrangmentWeChat) getSupportFragmentManager().getFragments().get(type);
        frangmentWeChat.refreshList();
    }

    public void clearSelect() {
        if (getSupportFragmentManager() == null) {
            return;
        }
        if (getSupportFragmentManager().getFragments().size() == 0) {
            return;
        }
        if (vp == null) {
            return;
        }
        FrangmentWeChat frangmentWeChat = (FrangmentWeChat) getSupportFragmentManager().getFragments().get(type);
        frangmentWeChat.clearSelect();
    }

    public void selectAllFile() {
        if (getSupportFragmentManager() == null) {
            return;
        }
        if (getSupportFragmentManager().getFragments().size() == 0) {
            return;
        }
        if (vp == null) {
            return;
        }
        // Same lookup by type as refreshFileList; the fragment updates its own selection state.
        FrangmentWeChat frangmentWeChat = (FrangmentWeChat) getSupportFragmentManager().getFragments().get(type);
        frangmentWeChat.selectAll();
    }

}

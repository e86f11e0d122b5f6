/*
 * Lets the user pick a destination folder on the current remote server for copying, moving or
 * extracting the items held by the selection subject; the MODE intent extra chooses the operation.
 * After the user configuration request completes, whether it succeeds or fails, a root list of up
 * to three space entries (ids 1, 2 and 3) is shown. Tapping a directory descends through
 * openFolder, which updates treeNum, currentSpace, realPath, destLocation and dirs, stores the
 * folder as the server upload path, and loads a page of its contents. The back arrow and the back
 * key undo one level of that state. Confirming checks the destination, may ask the server about
 * name conflicts, then hands path, space, label and a cover flag to the copy, move or zip subject.
 * A folder can also be created in the open folder on a worker thread whose result returns through
 * mHandler.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.UserConfigsData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.util.SmartPathUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileOperation2;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.popup.FileConfllctPopWindow;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is a depth-first walk: treeNum counts opened levels, and currentSpace, realPath,
 * destLocation and dirs describe the folder at that depth. Every navigation handler updates them
 * together before reloading.
 */
public class ActivityFileOperation extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActivityFileOperation";
    /**
     * Intent extra key; initActionBar stores its int value in mode, and a missing extra gives 0.
     */
    public static final String MODE = "MODE";
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView recycle;
    private AdapterFileOperation2 adapter;
    /**
     * Assigned in initDate, so it stays null until the configuration request has returned.
     */
    private AbsRemoteServer mServer;

    /**
     * Number of folder levels opened below the root space list; 0 means the root list is shown and
     * no destination is selected yet.
     */
    private int treeNum;
    private TextView tv_operation_path;
    private AbsFile absFile;
    private int mode = 0;//0是复制，1是移动,2是解压
    /**
     * Space id (1, 2 or 3) of the open folder, copied from the tapped entry in openFolder;
     * returning to depth 0 does not reset it.
     */
    private int currentSpace;
    /**
     * Server-side real path of the open folder; it is empty at depth 0, which operation() treats
     * as no destination chosen.
     */
    private String realPath;
    /**
     * Display label built in openFolder and cut by one segment per back step; refreshList shortens
     * it for tv_operation_path, and it is passed unchanged to the subjects.
     */
    private String destLocation = "";//目标文件夹位置
    /**
     * Path of the open folder; refreshList replaces it with the first listed item's folder, and
     * folder creation appends it to the server root.
     */
    private SmartPath dirs;
    /**
     * Message code sent from the create-folder thread to mHandler.
     */
    private static final int CMD_CREATE = 5;
    /**
     * Worker thread of the latest create-folder request; a new request interrupts it if it is
     * still alive.
     */
    private Thread cmdThread;
    private ImageView iv_back;
    private ImageView mIvRight;
    private TextView mTvCancle;
    private LinearLayout mLlEmpty;

    /**
     * Order matters here. The first selected item is read first, and an empty selection makes
     * get(0) throw. initActionBar must run before initView because it reads mode and assigns
     * mIvRight, which initView hides. The root list and the server are set up only later, when the
     * configuration request returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_operation);
        absFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
        initActionBar();
        initView();
        initConfigUse();
    }

    /**
     * Refresh and load-more start disabled because nothing is listed at depth 0; openFolder
     * enables them on entering the first level, and the back handlers disable them again on return
     * to the root.
     */
    private void initView() {
        mLlEmpty = findViewById(R.id.layout_empty);
        mSmartRefreshLayout = findViewById(R.id.smart_refresh);
        upload = findViewById(R.id.activity_wechat_upload);
        mTvCancle = findViewById(R.id.tv_cancle);
        mTvCancle.setOnClickListener(this);
        upload.setOnClickListener(this);
        mIvRight.setVisibility(View.GONE);
        upload.setText(getString(R.string.selected));

        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setEnableLoadMore(false);
        // The handlers are registered once but fire only after openFolder has enabled refresh and
        // load-more.
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadmoreData());
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> loadNewData(false));
    }

    /**
     * Routes the confirm button, cancel, the add-folder icon and the back arrow. At depth 0 the
     * back arrow does nothing, because treeNum is never decremented below zero.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_wechat_upload:
                operation();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.iv_right:
                addFile();
                break;
            case R.id.iv_action:
                if (treeNum > 0) {
                    treeNum--;
                    // On return to the root, both paths are cleared so operation() rejects
                    // confirmation, and the stored root entries are shown again without a server
                    // request.
                    if (treeNum == 0) {
                        realPath = "";
                        destLocation = "";
                        adapter.setList(list);
                        mSmartRefreshLayout.setEnableRefresh(false);
                        mSmartRefreshLayout.setEnableLoadMore(false);
                        refreshList(list);
                    } else {
                        // Drops the last segment of dirs; below depth 1 its real path then names
                        // the parent folder to reload.
                        dirs.removeLast();
                        // At depth 1 the real path is reset to that of the opened space entry, as
                        // on first open.
                        if (treeNum == 1) {
                            realPath = spaceRealPath();
                        } else {
                            realPath = dirs.realPath();
                        }
                        // Cuts one segment off the label, e.g. "A/docs/pics" becomes "A/docs"; a
                        // label with no slash is kept as is.
                        if (destLocation.contains("/")) {
                            destLocation = destLocation.substring(0, destLocation.lastIndexOf("/"));//文件夹
                        }
                        // Reloads page 1 of the parent with the loading indicator; refreshList
                        // then resets dirs from the listed items.
                        loadNewData(true);
                    }
                }
                break;
        }
    }

    /**
     * The back key repeats the back-arrow navigation from onClick and returns true while treeNum >
     * 0. The key therefore closes the screen only once the root list is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (treeNum > 0) {
                treeNum--;
                if (treeNum == 0) {
                    realPath = "";
                    destLocation = "";
                    adapter.setList(list);
                    mSmartRefreshLayout.setEnableRefresh(false);
                    mSmartRefreshLayout.setEnableLoadMore(false);
                    refreshList(list);
                } else {
                    dirs.removeLast();
                    if (treeNum == 1) {
                        realPath = spaceRealPath();
                    } else {
                        realPath = dirs.realPath();
                    }
                    if (destLocation.contains("/")) {
                        destLocation = destLocation.substring(0, destLocation.lastIndexOf("/"));//文件夹
                    }
                    loadNewData(true);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the user configuration. When result is 1, it caches the data in CommonData, derives
     * recycleDir from the recycle space path and stores a backup path entity built from the
     * current server and the private space paths. Both callbacks then run init() and initDate(),
     * so the root list appears even if the request fails. In that case the personal space entry
     * uses whatever CommonData.userConfigsData already holds, or empty paths if it is null.
     */
    private void initConfigUse() {
        RequestUtils.getUserConfigs(this, new MyObserver<JsonObject>(this, true) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject.get("result").getAsInt() == 1) {
                    CommonData.userConfigsData = new Gson().fromJson(jsonObject, UserConfigsData.class);
                    CommonData.recycleDir = new SmartPath(CommonData.userConfigsData.getRecycleSpacePath(), CommonData.userConfigsData.getRecycleSpacePath(), true);
                    Configurations.setBackupPathEntity(new BackupPathEntity(
                            MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString(),
                            MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString(),
                            "", "", "", "",
                            CommonData.userConfigsData.getPrivateSpacePath(),
                            CommonData.userConfigsData.getPrivateSpaceRealPath()
                    ), ActivityFileOperation.this);
                }
                init();
                initDate();

            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                init();
                initDate();
            }
        });
    }

    /**
     * Builds three root entries as in-place AbsFile implementations tagged with space ids 1, 2 and
     * 3, then fills the root list. Apart from the space id, the directory flag, the shown name and
     * the path methods, their getters return fixed false, zero, empty or null values.
     */
    private void init() {

        // Personal space entry (id 1). Its paths are read from CommonData.userConfigsData on each
        // call, so they reflect the configuration cached at that moment, or empty values when none
        // is cached.
        AbsFile personSpace = new AbsFile() {
            @Override
            public String getNodePath() {
                return CommonData.userConfigsData != null ? CommonData.userConfigsData.getPrivateSpacePath() : "";
            }

            @Override
            public String getRealPath() {
                return CommonData.userConfigsData != null ? CommonData.userConfigsData.getPrivateSpaceRealPath() : "";
            }

            @Override
            public boolean isDirectory() {
                return true;
            }

            @Override
            public boolean isWritable() {
                return false;
            }

            @Override
            public boolean isReadable() {
                return false;
            }

            @Override
            public boolean isLink() {
                return false;
            }

            @Override
            public boolean isFile() {
                return false;
            }

            @Override
            public boolean isExecutable() {
                return false;
            }

            @Override
            public String getLocation() {
                return getString(R.string.person_space);
            }

            @Override
            public String getFileName() {
                return getString(R.string.person_space);
            }

            @Override
            public String getDestFileName() {
                return "";
            }

            @Override
            public long getFileSize() {
                return 0;
            }

            @Override
            public long getUpdateTime() {
                return 0;
            }

            @Override
            public String getUpdater() {
                return null;
            }

            @Override
            public int getNodeType() {
                return 0;
            }

            @Override
            public boolean isCollect() {
                return false;
            }

            @Override
            public long getFileTime() {
                return 0;
            }

            @Override
            public String getThumbnail() {
                return null;
            }

            @Override
            public Object getOriginFile() {
                return null;
            }

            @Override
            public int getSpaceId() {
                return 1;
            }

            @Override
            public SmartPath getFullPath() {

                // A SmartPath is built only when both node path and real path are non-empty;
                // otherwise an empty SmartPath is returned rather than null.
                if (CommonData.userConfigsData != null) {
                    String nodePath = CommonData.userConfigsData.getPrivateSpacePath();
                    String realPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    if (!TextUtils.isEmpty(nodePath) && !TextUtils.isEmpty(realPath)) {
                        return new SmartPath(nodePath, realPath, true);
                    }
                }
                return new SmartPath();
            }

            @Override
            public SmartPath getFolder() {
                // Follows the same rule as getFullPath. At depth 0, refreshList stores the first
                // root entry's folder as the server upload path, so this value can become it.
                if (CommonData.userConfigsData != null) {
                    String nodePath = CommonData.userConfigsData.getPrivateSpacePath();
                    String realPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    if (!TextUtils.isEmpty(nodePath) && !TextUtils.isEmpty(realPath)) {
                        return new SmartPath(nodePath, realPath, true);
                    }
                }
                return new SmartPath();
            }
        };
        // Bulletin board entry (id 2). getFullPath returns null, which makes initList skip the
        // same-folder move check; the folder is looked up through SmartPathUtil with "2", the same
        // number as its space id.
        AbsFile bulletinBoard = new AbsFile() {
            @Override
            public boolean isDirectory() {
                return true;
            }

            @Override
            public boolean isWritable() {
                return false;
            }

            @Override
            public boolean isReadable() {
                return false;
            }

            @Override
            public boolean isLink() {
                return false;
            }

            @Override
            public boolean isFile() {
                return false;
            }

            @Override
            public boolean isExecutable() {
                return false;
            }

            @Override
            public String getLocation() {
                return getString(R.string.bulletin_board);
            }

            @Override
            public String getFileName() {
                return getString(R.string.bulletin_board);
            }

            @Override
            public String getDestFileName() {
                return "";
            }

            @Override
            public long getFileSize() {
                return 0;
            }

            @Override
            public long getUpdateTime() {
                return 0;
            }

            @Override
            public String getUpdater() {
                return null;
            }

            @Override
            public int getNodeType() {
                return 0;
            }

            @Override
            public boolean isCollect() {
                return false;
            }

            @Override
            public long getFileTime() {
                return 0;
            }

            @Override
            public String getThumbnail() {
                return null;
            }

            @Override
            public Object getOriginFile() {
                return null;
            }

            @Override
            public int getSpaceId() {
                return 2;
            }

            @Override
            public SmartPath getFullPath() {
                return null;
            }

            @Override
            public SmartPath getFolder() {
                return SmartPathUtil.getInstance().getSmartPath("2");
            }
        };
        // Share space entry (id 3), built like the bulletin board entry but using "3" for its
        // folder lookup.
        AbsFile shareSpace = new AbsFile() {
            @Override
            public boolean isDirectory() {
                return true;
            }

            @Override
            public boolean isWritable() {
                return false;
            }

            @Override
            public boolean isReadable() {
                return false;
            }

            @Override
            public boolean isLink() {
                return false;
            }

            @Override
            public boolean isFile() {
                return false;
            }

            @Override
            public boolean isExecutable() {
                return false;
            }

            @Override
            public String getLocation() {
                return getString(R.string.share_space);
            }

            @Override
            public String getFileName() {
                return getString(R.string.share_space);
            }

            @Override
            public String getDestFileName() {
                return "";
            }

            @Override
            public long getFileSize() {
                return 0;
            }

            @Override
            public long getUpdateTime() {
                return 0;
            }

            @Override
            public String getUpdater() {
                return null;
            }

            @Override
            public int getNodeType() {
                return 0;
            }

            @Override
            public boolean isCollect() {
                return false;
            }

            @Override
            public long getFileTime() {
                return 0;
            }

            @Override
            public String getThumbnail() {
                return null;
            }

            @Override
            public Object getOriginFile() {
                return null;
            }

            @Override
            public int getSpaceId() {
                return 3;
            }

            @Override
            public SmartPath getFullPath() {
                return null;
            }

            @Override
            public SmartPath getFolder() {
                return SmartPathUtil.getInstance().getSmartPath("3");
            }
        };
        // In move mode the root list depends on CommonData.currentSpace: 1 shows all three spaces,
        // 2 only the bulletin board, 3 only the share space, and any other value leaves the list
        // empty. Copy and extract get all three.
        if (mode == 1) {
            switch (CommonData.currentSpace) {
                case 1:
                    list.add(personSpace);
                    list.add(bulletinBoard);
                    list.add(shareSpace);
                    break;
                case 2:
                    list.add(bulletinBoard);
                    break;
                case 3:
                    list.add(shareSpace);
                    break;
                default:
                    break;
            }
        } else {
            list.add(personSpace);
            list.add(bulletinBoard);
            list.add(shareSpace);
        }

        // Creates the adapter and shows the root list; no entry can be tapped before this runs.
        initList(list);
    }

    /**
     * Runs after init. It binds the remote server used by every load, folder creation and
     * upload-path call, and starts dirs empty.
     */
    private void initDate() {

        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();

        dirs = new SmartPath();
    }


    /**
     * Bottom confirm button; a click runs operation().
     */
    private TextView upload;

    /**
     * Validates the chosen destination, then dispatches. Extraction, and copying into the items'
     * own folder, go straight to their subjects. Every other copy or move first asks the server
     * about name conflicts in checkExist.
     */
    private void operation() {
        // An empty realPath means depth 0, with nothing opened. The second test rejects the bare
        // root of the bulletin board or share space, so only folders inside them, or the personal
        // space root, are valid targets.
        if (TextUtils.isEmpty(realPath)) {
            ToastTool.shortShow(getString(R.string.create_folder_hint_title_3), this, false);
            return;
        } else if ((currentSpace == 2 || currentSpace == 3) && treeNum == 1) {
            ToastTool.shortShow(getString(R.string.create_folder_hint_title_3), this, false);
            return;
        }
        // The destination comes from the upload path that openFolder and refreshList keep in
        // ServerContainer, not from dirs directly.
        SmartPath up = ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier());
        Log.e(TAG, "operation1: " + up.realPath() + ":" + absFile.getFolder().realPath());
        // This local list shadows the field of root entries and holds the selected items instead.
        List<AbsFile> list = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        boolean isSame = false;
        boolean isSame1 = false;
        for (AbsFile file : list) {
            Log.e(TAG, "REAL_PATH1:" + file.getRealPath());
            Log.e(TAG, "REAL_PATH2:" + up.realPath());
            // isSame becomes true when some selected item already sits directly in the destination
            // folder.
            if (file.getFolder().realPath().equals(up.realPath())) {
                isSame = true;
            }
            // isSame1: the destination real path equals a selected item's real path or lies below
            // it, as in copying a folder into itself or into one of its subfolders.
            String selectedPath = file.getRealPath();
            if (up.realPath().equals(selectedPath) || up.realPath().startsWith(selectedPath.endsWith("/") ? selectedPath : selectedPath + "/")) {
                isSame1 = true;
            }
        }
        //无法同名覆盖
        if (isSame && mode == 1) {
            // Reached only in move mode; copying into the items' own folder passes this point and
            // is dispatched below with cover flag 1.
            Toast.makeText(ActivityFileOperation.this, R.string.same_folder, Toast.LENGTH_SHORT).show();
            return;
        }
        //文件夹无法复制移动到里面去
        if (isSame1 && mode != 2) {
            // Extraction skips this containment check.
            Toast.makeText(ActivityFileOperation.this, R.string.same_folder_1, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mode == 2) {
            // Extraction is dispatched without the conflict check, with cover flag 0.
            MySubjects.getInstance().getZipToSubject().setIsCover(0);
            MySubjects.getInstance().getZipToSubject().setPath(up);
            MySubjects.getInstance().getZipToSubject().setSpace(currentSpace);
            MySubjects.getInstance().getZipToSubject().setDestLocation(destLocation);
            MySubjects.getInstance().getZipToSubject().Notify();
            finish();
        } else if (isSame && mode == 0) {
            // Copying into the items' own folder uses cover flag 1 and skips the server conflict
            // check.
            MySubjects.getInstance().getCopyToSubject().setIsCover(1);
            MySubjects.getInstance().getCopyToSubject().setPath(up);
            MySubjects.getInstance().getCopyToSubject().setSpace(currentSpace);
            MySubjects.getInstance().getCopyToSubject().setDestLocation(destLocation);
            MySubjects.getInstance().getCopyToSubject().Notify();
            finish();
        } else {
            checkExist(list, up);
        }

    }

    /**
     * Runs HttpUtils.checkList for the selection against currentSpace and realPath on a new thread
     * and handles the Boolean on the main thread. True opens the conflict popup. False records the
     * destination space and real path in CommonData, dispatches copy or move with cover flag 0,
     * and closes the screen. Only modes 0 and 1 reach this method, because operation() handles
     * mode 2 itself.
     */
    private void checkExist(List<AbsFile> list, SmartPath up) {
        showLoading();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            emitter.onNext(HttpUtils.checkList(list, currentSpace, realPath));
            emitter.onComplete();
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        closeLoading();
                        if (aBoolean) {
                            showHint(up);
                        } else {
                            CommonData.currentDesSpace = currentSpace;
                            CommonData.currentDesnodePath = realPath;
                            switch (mode) {
                                case 0:
                                    MySubjects.getInstance().getCopyToSubject().setIsCover(0);
                                    MySubjects.getInstance().getCopyToSubject().setPath(up);
                                    MySubjects.getInstance().getCopyToSubject().setSpace(currentSpace);
                                    MySubjects.getInstance().getCopyToSubject().setDestLocation(destLocation);
                                    MySubjects.getInstance().getCopyToSubject().Notify();
                                    break;
                                case 1:
                                    MySubjects.getInstance().getMoveToSubject().setIsCover(0);
                                    MySubjects.getInstance().getMoveToSubject().setPath(up);
                                    MySubjects.getInstance().getMoveToSubject().setSpace(currentSpace);
                                    MySubjects.getInstance().getMoveToSubject().setDestLocation(destLocation);
                                    MySubjects.getInstance().getMoveToSubject().Notify();
                                    break;
                            }
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed check is handled as if there were no conflict: the operation is
                    // dispatched with cover flag 0 and the screen closes, while currentDesnodePath
                    // keeps its previous value.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoading();
                        CommonData.currentDesSpace = currentSpace;
                        switch (mode) {
                            case 0:
                                MySubjects.getInstance().getCopyToSubject().setIsCover(0);
                                MySubjects.getInstance().getCopyToSubject().setSpace(currentSpace);
                                MySubjects.getInstance().getCopyToSubject().setPath(up);
                                MySubjects.getInstance().getCopyToSubject().setDestLocation(destLocation);
                                MySubjects.getInstance().getCopyToSubject().Notify();
                                break;
                            case 1:
                                MySubjects.getInstance().getMoveToSubject().setIsCover(0);
                                MySubjects.getInstance().getMoveToSubject().setPath(up);
                                MySubjects.getInstance().getMoveToSubject().setSpace(currentSpace);
                                MySubjects.getInstance().getMoveToSubject().setDestLocation(destLocation);
                                MySubjects.getInstance().getMoveToSubject().Notify();
                                break;
                            case 2:
                                MySubjects.getInstance().getZipToSubject().setIsCover(0);
                                MySubjects.getInstance().getZipToSubject().setPath(up);
                                MySubjects.getInstance().getZipToSubject().setSpace(currentSpace);
                                MySubjects.getInstance().getZipToSubject().setDestLocation(destLocation);
                                MySubjects.getInstance().getZipToSubject().Notify();
                                break;
                        }
                        finish();
                    }
                });
    }

    /**
     * Shows the conflict popup over the decor view. A choice of -1 returns without acting and
     * keeps the picker open. Any other value is passed unchanged as the cover flag to the subject
     * of the current mode, followed by finish().
     */
    private void showHint(final SmartPath up) {

        FileConfllctPopWindow.Builder builder = new FileConfllctPopWindow.Builder(this, getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setFocusable(true);
        FileConfllctPopWindow popup = new FileConfllctPopWindow(builder);
        popup.setCallback(choice -> {
            if (choice == -1) {
                return;
            } else {
                CommonData.currentDesSpace = currentSpace;
                switch (mode) {
                    case 0:
                        MySubjects.getInstance().getCopyToSubject().setPath(up);
                        MySubjects.getInstance().getCopyToSubject().setIsCover(choice);
                        MySubjects.getInstance().getCopyToSubject().setSpace(currentSpace);
                        MySubjects.getInstance().getCopyToSubject().setDestLocation(destLocation);
                        MySubjects.getInstance().getCopyToSubject().Notify();
                        break;
                    case 1:
                        MySubjects.getInstance().getMoveToSubject().setPath(up);
                        MySubjects.getInstance().getMoveToSubject().setIsCover(choice);
                        MySubjects.getInstance().getMoveToSubject().setSpace(currentSpace);
                        MySubjects.getInstance().getMoveToSubject().setDestLocation(destLocation);
                        MySubjects.getInstance().getMoveToSubject().Notify();
                        break;
                    case 2:
                        MySubjects.getInstance().getZipToSubject().setPath(up);
                        MySubjects.getInstance().getZipToSubject().setIsCover(choice);
                        MySubjects.getInstance().getZipToSubject().setSpace(currentSpace);
                        MySubjects.getInstance().getZipToSubject().setDestLocation(destLocation);
                        MySubjects.getInstance().getZipToSubject().Notify();
                        break;
                }
                finish();
            }
        });
        popup.show();
    }


    /**
     * Folder creation is refused at the bare root of spaces 2 and 3, matching the rule in
     * operation(); refreshList also hides the add icon there.
     */
    private void addFile() {
        if ((currentSpace == 2 || currentSpace == 3) && treeNum == 1) {
            ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), this, false);
            return;
        }
        // The dialog is pre-filled with a default folder name whose length is passed to
        // setSelectTextWidth; the confirmed text goes to CreateFolderCallback.
        new DialogEditText.Builder(this, R.style.customizedEditTextDialog)
                .setTitle(R.string.create_folder)
                .showSubTitle("")
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHintRes(R.string.type_in_folder_name)
                .setContentText(getString(R.string.create_floder))
                .setSelectTextWidth(getString(R.string.create_floder).length())
                .setRequestFocus()
                .setConfirmCallback(new CreateFolderCallback())
                .show();
    }

    /**
     * Root space entries, filled once by init; they are reused for the depth-0 list and searched
     * by spaceRealPath.
     */
    List<AbsFile> list = new ArrayList<AbsFile>() {
    };

    /**
     * Sets up the list with the adapter and a tap handler. Taps only open directories; tapping a
     * file does nothing.
     */
    private void initList(List<AbsFile> list) {
        recycle = findViewById(R.id.activity_wechat_upload_recycle);
        adapter = new AdapterFileOperation2(getAuthorization());
        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setAdapter(adapter);
        adapter.setList(list);
        adapter.setOnItemClickListener((adapter, view, i) -> {
            List data = adapter.getData();
            if (data == null) {
                return;
            }
            if (data.size() == 0) {
                return;
            }
            AbsFile absFile = (AbsFile) data.get(i);
            if (absFile == null) {
                return;
            }
            //移动到的空间和原数据所在空间如果不是同一个则移动不可点击
            boolean isEnable = !(mode == 1 && CommonData.currentSpace != 1 && CommonData.currentSpace != absFile.getSpaceId());
            if (isEnable) {
                if (absFile.isDirectory()) {
                    List<AbsFile> absFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                    // In move mode, opening a folder whose full node path equals the first
                    // selected item's node path is refused, so a folder cannot be entered as its
                    // own destination. Entries whose full path is null, such as the bulletin and
                    // share roots, skip this test.
                    if (absFiles.size() > 0 && absFile.getFullPath() != null && mode == 1 && absFiles.get(0).getFullPath().nodePath().equals(absFile.getFullPath().nodePath())) {
                        Toast.makeText(ActivityFileOperation.this, getString(R.string.same_folder_2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openFolder(absFile);
                }
            }

        });
    }

    /**
     * Syncs the toolbar, path label, dirs and empty view to the given listing; it is called after
     * every successful or failed load and on return to depth 0.
     */
    private void refreshList(List<AbsFile> list) {

        // Depth 0 hides both back and add. Depth 1 outside the personal space (id 1) shows back
        // only. Deeper levels, and the personal space root, show both.
        if (treeNum == 0) {
            iv_back.setVisibility(View.GONE);
            mIvRight.setVisibility(View.GONE);
        } else if (treeNum == 1 && currentSpace != 1) {
            iv_back.setVisibility(View.VISIBLE);
            mIvRight.setVisibility(View.GONE);
        } else {
            iv_back.setVisibility(View.VISIBLE);
            mIvRight.setVisibility(View.VISIBLE);
        }

        if (destLocation.equals("")) {

            tv_operation_path.setText("");

        } else {
            // Labels with at least three segments are shortened to the first segment, "/.../" and
            // the last segment. A last segment longer than 4 characters keeps only its first two
            // and last two characters, e.g. "A/docs/holiday" shows as "A/.../ho...ay", while
            // "A/docs/pic" shows as "A/.../pic".
            String[] splittedLocation = destLocation.split("/");
            if (splittedLocation == null || splittedLocation.length < 3) {
                tv_operation_path.setText(destLocation);
            } else {
                String s = splittedLocation[splittedLocation.length - 1];
                if (s != null && s.length() > 4) { // 生成 HD开头CX结束的形式；
                    String near1 = s.substring(0, 2);
                    String near2 = s.substring(s.length() - 2, s.length());
                    tv_operation_path.setText(splittedLocation[0] + "/.../" + near1 + "..." + near2);
                } else {
                    tv_operation_path.setText(splittedLocation[0] + "/.../" + splittedLocation[splittedLocation.length - 1]);
                }
            }
        }

        // The first listed item's folder becomes dirs and the server upload path, so the upload
        // path follows what is listed. An empty listing keeps the dirs and upload path set by
        // openFolder and shows the empty view.
        if (list != null && list.size() > 0) {
            dirs = list.get(0).getFolder();
            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), dirs);
            mLlEmpty.setVisibility(View.GONE);
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            mLlEmpty.setVisibility(View.VISIBLE);
            mSmartRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a folder with the confirmed name in the open folder, off the main thread.
     */
    class CreateFolderCallback implements DialogEditText.ConfirmCallback {

        @Override
        public void confirm(final String txt) {
            // Interrupts a still-running earlier request; the run body does not check for
            // interruption, so that thread may still post its result.
            forceQuitThread();
            cmdThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Builds the target from the server root's copy() with dirs appended;
                    // createFolder receives the name that findFileExist returns for the typed
                    // text, not the text itself.
                    SmartPath sp2 = mServer.getRootDir().copy();
                    sp2.appendSelf(dirs);
                    String fileName = mServer.findFileExist(txt, currentSpace, realPath);
                    Pair<String, String> spath = mServer.createFolder(sp2,
                            fileName, currentSpace, realPath, 0, null);
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_CREATE;
                    // A null Pair from createFolder is reported as failure (arg1 0); anything else
                    // is reported as success (arg1 1).
                    msg.arg1 = spath == null ? 0 : 1;
                    msg.sendToTarget();
                }
            });
            cmdThread.start();
        }

    }

    /**
     * Created on the main thread with the no-argument constructor, so its messages are handled on
     * that thread's looper and may update views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == CMD_CREATE) {
                result = msg.arg1;
                if (result > 0) {//创建成功
                    // On success, page 1 of the open folder is reloaded without the loading
                    // indicator so the new folder appears.
                    loadNewData(false);
                    Toast.makeText(ActivityFileOperation.this, R.string.create_folder_success, Toast.LENGTH_SHORT).show();
                } else {//创建失败
                    Toast.makeText(ActivityFileOperation.this, R.string.create_folder_failed, Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last create-folder result stored by mHandler: 1 for success, 0 for failure.
     */
    int result;

    private void forceQuitThread() {
        if (cmdThread != null && cmdThread.isAlive()) {
            cmdThread.interrupt();
        }
    }

    /**
     * Returns the real path of the root entry whose space id equals currentSpace, or an empty
     * string when none matches, for example when the move-mode root list left that space out.
     */
    private String spaceRealPath() {
        for (AbsFile space : list) {
            if (space.getSpaceId() == currentSpace) {
                return space.getRealPath();
            }
        }
        return "";
    }

    /**
     * Next page number for loadmoreData; loadNewData resets it to 1, and both raise it after a
     * full page.
     */
    private int page = 1;

    /**
     * Reloads the open folder from page 1, sorted by name ascending, 20 items per page. A full
     * page of 20 sets page to 2 and enables load-more. Fewer items disable it, e.g. 13 items leave
     * page at 1 with no further loading. On success the listing replaces the adapter data, and
     * refreshList updates dirs and the header.
     */
    public void loadNewData(final boolean showLoading) {

        if (showLoading) {
            showLoading();
        }

        Observable.create(new ObservableOnSubscribe<List<AbsFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AbsFile>> emitter) throws Exception {
                page = 1;
                List<AbsFile> folderList = mServer.loadMoreFileData(currentSpace, realPath, "name", "asc", "", 1, page, 20, 0, 0);
                // A null result from the server is handled as an empty folder.
                if (folderList == null) {
                    folderList = new ArrayList<>();
                }
                if (folderList.size() == 20) {
                    page++;
                    mSmartRefreshLayout.setEnableLoadMore(true);
                } else {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                }
                emitter.onNext(folderList);
                emitter.onComplete();
            }
        }).compose(RxHelper.<List<AbsFile>>observableIO2Main(this))
                .subscribe(new Consumer<List<AbsFile>>() {
                    @Override
                    public void accept(List<AbsFile> absFiles) throws Exception {
                        mSmartRefreshLayout.finishRefresh();
                        closeLoading();
                        adapter.setList(absFiles);
                        refreshList(absFiles);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        closeLoading();
                        mSmartRefreshLayout.finishRefresh();
                        // The shown listing no longer matches the folder that depth and paths
                        // point to, so it is cleared and the failure is shown.
                        List<AbsFile> emptyList = new ArrayList<>();
                        adapter.setList(emptyList);
                        refreshList(emptyList);
                        // The exception message is shown as is; String.valueOf turns a null
                        // message into the text "null".
                        Toast.makeText(ActivityFileOperation.this, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the page stored in page, with the same query as loadNewData, and appends it. For
     * example, after a full first page page is 2, a second full page raises it to 3, and a page of
     * 7 leaves it at 3 and turns load-more off. A failure only ends the load-more animation,
     * leaving page unchanged so the next pull requests the same page.
     */
    private void loadmoreData() {
        Observable.create((ObservableOnSubscribe<List<AbsFile>>) emitter -> {
            List<AbsFile> folderList = mServer.loadMoreFileData(currentSpace, realPath, "name", "asc", "", 1, page, 20, 0, 0);
            if (folderList == null) {
                folderList = new ArrayList<>();
            }
            if (folderList != null) {
                if (folderList.size() == 20) {
                    page++;
                    mSmartRefreshLayout.setEnableLoadMore(true);
                } else {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                }
            }
            emitter.onNext(folderList);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        abstractFiles -> {
                            mSmartRefreshLayout.finishLoadMore();
                            adapter.addData(abstractFiles);
                        },
                        throwable -> mSmartRefreshLayout.finishLoadMore());
    }

    /**
     * Binds the header views and reads mode from the MODE extra, then sets the title for copy,
     * move or extract. Any other mode leaves the title text as the layout has it, but still
     * visible.
     */
    private void initActionBar() {
        iv_back = findViewById(R.id.iv_action);
        iv_back.setOnClickListener(this);

        tv_operation_path = findViewById(R.id.tv_operation_path);
        TextView tv_operation = findViewById(R.id.tv_operation);
        mIvRight = findViewById(R.id.iv_right);
        mode = getIntent().getIntExtra(MODE, 0);
        switch (mode) {
            case 0:
                tv_operation.setText(getString(R.string.copy_to_1));
                break;
            case 1:
                tv_operation.setText(getString(R.string.bottom_move));
                break;
            case 2:
                tv_operation.setText(getString(R.string.select_decompression_path));
                break;
        }
        tv_operation.setVisibility(View.VISIBLE);
        mIvRight.setOnClickListener(this);
    }

    /**
     * Descends one level into the tapped directory. It updates depth, label, space and paths,
     * stores the folder as the server upload path for operation() to read, and loads the folder's
     * first page.
     */
    private void openFolder(AbsFile file) {

        treeNum++;
        // Entering the first level is where paging and pull-to-refresh become available.
        if (treeNum == 1) {
            mSmartRefreshLayout.setEnableLoadMore(true);
            mSmartRefreshLayout.setEnableRefresh(true);
        }
        // At depth 1 the label is the space entry's own location, its shown name. Deeper, it is
        // the space name followed by the item's location, replacing the previous label instead of
        // appending to it. An item with a space id other than 1, 2 or 3 keeps the old label.
        if (treeNum == 1) {
            destLocation = file.getLocation();
        } else {
            if (file.getSpaceId() == 1) {
                destLocation = getString(R.string.person_space) + file.getLocation();
            } else if (file.getSpaceId() == 3) {
                destLocation = getString(R.string.share_space) + file.getLocation();
            } else if (file.getSpaceId() == 2) {
                destLocation = getString(R.string.bulletin_board) + file.getLocation();
            }
        }

        // currentSpace and realPath are taken from the tapped item, so later loads, folder
        // creation and conflict checks all use this folder.
        currentSpace = file.getSpaceId();
        realPath = file.getRealPath();

        // dirs is rebuilt from the item's node path and real path; refreshList may replace it once
        // the listing arrives.
        dirs = new SmartPath(file.getNodePath(), realPath, true);
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), dirs);
        loadNewData(true);

    }

}

/*
 * Screen for choosing the remote folder that an upload goes to, returned to the caller as activity
 * result extras. It first fetches the user's configs, then shows three fixed entries (personal
 * space, bulletin board, share space with space ids 1, 2 and 3). Tapping a directory opens it and
 * lists its contents in pages of 20 from the current remote server on a background thread; back
 * steps up one level. The depth treeNum, the paths realPath, nodePath and dirs, the display path
 * rootPath, currentSpace and page are shared by navigation, loading, folder creation and the final
 * result. Folder creation runs on its own thread and reports back through mHandler.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.UserConfigsData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileOperation2;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传时选择上传路径的界面
 */
public class ActivityUploadPath extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used by every Log.e call in this screen.
     */
    private static final String TAG = "ActivityFileOperation";
    private TextView tv_operation_path;
    private ImageView iv_back;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView recycle;
    /**
     * Next page number to request; loadNewData resets it to 1, and each load that returns a full
     * page of 20 increments it.
     */
    private int page = 1;
    /**
     * Real path of the open folder, passed to the server's list and create calls; empty at the
     * root list and at the top of a space.
     */
    private String realPath = "";
    private String nodePath = "";
    /**
     * Human-readable location shown in the action bar and returned as DEST_LOCATION; operation()
     * returns nothing while it is empty.
     */
    private String rootPath = "";
    /**
     * Folder depth: 0 is the list of three spaces, 1 is the top of a space, and each further
     * folder adds one.
     */
    private int treeNum;
    private TextView tv_cancle, upload;
    private AbsRemoteServer mServer;
    /**
     * Thread of the latest folder creation; forceQuitThread interrupts it before a new one starts.
     */
    private Thread cmdThread;
    private AdapterFileOperation2 adapter;
    private LinearLayout mLlEmpty;
    private ImageView mIvRight;
    /**
     * Current destination folder; openFolder rebuilds it, refreshList replaces it with the first
     * listed item's folder, and back navigation removes its last segment. Its node and real paths
     * become the returned destination.
     */
    private SmartPath dirs;
    /**
     * Space id of the opened entry (1, 2 or 3 for the three root entries), used by list and create
     * calls and returned as DEST_SPACE.
     */
    private int currentSpace;
    /**
     * Request code a caller can pair with RESULT_UPLOAD_PATH when it starts this screen for a
     * result.
     */
    public static final int REQUEST_UPLOAD_PATH = 2000;
    public static final int RESULT_UPLOAD_PATH = 2001;
    /**
     * Message what used by the folder-creation thread to report to mHandler.
     */
    private static final int CMD_CREATE = 5;
    /**
     * Built on the main thread with the no-argument constructor, so it is bound to that thread's
     * looper; results posted from cmdThread are therefore shown and reloaded on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == CMD_CREATE) {
                // arg1 is 1 when createFolder returned a pair and 0 when it returned null.
                result = msg.arg1;
                if (result > 0) {
                    // Reloads the current folder without the loading dialog so the new folder
                    // shows up in the list.
                    loadNewData(false);
                    Toast.makeText(ActivityUploadPath.this, R.string.create_folder_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityUploadPath.this,R.string.create_folder_failed, Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Outcome of the last folder creation, as copied from the message's arg1.
     */
    int  result;
    /**
     * The three root entries built by initDate; the same list is shown again whenever back
     * navigation reaches depth 0.
     */
    List<AbsFile> list = new ArrayList<AbsFile>() {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_path);
        // initActionBar must run before initView, because initView hides iv_back and mIvRight,
        // which only initActionBar assigns.
        initActionBar();
        initView();
        // The root list is only built after the config request finishes, so the personal-space
        // entry can read the private-space paths.
        initConfigUse();
    }

    /**
     * Binds the list views and the refresh layout and sets up their listeners; the upload button
     * gets its click handler later in initDate.
     */
    private void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefresh);
        mLlEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        upload = (TextView) findViewById(R.id.activity_wechat_upload);
        upload.setText(getString(R.string.selected));
        // No folder is open at start, so back and new-folder are hidden; refreshList shows them
        // again from depth 1 on.
        iv_back.setVisibility(View.GONE);
        mIvRight.setVisibility(View.GONE);
        tv_cancle.setOnClickListener(this);
        recycle = (RecyclerView) findViewById(R.id.activity_wechat_upload_recycle);
        adapter = new AdapterFileOperation2(getAuthorization());
        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setAdapter(adapter);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadNewData(true);
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadmoreData();
            }
        });

        // Pull-to-refresh and load-more stay off at the root, whose three entries are built
        // locally; openFolder enables both on entering depth 1.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setEnableLoadMore(false);

        // Only directory items respond to taps; empty data or a null item is ignored.
        adapter.setOnItemClickListener((adapter, view, position) -> {

            List<?> data = adapter.getData();
            if (data == null) {
                return;
            }
            if (data.size() == 0) {
                return;
            }

            AbsFile file = (AbsFile) data.get(position);
            if (file == null) {
                return;
            }
            if (file.isDirectory()) {
                openFolder(file);
            }

        });
    }

    /**
     * Requests the user configs. When the response's result is 1, it stores them in CommonData,
     * builds the recycle-bin path and saves a backup path entity. Success and failure both call
     * initDate, so the root list appears either way.
     */
    private void initConfigUse() {

        RequestUtils.getUserConfigs(this, new MyObserver<JsonObject>(this, true) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                Log.e(TAG, jsonObject.toString());
                if (jsonObject.get("result").getAsInt() == 1) {
                    Gson gson = new Gson();
                    UserConfigsData usersConfig = gson.fromJson(jsonObject, UserConfigsData.class);
                    CommonData.userConfigsData = usersConfig;
                    // The recycle-space path from the configs serves as both the node path and the
                    // real path.
                    CommonData.recycleDir = new SmartPath(CommonData.userConfigsData.getRecycleSpacePath(), CommonData.userConfigsData.getRecycleSpacePath(), true);

                    // The current server's saved string fills the first two fields, and the
                    // private-space node and real paths fill the last two.
                    Configurations.setBackupPathEntity(new BackupPathEntity(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString(),
                            MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString(),
                            "", "", "",
                            "", CommonData.userConfigsData.getPrivateSpacePath(), CommonData.userConfigsData.getPrivateSpaceRealPath()), ActivityUploadPath.this);

                }
                initDate();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                initDate();
            }
        });

    }

    /**
     * 初始化根目录列表：个人空间、公告栏、共享空间
     */
    private void initDate() {
        // Personal-space entry with space id 1. Its node and real paths are read from
        // CommonData.userConfigsData on each call. They are empty when configs are missing, and
        // getFolder falls back to an empty SmartPath unless both paths are non-empty.
        AbsFile file = new AbsFile() {
            @Override
            public boolean isDirectory() {
                return true;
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
            public String getFileName() {
                // The display name also serves as the location, so openFolder sets rootPath to
                // this text at depth 1.
                return getString(R.string.person_space);
            }

            @Override
            public String getLocation() {
                return getString(R.string.person_space);
            }

            @Override
            public String getThumbnail() {
                return null;
            }

            @Override
            public long getFileSize() {
                return 0;
            }

            @Override
            public SmartPath getFolder() {
                if (CommonData.userConfigsData != null) {
                    String privateNodePath = CommonData.userConfigsData.getPrivateSpacePath();
                    String privateRealPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    if (!TextUtils.isEmpty(privateNodePath) &&
                            !TextUtils.isEmpty(privateRealPath)) {
                        return new SmartPath(privateNodePath, privateRealPath, true);
                    }
                }
                return new SmartPath();
            }

            @Override
            public String getNodePath() {
                if (CommonData.userConfigsData == null) {
                    return "";
                }
                return CommonData.userConfigsData.getPrivateSpacePath();
            }

            @Override
            public String getRealPath() {
                if (CommonData.userConfigsData == null) {
                    return "";
                }
                return CommonData.userConfigsData.getPrivateSpaceRealPath();
            }

            @Override
            public long getFileTime() {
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
            public int getSpaceId() {
                return 1;
            }

            @Override
            public SmartPath getFullPath() {
                if (CommonData.userConfigsData != null) {
                    String privateNodePath = CommonData.userConfigsData.getPrivateSpacePath();
                    String privateRealPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    if (!TextUtils.isEmpty(privateNodePath) &&
                            !TextUtils.isEmpty(privateRealPath)) {
                        return new SmartPath(privateNodePath, privateRealPath, true);
                    }
                }
                return new SmartPath();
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
            public boolean isExecutable() {
                return false;
            }

            @Override
            public String getDestFileName() {
                return "";
            }

            @Override
            public boolean isCollect() {
                return false;
            }

            @Override
            public int getNodeType() {
                return 0;
            }

            @Override
            public Object getOriginFile() {
                return null;
            }
        };

        // Bulletin-board entry with space id 2; getFolder and getFullPath return null for it.
        AbsFile announcement = new AbsFile() {
            @Override
            public boolean isDirectory() {
                return true;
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
            public boolean isCollect() {
                return false;
            }

            @Override
            public String getThumbnail() {
                return null;
            }

            @Override
            public long getFileSize() {
                return 0;
            }


            @Override
            public long getFileTime() {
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
            public int getSpaceId() {
                return 2;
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
            public boolean isExecutable() {
                return false;
            }

            @Override
            public SmartPath getFolder() {
                return null;
            }

            @Override
            public int getNodeType() {
                return 0;
            }

            @Override
            public SmartPath getFullPath() {
                return null;
            }

            @Override
            public Object getOriginFile() {
                return null;
            }

        };

        // Share-space entry with space id 3; like the bulletin board, it has no folder or full
        // path.
        AbsFile shareSpace = new AbsFile() {
            @Override
            public boolean isDirectory() {
                return true;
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
            public boolean isCollect() {
                return false;
            }

            @Override
            public String getThumbnail() {
                return null;
            }

            @Override
            public long getFileSize() {
                return 0;
            }

            @Override
            public long getFileTime() {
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
            public int getSpaceId() {
                return 3;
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
            public boolean isExecutable() {
                return false;
            }

            @Override
            public SmartPath getFolder() {
                return null;
            }

            @Override
            public int getNodeType() {
                return 0;
            }

            @Override
            public SmartPath getFullPath() {
                return null;
            }

            @Override
            public Object getOriginFile() {
                return null;
            }

        };

        // The order is personal space, bulletin board, share space; refreshList later takes the
        // first entry's folder as dirs when this list is shown again.
        list.add(file);
        list.add(announcement);
        list.add(shareSpace);
        adapter.setList(list);

        // 确定操作
        upload.setOnClickListener(v -> {
            // Confirms the currently open folder as the upload destination.
            operation();
        });

        // Assigned in the same main-thread pass that fills the list, so a tap that reaches
        // openFolder or a load always finds the server set.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        dirs = new SmartPath();
    }

    /**
     * Returns the chosen folder to the caller and closes the screen. The empty-rootPath check
     * blocks confirming at depth 0, where no space is open. The extras carry dirs' node and real
     * paths, the space id and the display location, under RESULT_UPLOAD_PATH rather than a cancel
     * result.
     */
    private void operation() {
        if(TextUtils.isEmpty(rootPath)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("DEST_NODE_PATH", dirs.nodePath());
        intent.putExtra("DEST_REAL_PATH", dirs.realPath());
        intent.putExtra("DEST_SPACE", currentSpace);
        intent.putExtra("DEST_LOCATION", rootPath);
        this.setResult(RESULT_UPLOAD_PATH, intent);
        finish();
    }

    /**
     * Opens a name dialog prefilled with the default folder name, passing that name's length as
     * the selection width; the entered text goes to CreateFolderCallback.
     */
    private void addFile() {
        new DialogEditText.Builder(this, R.style.customizedEditTextDialog)
                .setTitle(R.string.create_folder)
                .showSubTitle("")
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHintRes(R.string.type_in_folder_name)
                .setContentText(getString(R.string.create_floder))
                .setSelectTextWidth(getString(R.string.create_floder).length())
                .setRequestFocus()
                .setConfirmCallback(new CreateFolderCallback()).show();
    }

    /**
     * Handles the dialog's confirm. Blank or whitespace-only names are rejected with a toast.
     * Otherwise it creates the folder in the open folder on a new thread and reports the outcome
     * to mHandler as CMD_CREATE.
     */
    class CreateFolderCallback implements DialogEditText.ConfirmCallback {
        @Override
        public void confirm(String text) {
            if(TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                Toast.makeText(ActivityUploadPath.this, R.string.folder_cannot_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Interrupts any earlier creation thread before starting the next one.
            forceQuitThread();
            cmdThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The target path is a copy of the server root with dirs appended; appending
                    // to the copy leaves the object returned by getRootDir as it was.
                    SmartPath forderPath = mServer.getRootDir().copy();
                    Log.e(TAG, "create forder path:" + forderPath.nodePath());
                    forderPath.appendSelf(dirs);
                    // The folder is created under the name that findFileExist returns for the
                    // typed text in the current space and folder, not necessarily the typed text
                    // itself.
                    String name = mServer.findFileExist(text, currentSpace, realPath);

                    Pair<String, String> ret = mServer.createFolder(forderPath, name, currentSpace, realPath, 0,null);
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_CREATE;
                    // A null pair from createFolder counts as failure.
                    msg.arg1 = ret == null ? 0 : 1;
                    msg.sendToTarget();
                }
            });
            cmdThread.start();
        }
    }

    /**
     * Updates the action bar and empty view for a newly shown list. At depth 0 back and new-folder
     * are hidden; from depth 1 on they are visible. A non-empty list makes its first item's folder
     * the new dirs and records it as the server's upload path, for example the personal space's
     * private path when the root list is shown. An empty list shows the empty layout and keeps
     * dirs unchanged.
     */
    private void refreshList(List<AbsFile> files) {
        if (treeNum == 0) {
            iv_back.setVisibility(View.GONE);
            mIvRight.setVisibility(View.GONE);
        } else {
            iv_back.setVisibility(View.VISIBLE);
            mIvRight.setVisibility(View.VISIBLE);
        }
        if (rootPath.equals("")) {
            tv_operation_path.setText("");
        } else {
            tv_operation_path.setText(rootPath);
        }

        if (files != null && files.size() > 0) {
            dirs = files.get(0).getFolder();
            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), dirs);
            mLlEmpty.setVisibility(View.GONE);
        } else {
            mLlEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the action-bar views that initView and refreshList rely on and sets the title; the
     * back and new-folder icons both route to onClick.
     */
    private void initActionBar() {
        iv_back = (ImageView) findViewById(R.id.iv_action);
        iv_back.setOnClickListener(this);
        tv_operation_path = (TextView) findViewById(R.id.tv_operation_path);
        TextView tv_operation = (TextView) findViewById(R.id.tv_operation);
        mIvRight = findViewById(R.id.iv_right);
        tv_operation.setText(getString(R.string.mine_file));
        tv_operation.setVisibility(View.VISIBLE);
        mIvRight.setOnClickListener(this);
    }

    /**
     * Enters a directory. Each call adds one to treeNum, and entering depth 1 turns on refresh and
     * load-more. The file's paths become realPath, nodePath and dirs, and dirs is recorded as the
     * server's upload path. rootPath is the entry's location at depth 1; deeper, it is the space's
     * display name followed by the file's location. A space id other than 1, 2 or 3 leaves
     * rootPath unchanged. The folder's first page is then loaded with the loading dialog.
     */
    private void openFolder(AbsFile file) {
        treeNum++;
        if (treeNum == 1) {
            mSmartRefreshLayout.setEnableLoadMore(true);// 开启上拉加载功能
            mSmartRefreshLayout.setEnableRefresh(true);// 开启下拉刷新功能
        }
        realPath = file.getRealPath();
        nodePath = file.getNodePath();
        Log.e(TAG, "realPath:" + realPath);
        Log.e(TAG, "nodePath:" + nodePath);
        dirs = new SmartPath(nodePath, realPath, true);
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), dirs);
        if (treeNum == 1) {
            rootPath = file.getLocation();
        } else if (file.getSpaceId() == 1) {
            rootPath = getString(R.string.person_space) + file.getLocation();
        } else if (file.getSpaceId() == 3) {
            rootPath = getString(R.string.share_space) + file.getLocation();
        } else if (file.getSpaceId() == 2) {
            rootPath = getString(R.string.bulletin_board) + file.getLocation();
        }
        currentSpace = file.getSpaceId();
        loadNewData(true);
    }


    /**
     * Dispatches clicks from the views that use this activity as their listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 确定
            case R.id.activity_wechat_upload:
                operation();
                break;
            // Steps up one level. Reaching 0 restores the three-entry root list and turns refresh
            // and load-more off. Otherwise the last segment of dirs is removed and the folder is
            // reloaded; at depth 1 the paths become empty, so the space's top level is listed with
            // an empty path.
            case R.id.iv_action:
                if (treeNum > 0) {
                    treeNum--;
                    if (treeNum == 0) {
                        realPath = "";
                        rootPath = "";
                        adapter.setList(list);
                        mSmartRefreshLayout.setEnableRefresh(false);
                        mSmartRefreshLayout.setEnableLoadMore(false);
                        refreshList(list);
                    } else {
                        dirs.removeLast();
                        if (treeNum == 1) {
                            realPath = "";
                            nodePath = "";
                        } else {
                            realPath = dirs.realPath();
                            nodePath = dirs.nodePath();
                        }
                        Log.e(TAG, "realPath:" + realPath);
                        Log.e(TAG, "nodePath:" + nodePath);
                        // Drops the last "/" segment of the display path, e.g. "Share/a/b" becomes
                        // "Share/a"; a path without "/" stays as it is.
                        if (rootPath.contains("/")) {
                            rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
                            Log.e(TAG, "rootPath:" + rootPath);
                        }
                        loadNewData(true);
                    }
                }
                break;
            case R.id.tv_cancle:
                finish();
                break;
            // New-folder icon; it is visible only from depth 1 on.
            case R.id.iv_right:
                addFile();
                break;
        }
    }

    /**
     * Makes the hardware back key step up a folder level exactly like the action-bar back icon,
     * consuming the event while treeNum is above 0.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "treeNum:" + treeNum);

            if (treeNum > 0) {
                treeNum--;
                if (treeNum == 0) {
                    realPath = "";
                    rootPath = "";
                    adapter.setList(list);
                    mSmartRefreshLayout.setEnableRefresh(false);
                    mSmartRefreshLayout.setEnableLoadMore(false);
                    refreshList(list);
                } else {
                    dirs.removeLast();
                    if (treeNum == 1) {
                        realPath = "";
                        nodePath = "";
                    } else {
                        realPath = dirs.realPath();
                        nodePath = dirs.nodePath();
                    }
                    Log.e(TAG, "realPath:" + realPath);
                    Log.e(TAG, "nodePath:" + nodePath);
                    if (rootPath.contains("/")) {
                        rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
                        Log.e(TAG, "rootPath:" + rootPath);
                    }
                    loadNewData(true);

                }
                return true;
            }
        }
        // The key event is passed to the superclass unless the back key stepped up one level.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only sets the interrupt flag and does not wait. A server call that ignores interruption
     * keeps running and can still post its CMD_CREATE message.
     */
    private void forceQuitThread() {
        if (cmdThread != null && cmdThread.isAlive()) {
            cmdThread.interrupt();
        }
    }

    /**
     * Reloads the first page of the open folder. On a full page of 20, page becomes 2 and
     * load-more stays on; a shorter page, e.g. 7 items, turns load-more off. On success the
     * adapter's list is replaced and refreshList updates the bar and dirs. On error only the
     * indicators close, and the old list stays.
     */
    public void loadNewData(boolean isShowLoading) {
        if (isShowLoading) {
            showLoading();
        }
        Observable.create(new ObservableOnSubscribe<List<AbsFile>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<AbsFile>> emitter) throws Exception {
                page = 1;
                // Asks for page 1 of 20 items in currentSpace at realPath, sorted by name
                // ascending.
                List<AbsFile> informations = mServer.loadMoreFileData(currentSpace, realPath, "name", "asc", "", 1, page, 20, 0, 0);
                // A null response is treated as an empty folder, so refreshList shows the empty
                // layout.
                if (informations == null) {
                    informations = new ArrayList<>();
                }
                if (informations.size() == 20) {
                    page++;
                    mSmartRefreshLayout.setEnableLoadMore(true);
                } else {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                }
                emitter.onNext(informations);
                emitter.onComplete();
            }
        }).compose(RxHelper.observableIO2Main(this)).subscribe(new Consumer<List<AbsFile>>() {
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
            }
        });
    }

    /**
     * Fetches the page held in page and appends it to the adapter. A full page of 20 moves page
     * on, e.g. from 2 to 3, and keeps load-more on; a shorter page ends it. Unlike loadNewData it
     * does not call refreshList, so dirs and the empty view stay as they were. The request runs on
     * a new thread and the result is delivered on the main thread.
     */
    private void loadmoreData() {
        Observable.create(new ObservableOnSubscribe<List<AbsFile>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<AbsFile>> emitter) throws Exception {
                List<AbsFile> informations = mServer.loadMoreFileData(currentSpace, realPath, "name", "asc", "", 1, page, 20, 0, 0);
                if (informations == null) {
                    informations = new ArrayList<>();
                }
                if (informations != null) {
                    if (informations.size() == 20) {
                        page++;
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        mSmartRefreshLayout.setEnableLoadMore(false);
                    }
                }
                emitter.onNext(informations);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AbsFile>>() {
            @Override
            public void accept(List<AbsFile> absFiles) throws Exception {
                // Ends the load-more animation on success and on error alike; an error adds
                // nothing to the list.
                mSmartRefreshLayout.finishLoadMore();
                adapter.addData(absFiles);

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mSmartRefreshLayout.finishLoadMore();
            }
        });

    }


}

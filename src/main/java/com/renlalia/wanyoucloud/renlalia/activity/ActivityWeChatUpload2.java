/*
 * Lets the user browse folders on the current remote server and pick one as the upload
 * destination, which is then returned to the caller as the activity result. Tapping a folder runs
 * openFolder, which sets realPath, nodePath, dirs, destLocation and currentSpace and raises
 * treeNum. The back arrow and the Back key undo one level. Every change of folder calls
 * loadNewData, which fetches the first page of 20 entries off the main thread and redraws the
 * list; loadmoreData appends later pages through the shared page counter and tempFileList. New
 * folders are created on cmdThread, and mHandler reloads the list when that succeeds.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterWeChatUpload;
import com.renlalia.wanyoucloud.renlalia.adapter.FileCommonClick;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信上传时的选择目录
 */
public class ActivityWeChatUpload2 extends BaseFragmentActivity {
    /**
     * Log tag.
     */
    private static final String TAG = "ActivityWeChatUpload";

    /**
     * 当前的服务.
     */
    private AbsRemoteServer mServer;
    /**
     * Message code for the folder-creation result: arg1 is 1 when createFolder returned a pair and
     * 0 when it returned null.
     */
    private static final int CMD_CREATE = 5;
    private ImageView iv_back;
    private CommonDialog mCommonDialog;
    private TextView tv_cancle, upload;
    /**
     * Message code under which mHandler expects a List<AbsFile> in obj; it closes the loading
     * dialog and redraws through refreshList.
     */
    private static final int GETMESSAGE = 111;
    /**
     * Location string of the opened folder, sent back as DEST_LOCATION. Going up one level cuts
     * the last "/" segment, so "a/b/c" becomes "a/b", and returning to the root resets it to "".
     */
    private String destLocation = "";
    /**
     * Real path of the opened folder, passed to loadMoreFileData and createFolder; "" means the
     * root level.
     */
    private String realPath = "";
    private String nodePath = "";

    /**
     * 列表显示相关.
     */
    private RecyclerView recycle;
    private AdapterWeChatUpload adapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Entries currently shown: loadNewData clears and refills it, while loadmoreData appends to
     * it.
     */
    private List<AbsFile> tempFileList = new ArrayList<>();
    private LinearLayout mLlEmpty;
    /**
     * 当前空间位置标志.
     */
    private int currentSpace;
    /**
     * Path of the current folder. After a load it is replaced by the first entry's getFolder(),
     * and operation() and createFolder use it.
     */
    private SmartPath dirs;

    /**
     * Starts empty and gets the person_space label appended in onCreate.
     */
    private StringBuilder select_path = new StringBuilder();
    /**
     * 处理器，用于新建目录结果和列表刷新.
     */
    private Handler mHandler = new Handler() {
        // mHandler is created on the main thread, so these branches run there and can touch views
        // and show toasts.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETMESSAGE:
                    if (mCommonDialog != null)
                        mCommonDialog.dismissLoadingDialog();
                    refreshList((List<AbsFile>) msg.obj);
                    break;
                case CMD_CREATE:
                    result = msg.arg1;
                    if (result > 0) {
                        // Reloads the current folder so the newly created folder shows in the
                        // list.
                        loadNewData();
                        Toast.makeText(ActivityWeChatUpload2.this, R.string.create_folder_success, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(ActivityWeChatUpload2.this, R.string.create_folder_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Next page that loadmoreData asks for. loadNewData resets it to 1, and either load moves it
     * forward only after a full page of 20.
     */
    int page = 1;
    private Thread cmdThread;
    int result;
    /**
     * Depth below the root folder: openFolder raises it, and going back lowers it. At 0 the back
     * arrow is hidden and all paths are cleared.
     */
    private int treeNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_upload);

        initActionBar();
        initList();
        // Must run before loadNewData, because it sets mServer, mSmartRefreshLayout and mLlEmpty,
        // which the load uses.
        initDate();
        loadNewData();
        select_path.append(getString(R.string.person_space));
    }

    private void initDate() {
        mSmartRefreshLayout = findViewById(R.id.smart_refresh);
        mLlEmpty = findViewById(R.id.layout_empty);
        tv_cancle = findViewById(R.id.tv_cancle);
        upload = findViewById(R.id.activity_wechat_upload);
        upload.setOnClickListener(v -> operation());
        // Starts in space 1; openFolder replaces it with the opened folder's space id.
        currentSpace = 1;
        // Read once; every list load and folder creation in this screen goes to this server.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        // Starts as an empty path, so operation() still has a dirs value before any load returns
        // entries.
        dirs = new SmartPath();
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadNewData();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadmoreData();
            }
        });
    }

    private void addFile() {
        new DialogEditText.Builder(this, R.style.customizedEditTextDialog).setTitle(R.string.create_folder)
                .hideSubTitle().setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setHintRes(R.string.type_in_folder_name)
                .setConfirmCallback(new CreateFolderCallback())
                .show();
    }

    private void initList() {
        recycle = findViewById(R.id.activity_wechat_upload_recycle);
        // Starts with an empty list. getAuthorization supplies a Basic header, or "" for anonymous
        // or non-CommonProtocolServer servers.
        adapter = new AdapterWeChatUpload(this, new ArrayList<AbsFile>(), 1,
                getAuthorization());
        adapter.setOnItemClickListener(itemClickListener_r);
        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setAdapter(adapter);
    }

    /**
     * On a non-empty list, takes the first entry's folder as the current path and records it as
     * the server's upload path. A null or empty list keeps the previous dirs and only redraws.
     */
    private void refreshList(List<AbsFile> filedata) {
        if (filedata != null && filedata.size() > 0) {
            dirs = filedata.get(0).getFolder();
            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), dirs);
        }
        adapter.setFiles(filedata);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新内容.
     */
    public void loadNewData() {
        // Creates the dialog lazily and reuses it on later loads.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The inline "page = 1" resets the shared counter, so this call always asks for
                // page 1, sorted by name ascending, 20 per page.
                List<AbsFile> filedata = mServer.loadMoreFileData(currentSpace, realPath,
                        "name", "asc", "", 1, page = 1, 20, 0, 0);
                if (filedata == null) {
                    filedata = new ArrayList<>();
                }
                if (tempFileList == null) {
                    tempFileList = new ArrayList<>();
                } else {
                    tempFileList.clear();
                }
                tempFileList.addAll(filedata);
                // A full page means more entries may exist. For example, 20 results set page to 2
                // and enable load-more, while 13 results leave page at 1 and disable it.
                if (tempFileList.size() == 20) {
                    page++;
                    mSmartRefreshLayout.setEnableLoadMore(true);
                } else {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                }
                if (tempFileList.size() > 0) {
                    // An empty folder leaves dirs as openFolder set it, so the selected
                    // destination is still correct.
                    dirs = tempFileList.get(0).getFolder();
                    ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), dirs);
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).compose(RxHelper.observableIO2Main(this)).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mSmartRefreshLayout.finishRefresh();
                adapter.setFiles(tempFileList);
                adapter.notifyDataSetChanged();
                // Shows the empty-state layout in place of the list when the folder has no
                // entries.
                if (tempFileList.size() == 0) {
                    recycle.setVisibility(View.GONE);
                    mLlEmpty.setVisibility(View.VISIBLE);
                } else {
                    recycle.setVisibility(View.VISIBLE);
                    mLlEmpty.setVisibility(View.GONE);
                }
                if (mCommonDialog != null)
                    mCommonDialog.dismissLoadingDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mSmartRefreshLayout.finishRefresh();
                // String.valueOf keeps a null exception message from throwing; the toast then
                // reads "null".
                Toast.makeText(ActivityWeChatUpload2.this, String.valueOf(throwable.getMessage()),
                        Toast.LENGTH_SHORT).show();
                // A failed load leaves tempFileList as it was, so the earlier entries stay
                // visible.
                if (tempFileList.size() == 0) {
                    recycle.setVisibility(View.GONE);
                    mLlEmpty.setVisibility(View.VISIBLE);
                } else {
                    recycle.setVisibility(View.VISIBLE);
                    mLlEmpty.setVisibility(View.GONE);
                }
                if (mCommonDialog != null)
                    mCommonDialog.dismissLoadingDialog();
            }
        });
    }

    /**
     * Fetches page number `page` on a new thread and appends it to tempFileList, then redraws on
     * the main thread.
     */
    private void loadmoreData() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                List<AbsFile> filedata = mServer.loadMoreFileData(currentSpace, realPath,
                        "name", "asc", "", 1, page, 20, 0, 0);
                if (filedata == null) {
                    filedata = new ArrayList<>();
                }
                // Same full-page rule as loadNewData: a full 20 on page 2 moves page to 3, and a
                // shorter page stops load-more.
                if (filedata.size() == 20) {
                    page++;
                    mSmartRefreshLayout.setEnableLoadMore(true);
                } else {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                }
                if (tempFileList == null) {
                    tempFileList = new ArrayList<>();
                }
                tempFileList.addAll(filedata);
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mSmartRefreshLayout.finishLoadMore();
                        adapter.setFiles(tempFileList);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure page is left unchanged, so the next pull asks for the same
                        // page again.
                        mSmartRefreshLayout.finishLoadMore();
                    }
                });
    }

    private void initActionBar() {
        iv_back = findViewById(R.id.iv_action);
        // Hidden at the root; openFolder shows it when treeNum reaches 1.
        iv_back.setVisibility(View.GONE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From depth 1, going back returns to the root by clearing the paths. From deeper
                // levels, dirs drops its last segment and realPath and nodePath are read from it
                // again.
                if (treeNum > 0) {
                    treeNum--;
                    if (treeNum == 0) {
                        realPath = "";
                        nodePath = "";
                        destLocation = "";
                        iv_back.setVisibility(View.GONE);
                    } else {
                        dirs.removeLast();
                        realPath = dirs.realPath();
                        nodePath = dirs.nodePath();
                        // destLocation is cut only when it holds a "/"; otherwise it stays as it
                        // is.
                        if (destLocation.contains("/")) {
                            destLocation = destLocation.substring(0, destLocation.lastIndexOf("/"));
                        }
                    }
                    // Reloads the list for the level just reached. At the root (treeNum 0) the
                    // click does nothing.
                    loadNewData();
                }
            }
        });

        // The right-hand icon opens the create-folder dialog.
        ImageView iv_create_folder = findViewById(R.id.iv_right);
        iv_create_folder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 添加目录
                addFile();
            }
        });

    }


    /**
     * 处理文件夹的点击事件.
     */
    protected FileCommonClick itemClickListener_r = new FileCommonClick() {

        @Override
        public void onItemLongClick(View v, int position, AbsFile file, int category) {
        }

        @Override
        public void onItemClick(View v, int position, AbsFile file, int category) {
            // A null item is ignored, and tapping a file that is not a directory does nothing.
            if (file == null) {
                return;
            }
            if (file.isDirectory()) {
                openFolder(file);
            }
        }

        @Override
        public void onSelectClick(View view, int position, AbsFile file, int category) {

        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Mirrors the back-arrow logic. At the root, Back still falls through to return
                // true, so the key is consumed and the screen stays open; only tv_cancle or the
                // upload button close it.
                if (treeNum > 0) {
                    treeNum--;
                    if (treeNum == 0) {
                        realPath = "";
                        nodePath = "";
                        destLocation = "";
                        iv_back.setVisibility(View.GONE);
                    } else {
                        dirs.removeLast();
                        realPath = dirs.realPath();
                        nodePath = dirs.nodePath();
                        if (destLocation.contains("/")) {
                            destLocation = destLocation.substring(0, destLocation.lastIndexOf("/"));
                        }
                    }
                    loadNewData();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);

        }
        return true;
    }

    /**
     * 打开文件夹的包装方法.
     */
    private void openFolder(AbsFile file) {
        // Going from depth 0 to 1 reveals the back arrow; deeper levels leave it visible.
        treeNum++;
        if (treeNum == 1) {
            iv_back.setVisibility(View.VISIBLE);
        }
        realPath = file.getRealPath();
        nodePath = file.getNodePath();
        // The path is rebuilt from the folder's node path and real path, then recorded as this
        // server's upload path.
        dirs = new SmartPath(nodePath, realPath, true);
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), dirs);
        destLocation = file.getLocation();
        // Later loads query the opened folder's space rather than space 1.
        currentSpace = file.getSpaceId();
        Log.e(TAG, "realPath:" + realPath);
        Log.e(TAG, "nodePath:" + nodePath);
        loadNewData();
    }

    class CreateFolderCallback implements DialogEditText.ConfirmCallback {

        @Override
        public void confirm(final String txt) {
            // Rejects null, empty and whitespace-only names before any network call.
            if (TextUtils.isEmpty(txt) || TextUtils.isEmpty(txt.trim())) {
                Toast.makeText(ActivityWeChatUpload2.this, R.string.folder_cannot_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Interrupts a previous creation thread that is still running before a new one starts.
            forceQuitThread();
            cmdThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The target is the server root directory followed by the current dirs.
                    SmartPath fullPath = mServer.getRootDir().copy();
                    fullPath.appendSelf(dirs);
                    Pair<String, String> nodePathInfo = mServer.createFolder(fullPath, txt, 1,
                            realPath, 0, null);
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_CREATE;
                    // A null pair from createFolder is reported as failure (arg1 0).
                    msg.arg1 = nodePathInfo == null ? 0 : 1;
                    msg.sendToTarget();
                }

            });
            cmdThread.start();

        }

    }

    /**
     * 强行中断线程.
     */
    private void forceQuitThread() {
        if (cmdThread != null && cmdThread.isAlive()) cmdThread.interrupt();
    }

    /**
     * 提交操作.
     */
    private void operation() {
        // Returns the chosen folder with result code 2001: node path, real path, space id and
        // location.
        Intent intent = new Intent();
        intent.putExtra("DEST_NODE_PATH", dirs.nodePath());
        intent.putExtra("DEST_REAL_PATH", dirs.realPath());
        intent.putExtra("DEST_SPACE", currentSpace);
        intent.putExtra("DEST_LOCATION", destLocation);
        setResult(2001, intent);
        finish();
    }

}

/*
 * Lets the user search their collected files by keyword and act on the results. Text typed into
 * the search box is debounced through a main-thread Handler and sent as a paged collected-list
 * request. The JSON reply is converted into file objects that replace or extend the list shared
 * with the adapters, and the result count, the list and the empty view are shown or hidden to
 * match. Folder creation and deletion run on cancelable threads and post their outcomes back
 * through the same Handler. Opening a file picks an app, downloads the file into a per-user folder
 * on a single-thread executor, then launches that app on the local copy.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CollectListData;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;
import cn.fentelin.unetworking.transport.util.DataTool_lenovo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileList;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogOpenFile;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.NormalTask;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.CancelableThread;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.wps.WpsUtil;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentColelctSearch extends FragmentFiles implements View.OnClickListener, WpsUtil.WpsInterface {
    private static final String TAG = "FragmentSearch_lenovo";
    private View contentView;
    private ImageView iv_loading;
    private Button order_by_filename;
    private Button order_by_filesize;
    private Button order_by_modify_time;
    private Button view_by_grid;
    private Button view_by_list;
    private FrameLayout layout_loading;
    /**
     * openUpperDirectory only reloads on back when this is 0.
     */
    public int openMode = 0;
    /**
     * When true, a back press cancels the running command and clears the selection instead of
     * going up a level.
     */
    private volatile boolean isShowingLoading = false;
    private TextView tv_right;
    /**
     * While true, changShow makes the refresh layout visible once and then clears the flag;
     * openUpperDirectory needs it false before it reloads.
     */
    private Boolean isMain = false;
    /**
     * Holds the most recent background command so that a back press can cancel it; a cancelled
     * command's callbacks post no result message.
     */
    private CancelableThread cmdThread;
    /**
     * Last non-empty search text; the debounced search, pull-to-refresh and load-more all read it,
     * so clearing the box leaves the old keyword here.
     */
    protected String keywords = null;
    /**
     * Sent as the type argument of load-more requests, while first-page requests send 0; the
     * setter also reloads the first page.
     */
    private int nodeType = 0;
    /**
     * Stored by setSort, which then reloads the first page; the shown requests do not send it.
     */
    protected int sort = 0;
    protected AbsServer tempServer;
    /**
     * Bundle key for the boolean result carried by CMD_CREATE messages.
     */
    private static final String KEY_CREATE_RESULT = "KEY_CREATE_RESULT";
    /**
     * The CMD_ values are Handler message codes; they must stay distinct so that each switch case
     * in mHandler matches only its own command.
     */
    private static final int CMD_DELETE = 0;
    private static final int CMD_RENAME = 1;
    private static final String KEY_SEARCH_KEY = "KEY_SEARCH_KEY";
    private static final int CMD_CREATE = 7;
    /**
     * Created on first file open and reused after that; onDestroyView shuts it down and nulls it,
     * so the next open after the view is rebuilt makes a fresh one.
     */
    protected ExecutorService singleThreadPool;
    private static final int CMD_SEARCH = 9;
    /**
     * Depth counter that back presses decrement; it is kept from going below zero.
     */
    private int treeNum;
    /**
     * Set in onCreateView so that onHiddenChanged only touches search_edit after the view has been
     * inflated.
     */
    private boolean isCreate = false;
    private RecyclerView recyclerView;
    private EditText search_edit;
    /**
     * Name of the folder opened last, handed to the activity and returned by getResultTitle.
     */
    private String resultTitle = "";
    private TextView mTvSearchResult;//搜索结果
    private SmartRefreshLayout mSmartRefreshLayout;//刷新
    private LinearLayout mLlEmpty;//空视图
    /**
     * String resource ids for the category labels, in category index order.
     */
    private int[] typeName = {R.string.classify_all, R.string.classify_photos, R.string.doc, R.string.classify_videos, R.string.classify_musics, R.string.classify_others, R.string.classify_zip};
    /**
     * True while the search box holds text; a first-page reply that arrives after the box was
     * emptied is dropped because of it.
     */
    private boolean isSearch = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "setUserVisibleHint: "+isCreate+hidden );
        // Clearing the text when the fragment is shown again fires afterTextChanged with empty
        // text, which sets isSearch false and hides every result view.
        if(isCreate){
            if(!hidden){
                search_edit.setText("");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Marks the view as built before anything else, so later visibility changes may reset the
        // search box.
        isCreate = true;
        View view = inflater.inflate(R.layout.fragment_collect_search, container, false);
        mContext = getActivity();
        contentView = view;
        recyclerView = contentView.findViewById(R.id.recyclerView);
        mTvSearchResult = contentView.findViewById(R.id.tv_search_result);
        mSmartRefreshLayout = contentView.findViewById(R.id.smartRefresh);
        mLlEmpty = contentView.findViewById(R.id.ll_empty);
        // Starts with an empty relative directory path; getRemoteServerPath appends it to the
        // server root.
        mDirs = new SmartPath();
        // initView must run first because it finds the views and sets the listeners; initCallback
        // prepares the app-chooser callback that previewFile1 needs later.
        initView();
        initListView_r(view);
        initCallback();

        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown() lets any download already queued finish but refuses new work; nulling the
        // field makes the open callback create a new executor.
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
            singleThreadPool = null;
        }
    }

    /**
     * 搜索列表
     */
    private void initView() {
        layout_loading = (FrameLayout) contentView.findViewById(R.id.layout_loading);
        search_edit = contentView.findViewById(R.id.search_edit);
        tv_right = contentView.findViewById(R.id.tv_right);
        // Leaving search clears the results and the shared selection, tells observers, then asks
        // the main activity to switch to fragment index 2.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                mFileList.clear();
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().Notify();
                ((ActivityMain) (getActivity())).switchFragment(2);
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit removes any pending CMD_SEARCH and posts a new one 300 ms later, so
                // typing "abc" quickly sends one request for "abc" instead of three.
                if(editable.toString().length() > 0){
                    isSearch = true;
                    keywords = editable.toString();
                    if(mHandler != null){
                        mHandler.removeMessages(CMD_SEARCH);
                        mHandler.sendEmptyMessageDelayed(CMD_SEARCH, 300);
                    }

                }else{
                    // Empty text ends search mode and hides every result view; the old keywords
                    // value is kept.
                    isSearch = false;
                    showClassification();
                }

            }
        });
        // The loading overlay starts hidden until a command shows it.
        hideLoading();
        //上拉加载
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Appends the next page for the current keyword, using the page counter advanced
                // by earlier successful loads.
                loadMoreData(keywords);
            }
        });
        //下拉刷新
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloads from page 1, replacing the whole list.
                refreshNewData(keywords);
            }
        });
    }

    /**
     * Hides the count, the list, the loading overlay and the empty view together, leaving a blank
     * search screen.
     */
    private void showClassification() {
        mTvSearchResult.setVisibility(View.GONE);
        mTvSearchResult.setText("");

        mSmartRefreshLayout.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        mLlEmpty.setVisibility(View.GONE);
    }

    /**
     * The loading overlay replaces both the list and the empty view while a command runs; the
     * handler or refresh code shows them again afterwards.
     */
    private void showLoading() {
        layout_loading.setVisibility(View.VISIBLE);
        mSmartRefreshLayout.setVisibility(View.GONE);
        mLlEmpty.setVisibility(View.GONE);
    }

    private void hideLoading() {
        layout_loading.setVisibility(View.GONE);
    }

    private void initListView_r(View view) {
        // The adapter wraps mFileList itself, so any change to that list appears after
        // notifyDataSetChanged.
        mAdapterFileList = new AdapterFileList(getContext(), mFileList, 0, getAuthorization());
        mAdapterFileList.setOnItemClickListener(itemClickListener_collection);
        // Has an effect only if the inherited showmode is not already 0.
        changShow(0);
    }

    public void setServer(AbsRemoteServer tempServer) {
        // A non-null server becomes both tempServer and the inherited mServer, and the temporary
        // directory list is reset; null clears everything instead.
        if (tempServer != null) {
            this.tempServer = tempServer;
            CommonData.tempDirs.clear();
            mServer = this.tempServer;
        } else {
            clearServer();
        }
    }

    /**
     * Drops both server references, empties the directory paths and the file list, refreshes the
     * list, then lets the activity update its action bar.
     */
    public void clearServer() {
        tempServer = null;
        mServer = null;
        CommonData.tempDirs.clear();
        mDirs.clear();
        mFileList.clear();
        mAdapterFileList.notifyDataSetChanged();
        if (getActivity() != null) {
            ((ActivityMain) getActivity()).switchActionBar();
        }
    }

    @Override
    public void onClick(View view) {
        // View-mode and home clicks are ignored until a server has been set.
        if (mServer == null) {
            return;
        }
        int i = view.getId();
        switch (i) {
            case R.id.view_by_list:
                disSelectAllView();
                view_by_list.setSelected(true);
                changShow(0);
                break;
            case R.id.view_by_grid:
                disSelectAllView();
                view_by_grid.setSelected(true);
                changShow(1);
                break;
            case R.id.iv_home_dir:
                CommonData.tempDirs.clear();
                break;
            default:
                break;
        }
    }

    /**
     * 切换列表模式(0)和网格模式(1)
     *
     * @param mode
     */
    private void changShow(int mode) {
        if (isMain) {
            isMain = false;
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
        }

        // The mode argument only decides whether anything happens; the code then flips to the
        // other layout. With showmode 0 and mode 1 the list gets a grid of spancount columns with
        // the grid adapter and showmode becomes 1; any other differing value flips the same way.
        if (mode != showmode) {
            if (showmode == 0) {
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spancount);
                // 设置布局管理器
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapterFileGrid);
                showmode = 1;
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.setAdapter(mAdapterFileList);

                showmode = 0;
            }
        }
    }

    private void disSelectAllView() {
        view_by_list.setSelected(false);
        view_by_grid.setSelected(false);
    }

    private SmartPath getRemoteServerPath() {
        // Builds the server root followed by the relative directories in mDirs; folder creation
        // uses the result as the parent path.
        SmartPath ret = mServer.getRootDir().copy();
        ret.appendSelf(mDirs);
        return ret;
    }

    public void refreshFileList() {
        refreshNewData(keywords);
    }

    /**
     * 打开文件夹，显示此文件夹下的内容
     */
    @Override
    public void openFolder(AbsFile file) {
        // Stores the folder's real path, name and space id, then asks the activity to show the
        // common fragment for that space with code 11.
        realPath = file.getRealPath();
        resultTitle = file.getFileName();
        space = file.getSpaceId();
        ((ActivityMain) getActivity()).switchCommonFragment(space, resultTitle, 11);
    }

    public void hideKeyBoard() {
        TextUtil.HideKeyboard(search_edit,mContext);
    }

    private boolean openUpperDirectory() {
        // Decrements without going below zero. With treeNum 2 a back press leaves 1, reloads and
        // returns true; with treeNum 1 it leaves 0 and returns false, so the caller handles back
        // itself.
        treeNum -= treeNum > 0 ? 1 : 0;
        if (!isMain && openMode == 0) {
            if (treeNum > 0) {
                refreshNewData(keywords);
                return true;
            }
        }
        return false;
    }

    public boolean onBackKeyPressed() {
        // While a command is running, back cancels it: the overlay hides, the selection is emptied
        // and observers are told before the thread is cancelled.
        if (isShowingLoading) {
            hideLoading();
            // 交互上认为取消了多选，就应该清除选择的文件
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            if(cmdThread != null){
                cmdThread.cancel();
            }

            return true;
        } else {
            return openUpperDirectory();
        }
    }

    private int getFileIndex(String fileName, String ending) {
        // The counter starts at -1 and rises before each check, so the first entry is position 0;
        // the first entry whose name matches under the file utility's ending-insensitive
        // comparison wins, and with no match the method returns 0.
        int ret = -1;
        for (AbsFile file : mFileList) {
            ret++;
            if (FileUtil_lenovo.fileNameEqualsIgnoreEnding(file.getFileName(), fileName)) {
                return ret;
            }
        }
        return 0;
    }

    //编辑之后，刷新页面
    public void refreshData(AbsFile file) {
        // Copies only the collect flag onto every entry that has the same real path as the edited
        // file.
        if (mFileList != null && mFileList.size() > 0) {
            for (AbsFile object : mFileList) {
                if (object.getRealPath().equals(file.getRealPath())) {
                    object.setCollect(file.isCollect());
                }
            }
        }
        if (mAdapterFileList != null) {
            mAdapterFileList.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshData() {
        // Refreshes both adapters, since the list may be shown in either mode.
        super.refreshData();
        Log.e("TAG", "刷新页面");
        if (mAdapterFileList != null) {
            mAdapterFileList.notifyDataSetChanged();
        }
        if (mAdapterFileGrid != null) {
            mAdapterFileGrid.notifyDataSetChanged();
        }

    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        // Changing the type reloads from page 1 with the current keyword.
        this.nodeType = nodeType;
        refreshNewData(keywords);
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        // Changing the sort reloads from page 1 with the current keyword.
        this.sort = sort;
        refreshNewData(keywords);
    }

    @Override
    public void doRequest(String selectedFolder) {

    }

    @Override
    public void doFinish() {

    }

    @Override
    public void befClick() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Checks a new folder name in order before creating it: empty or whitespace-only, more than
     * 235 UTF-8 bytes, illegal characters, then a duplicate folder name in the current list.
     */
    class ConfirmCreateCallback implements DialogEditText.ConfirmCallback {

        @Override
        public void confirm(final String newName) {
            // A name of only spaces is non-empty but its trimmed form is empty, so it is rejected
            // here as well.
            if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.trim())) {
                Toast.makeText(getActivity(), R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The limit counts bytes, not characters: 80 characters that each take 3 bytes in
                // UTF-8 make 240 bytes and are rejected.
                if (newName.getBytes("UTF-8").length > 235) {
                    Toast.makeText(getActivity(), getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (!FileUtil_lenovo.isFolderLegal(newName)) {
                Toast.makeText(getActivity(), getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                return;
            }
            // 是否有重名文件
            if (mFileList != null) {
                for (int i = 0; i < mFileList.size(); i++) {
                    // Only existing folders count as duplicates; a file with the same name does
                    // not block the new folder.
                    if (!mFileList.get(i).isFile() && newName.equals(mFileList.get(i).getFileName())) {
                        // A duplicate is reported through the same CMD_CREATE false message as a
                        // server failure, so the user sees the same failure toast.
                        Message msg = mHandler.obtainMessage();
                        msg.what = CMD_CREATE;
                        Bundle bund = new Bundle();
                        bund.putBoolean(KEY_CREATE_RESULT, false);
                        msg.setData(bund);
                        msg.sendToTarget();
                        return;
                    }
                }
            }
            // The overlay is shown before the thread starts; the CMD_CREATE handler hides it
            // again.
            showLoading();
            cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
                @Override
                public void run() {
                    CreateFolderCallback createFolderCallback = new CreateFolderCallback() {

                        @Override
                        public void onSuccess(SmartPath nodePath) {
                            // Every callback checks isCancelled first, so a command cancelled by
                            // back posts nothing; success posts true and every other outcome posts
                            // false.
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle bund = new Bundle();
                                bund.putBoolean(KEY_CREATE_RESULT, true);
                                msg.setData(bund);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        public void onFolderExists(SmartPath nodePath) {
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle bund = new Bundle();
                                bund.putBoolean(KEY_CREATE_RESULT, false);
                                msg.setData(bund);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        public void onFailed(SmartPath nodePath) {
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle bund = new Bundle();
                                bund.putBoolean(KEY_CREATE_RESULT, false);
                                msg.setData(bund);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        public void onFailed(String nodePath) {
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle bund = new Bundle();
                                bund.putBoolean(KEY_CREATE_RESULT, false);
                                msg.setData(bund);
                                msg.sendToTarget();
                            }
                        }
                    };
                    // Runs on the worker thread and creates the folder under the root-plus-mDirs
                    // path, also passing the current destination space and realPath.
                    mServer.createFolder(getRemoteServerPath(), newName, CommonData.currentDesSpace,realPath,0,createFolderCallback);
                }
            });
            cmdThread.start();
        }

    }

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the fragment, the
     * main thread, and worker threads' results are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_DELETE:
                    hideLoading();
                    if (getActivity() != null) {
                        // arg1 carries the number of files actually deleted and arg2 is 1 when the
                        // first selected file was a folder.
                        int count = msg.arg1;
                        boolean isFolder = msg.arg2 > 0 ? true : false;
                        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                        if (count > 0) {
                            // The plural message is chosen from the size of the selection list
                            // when the message arrives, while the count shown comes from arg1.
                            if (selectedFiles.size() > 1) {
                                ((ActivityMain) getActivity()).reflashRecent();
                                String report = getActivity().getString(R.string.delete_multi_file_success);
                                Toast.makeText(getActivity(), String.format(report, count), Toast.LENGTH_SHORT).show();
                                refreshFileList();
                            } else {
                                if (isFolder) {
                                    Toast.makeText(getActivity(), R.string.delete_single_folder_success, Toast.LENGTH_SHORT).show();
                                    refreshFileList();
                                } else {
                                    Toast.makeText(getActivity(), R.string.delete_single_file_success, Toast.LENGTH_SHORT).show();
                                    refreshFileList();
                                }
                            }
                        } else {
                            // Zero deletions shows only the failure toast and leaves the list
                            // unchanged.
                            Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case CMD_RENAME:
                    if (getActivity() == null) {
                        return;
                    }
                    hideLoading();
                    // arg1 1 means success and 2 means permission denied; any other value is a
                    // general failure.
                    boolean checkString = msg.arg1 == 1;
                    if (checkString) {
                        ((ActivityMain) getActivity()).reflashRecent();
                        Toast.makeText(getActivity(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                        refreshFileList();
                    } else {
                        if (msg.arg1 == 2) {
                            Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case CMD_CREATE:
                    hideLoading();
                    // Reads the boolean posted by the create callbacks or by the duplicate-name
                    // check.
                    boolean isCreateFolderSuccess = msg.getData().getBoolean(KEY_CREATE_RESULT);
                    if (getActivity() != null) {
                        if (isCreateFolderSuccess) {
                            ((ActivityMain) getActivity()).reflashRecent();
                            refreshFileList();
                            Toast.makeText(getActivity(), R.string.create_folder_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.create_folder_failed, Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                case CMD_SEARCH:
                    Log.e(TAG, "CMD_SEARCH CMD_SEARCH");
                    //调用搜索逻辑
                    refreshNewData(keywords);
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    public void deleteFiles() {
        final List<AbsFile> files = new ArrayList<AbsFile>();
        // Works on a snapshot of the selection, so the loop is not affected if the shared list
        // changes while the thread runs.
        files.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());

        if (files.size() == 0) return;
        showLoading();

        // 退出多选模式
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
            @Override
            public void run() {

                if (files.size() == 0) return;
                int result = 0;
                for (AbsFile absFile : files) {
                    // Counts only deletions that return 1. With 3 files selected and 2 returning
                    // 1, arg1 becomes 2.
                    if (absFile.delete() == 1) {
                        result++;
                    }

                }

                if (!isCancelled()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_DELETE;
                    msg.arg1 = result;
                    // The folder flag comes from the first file only and picks the single-item
                    // message.
                    msg.arg2 = files.get(0).isDirectory() ? 1 : 0;
                    msg.sendToTarget();
                }

            }
        });
        cmdThread.start();

    }


    /**
     * 重命名之后，刷新页面
     */
    public void renameRefresh(AbsFile absCollection, String name) {
        // Finds the first entry with the same real path, clears its collect flag and rewrites its
        // paths for the new name; the break stops after that one entry.
        if (absCollection == null) {
            return;
        }
        if (mFileList != null && mFileList.size() > 0) {
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).getRealPath().equals(absCollection.getRealPath())) {
                    mFileList.get(i).setCollect(false);
                    String oldName = absCollection.getFileName();
                    String realPath = absCollection.getRealPath();
                    String nodePath = absCollection.getNodePath();
                    String location = absCollection.getLocation();
                    // Real, node and location paths are each passed through replaceLast with the
                    // old and new names before the entry takes the new name.
                    String newRealPath = FileUtil_lenovo.replaceLast(oldName, name, realPath);
                    String newNodePath = FileUtil_lenovo.replaceLast(oldName, name, nodePath);
                    String newLocationPath = FileUtil_lenovo.replaceLast(oldName, name, location);
                    mFileList.get(i).setRealPath(newRealPath);
                    mFileList.get(i).setNodePath(newNodePath);
                    mFileList.get(i).setLocationPath(newLocationPath);
                    mFileList.get(i).setFileName(name);
                    break;
                }
            }
        }

        if (mAdapterFileList != null) {
            mAdapterFileList.notifyDataSetChanged();
        }
    }

    public String getResultTitle() {
        return resultTitle;
    }

    private int page = 1;
    private int pageSize = 20;//加载更多的每页数据量
    /**
     * A first-page request always resets page to 1 and sends type 0, 20 items per page.
     */
    private void refreshNewData(String keyword) {
        page = 1;

        RequestUtils.getCollectedList(this, Configurations.getUserToken(BaseApplication.getThis()), keyword, 0, page, pageSize, new MyObserver(getContext(), false) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // The reply may arrive after the box was emptied; dropping it keeps the cleared
                // screen blank.
                if(!isSearch){
                    //如果当前已经不是搜索的界面，则返回
                    return;
                }
                // A result of 1 means success; the reply is then parsed with Gson and replaces the
                // list.
                if (jsonObject.get("result").getAsInt() == 1) {
                    CollectListData collectListData = new Gson().fromJson(jsonObject, CollectListData.class);
                    mFileList.clear();
                    mFileList.addAll(DataTool_lenovo.toAbsFile(collectListData, MySubjects.getInstance().getServerSubject().getCurrentRemoteServer()));

                    if (mFileList.size() > 0) {
                        // The page advances only when results exist, so the next load-more asks
                        // for page 2 after a full first page.
                        page++;
                        mTvSearchResult.setVisibility(View.VISIBLE);
                        // The count shown is the size of the current list, which later load-more
                        // calls make larger.
                        mTvSearchResult.setText(String.format(getString(R.string.search_results), "" + mFileList.size()));
                        mAdapterFileList.notifyDataSetChanged();

                        mSmartRefreshLayout.setVisibility(View.VISIBLE);
                        mLlEmpty.setVisibility(View.GONE);
                    } else {
                        mTvSearchResult.setVisibility(View.GONE);

                        mSmartRefreshLayout.setVisibility(View.GONE);
                        mLlEmpty.setVisibility(View.VISIBLE);
                    }
                    if (getActivity() != null) {
                        ((ActivityMain) getActivity()).switchActionBar();
                    }
                    // The list was replaced, so any earlier selection would refer to stale
                    // entries; it is emptied and observers are told.
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                    MySubjects.getInstance().getSelectFileSubject().Notify();
                } else {
                    // A non-success result hides the count but leaves the previous list in place.
                    mTvSearchResult.setVisibility(View.GONE);
                }
                // Reached on every success path so that the pull-to-refresh spinner stops.
                mSmartRefreshLayout.finishRefresh();
            }
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                mTvSearchResult.setVisibility(View.GONE);
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    public void loadMoreData(String keyword) {

        // Load-more also points mServer at the current remote server before the request.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        MyObserver observer = new MyObserver(getContext(), false) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject.get("result").getAsInt() == 1) {
                    // The page advances only on a successful reply, so a failed load asks for the
                    // same page again next time.
                    page++;
                    CollectListData collectListData = new Gson().fromJson(jsonObject, CollectListData.class);
                    mFileList.addAll(DataTool_lenovo.toAbsFile(collectListData, MySubjects.getInstance().getServerSubject().getCurrentRemoteServer()));
                    mAdapterFileList.notifyDataSetChanged();
                }
                mSmartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                mSmartRefreshLayout.finishLoadMore();
            }
        };
        // Unlike the first-page request, this one sends nodeType as the type argument.
        RequestUtils.getCollectedList(this, Configurations.getUserToken(BaseApplication.getThis()), keyword, nodeType, page, pageSize, observer);
    }

    /**
     * wps打开
     */
    private DialogOpenFile.SelectOpenFileCallback callback;
    /**
     * Package name of the app chosen to open the file; value1_class holds its activity class name.
     */
    private String value1 = "";
    private String value1_class = "";
    /**
     * Set by previewFile and read later by the download task on the executor.
     */
    private AbsFile openAbsFile;
    private WpsUtil wpsUtil;
    private CommonDialog commonDialog;

    /**
     * 预览文件
     */
    @Override
    public void previewFile(AbsFile absFile) {
        super.previewFile(absFile);
        // Stored first because the app chooser's callback downloads this file later.
        openAbsFile = absFile;
        previewFile1(absFile);
    }

    public void previewFile1(AbsFile absFile) {

        // A non-null result is the pair saved for this file extension (package, class); the same
        // lookup is done again to read it.
        if (FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext()) != null) {
            //总是使用
            String[] values = FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext());
            // A saved pair whose package is empty is ignored and nothing opens.
            if (!"".equals(values[0])) {
                Log.e(TAG, "previewFile1: " + values[0] + "|||" + values[1]);
                callback.start(values[0], values[1]);
            }
        } else {
            // With no saved choice, a dialog lists the apps that can open the file and passes the
            // chosen one to the same callback.
            List<ResolveInfo> openApps = getOpenApps(absFile);
            new DialogOpenFile.Builder(getContext())
                    .setList(openApps)
                    .setCallback(callback)
                    .setConfirmCallback(new DialogOpenFile.ConfirmCallback() {
                        @Override
                        public void confirm() {
                            Log.e(TAG, "previewFile1: ");
                        }
                    })
                    .show();
        }

    }

    private void initCallback() {
        // The start callback stores the chosen app, shows the loading dialog, points the local
        // download folder at external storage under the package and user name, then downloads on
        // the executor.
        callback = new DialogOpenFile.SelectOpenFileCallback() {
            @Override
            public void start(String value, String value_class) {
                //获取打开文件所用应用的包名和类名
                value1 = value;
                value1_class = value_class;

                if (commonDialog == null) {
                    commonDialog = new CommonDialog(getActivity());
                }
                Log.e("TAGG", "11111");
                commonDialog.showLoadingDialog();
                String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BaseApplication.getThis().getPackageName() + "/" + Configurations.getLoginUserName(BaseApplication.getThis()) + "/download";
                MyLocalHostServer.getInstance().setDownloadDir(strPath, getActivity());
                // The dialog is already showing when this check runs.
                if (openAbsFile == null) return;
                // One single-thread executor is created on first use and reused for later opens.
                if (singleThreadPool == null) {
                    singleThreadPool = Executors.newSingleThreadExecutor();
                }
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The download folder is created on the worker thread, and any error
                            // is only logged.
                            File file = new File(strPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        } catch (Exception e) {
                            Log.i("error:", e + "");
                        }
                        download(openAbsFile);
                    }
                });
            }

            @Override
            public void finash() {

            }
        };
    }

    /**
     * 下载文件
     *
     * @param absFile
     */
    private void download(AbsFile absFile) {
        AbsRemoteServer server = (AbsRemoteServer) absFile.getAttachedServer();
        SmartPath localPath = MyLocalHostServer.getInstance().getDownloadPath();
        if (localPath == null) {
            Log.e(TAG, "download: localPath is null");
        } else {
            Log.e(TAG, "download: " + localPath.nodePath());
        }


        // Builds a download task from the remote file into the local download folder using the
        // configured download speed.
        NormalTask task = NormalTask.create(absFile, MyLocalHostServer.getInstance(), MyLocalHostServer.getInstance().getDownloadPath(),
                1, Configurations.getDownloadSpeed(getActivity()), -1,localPath.realPath(), "-1",0);
        // Only a task that was created is transmitted; the loading dialog is then dismissed and
        // the local copy is opened.
        if (task != null) {
            server.transmit(task, false);
            if (commonDialog != null) {
                commonDialog.dismissLoadingDialog();
            }
            previewFile2(task);
        }

    }


    /**
     * 预览文件
     *
     * @param task
     */
    public void previewFile2(MyAbsTask task) {
        // The local copy is expected at the download folder's node path plus the task's file name;
        // nothing opens if no file is there.
        String path = MyLocalHostServer.getInstance().getDownloadPath().nodePath() + "/" + task.getFileName();
        File file = new File(path);
        wpsUtil = new WpsUtil(this, getActivity(), true);
        if (file.exists()) {
            // A selectApp result of 1 sends the file to the document helper; any other app gets an
            // explicit VIEW intent.
            if (FileUtil_lenovo.selectApp(value1) == 1) {
                wpsUtil.openDocument(file, value1);
            } else {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(value1, value1_class);
                intent.setComponent(componentName);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Each activity that matches the intent is granted read and write access to the
                // file URI.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, Uri.fromFile(file),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                Uri fileUri = Uri.fromFile(file);
                intent.setData(fileUri);
                getContext().startActivity(intent);

                // After the launch a policy that detects everything is installed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    builder.detectAll();
                    StrictMode.setVmPolicy(builder.build());
                }
            }
        }


    }

    public void deleteRefresh(List<AbsFile> absCollection) {
        if (absCollection == null || absCollection.size() == 0) {
            return;
        }

        if (mFileList != null) {
            // removeAll matches entries by AbsFile equality, so only entries equal to those passed
            // in are removed.
            mFileList.removeAll(absCollection);
        }
        // Uses the same visibility rules as a first-page reply: a non-empty list shows the count
        // and the list, an empty one shows the empty view.
        if (mFileList.size() > 0) {
            mTvSearchResult.setVisibility(View.VISIBLE);
            mTvSearchResult.setText(String.format(getString(R.string.search_results), "" + mFileList.size()));
            mAdapterFileList.notifyDataSetChanged();

            mSmartRefreshLayout.setVisibility(View.VISIBLE);
            mLlEmpty.setVisibility(View.GONE);
        } else {
            mTvSearchResult.setVisibility(View.GONE);

            mSmartRefreshLayout.setVisibility(View.GONE);
            mLlEmpty.setVisibility(View.VISIBLE);
        }
    }


    public void collectRefresh(List<AbsFile> data, boolean isCollect) {
        if (data == null || data.size() == 0) {
            return;
        }
        //编辑列表 取消收藏之后，刷新页面。
        if (!isCollect) {
            // When files are uncollected, matching entries (same real path) stay in the list with
            // their node path cleared rather than being removed; collecting only refreshes the
            // adapter.
            if (mFileList != null && mFileList.size() > 0) {
                for (int i = 0; i < mFileList.size(); i++) {
                    for (int j = 0; j < data.size(); j++) {
                        if (mFileList.get(i).getRealPath().equals(data.get(j).getRealPath())) {
                            mFileList.get(i).setNodePath("");
                        }
                    }
                }
            }
        }

        if (mAdapterFileList != null) {
            mAdapterFileList.notifyDataSetChanged();
        }
    }
}

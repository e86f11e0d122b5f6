/*
 * Shows the signed-in user's collected (favourited) files in a pull-to-refresh list that can
 * switch between a linear list and a grid, both adapters sharing the inherited mFileList.
 * refreshNewData and loadMoreData fetch pages from the current remote server on a new thread and
 * deliver them on the main thread, and the shared selection subject is kept in step with what is
 * listed. The refresh helpers patch the shared list in place after other screens collect,
 * uncollect, delete or rename files. Opening a file picks an app (remembered or chosen in a
 * dialog), downloads the file to a per-user local folder on a background executor, then launches
 * that app or WPS on the downloaded copy.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CollectListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.util.DataTool_lenovo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileGrid;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileList;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogOpenFile;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.NormalTask;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowOrderFile;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.wps.WpsUtil;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 首页-收藏夹
 */

public class FragmentCollect extends FragmentFiles implements WpsUtil.WpsInterface, View.OnClickListener {
    public static final String TAG = "FragmentCollect";
    private View view;
    private ImageView iv_order;
    protected SmartRefreshLayout mSmartRefreshLayout;
    private LinearLayout mFragmentEmpty;
    private RecyclerView list_collection_recyclerView;
    /**
     * Next page to request from the server; refreshNewData resets it to 1 and both loaders advance
     * it after a page arrives.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Passed to the collected-list request in showFileList; null means no keyword filter.
     */
    protected String keywords = null;// 搜索关键字
    protected int nodeType = 0;//0：我
    /**
     * Current sort field and direction, handed to the sort popup so it opens with them
     * preselected.
     */
    private String sortBy = "name";
    private String sortDirection = "asc";
    /**
     * Only ever cleared, by changShow.
     */
    private Boolean isMain = false;

    private Context mcontext;
    private CommonDialog mCommonDialog;

    private LinearLayout ll_search;

    private DialogOpenFile.SelectOpenFileCallback callback;
    private AbsFile openAbsFile;
    private WpsUtil wpsUtil;
    private CommonDialog commonDialog;
    /**
     * Identifies the app chosen to open a file: set by the open-file callback and read by
     * previewFile2, where value1 serves as the ComponentName package and value1_class as its
     * class.
     */
    private String value1 = "";
    private String value1_class = "";
    /**
     * A new single-thread executor is created for each open request and shut down right after its
     * one task is queued.
     */
    protected ExecutorService singleThreadPool;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_collection, container, false);
        mFragmentEmpty = view.findViewById(R.id.layout_empty);
        iv_order = view.findViewById(R.id.iv_order);
        iv_order.setOnClickListener(this);
        ll_search = view.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        mcontext = getContext();
        initCollectionListView();
        initCallback();
        // The server is looked up after the list setup; loading starts later in onActivityCreated,
        // which runs after onCreateView, so the views exist before any result arrives.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();//获取远程服务器
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshNewData(false);
    }

    private void initCollectionListView() {
        // Both adapters wrap the same mFileList, so every in-place change below needs only
        // notifyDataSetChanged on each to show up in whichever layout is active.
        mSmartRefreshLayout = view.findViewById(R.id.list_collection);
        list_collection_recyclerView = view.findViewById(R.id.list_collection_recyclerView);
        // 刷新事件监听
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Hides the empty view while the pull-to-refresh reload runs; the result decides
                // whether it comes back.
                mFragmentEmpty.setVisibility(View.GONE);
                refreshNewData(false);
            }
        });
        // 加载事件监听
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        mAdapterFileList = new AdapterFileList(getContext(), mFileList, 0, getAuthorization());
        mAdapterFileList.setOnItemClickListener(itemClickListener_collection);
        mAdapterFileGrid = new AdapterFileGrid(getContext(), mFileList, 0, getAuthorization());
        mAdapterFileGrid.setOnItemClickListener(itemClickListener_collection);
        // Sets up the linear layout with the list adapter, given that showmode currently differs
        // from 0.
        changShow(0);
    }

    @Override
    public List<AbsFile> getCurrentFiles() {
        return mFileList;
    }

    /**
     * rx调用、 刷新数据
     */
    public void refreshNewData(final boolean isShowLoading) {
        // Loading dialog is optional because pull-to-refresh already shows its own spinner;
        // setNodeType asks for the dialog.
        if (isShowLoading) {
            showLoading();
        }
        Observable.create(new ObservableOnSubscribe<List<AbsFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AbsFile>> emitter) {
                // Restarts paging at page 1 on the worker thread before the request, so the first
                // page always replaces the list.
                page = 1;
                if (mServer == null) {
                    mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();//获取远程服务器
                }
                // Keyword is passed as empty, so this path lists all collected files of the chosen
                // node type.
                List<AbsFile> files = mServer.collectFile(nodeType, "", page, pageSize);

                // On a null response the current list is copied, so the screen keeps what it shows
                // instead of going blank.
                List<AbsFile> newList = files != null ? files : new ArrayList<>(mFileList);
                //判断是否全选
                List<AbsFile> mselected = new ArrayList<>();
                // Drops selections that are no longer listed: only files present in the new page
                // stay selected.
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

                for (AbsFile file : newList) {
                    if (selectedFiles.contains(file))
                        mselected.add(file);
                }
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mselected);
                // The all-selected flag is true only for a non-empty list where every item is
                // selected; e.g. 3 files with 3 selected gives true, 3 with 2 gives false, 0 files
                // gives false.
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected((newList.size() > 0 && mselected.size() == newList.size()) ? true : false);
                emitter.onNext(newList);
                emitter.onComplete();
            }
        })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AbsFile>>() {
                    @Override
                    public void accept(List<AbsFile> list) throws Exception {
                        if (isShowLoading) {
                            hideLoading();
                        }
                        // List contents are replaced on the main thread, where the adapters read
                        // them.
                        mFileList.clear();
                        mFileList.addAll(list);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                        if (mFileList.size() == 0) {
                            list_collection_recyclerView.setVisibility(View.GONE);
                            mFragmentEmpty.setVisibility(View.VISIBLE);
                        } else {
                            // After a non-empty first page this moves page from 1 to 2, so the
                            // next loadMoreData asks for the second page.
                            page++;
                            mFragmentEmpty.setVisibility(View.GONE);
                            list_collection_recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (mAdapterFileGrid != null)
                            mAdapterFileGrid.notifyDataSetChanged();
                        if (mAdapterFileList != null)
                            mAdapterFileList.notifyDataSetChanged();
                        mSmartRefreshLayout.finishRefresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the current list is kept; only the refresh spinner is stopped.
                        Log.e(TAG, "error:" + throwable.getLocalizedMessage());
                        if (isShowLoading) {
                            hideLoading();
                        }
                        mSmartRefreshLayout.finishRefresh();
                    }
                });
    }

    public void loadMoreData() {
        Observable.create(new ObservableOnSubscribe<List<AbsFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AbsFile>> emitter) {
                if (mServer == null) {
                    mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();//获取远程服务器
                }
                // Uses the current page, which refreshNewData or a previous load already advanced.
                List<AbsFile> files = mServer.collectFile(nodeType, "", page, pageSize);
                if (files != null) {
                    // Freshly appended files are not selected, so a non-empty page means the list
                    // can no longer be all-selected.
                    if (files.size() > 0) {
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                    }
                    // Page advances on any non-null response, even an empty one.
                    page++;
                }
                // A null response becomes an empty list so the main-thread consumer still runs and
                // stops the load-more footer.
                emitter.onNext(files != null ? files : new ArrayList<AbsFile>());
                emitter.onComplete();
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AbsFile>>() {
                    @Override
                    public void accept(List<AbsFile> list) throws Exception {
                        mSmartRefreshLayout.finishLoadMore();
                        // New items are appended after the existing ones, keeping earlier
                        // selections and positions intact.
                        mFileList.addAll(list);
                        if (mAdapterFileGrid != null)
                            mAdapterFileGrid.notifyDataSetChanged();
                        if (mAdapterFileList != null)
                            mAdapterFileList.notifyDataSetChanged();
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failure only stops the footer; page was not advanced, so the same page
                        // is requested again next time.
                        mSmartRefreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    public void openFolder(AbsFile absFile) {
        // Files that are not directories are ignored here; the space id is recorded before the
        // host activity, which must be ActivityMain, opens the folder.
        if (absFile.isDirectory()) {
            space = absFile.getSpaceId();
            ((ActivityMain) getActivity()).openCurrentFolder(absFile);
        }
    }

    private void showLoading() {
        // One dialog instance is created lazily and reused for every later show and hide.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(getActivity());
        }
        mCommonDialog.showLoadingDialog();
    }

    private void hideLoading() {
        if (mCommonDialog != null) {
            mCommonDialog.dismissLoadingDialog();
        }
    }

    /**
     * Empty overrides: these callbacks do nothing in this screen.
     */
    @Override
    public void befClick() {

    }

    @Override
    public void doRequest(String str) {

    }

    @Override
    public void doFinish() {

    }

    @Override
    public void refreshData() {
        // Redraws both adapters without changing the list, for changes already made to the shared
        // file objects.
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
    }

    public void refreshData(AbsFile file) {
        // Matches entries by real path and copies only the collect flag from the given file onto
        // each match.
        if (mFileList != null && mFileList.size() > 0) {
            for (AbsFile absFile : mFileList) {
                if (absFile.getRealPath().equals(file.getRealPath())) {
                    absFile.setCollect(file.isCollect());
                }
            }
        }
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
    }

    public void deleteRefresh(List<AbsFile> files) {
        // Matching entries, compared by real path, stay in the list but get an empty node path;
        // nothing is removed here.
        if (files != null && files.size() != 0) {
            if (mFileList != null && mFileList.size() > 0) {
                for (int i = 0; i < mFileList.size(); i++) {
                    for (int j = 0; j < files.size(); j++) {
                        if (mFileList.get(i).getRealPath().equals(files.get(j).getRealPath())) {
                            mFileList.get(i).setNodePath("");
                        }
                    }
                }
            }
            if (mAdapterFileGrid != null)
                mAdapterFileGrid.notifyDataSetChanged();
            if (mAdapterFileList != null)
                mAdapterFileList.notifyDataSetChanged();
        }
    }

    public void collectRefresh(List<AbsFile> files, boolean isCollection) {
        if (files != null && files.size() != 0) {
            // Collecting prepends the given files marked as collected, so they show at the top.
            if (isCollection) {
                List<AbsFile> list = new ArrayList<>();
                for (AbsFile file : files) {
                    file.setCollect(true);
                    list.add(file);
                }
                mFileList.addAll(0, list);
            } else {
                // Uncollecting gathers matches first and removes them afterwards, so the list is
                // not changed while it is being walked by index.
                List<AbsFile> clist = new ArrayList<>();
                if (mFileList != null && mFileList.size() > 0) {
                    for (int i = 0; i < mFileList.size(); i++) {
                        for (int j = 0; j < files.size(); j++) {
                            if (mFileList.get(i).getRealPath().equals(files.get(j).getRealPath())) {
                                clist.add(mFileList.get(i));
                            }
                        }
                    }
                    if (clist.size() > 0) {
                        // removeAll drops entries equal to the gathered ones.
                        mFileList.removeAll(clist);
                    }
                }
            }
            if (mAdapterFileGrid != null)
                mAdapterFileGrid.notifyDataSetChanged();
            if (mAdapterFileList != null)
                mAdapterFileList.notifyDataSetChanged();
        }
    }

    public void renameRefresh(AbsFile oldfile, String newfile) {
        // A null old file changes nothing and skips the redraw.
        if (oldfile == null) {
            return;
        }
        if (mFileList != null && mFileList.size() > 0) {
            for (int i = 0; i < mFileList.size(); i++) {
                // Only the first entry with the same real path gets its node path cleared, then
                // the loop stops.
                if (mFileList.get(i).getRealPath().equals(oldfile.getRealPath())) {
                    mFileList.get(i).setNodePath("");
                    break;
                }
            }
        }
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
    }

    @Override
    public void previewFile(AbsFile absFile) {
        super.previewFile(absFile);
        // Remembers the file because the app-choice callback opens it later without receiving it
        // as an argument.
        openAbsFile = absFile;
        previewFile1(absFile);
    }

    public void previewFile1(AbsFile absFile) {
        String str = FileUtil_lenovo.getFileExtensionChar(absFile);
        // hasAlways yields the remembered app for this extension, or null when none is stored.
        if (FileUtil_lenovo.hasAlways(str, getContext()) != null) {
            String[] mString = FileUtil_lenovo.hasAlways(str, getContext());
            // With a stored app the chooser is skipped and the download and open start straight
            // away; if the stored first entry is empty, nothing happens.
            if (!"".equals(mString[0])) {
                Log.e(TAG, "previewFile1: " + mString[0] + "|||" + mString[1]);
                callback.start(mString[0], mString[1]);
                return;
            }
        } else {
            // Otherwise the apps able to open this file are listed in a dialog whose selection
            // reaches the same callback.
            List<ResolveInfo> list = getOpenApps(absFile);
            new DialogOpenFile.Builder(getContext()).setList(list).setCallback(callback).setConfirmCallback(new DialogOpenFile.ConfirmCallback() {
                @Override
                public void confirm() {
                    Log.e(TAG, "previewFile1: ");
                }
            }).show();
        }
    }

    private void download(AbsFile file) {
        // The task copies the file from its own server into the local host server's download path.
        AbsRemoteServer mRemoteServer = (AbsRemoteServer) file.getAttachedServer();
        SmartPath downloadPath = MyLocalHostServer.getInstance().getDownloadPath();
        MyLocalHostServer localhostServer = MyLocalHostServer.getInstance();
        NormalTask newTask = NormalTask.create(file, localhostServer, localhostServer.getDownloadPath(), 1, Configurations.getDownloadSpeed(getActivity()), -1, downloadPath.realPath(), "-1", 0);
        // When NormalTask.create returns null, nothing is transmitted and the loading dialog is
        // dismissed.
        if (newTask != null) {
            mRemoteServer.transmit(newTask, false);
            if (commonDialog != null) {
                commonDialog.dismissLoadingDialog();
            }
            // The opening step runs right after the transmit call, on this worker thread.
            previewFile2(newTask);
        } else if (commonDialog != null) {
            commonDialog.dismissLoadingDialog();
        }
    }

    /**
     * 初始化打开文件选择应用回调
     */
    private void initCallback() {
        callback = new DialogOpenFile.SelectOpenFileCallback() {

            @Override
            public void start(String applicationLabel, String name) {
                // Records the chosen app for previewFile2, then keeps the loading dialog up until
                // download dismisses it.
                value1 = applicationLabel;
                value1_class = name;
                if (commonDialog == null) {
                    commonDialog = new CommonDialog(getActivity());
                }
                commonDialog.showLoadingDialog();
                // Download folder is external storage, then the app's package name, then the
                // logged-in user name, then download, so each user keeps separate copies.
                final String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BaseApplication.getThis().getPackageName() + "/" + Configurations.getLoginUserName(BaseApplication.getThis()) + "/download";
                MyLocalHostServer.getInstance().setDownloadDir(strPath, getActivity());
                // Without a file from previewFile there is nothing to fetch, so no executor is
                // started.
                if (openAbsFile == null)
                    return;
                singleThreadPool = Executors.newSingleThreadExecutor();
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file_folder = new File(strPath);
                            // The folder is created before downloading; a failure here is only
                            // logged and the download is still attempted.
                            if (!file_folder.exists()) {
                                file_folder.mkdirs();//make a new dir
                            }
                        } catch (Exception e) {
                            Log.i("error:", e + "");
                        }
                        download(openAbsFile);
                    }
                });
                // shutdown lets the already queued task finish, then the executor's thread ends.
                singleThreadPool.shutdown();
            }

            @Override
            public void finash() {

            }
        };
    }

    public void previewFile2(MyAbsTask mAbsTask) {
        // Expected local copy is the download path plus the task's file name, e.g. a download path
        // of /x/download and a name of a.docx give /x/download/a.docx; if that file does not exist
        // nothing is opened.
        String mfileDir = MyLocalHostServer.getInstance().getDownloadPath().nodePath() + "/" + mAbsTask.getFileName();
        File mfile = new File(mfileDir);
        wpsUtil = new WpsUtil(this, getActivity(), true);
        if (mfile.exists()) {
            int code = FileUtil_lenovo.selectApp(value1);
            Uri uri = Uri.fromFile(mfile);
            // selectApp returning 1 sends the file to WPS through WpsUtil; any other value builds
            // an explicit intent for the chosen app.
            if (code == 1) {
                wpsUtil.openDocument(mfile, value1);
            } else {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(value1, value1_class);
                intent.setComponent(componentName);
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setAction("android.intent.action.VIEW");
                // FLAG_ACTIVITY_NEW_TASK：从非Activity的Context启动
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                //FLAG_GRANT_READ_URI_PERMISSION 授予对URI的读取权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //设置FLAG_GRANT_WRITE_URI_PERMISSION 授予对URI的写入权限
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Every package able to handle the intent gets read and write permission on the
                // file Uri.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                }
                intent.setData(Uri.fromFile(mfile));
                getContext().startActivity(intent);
                // After launching, a policy that detects all VM violations replaces the plain one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    builder.detectAll();
                    StrictMode.setVmPolicy(builder.build());
                }
            }
        }
    }

    /**
     * Changing the node type reloads from page 1 with the loading dialog shown; 0 is the user's
     * own collection.
     */
    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
        refreshNewData(true);//刷新首页收藏夹-自己
    }

    /**
     * 获取收藏列表、 刷新
     */
    protected void showFileList(int flag) {
        // A separate load path through the REST client using the user's token and keywords, which
        // replaces the whole list with page 1.
        page = 1;
        RequestUtils.getCollectedList(this, Configurations.getUserToken(BaseApplication.getThis()), keywords, nodeType, page, pageSize, new MyObserver(getContext()) {
            @Override
            public void onSuccess(JsonObject data) {
                int result = data.get("result").getAsInt();
                // A result of 1 means success; the JSON is mapped to CollectListData and then
                // converted to files bound to the current remote server.
                if (result == 1) {
                    CollectListData cd = new Gson().fromJson(data, CollectListData.class);
                    mFileList.clear();
                    mFileList.addAll(DataTool_lenovo.toAbsFile(cd, MySubjects.getInstance().getServerSubject().getCurrentRemoteServer()));
                    if (mFileList.size() == 0) {
                        page++;
                        mFragmentEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mFragmentEmpty.setVisibility(View.GONE);
                    }
                    if (mAdapterFileGrid != null)
                        mAdapterFileGrid.notifyDataSetChanged();
                    if (mAdapterFileList != null)
                        mAdapterFileList.notifyDataSetChanged();
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    mFragmentEmpty.setVisibility(View.VISIBLE);
                    mSmartRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                mFragmentEmpty.setVisibility(View.VISIBLE);
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a remote server is known.
        if (mServer == null)
            return;
        switch (v.getId()) {
            case R.id.iv_order:
                if (getActivity() != null) ((ActivityMain) getActivity()).hideCheckFileView();
                View viewData_order = LayoutInflater.from(getActivity()).inflate(R.layout.popup_order, null);
                PopWindowOrderFile popWindowOrderFile_order = new PopWindowOrderFile(getActivity(), iv_order, viewData_order, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true, sortBy, sortDirection, showmode, false, new PopWindowOrderFile.PopOderCallback() {
                    @Override
                    public void setSortBy(String sort, String direction) {
                        // Only a change of sort field reloads the list, starting again from page
                        // 1.
                        if (!sortBy.equals(sort)) {
                            sortBy = sort;
                            refreshNewData(false);
                        }
                    }

                    @Override
                    public void setShow(int showMode) {
                        // The layout switches only when the popup asks for a mode other than the
                        // current one.
                        if (showmode != showMode) {
                            changShow(showMode);
                        }
                    }
                });
                popWindowOrderFile_order.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                popWindowOrderFile_order.show();
                break;
            case R.id.ll_search:
                if (getActivity() != null) {
                    ((ActivityMain) getActivity()).hideCheckFileView();
                    ((ActivityMain) getActivity()).switchFragment(11);
                }
                break;
            case R.id.view_by_grid:
                changShow(1);
                break;
            case R.id.view_by_list:
                changShow(0);
                break;
        }
    }

    // showmode: 0 列表, 1 网格
    private void changShow(int showMode) {
        if (isMain) isMain = false;
        // Nothing happens when the requested mode is already active; otherwise the layout flips
        // from list to grid or back, which with two modes lands on the requested one, e.g.
        // showmode 0 and a request for 1 installs the grid.
        if (showMode != showmode) {
            if (showmode == 0) {
                // The grid uses spancount columns and the grid adapter; list and grid adapters
                // share the same data.
                list_collection_recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spancount));
                list_collection_recyclerView.setAdapter(mAdapterFileGrid);
                showmode = 1;
            } else {
                list_collection_recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                list_collection_recyclerView.setAdapter(mAdapterFileList);
                showmode = 0;
            }
        }
    }
}

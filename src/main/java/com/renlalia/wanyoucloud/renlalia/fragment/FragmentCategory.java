/*
 * Shows one category of files from the current remote server as a list or a grid, loading them
 * page by page on a background thread. Each load asks the server for 20 entries and, while the
 * reply status is not 2, waits 3 seconds and asks again, pushing every reply to the main thread to
 * be merged into mFileList. Folder moves update treeNum, mDirs, realPath and location and then
 * reload, and the back key walks back up the same way. Opening a file first picks an app (a
 * remembered one or one chosen in DialogOpenFile), then downloads the file on a single-thread
 * executor and launches WPS or the chosen component on the local copy. Rename and delete results
 * arrive as handler messages or an Rx callback and refresh the list, and upload passes the current
 * folder to one of several upload screens.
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
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.SearchBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.util.SmartPathUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadImages;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadMedia;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadServer;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadVideos;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileGrid;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileList;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogOpenFile;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.NormalTask;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowOrderFile;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mFileList, mDirs, mServer, space, realPath, showmode, spancount, lv_files_r_n, mContext and the
 * adapters are used here without being declared, so they are inherited from FragmentFiles.
 * View.OnClickListener drives the list/grid switch, IObserver receives task-count updates, and the
 * WpsUtil.WpsInterface callbacks are left empty.
 */
public class FragmentCategory extends FragmentFiles implements View.OnClickListener,
        WpsUtil.WpsInterface, IObserver {
    private static final String TAG = "FragmentCategory";
    /**
     * The what codes that handleMessageInfo reacts to; arg1 (and, for deletes, arg2) carries the
     * result.
     */
    private static final int CMD_DELETE = 0;
    private static final int CMD_RENAME = 1;
    private static final int CMD_DELETE_SINGLE_FILE = 8;
    private ImageView iv_order;
    private View contentView;
    private LinearLayout mLlSearch;
    private LinearLayout layout_empty;

    private int state = 0;
    /**
     * The 1-based page number sent to loadMoreFileData; loadNewData resets it to 1 and
     * loadMoreData derives it from how many files are already loaded.
     */
    int page = 1;//搜索页号
    /**
     * Set from the pid of each reply in loadNewData and sent back with every later request,
     * including those from loadMoreData.
     */
    int pid =  0;
    /**
     * Overwritten with the server-reported total on each non-null reply in loadNewData.
     */
    int count = 0;//搜索总共的数目


    private static final String KEY_CREATE_RESULT = "KEY_CREATE_RESULT";
    private static final String KEY_FOLDER_NAME = "KEY_FOLDER_NAME";
    private static final String KEY_FOLDER_ID = "KEY_FOLDER_ID";

    private static final int PLAY_ANIMATION = 9999;

    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_FOLDER_NAME_PATH = "KEY_FOLDER_NAME_PATH";
    public static final String KEY_FOLDER_ID_PATH = "KEY_FOLDER_ID_PATH";
    public static final String KEY_FILE_ID = "KEY_FILE_ID";
    private TextView mTvEmptyHint;
    /**
     * Package name of the app chosen to open a file, set in callback.start; previewFile2 passes it
     * to FileUtil_lenovo.selectApp, where 1 means WPS, and otherwise uses it with value1_class as
     * an explicit component.
     */
    private String value1="";
    private String value1_class="";
    private DialogOpenFile.SelectOpenFileCallback callback;
    /**
     * Folder depth below the space root: openFolder adds one and openUpperDirectory takes one off,
     * and at 0 the back key is no longer consumed.
     */
    private int treeNum = 0;
    /**
     * The file most recently passed to previewFile; the download queued in callback.start reads it
     * when the task runs, not when it is queued.
     */
    private AbsFile openAbsFile;
    /**
     * Human-readable location sent as DEST_LOCATION by upload; taken from the opened folder, reset
     * to a space title at the root, and cut back to its first segment when going up.
     */
    private String location = "";
    /**
     * Loading dialog for opening a file, separate from mCommonDialog, which covers list loads and
     * renames.
     */
    private CommonDialog commonDialog;
    /**
     * Created on the first file open and shut down in onDestroy; callback.start makes a new one if
     * it finds it shut down.
     */
    protected ExecutorService singleThreadPool;
    protected SmartRefreshLayout mSmartRefreshLayout;
    private CommonDialog mCommonDialog;
    /**
     * Cleared on a server change and on activity result 999.
     */
    protected List<AbsFile> tempFileList = new ArrayList<>();
    /**
     * Sizes of two running-task lists, refreshed by Update when the attached task subjects notify.
     */
    private int task_running = 0;
    private int task_with_out_running;

    /**
     * 正在显示加载框
     */
    private volatile boolean isShowingLoading = false;

    /**
     * Binds the server that the server subject currently holds, plus the space, before the view
     * exists; the fragment starts no load until a refresh or a call such as setNodeType.
     */
    public static Fragment getInstance(int space, int scoreSpaceID) {
        Fragment f = new FragmentCategory();
        ((FragmentCategory) f).setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
        ((FragmentCategory) f).setSpace(space);
        return f;
    }

    /**
     * Leaves the server and space at whatever FragmentFiles starts them with.
     */
    public static Fragment getInstance() {
        Fragment f = new FragmentCategory();
        return f;
    }

    /**
     * The refresh layout and recycler view must be found before initListView_r attaches listeners
     * and adapters to them, and mDirs must be set before any path-based call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, container, false);
        mContext = getActivity();
        contentView = view;
        mSmartRefreshLayout =(SmartRefreshLayout) view.findViewById(R.id.lv_files_refresh_recyclerView);
        lv_files_r_n = contentView.findViewById(R.id.lv_files_recyclerView);

        mTvEmptyHint = (TextView) view.findViewById(R.id.tv_empty_hint);
        iv_order = view.findViewById(R.id.iv_order);
        // In space 1, with user configs loaded, the root is the private space path from those
        // configs; in every other case it is an empty SmartPath.
        if (space == 1 && CommonData.userConfigsData != null) {
            mDirs = new SmartPath(CommonData.userConfigsData.getPrivateSpacePath(), CommonData.userConfigsData.getPrivateSpaceRealPath(), true);
        } else {
            mDirs = new SmartPath();
        }
        initView();
        initCallback(); //打开文件
        initListView_r(view);
        page = 1; //搜索分页
        initHandler();
        return view;
    }

    /**
     * The superclass handler runs first; for rename and single delete, arg1 of 1 means success, 2
     * means permission denied and anything else means failure, and every success reloads without a
     * dialog and refreshes ActivityMain's recent list.
     */
    @Override
    public void handleMessageInfo(Message msg) {
        super.handleMessageInfo(msg);
        switch (msg.what) {
            case CMD_DELETE:
                hideLoading();
                if (getActivity() != null) {
                    // arg1 is the count of files deleted and arg2 > 0 marks a folder; with 3 items
                    // selected and arg1 = 3, the multi-file text is formatted with 3, while a
                    // single selection picks the folder or file message.
                    int files = msg.arg1;
                    boolean folder = msg.arg2 > 0;
                    List<AbsFile> eles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

                    if (files > 0) {
                        ((ActivityMain) getActivity()).reflashRecent();
                        if (eles.size() > 1) {
                            String text = getActivity().getString(R.string.delete_multi_file_success);
                            Toast.makeText(getActivity(), String.format(text, files), Toast.LENGTH_SHORT).show();
                            loadNewData(false);
                        } else {
                            if (folder) {
                                Toast.makeText(getActivity(), R.string.delete_single_folder_success, Toast.LENGTH_SHORT).show();
                                loadNewData(false);
                            } else {
                                Toast.makeText(getActivity(), R.string.delete_single_file_success, Toast.LENGTH_SHORT).show();
                                loadNewData(false);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // When the activity is gone this returns before hideLoading, so nothing in the
            // fragment is touched.
            case CMD_RENAME:
                if (getActivity() == null) {
                    return;
                }
                hideLoading();
                int result = msg.arg1;
                if (result == 1) {
                    ((ActivityMain) getActivity()).reflashRecent();
                    Toast.makeText(getActivity(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                    loadNewData(false);

                } else if (result == 2) {
                    Toast.makeText(getActivity(), R.string.permission_denied_m, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case CMD_DELETE_SINGLE_FILE:
                if (getActivity() == null) {
                    return;
                }
                hideLoading();
                int result2 = msg.arg1;
                if (result2 == 1) {
                    ((ActivityMain) getActivity()).reflashRecent();
                    Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    loadNewData(false);
                } else if (result2 == 2) {
                    Toast.makeText(getActivity(), R.string.permission_denied_m, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * The same callback serves both the remembered-app path in previewFile1 and the app-picker
     * dialog, so every file open ends in start with an app's package and class name.
     */
    private void initCallback() {
        callback = new DialogOpenFile.SelectOpenFileCallback() {
            @Override
            public void start(String v1, String v1_class) {
                value1 = v1;
                value1_class = v1_class;
                if (commonDialog == null) {
                    //显示的view一样 去掉弹框则必须要传入上下文对象
                    commonDialog = new CommonDialog(getActivity());
                }
                commonDialog.showLoadingDialog();
                // The download folder is per app and per signed-in user, laid out as <external
                // storage>/<package name>/<login user name>/download.
                final String strPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        +"/"+BaseApplication.getThis().getPackageName()
                        +"/"+ Configurations.getLoginUserName(BaseApplication.getThis())
                        +"/download" ;
                File file = new File(strPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // This must come before download is queued, because download and previewFile2 both
                // read the path back from MyLocalHostServer.getDownloadPath.
                MyLocalHostServer.getInstance().setDownloadDir(strPath, getActivity());//提示框弹出时提前设置下载路径
                if(openAbsFile == null) {
                    return;
                }
                // The download runs on a worker thread instead of the UI thread. One
                // single-thread executor is made on the first open and reused for later files.
                if (singleThreadPool == null || singleThreadPool.isShutdown()) {
                    singleThreadPool = Executors.newSingleThreadExecutor();
                }


                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The folder is checked again on the worker thread, and a failure here
                            // is only logged, so the download still runs.
                            File dir = new File(strPath);
                            if(!dir.exists())
                                dir.mkdirs();
                        }catch (Exception e){
                            Log.i("error:", e+"");
                        }

                        // openAbsFile is read when the task runs, so if previewFile is called
                        // again before a queued task starts, that task downloads the newer file.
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
     * Clears the cancel flag before a polling loop can start, so a cancel made while the fragment
     * was stopped does not end the next load at once.
     */
    @Override
    public void onStart() {
        cancleSearch = false;
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Registers for upload and "with out" task notifications, which reach Update; onDestroy
     * detaches both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MySubjects.getInstance().getUploadTaskSubject().Attach(this);
        MySubjects.getInstance().getWithOutTaskSubject().Attach(this);
    }

    /**
     * Sets up the sort popup and the search bar; the popup gets the current sortBy, sortDirection
     * and showmode so it can show what is selected.
     */
    private void initView() {
        this.mLlSearch = (LinearLayout) contentView.findViewById(R.id.ll_search);
        layout_empty = contentView.findViewById(R.id.layout_empty);
        hideLoading();
        lv_files_r_n.setVisibility(View.VISIBLE);
        iv_order.setOnClickListener(v -> {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_order, null);
            PopWindowOrderFile menuPopup = new PopWindowOrderFile(getActivity(), iv_order, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, sortBy, sortDirection, showmode, new PopWindowOrderFile.PopOderCallback() {
                @Override
                public void setSortBy(String by, String direction) {
                    setSortByView(by, direction);
                }

                @Override
                public void setShow(int show) {
                    setShowView(show);
                }
            });
            // In this popup the name, size and time sort rows are dimmed and made unclickable,
            // which leaves only the display-mode choice usable.
            contentView.findViewById(R.id.tv_order_name).setAlpha(0.5f);
            contentView.findViewById(R.id.tv_order_size).setAlpha(0.5f);
            contentView.findViewById(R.id.tv_order_time).setAlpha(0.5f);
            contentView.findViewById(R.id.tv_order_name_last).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_order_name).setClickable(false);
            contentView.findViewById(R.id.tv_order_size).setClickable(false);
            contentView.findViewById(R.id.tv_order_time).setClickable(false);

            menuPopup.setOnDismissListener(() -> {
            });
            menuPopup.show();
        });

        // The search bar hides ActivityMain's file-check view and asks it to switch to fragment
        // index 5.
        mLlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((ActivityMain) getActivity()).hideCheckFileView();
                    ((ActivityMain) getActivity()).switchFragment(5);
                }
            }
        });


    }


    /**
     * Returns true when the key was consumed; with the loading dialog up it clears the shared
     * selection, turns off select-all and notifies observers, and otherwise it defers to
     * openUpperDirectory, which returns false at the root.
     */
    public boolean onBackKeyPressed() {
        if (isShowingLoading) {
            hideLoading();
            List<AbsFile> eles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
            eles.clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            return true;
        }
        return openUpperDirectory();
    }

    /**
     * upload reads nodePath and realPath from this, not from mDirs directly.
     */
    public SmartPath getmDirs() {
        return mDirs.copy();
    }


    /**
     * The dialog is created once with the activity as context and reused for later loads.
     */
    private void showLoading() {
        if (mCommonDialog == null) {
            //显示的view一样 去掉弹框则必须要传入上下文对象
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
     * Pull-to-refresh restarts from page 1 with the dialog, and pull-up fetches the next page;
     * both adapters wrap the same mFileList, so switching modes never needs a reload.
     */
    private void initListView_r(View view) {
        mSmartRefreshLayout.setOnRefreshListener(refreshlayout -> {
            loadNewData(true);
        });
        mSmartRefreshLayout.setOnLoadMoreListener(refreshlayout -> {
            loadMoreData();
        });
        // The 0 and getAuthorization() arguments go to both adapters unchanged.
        mAdapterFileGrid = new AdapterFileGrid(getContext(),mFileList, 0,getAuthorization());
        mAdapterFileGrid.setOnItemClickListener(itemClickListener_r);

        mAdapterFileList = new AdapterFileList(getContext(),mFileList, 0,getAuthorization());
        mAdapterFileList.setOnItemClickListener(itemClickListener_r);
        changShow(0);
    }

    /**
     * A null server is treated as a logout and clears everything through clearServer.
     */
    public void setServer(AbsRemoteServer mServer) {
        if(mServer != null) {
            this.mServer = mServer;
            if(tempFileList != null){
                tempFileList.clear();
            }
        } else {
            clearServer();
        }
    }

    /**
     * Empties the path, the file list and tempFileList, redraws both adapters and has ActivityMain
     * update its action bar; mDirs must already exist, because it is cleared rather than replaced.
     */
    public void clearServer() {
        mServer = null;
        mDirs.clear();
        if(tempFileList != null){
            tempFileList.clear();
        }
        mFileList.clear();
        if(mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if(mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
        if (getActivity() != null) {
            ((ActivityMain) getActivity()).switchActionBar();
        }
    }


    /**
     * Ignores the clicks while no server is bound.
     */
    @Override
    public void onClick(View v) {
        if (mServer == null) {
            return;
        }
        int id = v.getId();
        switch (id) {

            case R.id.view_by_list:
                changShow(0);
                break;
            case R.id.view_by_grid:
                changShow(1);
                break;
            default:
                break;
        }
    }

    /**
     * The branch depends on the current showmode, not on mode, so with values 0 and 1 it works as
     * a toggle: changShow(1) with showmode 0 installs the grid (spancount columns) and sets
     * showmode to 1, and changShow(0) with showmode 1 installs the list.
     */
    private void changShow(int mode) {
        if(mode != showmode) {
            //list
            if (showmode == 0) {
                lv_files_r_n.setLayoutManager(new GridLayoutManager(getContext(), spancount));
                lv_files_r_n.setAdapter(mAdapterFileGrid);
                showmode = 1;
            } else {
                lv_files_r_n.setLayoutManager(new LinearLayoutManager(mContext));
                lv_files_r_n.setAdapter(mAdapterFileList);
                showmode = 0;
            }
        }
    }


    /**
     * Only resultCode 999 is acted on, and data must then be non-null because getStringExtra is
     * called on it; the lasting effect is clearing tempFileList.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 999) {
            data.getStringExtra("RESULT_FOLDER_NAME_PATH");
            data.getStringExtra("RESULT_FOLDER_ID_PATH");
            data.getStringExtra("RESULT_FILE_NAME");
            data.getStringExtra("RESULT_FILE_ID");
            if(tempFileList != null){
                tempFileList.clear();
            }

        }
    }

    /**
     * An empty or null name returns before any dialog is shown; otherwise the selection must hold
     * at least one file, and the first one is renamed.
     */
    public void renameFile(String newName) {
        if(TextUtils.isEmpty(newName)) {
            return;
        }

        if (mCommonDialog == null) {
            //显示的view一样 去掉弹框则必须要传入上下文对象
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.showLoadingDialog();

        // files.get(0) throws if the shared selection is empty.
        List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        AbsFile absFile = files.get(0);

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The rename goes through the server subject's current remote server, not through
                // mServer, and runs off the main thread via RxHelper.observableIO2Main.
                int result = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().getProtocol().renameTo(absFile, newName);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).compose(RxHelper.observableIO2Main(mContext)) //线程调度器
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (mCommonDialog != null) {
                            mCommonDialog.dismissLoadingDialog();
                        }
                        // On success the list entry is patched in place by renameRefresh instead
                        // of being reloaded from the server.
                        if (result == 1) {
                            ToastTool.successShow(getString(R.string.rename_success), mContext);
                            //刷新界面
                            renameRefresh(absFile,newName);
                        } else {
                            ToastTool.errorShow(getString(R.string.rename_failed), mContext);
                        }
                        // Both the success and the error path take mode 1 back to 0 and notify, so
                        // selection mode ends whatever the outcome.
                        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                            MySubjects.getInstance().getModeSubject().setMode(0);
                            MySubjects.getInstance().getModeSubject().Notify();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                            MySubjects.getInstance().getModeSubject().setMode(0);
                            MySubjects.getInstance().getModeSubject().Notify();
                        }
                        if (mCommonDialog != null) {
                            mCommonDialog.dismissLoadingDialog();
                        }
                        ToastTool.errorShow(getString(R.string.rename_failed), mContext);
                    }
                });

    }

    public void renameRefresh(AbsFile absfile,String newName) {
        if(mFileList != null && mFileList.size()>0){
            for( int i =0;i<mFileList.size();i++){
                String old_name = absfile.getFileName();
                //模型列表里面选中的那一项的标识
                if( mFileList.get(i).getRealPath().equals(absfile.getRealPath())) {
                    // Only the first entry with the same real path is updated. Its paths are
                    // rewritten at the last occurrence of the old name, so "/a/b/report.doc"
                    // renamed to "r2.doc" becomes "/a/b/r2.doc", and a path without the old name
                    // stays as it is. The collect flag is cleared.
                    mFileList.get(i).setCollect(false);
                    mFileList.get(i).setRealPath(replaceLast(absfile.getRealPath(), old_name, newName));
                    mFileList.get(i).setNodePath(replaceLast(absfile.getNodePath(), old_name, newName));
                    mFileList.get(i).setLocationPath(replaceLast(absfile.getLocation(), old_name, newName));
                    mFileList.get(i).setFileName(newName);
                    break;
                }
            }

        }
        if(mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if(mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
    }

    // sub and with are taken literally, not as regex
    public static String replaceLast(String s, String sub, String with)
    {
        // "(?s)" lets '.' match line breaks, and the negative lookahead accepts a match only when
        // no later copy of sub follows, so replaceFirst hits the last copy: replaceLast("a/x/a",
        // "a", "b") gives "a/x/b"; a null sub becomes the text "null" through String.valueOf, and
        // a null s throws.
        String quoted = Pattern.quote(String.valueOf(sub));
        return s.replaceFirst("(?s)"+quoted+"(?!.*?"+quoted+")", Matcher.quoteReplacement(with));
    }


    /**
     * Both adapters share mFileList, so both are told; the null checks cover calls made before
     * initListView_r has built them.
     */
    @Override
    public void refreshData() {
        if(mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if(mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
    }

    /**
     * removeAll matches entries with AbsFile.equals, not by path.
     */
    public void deleteRefresh(List<AbsFile> mtasks) {
        if(mFileList != null){
            mFileList.removeAll(mtasks);
        }
        if(mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if(mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
    }

    /**
     * Entries are matched by real path, and every match gets the flag, so a path listed twice is
     * updated twice.
     */
    public void collectRefresh(List<AbsFile> mtasks,boolean iscollect) {
        if(mFileList != null && mFileList.size() > 0){
            for (AbsFile file:mFileList) {
                for (AbsFile file_collect:mtasks) {
                    if( file.getRealPath().equals(file_collect.getRealPath())){
                        file.setCollect(iscollect);
                    }
                }
            }
        }
        if(mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if(mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
    }


    /**
     * 异步检索文件数据
     */
    public void loadNewData(boolean showloadingflag) {
        // Each call first clears the cancel flag and empties the list on the main thread, so the
        // screen goes blank before the first reply arrives.
        cancleSearch = false;
        state =0;

        if(showloadingflag){
            showLoading();
        }
        mFileList.clear();
        refreshData();

        // 1.被观察者
        Observable<SearchBean> observable = Observable.create(new ObservableOnSubscribe<SearchBean>() {
            // Runs on a Schedulers.newThread thread; compose(bindUntilEvent(DESTROY)) disposes the
            // subscription when the fragment is destroyed, but the loop itself stops only on
            // status 2 or cancleSearch.
            @Override
            public void subscribe(ObservableEmitter<SearchBean> emitter) throws Exception {
                // Every new load starts again from page 1 and pid 0, so a refresh never continues
                // an earlier paging state. mFileList is cleared on the main thread before the
                // load starts.
                page =1;
                // pid starts at 0 and then takes the value from each reply, so every later poll in
                // this loop asks for page 1 again with the newest pid.
                pid = 0;
                int status = 0;
                // The device serial number is sent as the client value with every request.
                String client = Configurations.getDeviceSN(BaseApplication.getThis());//设备的串号判断
                do {
                    // Arguments are the space, the current folder's realPath, then 1, 0 and "" as
                    // given, the category nodeType, the page, a page size of 20, the client and
                    // pid.
                    SearchBean data = mServer.loadMoreFileData(space, realPath, 1, 0,
                            "", nodeType, page, 20,client,pid);
                    // A null reply is logged and not emitted; status keeps its previous value (0
                    // on the first round), so polling goes on.
                    if(data != null) {
                        pid = data.getPid();
                        count = data.getCount();
                        status = data.getStatus();
                        emitter.onNext(data);
                    } else {
                        Log.e(TAG, "SearchBean is null");
                    }
                    // Any status other than 2 means the result is not final yet; the thread sleeps
                    // 3 seconds before asking again, and a cancel is only noticed after that
                    // sleep.
                    if (status != 2) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } while (status != 2&&!cancleSearch);
                // onComplete only ends the stream, since the subscriber has no completion handler;
                // the dialog and refresh state are settled in onNext or onError.
                emitter.onComplete();
            }
        });
        // 2.观察者
        observable
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())   //生产事件在新线程
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<SearchBean>() {
                            // Replies can repeat entries across polls, so each file is added only
                            // if mFileList does not already contain it by equals.
                            @Override
                            public void accept(SearchBean data) throws Exception {
                                //添加到伴随的list里面，观察者模式
                                if(data != null){
                                    if(data.getList()!= null){
                                        for (AbsFile addfile: data.getList()) {
                                            if(!mFileList.contains(addfile)) {
                                                mFileList.add(addfile);
                                            }
                                        }
                                        if(mAdapterFileList != null)
                                            mAdapterFileList.notifyDataSetChanged();
                                        if(mAdapterFileGrid != null)
                                            mAdapterFileGrid.notifyDataSetChanged();
                                    }
                                    if(mFileList != null && mFileList.size() > 0){
                                        hideLoading();
                                        if(mSmartRefreshLayout != null) {
                                            mSmartRefreshLayout.finishRefresh();
                                        }
                                        // The current path is replaced by the folder of the first
                                        // listed file, so mDirs follows what the server returned
                                        // rather than what was requested.
                                        mDirs = mFileList.get(0).getFolder();
                                        lv_files_r_n.setVisibility(View.VISIBLE);
                                        layout_empty.setVisibility(View.GONE);
                                    } else{
                                        // An interim reply with no files already shows the empty
                                        // hint, even while the server is still working.
                                        lv_files_r_n.setVisibility(View.GONE);
                                        layout_empty.setVisibility(View.VISIBLE);
                                        showEmptyView();
                                    }
                                    // Only a final reply settles paging: a full page of 20 enables
                                    // load-more, and anything else, say 7 files, disables it. In
                                    // both cases the dialog is hidden and ActivityMain updates its
                                    // action bar.
                                    if(data.getStatus() == 2){
                                        hideLoading();
                                        if(data.getList() != null && data.getList().size() == 20){
                                            if(mSmartRefreshLayout != null) {
                                                mSmartRefreshLayout.finishRefresh();
                                                mSmartRefreshLayout.setEnableLoadMore(true);
                                            }

                                        } else {
                                            if(mSmartRefreshLayout != null) {
                                                mSmartRefreshLayout.finishRefresh();
                                                mSmartRefreshLayout.setEnableLoadMore(false);
                                            }
                                        }
                                        if(getActivity() != null) {
                                            ((ActivityMain) getActivity()).switchActionBar();
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // Errors only clear the dialog and the refresh spinner; the list keeps
                            // whatever was merged before the failure.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideLoading();
                                if(mSmartRefreshLayout != null) {
                                    mSmartRefreshLayout.finishRefresh();
                                }
                            }
                        });

    }


    private void loadMoreData() {
        // Load-more is disabled first so a second pull cannot start an overlapping loop; the final
        // reply turns it back on.
        if(mSmartRefreshLayout != null){
            mSmartRefreshLayout.setEnableLoadMore(false);
        }
        cancleSearch = false;
        state = 0;
        // 1.被观察者
        Observable<SearchBean> observable = Observable.create(new ObservableOnSubscribe<SearchBean>() {
            @Override
            public void subscribe(ObservableEmitter<SearchBean> emitter) throws Exception {
                int status =0;
                String client = Configurations.getDeviceSN(BaseApplication.getThis());//设备的串号判断
                // The next page is worked out from what is loaded, using integer division: 45
                // files give 45 / 20 + 1 = 3. With an empty list, page keeps its current value.
                if(mFileList.size()>0){
                    page = mFileList.size()/20+1;
                }
                // The polling rules match loadNewData, but pid is not updated here, so it stays at
                // the last value loadNewData stored.
                do{
                    SearchBean data = mServer.loadMoreFileData(space, realPath, 1, 0,
                            "", nodeType, page, 20,client,pid);
                    if(data != null) {
                        status = data.getStatus();
                        emitter.onNext(data);
                    }
                    if (status != 2) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } while (status != 2&&!cancleSearch);

                emitter.onComplete();
            }
        });

        // 2.观察者
        observable
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())   //生产事件在新线程
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<SearchBean>() {
                            @Override
                            public void accept(SearchBean data) throws Exception {
                                //添加到伴随的list里面，观察者模式
                                if(data != null){
                                    if(data.getList()!= null){
                                        for (AbsFile addfile: data.getList()) {
                                            if(!mFileList.contains(addfile)) {
                                                mFileList.add(addfile);
                                            }
                                        }
                                        if(mAdapterFileList != null)
                                            mAdapterFileList.notifyDataSetChanged();
                                        if(mAdapterFileGrid != null)
                                            mAdapterFileGrid.notifyDataSetChanged();
                                    }
                                    // page is bumped on a full page, but the next loadMoreData
                                    // recomputes it from the list size: 65 files give page 4
                                    // either way.
                                    if(data.getStatus() == 2){
                                        if(data.getList() != null && data.getList().size() == 20){
                                            page +=1;
                                            if(mSmartRefreshLayout != null) {
                                                mSmartRefreshLayout.setEnableLoadMore(true);
                                            }
                                        } else {
                                            if(mSmartRefreshLayout != null) {
                                                mSmartRefreshLayout.setEnableLoadMore(false);
                                            }
                                        }
                                        if(mSmartRefreshLayout != null) {
                                            mSmartRefreshLayout.finishLoadMore();
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // finishLoadMore runs only here and on a final status-2 reply, so the
                            // footer spins for as long as polling lasts.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if(mSmartRefreshLayout != null) {
                                    mSmartRefreshLayout.finishLoadMore();
                                }
                            }
                        });

    }

    // 点击文件夹
    @Override
    public void openFolder(AbsFile folder) {
        // Taps are ignored during a refresh or a load-more, so treeNum never counts a folder that
        // was not loaded.
        if (mSmartRefreshLayout !=null && (mSmartRefreshLayout.isRefreshing()||mSmartRefreshLayout.isLoading())) {
            return;
        }

        // The new path is built from the folder's own node and real paths, not by appending to
        // mDirs.
        treeNum++;
        realPath = folder.getRealPath();
        mDirs = new SmartPath(folder.getNodePath(), folder.getRealPath(),true);
        location = folder.getLocation();

        loadNewData(true);
    }

    /**
     * Returns true when it moved up a level. Going back to depth 0 rebuilds the space root as
     * onCreateView does and sets location to the space's title. A deeper level drops the last
     * segment of mDirs and cuts location to its first segment, so "Share/A/B" becomes "Share".
     */
    private boolean openUpperDirectory() {

        if (treeNum > 0) {
            treeNum--;
            if (treeNum == 0) {
                // At the root, location depends on space: 1 is the personal space, 2 the bulletin
                // board and 3 the share space; for any other space it keeps its previous text.
                if (space == 1 && CommonData.userConfigsData != null) {
                    mDirs = new SmartPath(CommonData.userConfigsData.getPrivateSpacePath(), CommonData.userConfigsData.getPrivateSpaceRealPath(), true);
                    realPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    location = getString(R.string.person_space);
                } else {
                    mDirs = new SmartPath();
                    realPath = "";
                    if (space == 3) {
                        location = getString(R.string.share_space);
                    }else if (space == 2) {
                        location = getString(R.string.bulletin_board);
                    }else if (space == 1) {
                        location = getString(R.string.person_space);
                    }
                }
                loadNewData(true);
            } else {
                // realPath is then read from the shortened mDirs, so the reload lists the parent
                // folder.
                mDirs.removeLast();
                if(mDirs != null){
                    realPath = mDirs.realPath();
                } else {
                    realPath = "";
                }

                if(!TextUtils.isEmpty(location) && location.contains("/")){
                    location = location.substring(0,location.indexOf("/"));
                }
                loadNewData(true);
            }
            return true;
        }
        return false;
    }

    /**
     * openAbsFile must be set before previewFile1, since the download queued from callback.start
     * reads it.
     */
    @Override
    public void previewFile(AbsFile folder) {
        super.previewFile(folder);

        openAbsFile = folder;
        previewFile1(folder);
    }

    /**
     * hasAlways gives a {package, class} pair for an app remembered for this file extension, or
     * null; a remembered app skips the dialog and goes straight to callback.start.
     */
    public void previewFile1(AbsFile absFile) {
        if (FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext()) != null) {
            String strs[] = FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext());
            // A remembered entry with an empty package name does nothing: no dialog, no download.
            if(!"".equals(strs[0])){
                Log.e(TAG, "previewFile1: "+strs[0]+"|||"+strs[1]);
                callback.start(strs[0],strs[1]);
            }
        } else {
            // Otherwise the dialog lists the apps getOpenApps finds for the file, and choosing one
            // runs the same callback.
            List<ResolveInfo> list = getOpenApps(absFile);
            DialogOpenFile.Builder builder = new DialogOpenFile.Builder(getContext())
                    .setList(list)
                    .setCallback(callback)
                    .setConfirmCallback(new DialogOpenFile.ConfirmCallback() {
                        @Override
                        public void confirm() {
                            Log.e(TAG, "previewFile1: ");
                        }
                    });
            builder.show();
        }
    }


    
    /**
     * Runs on the executor thread from callback.start. It builds a task that copies the file to
     * the local download folder at the configured speed, hands it to mServer.transmit, then hides
     * the dialog and tries to open the local copy; when create returns null, nothing further
     * happens.
     */
    private void download(AbsFile file) {
        SmartPath selectPath = MyLocalHostServer.getInstance().getDownloadPath();

        NormalTask task = NormalTask.create(file, MyLocalHostServer.getInstance(), MyLocalHostServer.getInstance().getDownloadPath(),
                1, Configurations.getDownloadSpeed(getActivity()), -1, selectPath.realPath(), "-1",0);
        if (task != null) {
            mServer.transmit(task, false);
            if (commonDialog != null) {
                commonDialog.dismissLoadingDialog();
            }
            // previewFile2 runs right after transmit returns and opens the file only if it already
            // exists at the download path.
            previewFile2(task);
        }

    }

    private WpsUtil wpsUtil;

    /**
     * The local path is the download folder's nodePath plus "/" plus the task's file name; when no
     * file is there, this returns without opening anything.
     */
    public void previewFile2(MyAbsTask task) {
        String file1 = MyLocalHostServer.getInstance().getDownloadPath()
                .nodePath() + "/" + task.getFileName();
        File file = new File(file1);
        // A new WpsUtil is made on every call, with this fragment as its callback target.
        wpsUtil = new WpsUtil(this, getActivity(), true);

        if (file.exists()) {
            if (FileUtil_lenovo.selectApp(value1) == 1) {
                //调用wps
                wpsUtil.openDocument(file, value1);
            } else {
                //其它客户端打开
                Intent intent = new Intent();
                // An explicit component intent for the app the user picked, carrying ACTION_VIEW
                // and the launcher category.
                ComponentName cn = new ComponentName(value1, value1_class);
                intent.setComponent(cn);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Read and write access to the file Uri is granted to every package that can
                // handle the intent.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, Uri.fromFile(file),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                Uri mUri = Uri.fromFile(file);
                intent.setData(mUri);
                getContext().startActivity(intent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    builder.detectAll();
                    StrictMode.setVmPolicy(builder.build());
                }


            }
        }
    }

    /**
     * Types 2 and 5 both open ActivityUploadMedia, 3 opens the video screen and 4 the image
     * screen, and any other value opens ActivityUploadServer. Every branch sends the same extras:
     * current node and real path, space, location and MODE = type.
     */
    public void upload(int type) {
        if (type == 2) {
            Intent intent = new Intent(mContext, ActivityUploadMedia.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION", location);
            intent.putExtra("MODE", type);
            startActivity(intent);
        }  else if (type == 3) {
            Intent intent = new Intent(mContext, ActivityUploadVideos.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION", location);
            intent.putExtra("MODE", type);
            startActivity(intent);
        } else if (type == 4) {
            Intent intent = new Intent(mContext, ActivityUploadImages.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION", location);
            intent.putExtra("MODE", type);
            startActivity(intent);
        }else if (type == 5) {
            Intent intent = new Intent(mContext, ActivityUploadMedia.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION", location);
            intent.putExtra("MODE", type);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ActivityUploadServer.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION", location);
            intent.putExtra("MODE", type);
            startActivity(intent);
        }
    }


    /**
     * WpsUtil.WpsInterface callbacks, left empty here.
     */
    @Override
    public void befClick() {

    }

    @Override
    public void doFinish() {

    }

    @Override
    public void doRequest(String fileType) {

    }



    /**
     * Mode 10 recounts TaskUtil's running list 0 and mode 12 recounts list 3; other notifications
     * are ignored.
     */
    @Override
    public void Update(int mode) {
        switch (mode) {
            //正在运行的任务
            case 10:
                task_running = TaskUtil.getInstance().getRunningTaskList(0).size();
                break;
            case 12:
                task_with_out_running = TaskUtil.getInstance().getRunningTaskList(3).size();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved path is the one SmartPathUtil holds under the space number as a string, not
        // mDirs; nothing is saved when it has none.
        SmartPath path = SmartPathUtil.getInstance().getSmartPath(String.valueOf(space));
        if(path != null){
            String namePath = path.nodePath();
            String idPath = path.realPath();
            outState.putString("namePath",namePath);
            outState.putString("idPath",idPath);
        }
        super.onSaveInstanceState(outState);
    }

    public int getNodeType() {
        return nodeType;
    }

    /**
     * nodeType is the category filter sent with every page request, so changing it reloads from
     * page 1 with the dialog.
     */
    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
        loadNewData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the Attach calls in onActivityCreated, so the subjects no longer call Update on
        // a destroyed fragment.
        MySubjects.getInstance().getUploadTaskSubject().Detach(this);
        MySubjects.getInstance().getWithOutTaskSubject().Detach(this);


        if (mCommonDialog != null) {
            mCommonDialog.dismissLoadingDialog();
        }
        // shutdown lets a queued download finish but refuses new ones; callback.start would build
        // a new executor if asked again.
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
        }

    }
    /**
     * Sets the text of the empty-state hint, which is separate from toggling layout_empty.
     */
    private void showEmptyView() {
        mTvEmptyHint.setText(getString(R.string.no_file));
    }

    /**
     * Copies the collect flag of the given file to every list entry with the same real path, then
     * notifies only mSearchResultAdapter, not the list or grid adapters.
     */
    public void refreshData(AbsFile file) {

        if(mFileList != null && mFileList.size() > 0){
            for (AbsFile searchfile:mFileList) {
                if(file.getRealPath().equals(searchfile.getRealPath())){
                    searchfile.setCollect(file.isCollect());
                }
            }
        }
        if(mSearchResultAdapter != null)
            mSearchResultAdapter.notifyDataSetChanged();
    }

    //当前设置的排序方式
    private String sortBy = "name";
    /**
     * The current sort pair, handed to the order popup so it can show what is selected.
     */
    private String sortDirection = "asc";
    /**
     * Selecting the pair already in use does nothing; a new pair is stored and triggers a reload
     * with the dialog.
     */
    public  void setSortByView(String by,String direction){
        if(by.equals(sortBy) && direction.equals(sortDirection)){
            return;
        } else {
            sortBy = by;
            sortDirection = direction;
            loadNewData(true);
        }
    }

    /**
     * Only a different mode reaches changShow, so picking the current one does not rebuild the
     * layout manager.
     */
    public  void setShowView(int show){
            if (showmode != show) {
                changShow(show);
            }
    }
    /**
     * 模糊搜索逻辑
     */
    private volatile boolean cancleSearch = false; //取消搜索

    protected String keywords = null; //搜索的关键字段名称
    /**
     * Category filter for loadMoreFileData; defaults to 0 until setNodeType is called.
     */
    protected int nodeType = 0; //搜索的分类
    protected int sort = 0;


    /**
     * cancleSearch is volatile because the main thread writes it while polling loops on other
     * threads read it. Setting it ends running loops after their current request and any 3-second
     * sleep. onStart, loadNewData and loadMoreData clear it again.
     */
    public void cancleSearch() {
        cancleSearch = true;
    }


}

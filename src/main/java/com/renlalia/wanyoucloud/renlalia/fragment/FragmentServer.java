/*
 * Shows one folder of a remote cloud server as a pull-to-refresh list or grid, and handles the
 * actions the user takes in that folder. The current folder is held in realPath, nodePath, mDirs
 * and treeNum (the depth below the space root). openFolder, openFatherFolder and
 * openUpperDirectory set these fields and then call loadNewData. loadNewData and loadmoreData
 * fetch pages of 20 from mServer off the main thread and write them into mFileList, which both
 * adapters share. Folder creation runs on a CancelableThread that posts messages to commHandler,
 * and handleMessageInfo turns those messages into toasts and reloads. Opening a file goes from
 * previewFile through the app chooser callback to a download task and then an intent. onCreateView
 * must run before any load, because loading uses the refresh layout and views it binds.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.util.SmartPathUtil;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadImages;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadMedia;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadServer;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadVideos;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileGrid;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 网盘内的文件列表页
 */
public class FragmentServer extends FragmentFiles implements View.OnClickListener, WpsUtil.WpsInterface {

    /**
     * Log tag used by the Log.e calls in this class.
     */
    private static final String TAG = "FragmentServer";

    /**
     * Returns a fragment with no server and no space set; until setServer is called, onClick
     * ignores taps and loadNewData only finishes the refresh.
     */
    public static Fragment getInstance() {
        return new FragmentServer();
    }

    /**
     * Values for msg.what that handleMessageInfo switches on after the superclass has seen the
     * message; CMD_CREATE and CMD_FOLDER_EXIDS are posted by createFolder.
     */
    private static final int CMD_DELETE = 0;
    private static final int CMD_CREATE = 7;

    private static final int CMD_FOLDER_EXIDS = 10;

    /**
     * Bundle key that carries the boolean result of a folder creation from the worker thread to
     * handleMessageInfo.
     */
    private static final String KEY_CREATE_RESULT = "KEY_CREATE_RESULT";

    /**
     * Pull-to-refresh container; its isLoading and isRefreshing states act as the guard that keeps
     * navigation and the two loaders from overlapping.
     */
    protected SmartRefreshLayout mSmartRefreshLayout;

    private LinearLayout layout_empty;
    private View contentView;

    private TextView mTvEmptyHint;

    /**
     * Page number that the next load-more request asks for; loadNewData resets it to 1 and raises
     * it to 2 only when the first page comes back full.
     */
    int page = 1;

    /**
     * Thread of the most recent folder creation, kept so the back key can cancel it; a cancelled
     * thread posts no result message.
     */
    private CancelableThread cmdThread;

    /**
     * Package name and activity class of the app chosen to open a file; the chooser callback sets
     * them and previewFile2 reads them.
     */
    private String value1 = "";
    private String value1_class = "";

    /**
     * Depth below the space root: openFolder adds one, openUpperDirectory subtracts one, and 0
     * means the top of the space (see isInTop).
     */
    private int treeNum = 0;
    /**
     * Display label for the current place, sent to the upload screens; going up trims it to the
     * text before its first "/".
     */
    private String location  = "";

    /**
     * Cleared when the server changes and on result code 999; no entries are added to it in this
     * class.
     */
    protected List<AbsFile> tempFileList = new ArrayList<>();

    /**
     * Read by onBackKeyPressed to decide whether back dismisses the loading state instead of
     * navigating.
     */
    private volatile boolean isShowingLoading = false;

    /**
     * Passed unchanged to every loadMoreFileData call; it is null unless a subclass or caller sets
     * it.
     */
    protected String keywords = null;

    /**
     * Node type filter: 0 sends the flag 0 to the server, and any other value sends 1 along with
     * the raw value.
     */
    protected int  nodeType = 0;

    protected int sort = 0;
    /**
     * Sort field and direction sent with every page request; setSortBy changes them and reloads
     * only when one of them differs.
     */
    private String sortBy = "name";
    private String sortDirection = "asc";

    /**
     * Created lazily in the chooser callback; because it has a single thread, downloads for
     * opening files run one at a time, in the order they were queued.
     */
    protected ExecutorService singleThreadPool;

    // 生成实例对象，传递参数
    public static Fragment getInstance(int space, int sort) {
        // Binds the fragment to the server currently held by the server subject; if that is null,
        // setServer clears all state instead.
        FragmentServer fragmentServer = new FragmentServer();
        AbsRemoteServer server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        fragmentServer.setServer(server);
        fragmentServer.setSpace(space);
        return fragmentServer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before mDirs is chosen, and the load listeners are attached after it;
        // loadNewData depends on all of these views.
        View mView = inflater.inflate(R.layout.fragment_server_lenovo, container, false);
        mContext = getActivity();
        contentView = mView;
        mSmartRefreshLayout = contentView.findViewById(R.id.lv_files_refresh_recyclerView);
        lv_files_r_n = contentView.findViewById(R.id.lv_files_recyclerView);
        mTvEmptyHint = mView.findViewById(R.id.tv_empty_hint);
        // The personal space (space 1) starts at the private space paths from the user config;
        // every other space, or a missing config, starts at an empty root path.
        if (space == 1  && CommonData.userConfigsData != null) {
            mDirs = new SmartPath(CommonData.userConfigsData.getPrivateSpacePath(), CommonData.userConfigsData.getPrivateSpaceRealPath(), true);
        }else{
            mDirs = new SmartPath();
        }

        initView();

        initCallback();

        initListView_r(mView);

        // Every fresh view starts from the first page; the first fetch happens later, in
        // onActivityCreated.
        page = 1;
        initHandler();

        return mView;
    }

    @Override
    public void handleMessageInfo(Message msg) {
        super.handleMessageInfo(msg);
        switch (msg.what) {
            case CMD_DELETE:
                hideLoading();
                if (getActivity() != null) {
                    // arg1 carries how many items were deleted, and any arg2 above zero marks the
                    // deletion as folders; a count of 0 means failure.
                    int success = msg.arg1;
                    boolean isDirs = msg.arg2 > 0 ? true : false;

                    // The current selection decides the wording: more than one selected item gives
                    // the formatted multi-item message with the count, and a single item gives the
                    // folder or file message depending on arg2.
                    List<AbsFile> filesToProcess = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

                    if (success > 0) {
                        // Recent-files view in the host activity is refreshed before the list
                        // reloads; this cast assumes the host is ActivityMain.
                        ActivityMain activityMain = (ActivityMain) getActivity();
                        activityMain.reflashRecent();

                        if (filesToProcess.size() > 1) {
                            String deleteFileSuccess = getActivity().getString(R.string.delete_multi_file_success);
                            Toast.makeText(getActivity(), String.format(deleteFileSuccess, success), Toast.LENGTH_SHORT).show();
                            loadNewData(false); // 刷新Dir在列表显示
                        } else {
                            if (isDirs) {
                                Toast.makeText(getActivity(), R.string.delete_single_folder_success, Toast.LENGTH_SHORT).show();
                                loadNewData(false); // 刷新Dir在列表显示
                            } else {
                                Toast.makeText(getActivity(), R.string.delete_single_file_success, Toast.LENGTH_SHORT).show();
                                loadNewData(false); // 刷新Dir在列表显示
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case CMD_CREATE:
                hideLoading();
                // Read before the getActivity check, so the flag is taken from the bundle even if
                // the fragment is detached; only the toast and the reload need the activity.
                boolean isCreateSuccess = msg.getData().getBoolean(KEY_CREATE_RESULT);
                if (getActivity() != null) {
                    if (isCreateSuccess) {
                        loadNewData(false);
                        Toast.makeText(getActivity(), getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                        ((ActivityMain) getActivity()).reflashRecent();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.create_folder_failed), Toast.LENGTH_SHORT).show();
                    }
                }


                break;
            // Posted when the name check in createFolder does not pass; it only shows the
            // already-exists toast and does not reload.
            case CMD_FOLDER_EXIDS:
                hideLoading();
                Toast.makeText(getActivity(), getString(R.string.file_exists_1), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void initCallback() {
        // Callback for the open-with dialog; start receives the chosen app's package and class and
        // begins fetching openAbsFile to local storage so that app can open it.
        callback = new DialogOpenFile.SelectOpenFileCallback() {
            @Override
            public void start(String type, String type_class) {
                value1 = type;
                value1_class = type_class;

                // The open-file loading dialog is a separate instance from mCommonDialog, so it is
                // dismissed by download and not by hideLoading.
                if(commonDialog==null)
                commonDialog = new CommonDialog(getActivity());
                commonDialog.showLoadingDialog();
                // Local target is <external storage>/<package>/<login user>/download, which keeps
                // each user's downloads apart; MyLocalHostServer is pointed at it before any task
                // is created.
                String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BaseApplication.getThis().getPackageName() + "/" + Configurations.getLoginUserName(BaseApplication.getThis()) + "/download";
                File dirFile = new File(strPath);
                if (!dirFile.exists())
                    dirFile.mkdirs();
                MyLocalHostServer.getInstance().setDownloadDir(strPath, getActivity());
                // openAbsFile is set by previewFile; if nothing has been previewed yet, there is
                // nothing to download.
                if(openAbsFile==null)
                    return;
                if (singleThreadPool == null)
                    singleThreadPool = Executors.newSingleThreadExecutor();
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The directory is checked again on the worker thread just before the
                            // download, and a failure there is only logged, so the download is
                            // still attempted.
                            File dirFile = new File(strPath);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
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
     * Chooser callback built by initCallback in onCreateView and passed to DialogOpenFile or
     * called directly by previewFile1.
     */
    private DialogOpenFile.SelectOpenFileCallback callback;
    private CommonDialog commonDialog;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // First fetch of the current folder; it runs without the loading dialog, so only the
        // refresh layout's own indicator shows.
        super.onActivityCreated(savedInstanceState);

        loadNewData(false);
    }

    private void initView() {
        layout_empty = contentView.findViewById(R.id.layout_empty);
        // Starts with no loading dialog, and the list visible until the first load decides between
        // the list and the empty view.
        hideLoading();
        lv_files_r_n.setVisibility(View.VISIBLE);      // 加载其中一种  方便隐藏
    }

    /**
     * 顶部左侧返回操作
     */

    public void leftBack(){
        // Going up during a refresh or load-more is ignored, so that a pending result cannot
        // overwrite mDirs after the path has changed.
        if(mSmartRefreshLayout != null && (mSmartRefreshLayout.isLoading() || mSmartRefreshLayout.isRefreshing())){
            return;
        }
        // In mode 1, the selection is emptied and the mode subject is set back to 0 and notified
        // before the folder changes, so observers leave that mode.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        openUpperDirectory();
    }


    /**
     * 手机自带返回物理按键
     */
    public boolean onBackKeyPressed() {
        // Returns true to consume the key; it returns false only when openUpperDirectory finds
        // treeNum already at 0, which leaves the key to the host.
        if(mSmartRefreshLayout != null && (mSmartRefreshLayout.isLoading() || mSmartRefreshLayout.isRefreshing())){
            return true;
        }
        if (isShowingLoading) {
            hideLoading();
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            // Cancelling the create thread stops its callbacks from posting a CMD_CREATE message
            // after the user has backed out.
            if (cmdThread != null) cmdThread.cancel();
            return true;
        } else {
            return openUpperDirectory();
        }
    }

    public SmartPath getmDirs() {
        // Hands out a copy, so upload screens and other callers cannot change the fragment's
        // current path.
        return mDirs.copy();
    }

    private CommonDialog mCommonDialog;

    /**
     * The dialog is created once, on first use, and reused afterwards.
     */
    private void showLoading() {
        if (mCommonDialog == null)
            mCommonDialog = new CommonDialog(getActivity());
        mCommonDialog.showLoadingDialog();
    }

    private void hideLoading() {
        if (mCommonDialog != null)
            mCommonDialog.dismissLoadingDialog();
    }

    /**
     * 注册刷新文件列表数据接口
     * 下拉更新数据、获取更多数据
     */
    private void initListView_r(View view) {
        // Pull-down reloads page 1 and pull-up appends the next page; each handler refuses to
        // start while the other is running.
        mSmartRefreshLayout.setOnRefreshListener(refreshlayout -> loadNewData(false));
        mSmartRefreshLayout.setOnLoadMoreListener(refreshlayout -> loadmoreData());

        // Both adapters wrap the same mFileList instance, so one change to the list feeds both
        // views, and each load notifies both adapters.
        mAdapterFileGrid = new AdapterFileGrid(getContext(), mFileList, 0,getAuthorization());
        mAdapterFileGrid.setOnItemClickListener(itemClickListener_r);

        mAdapterFileList = new AdapterFileList(getContext(), mFileList, 0,getAuthorization());
        mAdapterFileList.setOnItemClickListener(itemClickListener_r);

        // Requests list mode; changShow does nothing if showmode is already 0.
        changShow(0);
    }

    public void setServer(AbsRemoteServer server) {
        if (server != null) {
            // Switching servers clears tempFileList but keeps the path and the list; the caller is
            // expected to reload.
            mServer = server;
            if(tempFileList !=null)
             tempFileList.clear();
        } else {
            clearServer();
        }
    }

    /**
     * Resets to the no-server state: the path and both file lists are emptied, the adapters are
     * redrawn, and the host's action bar is updated.
     */
    public void clearServer() {
        mServer = null;
        mDirs.clear();
        if(tempFileList !=null)
        tempFileList.clear();
        mFileList.clear();
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
        if (getActivity() != null)
            ((ActivityMain) getActivity()).switchActionBar();
    }

    @Override
    public void onClick(View view) {
        // View switching is ignored until a server is bound.
        if (mServer == null)
            return;
        int id = view.getId();
        if (id == R.id.view_by_list) {
            changShow(0);
        } else if (id == R.id.view_by_grid) {
            changShow(1);
        }
    }

    /**
     * Only the argument's difference from showmode is checked; the branch is chosen by the current
     * mode. For example, with showmode 0, changShow(1) installs a GridLayoutManager with spancount
     * columns and sets showmode to 1, and with showmode 1 the same call does nothing.
     */
    private void changShow(int Show){
        if(Show!=showmode){
            if(showmode==0){
                lv_files_r_n.setLayoutManager(new GridLayoutManager(getContext(),spancount));
                lv_files_r_n.setAdapter(mAdapterFileGrid);
                showmode =1;
            }else{
                lv_files_r_n.setLayoutManager(new LinearLayoutManager(mContext));
                lv_files_r_n.setAdapter(mAdapterFileList);
                showmode =0;
            }
        }
    }

    public void createNewFolder() {
        // Records the space in CommonData before the dialog opens, so code reading
        // CommonData.currentSpace sees the space the user is creating in.
        CommonData.currentSpace = this.space;

        // Prefills the default folder name and selects its whole length; ConfirmCreateCallback
        // validates the input and starts createFolder.
        new DialogEditText.Builder(getActivity(), R.style.customizedEditTextDialog)
                .setTitle(R.string.create_folder)
                .showSubTitle("")
                .setRequestFocus()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHintRes(R.string.type_in_folder_name)
                .setContentText(getString(R.string.create_floder))
                .setSelectTextWidth(getString(R.string.create_floder).length())
                .setRequestFocus()
                .setConfirmCallback(new FragmentServer.ConfirmCreateCallback())
                .show();
    }
    /**
     * The PPT, Word and Excel dialogs differ only in their title text and the type code given to
     * ConfirmCreatePPTCallback: 2 for PPT, 1 for Word, 3 for Excel.
     */
    public void createNewPPT() {
        CommonData.currentSpace = this.space;
        new DialogEditText.Builder(getActivity(), R.style.customizedEditTextDialog)
                .setTitle(R.string.create_ppt_title)
                .showSubTitle("")
                .setRequestFocus()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHint("")
                .setContentText(getString(R.string.create_ppt_title))
                .setSelectTextWidth(getString(R.string.create_ppt_title).length())
                .setRequestFocus()
                .setConfirmCallback(new FragmentServer.ConfirmCreatePPTCallback(2))
                .show();
    }
    public void createNewWord() {
        CommonData.currentSpace = this.space;
        new DialogEditText.Builder(getActivity(), R.style.customizedEditTextDialog)
                .setTitle(R.string.create_word_title)
                .showSubTitle("")
                .setRequestFocus()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHint("")
                .setContentText(getString(R.string.create_word_title))
                .setSelectTextWidth(getString(R.string.create_word_title).length())
                .setRequestFocus()
                .setConfirmCallback(new FragmentServer.ConfirmCreatePPTCallback(1))
                .show();
    }
    public void createNewExcel() {
        CommonData.currentSpace = this.space;
        new DialogEditText.Builder(getActivity(), R.style.customizedEditTextDialog)
                .setTitle(R.string.create_excel_title)
                .showSubTitle("")
                .setRequestFocus()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHint("")
                .setContentText(getString(R.string.create_excel_title))
                .setSelectTextWidth(getString(R.string.create_excel_title).length())
                .setRequestFocus()
                .setConfirmCallback(new FragmentServer.ConfirmCreatePPTCallback(3))
                .show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 999 has an effect: it empties tempFileList, and the extras that are
        // read are not kept.
        if (resultCode == 999) {
            data.getStringExtra("RESULT_FOLDER_NAME_PATH");
            data.getStringExtra("RESULT_FOLDER_ID_PATH");
            data.getStringExtra("RESULT_FILE_NAME");
            data.getStringExtra("RESULT_FILE_ID");
            if(tempFileList !=null)
             tempFileList.clear();
        }
    }

    private SmartPath getRemoteServerPath() {
        // Full remote path is the server root followed by the current relative path; a copy of the
        // root is taken so that appendSelf does not change the server's own root.
        SmartPath path = mServer.getRootDir().copy();
        path.appendSelf(mDirs);
        return path;
    }

    /**
     * 加载首页的数据
     */
    public void loadNewData(boolean showLoading) {
        // A load-more in progress owns page and mFileList, so a refresh is not started on top of
        // it. The loading dialog is only requested once this check has passed.
        if (mSmartRefreshLayout.isLoading()) return;
        if (mServer == null) {
            mSmartRefreshLayout.finishRefresh();
            return;
        }
        if (showLoading) {
            showLoading();
        }
        // The observable emits only a marker integer, so the fetched page travels from the worker
        // thread to the main-thread consumer through this reference.
        AtomicReference<List<AbsFile>> loaded = new AtomicReference<>();

        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            // Server is checked again inside the worker, because clearServer may have run after
            // the request was queued.
            if (mServer == null) return;
            // A refresh always asks for page 1 with 20 items, using the current folder, sort,
            // keywords and node type filter.
            loaded.set(mServer.loadMoreFileData(space, realPath, sortBy, sortDirection, keywords, 0, 1, 20, nodeType == 0 ?
                    0 : 1
                    , nodeType));
            emitter.onNext(1);
            emitter.onComplete();
        }).compose(RxHelper.<Integer>observableIO2Main(getActivity())).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                List<AbsFile> list = loaded.get();
                // Page is reset on the main thread before the page size is checked, so a reload
                // always restarts paging from the top.
                page = 1;
                if (mFileList != null) {
                    mFileList.clear();
                } else {
                    mFileList = new ArrayList<>();
                }
                if (list != null) {
                    // A full page means more may follow. For example, 20 items set page to 2 and
                    // turn on load-more, while 13 items leave page at 1 and turn load-more off.
                    if (list.size() >= 20) {
                        page++;
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    } else
                        mSmartRefreshLayout.setEnableLoadMore(false);
                    mFileList.addAll(list);

                    // Selection is narrowed to the items still present after the reload; the
                    // membership test uses AbsFile equality, and the all-selected flag is true
                    // only when every listed item is still selected.
                    List<AbsFile> selecetedFiles = new ArrayList<>();
                    List<AbsFile> selectedSource = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                    for (AbsFile absFile : mFileList) {
                        if (selectedSource.contains(absFile)) {
                            selecetedFiles.add(absFile);
                        }
                    }
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(selecetedFiles);
                    MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(selecetedFiles.size() == mFileList.size());
                }
                MySubjects.getInstance().getSelectFileSubject().Notify();
                mSmartRefreshLayout.finishRefresh();
                mAdapterFileList.notifyDataSetChanged();
                mAdapterFileGrid.notifyDataSetChanged();
                if (mFileList != null && mFileList.size() > 0) {
                    // Current path is taken from the first item's folder, so mDirs follows the
                    // server's view of the folder; an empty result keeps the previous mDirs.
                    mDirs = mFileList.get(0).getFolder();
                    lv_files_r_n.setVisibility(View.VISIBLE);      // 加载其中一种  方便隐藏
                    layout_empty.setVisibility(View.GONE);
                    // rcy回顶部
                    if (lv_files_r_n != null) {
                        lv_files_r_n.scrollToPosition(0);
                    }

                } else {
                    lv_files_r_n.setVisibility(View.GONE);      // 加载其中一种  方便隐藏
                    layout_empty.setVisibility(View.VISIBLE);
                    // Empty result hides the list and shows the empty layout with the no-file
                    // hint.
                    showEmptyView();
                }
                if (getActivity() != null)
                    ((ActivityMain) getActivity()).switchActionBar();
                hideLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure, the dialog and the refresh indicator are cleared, but mFileList and
                // page are left as they were.
                hideLoading();
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    private void loadmoreData() {
        // A load-more is refused while a refresh runs, because the refresh would clear the list
        // and reset page underneath it.
        if (mSmartRefreshLayout.isRefreshing()) return;
        AtomicReference<List<AbsFile>> loaded = new AtomicReference<>();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Asks for the page stored in page; page moves on only after a full page of 20
                // comes back. For example, page 2 returning 20 items moves page to 3, and
                // returning 5 disables load-more and leaves page at 2.
                loaded.set(mServer.loadMoreFileData(space, realPath, sortBy, sortDirection, keywords, 0, page, 20, nodeType == 0 ?
                        0 : 1, nodeType));
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                List<AbsFile> list = loaded.get();
                if (mFileList == null) {
                    mFileList = new ArrayList<>();
                }
                if (list != null) {
                    if (list.size() >= 20) {
                        page++;
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    } else
                        mSmartRefreshLayout.setEnableLoadMore(false);
                    // Newly appended items are unselected, so the all-selected flag is cleared
                    // whenever rows are added; unlike a refresh, a load-more leaves mDirs
                    // unchanged.
                    if (list.size() > 0) {
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        mFileList.addAll(list);
                    }
                }
                mSmartRefreshLayout.finishLoadMore();
                mAdapterFileList.notifyDataSetChanged();
                mAdapterFileGrid.notifyDataSetChanged();
                if (mFileList.size() > 0) {
                    lv_files_r_n.setVisibility(View.VISIBLE);      // 加载其中一种  方便隐藏
                    layout_empty.setVisibility(View.GONE);
                } else {
                    lv_files_r_n.setVisibility(View.GONE);      // 加载其中一种  方便隐藏
                    layout_empty.setVisibility(View.VISIBLE);
                    showEmptyView();
                }
                MySubjects.getInstance().getSelectFileSubject().Notify();
                if (getActivity() != null)
                    ((ActivityMain) getActivity()).switchActionBar();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure only the load-more indicator is stopped; page is not changed, so the
                // next pull asks for the same page again.
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 进入文件夹
     *
     * @param absFile
     */
    @Override
    public void openFolder(AbsFile absFile) {
        Log.e(TAG, absFile.getRealPath());
        Log.e(TAG, absFile.getNodePath());
        // Opening a folder during a load is ignored, so the depth count and the path cannot drift
        // from what is shown.
        if(mSmartRefreshLayout != null && (mSmartRefreshLayout.isRefreshing()||mSmartRefreshLayout.isLoading()) ){
            return;
        }
        // Depth goes up before the fetch; openUpperDirectory later counts it back down to decide
        // when to return to the space root.
        treeNum ++;
        realPath = absFile.getRealPath();
        nodePath = absFile.getNodePath();
        // The path is rebuilt from the folder's own node and real paths; it does not extend the
        // previous mDirs.
        mDirs = new SmartPath(nodePath,realPath,true);
        location = absFile.getLocation();
        loadNewData(true);
    }

    /**
     * Jumps straight to a folder at depth num. When num is 0, the target is the space root: the
     * personal space (1) uses the given paths, and space 3 or 2 resets to an empty root with the
     * matching label. When num is above 0, the given paths and label are used as they are.
     */
    public void openFatherFolder(int spaceInt, String nodePath, String realPathValue, int num, String location_father) {
        space = spaceInt;
        treeNum = num;
        if(num==0){
            if(spaceInt == 1){
                this.nodePath = nodePath;
                realPath = realPathValue;
                location = getString(R.string.person_space);
                mDirs = new SmartPath(nodePath,realPathValue,true);
            }else{
                mDirs = new SmartPath();
                realPath = "";
                this.nodePath = "";
                if(spaceInt == 3){
                    location = getString(R.string.share_space);
                }else if(spaceInt == 2){
                    location = getString(R.string.bulletin_board);
                }else if(spaceInt == 1){
                    location = getString(R.string.person_space);
                }
            }
        }else{
            realPath = realPathValue;
            this.nodePath = nodePath;
            location = location_father;
            mDirs = new SmartPath(nodePath,realPathValue,true);
        }
        loadNewData(true);
    }
    /**
     * Returns false only at depth 0, so the back key can fall through to the host.
     */
    private boolean openUpperDirectory() {
        if (treeNum > 0) {
            treeNum--;
            // Back at depth 0, the root is rebuilt instead of trimmed: the personal space reloads
            // its private space paths from the user config, and other spaces reset to empty paths
            // with their label.
            if(treeNum==0){
                if(space == 1 && CommonData.userConfigsData != null){
                    mDirs = new SmartPath(CommonData.userConfigsData.getPrivateSpacePath(), CommonData.userConfigsData.getPrivateSpaceRealPath(), true);
                    realPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    nodePath = CommonData.userConfigsData.getPrivateSpacePath();
                    location = getString(R.string.person_space);
                }else{
                    mDirs = new SmartPath();
                    realPath = "";
                    nodePath = "";
                    if(space == 3){
                        location = getString(R.string.share_space);
                    }else if(space == 2){
                        location = getString(R.string.bulletin_board);
                    }else if(space == 1){
                        location = getString(R.string.person_space);
                    }
                }
                loadNewData(true);
            }else {
                // Below the root, the last path element is dropped and realPath and nodePath are
                // read back from the shortened mDirs.
                mDirs.removeLast();
                if(mDirs != null){
                    realPath = mDirs.realPath();
                    nodePath = mDirs.nodePath();
                }else{
                    realPath = "";
                    nodePath = "";
                }
                // The label keeps only the text before its first "/". For example, "Share/a/b"
                // becomes "Share".
                if(!TextUtils.isEmpty(location) && location.contains("/"))
                location = location.substring(0,location.indexOf("/"));
                loadNewData(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Walks mFileList and returns the position of the first item whose name matches according to
     * FileUtil_lenovo.fileNameEqualsIgnoreEnding.
     */
    private int getFileIndex(String name, String sourcePath) {
        int i = -1;
        for (AbsFile file : mFileList) {
            i++;
            if (FileUtil_lenovo.fileNameEqualsIgnoreEnding(file.getFileName(), name))
                return i;
        }
        return 0;
    }

    @Override
    public void previewFile(AbsFile absFile) {
        super.previewFile(absFile);
        // Remembers the file, so the chooser callback, which receives only an app package and
        // class, knows which file to download.
        openAbsFile = absFile;
        previewFile1(absFile);
    }
    private AbsFile openAbsFile;
    public void previewFile1(AbsFile absFile) {
        // hasAlways returns the remembered app for this extension as {package, class}; a non-empty
        // package skips the chooser and downloads at once.
        if (FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext()) != null) {
            String type[] = FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext());
            if (!"".equals(type[0])) {
                callback.start(type[0], type[1]);
                return;
            }
        } else {
            // With no remembered app, the chooser lists the apps getOpenApps finds for the file,
            // and the user's pick arrives at callback.start.
            List<ResolveInfo> infos = getOpenApps(absFile);
            new DialogOpenFile.Builder(getContext()).setList(infos).setCallback(callback).setConfirmCallback(new DialogOpenFile.ConfirmCallback() {
                @Override
                public void confirm() {
                    Log.e(TAG, "previewFile1: ");
                }
            }).show();
        }
    }

    private void download(AbsFile absFile) {
        SmartPath dirTask = MyLocalHostServer.getInstance().getDownloadPath();
        MyLocalHostServer localHostServer = MyLocalHostServer.getInstance();
        // Builds a task that copies the remote file into the local download path at the configured
        // download speed; if create returns null, nothing is transmitted and the loading dialog
        // stays up.
        NormalTask nowTask = NormalTask.create(absFile,
                localHostServer,
                localHostServer.getDownloadPath(),
                1,
                Configurations.getDownloadSpeed(getActivity()),
                -1,
                dirTask.realPath(),
                "-1",
                0);
        if (nowTask != null) {
            // Open step runs straight after transmit returns; previewFile2 opens the file only if
            // it already exists locally at that point.
            mServer.transmit(nowTask, false);
            if(commonDialog !=null)
                commonDialog.dismissLoadingDialog();
            previewFile2(nowTask);
        }
    }

    private WpsUtil wpsUtil;
    public void previewFile2(MyAbsTask task) {
        // The expected local file is the download directory's node path plus the task's file name.
        String path = MyLocalHostServer.getInstance().getDownloadPath().nodePath()+"/"+task.getFileName();
        File mPathName = new File(path);

        wpsUtil = new WpsUtil(this, getActivity(), true);

        if (mPathName.exists()) {
            // FileUtil_lenovo.selectApp decides the route: 1 hands the file to WpsUtil with the
            // chosen package, and anything else sends an explicit VIEW intent to the chosen
            // package and class.
            if (FileUtil_lenovo.selectApp(value1) == 1) {
                wpsUtil.openDocument(mPathName, value1);
            }else {
                String packageName = value1;
                String ClassName = value1_class;
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(packageName, ClassName);
                intent.setComponent(cn);

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_VIEW);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(vmPolicy);
                }
                // 通过grantUriPermission() 授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                PackageManager pm = getActivity().getPackageManager();
                // Read and write access to the file Uri is granted to each package that resolves
                // the explicit intent before the intent is started.
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(
                        intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName_wps = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName_wps,
                            Uri.fromFile(mPathName),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.setData(Uri.fromFile(mPathName));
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
     * The three WpsUtil.WpsInterface callbacks take no action here.
     */
    @Override
    public void doFinish()
    {

    }

    @Override
    public void befClick()
    {

    }

    @Override
    public void doRequest(String name)
    {

    }

    // 上传文件
    public void upload(int upLoadFromType) {
        // Each screen receives the current folder's node and real paths, the space, the label and
        // the mode. Mode 2 and mode 5 both open the media screen and differ only in MODE; 3 opens
        // the video screen, 4 the image screen, and any other value the generic upload screen.
        if(upLoadFromType == 2){
            Intent intent = new Intent(mContext, ActivityUploadMedia.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION",location);
            intent.putExtra("MODE", upLoadFromType);
            startActivity(intent);
        }else if(upLoadFromType == 3){
            Intent intent = new Intent(mContext, ActivityUploadVideos.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION",location);
            intent.putExtra("MODE", upLoadFromType);
            startActivity(intent);
        }else if(upLoadFromType == 4){
            Intent intent = new Intent(mContext, ActivityUploadImages.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION",location);
            intent.putExtra("MODE", upLoadFromType);
            startActivity(intent);
        }else if(upLoadFromType == 5){
            Intent intent = new Intent(mContext, ActivityUploadMedia.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION",location);
            intent.putExtra("MODE", upLoadFromType);
            startActivity(intent);
        }else{
            Intent intent = new Intent(mContext, ActivityUploadServer.class);
            intent.putExtra("DEST_NODE_PATH", getmDirs().nodePath());
            intent.putExtra("DEST_REAL_PATH", getmDirs().realPath());
            intent.putExtra("DEST_SPACE", space);
            intent.putExtra("DEST_LOCATION",location);
            intent.putExtra("MODE", upLoadFromType);
            startActivity(intent);
        }
    }

    /**
     * 创建文件夹
     *
     * @param title
     */
    public void createFolder(final String title) {
        // The name check and the creation both make server calls, so they run on a cancellable
        // thread; results reach the UI only as messages to commHandler.
        cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
            @Override
            public void run() {
                // The server is asked what name a folder called title would get in the current
                // folder of this space; the answer decides whether creation goes ahead.
                String fileName = mServer.findFileExist(title, space, realPath);
                CreateFolderCallback callback = new CreateFolderCallback() {
                    @Override
                    public void onSuccess(SmartPath createdFolder) {
                        // Each callback posts only while the thread is not cancelled, so backing
                        // out leaves no toast or reload behind.
                        if (!isCancelled()) {
                            Message msg = commHandler.obtainMessage();
                            msg.what = CMD_CREATE;
                            Bundle b = new Bundle();
                            b.putBoolean(KEY_CREATE_RESULT, true);
                            msg.setData(b);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void onFolderExists(SmartPath folderPath) {
                        // An existing folder, a path failure and a text error all report false, so
                        // the user sees the same failure toast for each.
                        if (!isCancelled()) {
                            Message msg = commHandler.obtainMessage();
                            msg.what = CMD_CREATE;
                            Bundle b = new Bundle();
                            b.putBoolean(KEY_CREATE_RESULT, false);
                            msg.setData(b);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void onFailed(SmartPath folderPath) {
                        if (!isCancelled()) {
                            Message msg = commHandler.obtainMessage();
                            msg.what = CMD_CREATE;
                            Bundle b = new Bundle();
                            b.putBoolean(KEY_CREATE_RESULT, false);
                            msg.setData(b);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void onFailed(String errHint) {
                        if (!isCancelled()) {
                            Message msg = commHandler.obtainMessage();
                            msg.what = CMD_CREATE;
                            Bundle b = new Bundle();
                            b.putBoolean(KEY_CREATE_RESULT, false);
                            msg.setData(b);
                            msg.sendToTarget();
                        }
                    }
                };
                // Creation goes ahead when the title is the default folder name or the server's
                // name equals the title, and the folder is created under the server's returned
                // name; any other case is treated as a name clash.
                if (getString(R.string.create_folder).equals(title) || title.equals(fileName)) {
                    mServer.createFolder(getRemoteServerPath(), fileName, space, realPath, 0, callback);
                } else {
                    // The clash message also carries a true flag, but the CMD_FOLDER_EXIDS branch
                    // does not read it.
                    Message msg = commHandler.obtainMessage();
                    msg.what = CMD_FOLDER_EXIDS;
                    Bundle b = new Bundle();
                    b.putBoolean(KEY_CREATE_RESULT, true);
                    msg.setData(b);
                    msg.sendToTarget();
                }
            }
        });
        cmdThread.start();
    }

    /**
     * 上次的路径记录
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the path that SmartPathUtil holds for this space, under the keys "namePath" and
        // "idPath"; if it holds none, nothing is written.
        SmartPath smartPath = SmartPathUtil.getInstance().getSmartPath(String.valueOf(space));
        if(smartPath != null){
            String  namePath = smartPath.nodePath();
            String  idPath = smartPath.realPath();
            outState.putString("namePath", namePath);
            outState.putString("idPath", idPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.e(TAG, "onViewStateRestored: " );
        super.onViewStateRestored(savedInstanceState);
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        // Changing the filter reloads from page 1 with the loading dialog shown.
        this.nodeType = nodeType;
        loadNewData(true);
    }

    @Override
    public void onDestroy() {
        // Dialog is dismissed so it does not outlive the fragment; shutdown stops new downloads
        // from being queued but lets any queued ones run.
        super.onDestroy();
        if (mCommonDialog != null) {
            mCommonDialog.dismissLoadingDialog();
        }
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
        }
    }


    /**
     * Validates a new folder name before createFolder runs; each failed check shows its own toast
     * and stops.
     */
    class ConfirmCreateCallback implements DialogEditText.ConfirmCallback {



        @Override
        public void confirm(String content) {
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
                try {
                    // The limit counts UTF-8 bytes, not characters. For example, 78 CJK characters
                    // take 234 bytes and pass, while 79 take 237 and are rejected. If the encoding
                    // is not supported, the check is skipped.
                    if (content.getBytes("UTF-8").length > 235) {
                        Toast.makeText(getActivity(), getString(R.string.folder_cannot_long),
                                Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if (!FileUtil_lenovo.isFolderLegal(content)) {
                    Toast.makeText(getActivity(), getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                    return;
                }
                // In the personal space, a folder can only be created once a private space path
                // exists.
                if(space == 1 && (mDirs == null || TextUtils.isEmpty(mDirs.realPath()))){
                    Toast.makeText(getActivity(), getString(R.string.no_private_space_set), Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                // The loading dialog is shown before the thread starts; the CMD_CREATE and
                // CMD_FOLDER_EXIDS branches hide it again.
                createFolder(content.trim());
            } else {
                Toast.makeText(getActivity(), R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
            }
        }
    }
    class ConfirmCreatePPTCallback implements DialogEditText.ConfirmCallback {

        /**
         * Type code sent to createFile, as set by the three create methods.
         */
        private int type;// 1Word  2ppt  3Excel
        public ConfirmCreatePPTCallback(int type) {
            this.type = type;
        }

        @Override
        public void confirm(String content) {
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
                try {
                    // Same byte limit and character check as folder names; the character toast
                    // also lists the characters that are not allowed.
                    if (content.getBytes("UTF-8").length > 235) {
                        Toast.makeText(getActivity(), getString(R.string.folder_cannot_long),
                                Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if (!FileUtil_lenovo.isFolderLegal(content)) {
                    Toast.makeText(getActivity(), getString(R.string.folder_cannot_emoticons) + "\\ / : * ? \" < > |", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(content)) return;
                if (space == 1 && (mDirs == null || TextUtils.isEmpty(mDirs.realPath()))) {
                    Toast.makeText(getActivity(), getString(R.string.no_private_space_set), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Creates the document in the folder at mDirs.realPath with the name exactly as
                // typed, not trimmed; unlike createFolder, no loading dialog or name-clash check
                // is used.
                RequestUtils.createFile(getActivity(), mDirs.realPath(), content, type, new MyObserver(getActivity()) {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The reload is skipped once the activity is gone or finishing, because
                        // loadNewData needs the host activity.
                        if (getActivity() == null) return;
                        if (getActivity().isFinishing()) return;
                        loadNewData(false);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        ToastTool.errorShow(getString(R.string.create_folder_failed), getActivity());
                    }
                });
            } else {
                Toast.makeText(getActivity(), R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showEmptyView() {
            // Sets the hint text shown in the empty layout.
            mTvEmptyHint.setText(getString(R.string.no_file));
    }

    /**
     * 刷新收藏过的文件列表
     */
    public void refreshData(AbsFile file) {
        // Copies the favourite flag and the name onto every listed item with the same non-empty
        // real path, then redraws both adapters without a server call.
        if(mFileList !=null && mFileList.size() >0){
            for (AbsFile absFile : mFileList) {
               if(!TextUtils.isEmpty(file.getRealPath()) && !TextUtils.isEmpty(absFile.getRealPath())){
                   if(file.getRealPath().equals(absFile.getRealPath())){
                       absFile.setCollect(file.isCollect());
                       absFile.setFileName(file.getFileName());
                   }
               }
            }
        }
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
    }
    /**
     * Reloads from page 1 only when the field or the direction actually changes.
     */
    public void setSortBy(String sortBy, String direction) {
        if (!sortBy.equals(this.sortBy) || !direction.equals(this.sortDirection)) {
            this.sortBy = sortBy;
            sortDirection = direction;
            loadNewData(false);
        }
    }

    /**
     * Goes through changShow only when the mode differs.
     */
    public void setShow(int showMode) {
        if (showmode != showMode)
            changShow(showMode);
    }



    public String getSort() {
        return sortBy;
    }
    public String getSortDirection() {
        return sortDirection;
    }

    public int getShowMode() {
        return showmode;
    }

    //是否在最顶层
    public boolean isInTop(){
        // True when the view is at the root of the space, where openUpperDirectory has nothing to
        // go back to.
        return  treeNum == 0;
    }

    /**
     * 删除刷新
     */
    public void deleteRefresh(List<AbsFile> file) {
        // Removes the deleted items locally, using AbsFile equality, instead of reloading; a null
        // or empty list is ignored.
        if(file == null || file.size() == 0){
            return;
        }
        if(mFileList != null){
            mFileList.removeAll(file);
        }
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
    }

    /**
     * 收藏刷新
     * @param file
     * @param isRefresh
     */

    public void collectRefresh(List<AbsFile> file, boolean isRefresh) {

        Log.e(TAG, "collectRefresh collectRefresh");
        // Sets the favourite flag to isRefresh on every listed item whose real path matches one in
        // the given list, then redraws.
        if(mFileList !=null && mFileList.size() >0){
            for (AbsFile absFile : mFileList) {
                for (AbsFile file1 : file) {
                    if(absFile.getRealPath() .equals(file1.getRealPath())){
                        absFile.setCollect(isRefresh);

                    }
                }
            }
        }
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
    }

    /**
     * 重命名刷新
     * @param absFile
     * @param newFileName
     */
    public void renameRefresh(AbsFile absFile, String newFileName) {
        if(absFile == null){
            return;
        }
        Log.e(TAG, "REALPATH1 :" + absFile.getRealPath() );
        // Only the first item with a matching real path is updated. Its favourite flag is cleared,
        // its name is set, and its node path, real path and location path are each rebuilt by
        // FileUtil_lenovo.replaceLast from the old name and the new one.
        if(mFileList != null && mFileList.size() >0){
            for (AbsFile absFile1 : mFileList) {
                Log.e(TAG, "REALPATH2 :" + absFile1.getRealPath() );
                if(absFile1.getRealPath().equals(absFile.getRealPath())){
                    Log.e(TAG, "NEW NAME:" + newFileName );
                    String  fileName = absFile1.getFileName();
                    absFile1.setCollect(false);
                    absFile1.setFileName(newFileName);
                    absFile1.setNodePath(FileUtil_lenovo.replaceLast(fileName,newFileName,absFile1.getNodePath()));
                    absFile1.setRealPath(FileUtil_lenovo.replaceLast(fileName,newFileName,absFile1.getRealPath()));
                    absFile1.setLocationPath(FileUtil_lenovo.replaceLast(fileName,newFileName,absFile1.getLocation()));
                    break;
                }
            }
        }

        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
    }
}

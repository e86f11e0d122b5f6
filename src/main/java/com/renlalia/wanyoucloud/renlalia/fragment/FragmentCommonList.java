/*
 * Lists the files of a remote server in a RecyclerView, with pull-to-refresh, paged load-more,
 * folder navigation, and delete, rename and create-folder actions. Each remote call runs on a
 * CancelableThread kept in cmdThread. The worker posts a Message to mHandler whose what is a CMD_
 * code, with counts or results in arg1/arg2, obj or a Bundle. handleMessage then runs on the
 * handler's Looper and updates mFileList, the adapter, the empty and loading views and the toasts,
 * and clears the shared selection held by MySubjects. showFileList starts a fresh listing at page
 * 1 and raises listRequest; a load-more appends the next page and is dropped if a newer listing
 * began after it. Navigation state is kept in treeNum, realPath, mDirs and the folders name stack:
 * openFolder pushes onto it and openUpperDirectory pops it.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.FileListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadServer;
import com.renlalia.wanyoucloud.renlalia.adapter.SearchResultAdapter;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.CancelableThread;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a click listener, so the home, top, list and grid buttons go through onClick,
 * which ignores every click while mServer is null.
 */
public class FragmentCommonList extends FragmentFiles implements View.OnClickListener{
    private static final String TAG="FragmentCommonList";
    private View contentView;

    /**
     * Only stored and returned through setFrom/getFrom; nothing in this class branches on it.
     */
    private int from;
    /**
     * The selected state of view_by_list and view_by_grid marks which layout is active; onClick
     * clears both before selecting one.
     */
    private Button view_by_list, view_by_grid, order_by_filename, order_by_filesize, order_by_modify_time;

    private static final int WHAT_AUDIO_URL = 104;


    /**
     * Title of the folder being shown. openFolder sets it to the opened folder's name,
     * openUpperDirectory sets it back to the previous entry of folders, and setTitle can overwrite
     * it.
     */
    private String resultTitle;

    /**
     * Keys read from the message Bundle in the CMD_MOVE and CMD_COPY cases of mHandler.
     */
    public static  final String KEY_FILE_NAME="KEY_FILE_NAME";
    public static  final String KEY_FILE_ID="KEY_FILE_ID";

    public static final String KEY_FOLDER_NAME_PATH = "KEY_FOLDER_NAME_PATH";
    public static final String KEY_FOLDER_ID_PATH = "KEY_FOLDER_ID_PATH";

    /**
     * Values of Message.what that the worker threads send to mHandler, which picks its case by
     * them.
     */
    private static final int CMD_LIST = 4;
    private static final int CMD_DELETE = 0;
    private static final int CMD_RENAME = 1;
    private static final int CMD_MOVE = 2;
    private static final int CMD_COPY = 3;
    private static final int CMD_LOGIN = 5;
    /**
     * A message whose what is 9 is handled by the CMD_LIST_LOADMORE case.
     */
    private static final int CMD_LIST_LOADMORE=9;
    private static final int CMD_CREATE = 7;
    private static final int CMD_DELETE_SINGLE_FILE = 8;
    private static final int CMD_FULL_PATH_ID = 9;
    /**
     * Number of folders opened below the top level; 0 is the top. openFolder adds one,
     * openUpperDirectory takes one away, and upload refuses to run at 0.
     */
    private int treeNum;
    /**
     * Next page to request. A full listing loads page 1 and leaves this at 2. A load-more of page
     * 2 then sets it to 3, so requests run 1, 2, 3… with 20 entries each.
     */
    int page=1;
    /**
     * Counts full listings; a load-more result is used only if no listing started after it.
     */
    private int listRequest;

    private static final int ANIMATION_DURATION = 1700;

    private static final int HIDE_BUTTON_DELAY = 2000;
    private static final int PLAY_ANIMATION = 9999;
    private static final int HIDE_POP_BUTTONS = 9898;
    private static final String KEY_FOLDER_NAME = "KEY_FOLDER_NAME";
    private static final String KEY_FOLDER_ID = "KEY_FOLDER_ID";
    /**
     * Boolean in the CMD_CREATE message Bundle. It is true only from
     * CreateFolderCallback.onSuccess; a duplicate name or any failure sends false.
     */
    private static final String KEY_CREATE_RESULT = "KEY_CREATE_RESULT";

    /**
     * Stack of opened folder names, parallel to treeNum. Its last entry is the folder now shown.
     */
    List<String>folders=new ArrayList<>();

    /**
     * Server set by setServer. Listing and load-more start a worker only while this is non-null.
     */
    protected AbsServer tempServer;
    /**
     * Staging list. The listing worker stores the loader's result here and CMD_LIST copies it into
     * mFileList; a null result makes CMD_LIST show the empty view instead.
     */
    protected List<AbsFile> tempFileList = new ArrayList<>();

    private LinearLayout layout_empty;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView recyclerView;
    /**
     * While true, the back key cancels the running worker and clears the selection instead of
     * going up a folder. It is volatile because it may be read on a thread other than the one that
     * writes it.
     */
    private volatile boolean isShowingLoading = false;

    /**
     * Created on the first delete and reused afterwards; the CMD_DELETE case dismisses its loading
     * dialog.
     */
    private CommonDialog mCommonDialog;
    /**
     * While true, changShow makes the list visible and resets this flag, and openUpperDirectory
     * does nothing and returns false.
     */
    private Boolean isMain=false;
    /**
     * Holds only the most recently started worker. Each new action replaces it, so a back-key
     * cancel reaches the latest operation only.
     */
    private CancelableThread cmdThread;
    /**
     * Overlay shown by refreshFileList while smartRefresh is hidden; the CMD_LIST case swaps them
     * back.
     */
    private FrameLayout mLoading;

    /**
     * The namePath and idPath read from savedInstanceState are only logged; they are not restored.
     * Each new view starts at an empty SmartPath.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        if (savedInstanceState!=null){
            String namePath=savedInstanceState.getString("namePath");
            String idPath=savedInstanceState.getString("idPath");
            Log.e(TAG, "onCreateView:namePath "+namePath );
            Log.e(TAG, "onCreateView:idPath "+idPath );
        }

        contentView= inflater.inflate( R.layout.fragment_common_list_lenovo,container,false);
        mContext=getActivity();
        // recyclerView must be found before initListView_r, because changShow sets its layout
        // manager and adapter.
        recyclerView=contentView.findViewById(R.id.recyclerView);
        mDirs=new SmartPath();

        initView();
        initListView_r(contentView);
        return contentView;
    }
    private void initView() {
        layout_empty = (LinearLayout)contentView.findViewById(R.id.layout_empty);
        mLoading=contentView.findViewById(R.id.layout_loading);
        //smartrefresh
        smartRefresh=contentView.findViewById(R.id.smartRefresh);
        // A pull-down reloads from page 1 with the current keywords, and a pull-up appends the
        // next page.
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshFileList();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreData(keywords);
            }
        });
        // In the recycle space load-more is turned off, so only the first page of 20 entries is
        // listed there.
        if (space==CommonData.recycleId){
            smartRefresh.setEnableLoadMore(false);
        }
    }
    /**
     * Requests the page at the current value of page, 20 entries per page, with the search
     * keywords. page is advanced only after the call returns, in the CMD_LIST_LOADMORE case.
     */
    protected void loadMoreData(String keywords) {
        // loadPage and listRequest are captured before the thread starts. The reply then names the
        // page it fetched and the listing it belongs to, even if both fields change before it
        // returns.
        if (tempServer!=null){
            final int loadPage = page;
            final int request = listRequest;
            cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable(){
                @Override
                public void run() {
                    List<AbsFile> result = tempServer.loadMoreFileData(space, realPath, "name", "asc", keywords, 0, loadPage, 20, 0, nodeType);
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_LIST_LOADMORE;
                    msg.obj = result;
                    msg.arg1 = request;
                    msg.arg2 = loadPage;
                    msg.sendToTarget();
                }
            });
            cmdThread.start();
        }
    }

    public SmartPath getmDirs(){
        return mDirs.copy();
    }
    /**
     * The adapter is built over mFileList itself. The handler cases change that list in place and
     * then call notifyDataSetChanged.
     */
    private void initListView_r(View view) {
        Log.e(TAG, "space:"+space);
            mSearchResultAdapter=new SearchResultAdapter(getContext(), mFileList, 0, getAuthorization());
            mSearchResultAdapter.setOnItemClickListener(itemClickListener_r);
            changShow(0);
    }

    /**
     * A non-null server resets the shared CommonData.tempDirs and the staging list but starts no
     * listing. null is passed on to clearServer.
     */
    public void setServer(AbsRemoteServer server) {
        if (server != null) {
            tempServer = server;
            CommonData.tempDirs.clear();
            mServer = tempServer;
            if (tempFileList != null) {
                tempFileList.clear();
            }
        } else {
            clearServer();
        }
    }

    /**
     * Also empties the visible list and the path and refreshes the host's action bar. The host is
     * cast to ActivityMain, so it must be one. The getActivity check skips that step while the
     * fragment is detached.
     */
    public void clearServer() {
        tempServer = null;
        mServer = null;
        CommonData.tempDirs.clear();
        mDirs.clear();
        if (tempFileList != null) {
            tempFileList.clear();
        }
        mFileList.clear();
        mSearchResultAdapter.notifyDataSetChanged();
        if (getActivity() != null) {
            ((ActivityMain)getActivity()).switchActionBar();
        }
    }


    /**
     * The selection is copied into a local list, so the worker iterates a fixed set. Selection
     * mode 1 is switched to 0 and observers are notified before any file is touched.
     */
    public void deleteFiles() {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(getActivity());
        }
        mCommonDialog.showLoadingDialog();
        final List<AbsFile> files = new ArrayList<>();
        files.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (files.size() == 0) return;
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
            @Override
            public void run() {
                // A file counts as deleted only when delete() returns 1. For example, 3 selected
                // files with 2 deleted post arg1 = 2. arg2 is 1 when the first file is a folder,
                // which picks the single-folder toast.
                if (files.size() == 0) return;
                int successCount = 0;
                for (AbsFile file : files) {
                    if (file.delete()==1) {
                        successCount++;
                    }
                }
                // A cancelled worker posts nothing, so the handler never sees a result for it.
                if (!isCancelled()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_DELETE;
                    msg.arg1 = successCount;
                    msg.arg2 = (files.get(0).isDirectory() ? 1 : 0);
                    msg.sendToTarget();
                }
            }

        });
        cmdThread.start();
    }

    /**
     * Only the first selected file is renamed. A blank name or an empty selection does nothing at
     * all.
     */
    public void renameFile(String newName) {
        if (TextUtils.isEmpty(newName))return;
        List<AbsFile> selectedFiles=new ArrayList<>();
        selectedFiles.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (selectedFiles.size()==0)return;
        final AbsFile file=selectedFiles.get(0);
        if (mFileList!=null){
            // A name clash counts only between entries of the same kind. Renaming a file to
            // "a.txt" is refused when a file "a.txt" is listed, but not when only a folder "a.txt"
            // exists. A clash posts arg1 = 0, which shows the rename-failed toast without any
            // server call.
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).isFile()==file.isFile()&&newName.equals(mFileList.get(i).getFileName())){
                    Message msg = mHandler.obtainMessage();
                    msg.arg1 =  0;
                    msg.what = CMD_RENAME;
                    msg.sendToTarget();
                    return;
                }
            }
        }

        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
            @Override
            public void run() {
                // renameTo's result is passed on in arg1. In CMD_RENAME, 1 means success, 2
                // permission denied, and anything else failure.
                final int result = file.renameTo(newName);
                if (!isCancelled()) {
                    Message msg = mHandler.obtainMessage();
                    msg.arg1 = result;
                    msg.what = CMD_RENAME;
                    msg.sendToTarget();
                }
            }
        });
        cmdThread.start();
    }

    @Override
    public void onClick(View v) {
        if (mServer == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_home_dir:
                // Only clears the shared directory list; no listing is started here.
                CommonData.tempDirs.clear();
                break;
            case R.id.iv_top:
                scrollTop();
                break;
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

            default:
                break;
        }
    }

    // mode 0 = list, 1 = grid
    private void changShow(int mode) {
        // With only two modes, a request that differs from showmode flips it. From 0 a
        // GridLayoutManager with spancount columns is installed, from 1 a LinearLayoutManager. The
        // same adapter is set again after each switch. A request equal to showmode changes
        // nothing.
        if (isMain){
            isMain=false;
            recyclerView.setVisibility(View.VISIBLE);

        }
        if (mode!=showmode){
            if (showmode==0){
                GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(),spancount);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(mSearchResultAdapter);
                showmode=1;

            }else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(mSearchResultAdapter);
                showmode=0;
            }
        }
    }

    private void disSelectAllView() {
        view_by_list.setSelected(false);
        view_by_grid.setSelected(false);
    }

    public void createNewFolder() {

        // The current space is recorded in CommonData before the dialog opens.
        // ConfirmCreateCallback does the checks and the server call once the name is entered.
        CommonData.currentSpace = space;
        new DialogEditText.Builder(getActivity(),R.style.customizedEditTextDialog).setTitle(R.string.create_folder).hideSubTitle()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                 .setHintRes(R.string.type_in_folder_name)
                .setConfirmCallback(new ConfirmCreateCallback()).show();
    }

    /**
     * The server's root directory with mDirs appended; mServer must be non-null here.
     */
    private SmartPath getRemoteServerPath() {
        SmartPath path = mServer.getRootDir().copy();
        path.appendSelf(mDirs);
        return path;
    }


    /**
     * Hides the list and shows the loading overlay; the CMD_LIST case reverses this when the
     * listing arrives.
     */
    public void refreshFileList() {
        mLoading.setVisibility(View.VISIBLE);
        smartRefresh.setVisibility(View.GONE);
        showFileList(keywords);
    }
    protected void showFileList(String keywords) {
        // page and listRequest change on the calling thread before the worker starts. A load-more
        // already in flight then carries an older listRequest, and its reply is discarded.
        page = 1;
        listRequest++;
        if (tempServer!=null){
            cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
                @Override
                public void run() {
                    page = 1;
                    // Loads page 1 with 20 entries sorted by name ascending, filtered by keywords
                    // and nodeType, then leaves page at 2 for the next load-more.
                    tempFileList=tempServer.loadMoreFileData(space,realPath,"name","asc", keywords,0,page,20,0,nodeType);
                    page++;
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_LIST;
                    msg.sendToTarget();
                }
            });
            cmdThread.start();
        }
    }

    @Override
    public void befClick() {

    }

    @Override
    public void openFolder(AbsFile item) {
        // Enters the folder: the depth goes up, the paths are taken from the item, and the name is
        // pushed before page 1 of its contents is requested.
        treeNum++;
        realPath=item.getRealPath();
        mDirs=new SmartPath(item.getNodePath(), item.getRealPath(), true);
        resultTitle = item.getFileName();
        folders.add(resultTitle);
        showFileList(keywords);
    }

    // open the folder of upper level
    private boolean openUpperDirectory() {
        // Returns true when it handled back by going up a level, and false at the top level or
        // while isMain, so the caller can fall back to default behaviour. Going back from depth 1
        // resets to an empty SmartPath and realPath "". This method only updates navigation state;
        // it starts no listing.
        if (!isMain) {
            if (treeNum>0) {
                treeNum--;
                if (treeNum == 0) {
                    mDirs=new SmartPath();
                    realPath="";
                } else {
                    // At a depth above 1 the last path element is dropped and realPath is taken
                    // from the shortened path.
                    mDirs.removeLast();
                    if (mDirs!=null){
                        realPath=mDirs.realPath();
                    }else {
                        realPath="";
                    }

                }
            if (folders.size()>0){
                // remove(int) drops the last entry, the folder just left.
                folders.remove(folders.size() - 1);
                if (folders.size()>0){
                    resultTitle = folders.get(folders.size() - 1);
                }
            }
            return true;
            }
        }
        return false;
    }

    private void fillInTempFileArray(AbsFile[] files) {
        // A null array leaves tempFileList as it was; otherwise it is replaced by the array's
        // entries in order.
        if (files == null) return;
        tempFileList.clear();
        for (int i = 0; i < files.length; i++) {
            tempFileList.add(files[i]);
        }
    }
    public boolean onBackKeyPressed() {
        // Returns true when the back press was consumed, either by cancelling the running worker
        // or by going up a folder.
        if (isShowingLoading) {
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            if (cmdThread != null) {
                cmdThread.cancel();
            }
            return true;
        }
        return openUpperDirectory();
    }
    public void scrollTop() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    /**
     * A null fileName does nothing; otherwise it scrolls to the index from getFileIndex.
     */
    public void scrollToFile(String fileName, String folderPath) {
        if (fileName!=null){
            final int index=getFileIndex(fileName,folderPath);
            if (index>=0){
                scrollToItem(index);
            }
        }
    }

    public void scrollToItem(final int index) {
        if (index>=0){
            recyclerView.scrollToPosition(index);
        }
    }


    /**
     * Returns the position of the first entry whose name and real path both match through
     * FileUtil_lenovo.fileNameEqualsIgnoreEnding. When nothing matches it returns 0, so
     * scrollToFile then scrolls to the first item.
     */
    private int getFileIndex(String fileName, String folderPath) {
        int postion = -1;
        for (AbsFile file : mFileList) {
            postion++;
            if (FileUtil_lenovo.fileNameEqualsIgnoreEnding(file.getFileName(), fileName) && FileUtil_lenovo.fileNameEqualsIgnoreEnding(file.getRealPath(), folderPath)) {
                return postion;
            }
        }
        return 0;
    }
    @Override
    public void previewFile(AbsFile file) {
        super.previewFile(file);
    }

    /**
     * Upload is refused at the top level (treeNum 0). The node path goes to the "DEST_NODE_PATH" extra
     * and the real path to the "DEST_REAL_PATH" extra, the names ActivityUploadServer reads.
     */
    public void upload() {
        if (treeNum==0){
            return;
        }
        Intent intent=new Intent(mContext, ActivityUploadServer.class);
        intent.putExtra("DEST_NODE_PATH",getmDirs().nodePath());
        intent.putExtra("DEST_REAL_PATH",getmDirs().realPath());
        startActivity(intent);
    }

    /**
     * Copies the collect flag onto every listed entry with the same real path, then writes it into
     * the original bean. collect true stores 0 and false stores 1. The origin object must be a
     * FileListData.ListBean or the cast throws.
     */
    public void refreshData(AbsFile file) {
        if (mFileList!=null&&mFileList.size()>0){
            for(AbsFile mfile:mFileList){
                if (mfile.getRealPath().equals(file.getRealPath())){
                    mfile.setCollect(file.isCollect());
                }
            }
        }
        ((FileListData.ListBean)file.getOriginFile()).setIsCollected(file.isCollect()?0:1);
        if (mSearchResultAdapter!=null){
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }
    public void setState(int state){

    }


    public String getResultTitle() {
        return resultTitle;
    }

    protected String keywords=null;
    protected int nodeType = 0;
    protected int sort=0;
    
    public String getKeywords() {
        return keywords;
    }

    /**
     * Only stores the keywords; they are used by the next listing or load-more.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getNodeType() {
        return nodeType;
    }

    /**
     * Changing the node type at once reloads the list from page 1 with the current keywords.
     */
    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
        showFileList( keywords);
    }

    public int getSort() {
        return sort;
    }

    /**
     * Storing a new sort value also reloads from page 1.
     */
    public void setSort(int sort) {
        this.sort = sort;
        showFileList(keywords);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public void setTitle(String resultTitle) {
        this.resultTitle = resultTitle;
    }

    /**
     * Checks the typed name, then creates the folder under the current path on a worker and
     * reports the result to mHandler as CMD_CREATE.
     */
    class ConfirmCreateCallback implements DialogEditText.ConfirmCallback {

        /**
         * Checks run in order: a blank or all-space name, more than 235 UTF-8 bytes,
         * FileUtil_lenovo.isFolderLegal, then a folder of the same name already listed. For
         * example, 80 common Chinese characters take 3 bytes each, 240 in all, and are refused.
         * Each failed check shows a toast or posts a false result and stops there.
         */
        @Override
        public void confirm(String newName) {

            if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.trim())) {
                Toast.makeText(getActivity(), R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (newName.getBytes("UTF-8").length > 235) {
                    Toast.makeText(getActivity(), getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if( !FileUtil_lenovo.isFolderLegal(newName) ){
                Toast.makeText(getActivity(), getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(newName)) return;
            if (mFileList!=null){
                for (int i = 0; i < mFileList.size(); i++) {
                    // Only folders are compared, so a file with the same name does not block the
                    // create. A clash posts a false result without calling the server.
                    if (!mFileList.get(i).isFile()&&newName.equals(mFileList.get(i).getFileName())){
                        Message msg = mHandler.obtainMessage();
                        msg.what = CMD_CREATE;
                        Bundle data = new Bundle();
                        data.putBoolean(KEY_CREATE_RESULT, false);
                        msg.setData(data);
                        msg.sendToTarget();
                        return;
                    }
                }
            }
            cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
                @Override
                    public void run() {

                    // Every path except onSuccess reports false. A cancelled worker reports
                    // nothing.
                    CreateFolderCallback callback = new CreateFolderCallback() {
                        @Override
                        public void onSuccess(SmartPath dst) {
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle data = new Bundle();
                                data.putBoolean(KEY_CREATE_RESULT, true);
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        public void onFolderExists(SmartPath dst) {
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle data = new Bundle();
                                data.putBoolean(KEY_CREATE_RESULT, false);
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        public void onFailed(SmartPath dst) {
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle data = new Bundle();
                                data.putBoolean(KEY_CREATE_RESULT, false);
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        public void onFailed(String hint) {
                            if (!isCancelled()) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CMD_CREATE;
                                Bundle data = new Bundle();
                                data.putBoolean(KEY_CREATE_RESULT, false);
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }
                    };
                    mServer.createFolder(getRemoteServerPath(), newName, space, realPath,0,callback);
                    }
            });
            cmdThread.start();
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * fragment, and every CMD_ case runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Checks getActivity first, because the worker's reply can arrive after the
                // fragment is detached.
                case CMD_DELETE: {
                    if (getActivity() == null) return;
                    if (mCommonDialog != null) {
                        mCommonDialog.dismissLoadingDialog();
                    }
                    int result = msg.arg1;
                    boolean isFolder = msg.arg2 > 0;
                    // Whether the multi-file message is shown depends on how many files are
                    // selected when the reply arrives, not on arg1. The multi-file message is
                    // formatted with the deleted count. For example, 2 deleted out of 3 shows 2.
                    final List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                    if (result > 0) {
                        if (files.size() > 1) {
                            ((ActivityMain)getActivity()).reflashRecent();
                            String mess = getActivity().getString(R.string.delete_multi_file_success);
                            Toast.makeText(getActivity(), String.format(mess, result), Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case CMD_LOGIN: {
                    // A result of 1 means the login worked and nothing is done. Any other value
                    // shows a toast, empties the list and the path, and shows the empty view.
                    int ret = msg.arg1;
                    if (ret == 1) return;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                    mServer = tempServer;
                    mFileList.clear();
                    mSearchResultAdapter.notifyDataSetChanged();
                    mDirs.clear();
                    recyclerView.setVisibility(View.GONE);
                    layout_empty.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        ((ActivityMain)getActivity()).switchActionBar();
                    }
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                    MySubjects.getInstance().getSelectFileSubject().Notify();
                    break;
                }
                case CMD_LIST: {
                    // Stops the pull-down spinner before the result is checked, so it stops even
                    // when the listing failed.
                    smartRefresh.finishRefresh();
                    if (tempFileList == null) {
                        recyclerView.setVisibility(View.GONE);
                        layout_empty.setVisibility(View.VISIBLE);
                        mLoading.setVisibility(View.GONE);
                        smartRefresh.setVisibility(View.VISIBLE);
                    } else {
                        // The staging list replaces the visible list. mDirs is then rebuilt from
                        // CommonData.tempDirs.
                        mFileList.clear();
                        mFileList.addAll(tempFileList);
                        mSearchResultAdapter.notifyDataSetChanged();
                        mDirs.clear();
                        mDirs.appendSelf(CommonData.tempDirs);
                        if (mFileList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                            Pair<String,String>data = null;
                            // Scrolling needs a Pair of file name and folder path in obj; the
                            // message posted by showFileList carries no obj.
                            if(msg.obj !=null && msg.obj instanceof Pair   ){
                                data =(Pair<String,String>) msg.obj;
                            }
                            if(data!=null){
                                scrollToFile(data.first,data.second);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                        mLoading.setVisibility(View.GONE);
                        smartRefresh.setVisibility(View.VISIBLE);
                        if (getActivity() != null) {
                            ((ActivityMain)getActivity()).switchActionBar();
                        }
                        // Any selection made on the previous contents is dropped, because the
                        // listed items have changed.
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    break;
                }
                case CMD_LIST_LOADMORE: {
                    // The load-more spinner is stopped even for a stale reply. For example, a
                    // load-more started with listRequest 3 and followed by a pull-to-refresh,
                    // which raises it to 4, is ignored when it arrives.
                    smartRefresh.finishLoadMore();
                    if (msg.arg1 != listRequest) break;
                    tempFileList = (List<AbsFile>) msg.obj;
                    if (tempFileList == null) {
                        // A failed page leaves the list already shown; the empty view appears only
                        // when nothing is listed.
                        if (mFileList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // page follows the page actually fetched. For example, loading page 2 sets
                        // it to 3.
                        page = msg.arg2 + 1;
                        mFileList.addAll(tempFileList);
                        mSearchResultAdapter.notifyDataSetChanged();
                        if (mFileList.size() > 0) {
                            // mDirs is rebuilt from the first entry's parent real path, which is
                            // used as both the node path and the real path.
                            mDirs=new SmartPath(mFileList.get(0).getParentRealPath(), mFileList.get(0).getParentRealPath(), true);
                        }
                        if (mFileList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                            Pair<String,String>data = null;
                            if(msg.obj !=null && msg.obj instanceof Pair   ){
                                data =(Pair<String,String>) msg.obj;
                            }
                            if(data!=null){
                                scrollToFile(data.first,data.second);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() != null) {
                            ((ActivityMain)getActivity()).switchActionBar();
                        }
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    break;
                }
                case CMD_RENAME: {
                    if (getActivity() == null) return;
                    int result = msg.arg1;
                    // reflashRecent runs only when the rename succeeded.
                    if (result == 1) {
                        ((ActivityMain)getActivity()).reflashRecent();
                        Toast.makeText(getActivity(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                        refreshFileList();
                    } else if (result == 2) {
                        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case CMD_MOVE: {
                    if (getActivity() == null) return;
                    // arg1 is the number of items that succeeded and arg2 the total. A total of 0
                    // counts as full success. Otherwise 0 successes shows the failure toast and
                    // any other count a partial message. For example, 2 of 5 is formatted as 2 and
                    // 5.
                    int successActionCnt = msg.arg1;
                    int totalActionCnt = msg.arg2;
                    String nodeRealPath = msg.getData().getString(KEY_FOLDER_NAME_PATH);
                    String nodeNamePath = msg.getData().getString(KEY_FOLDER_ID_PATH);
                    String fileName = msg.getData().getString(KEY_FILE_NAME);
                    String fileId = msg.getData().getString(KEY_FILE_ID);
                    if (totalActionCnt==0) {
                        ((ActivityMain)getActivity()).reflashRecent();
                        Toast.makeText(getActivity(), R.string.move_success, Toast.LENGTH_SHORT).show();
                        // After any success the browse state is reset: tempServer goes back to
                        // mServer and the shared directories and staging list are cleared.
                        tempServer = mServer;
                        CommonData.tempDirs.clear();
                        tempFileList.clear();
                    } else {
                        if (successActionCnt == 0) {
                            Toast.makeText(getActivity(), R.string.move_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            ((ActivityMain)getActivity()).reflashRecent();
                            String moveMessage = String.format(getActivity().getString(R.string.move_partial_success), successActionCnt, totalActionCnt);
                            Toast.makeText(getActivity(), moveMessage, Toast.LENGTH_SHORT).show();
                            tempServer = mServer;
                            CommonData.tempDirs.clear();
                            tempFileList.clear();
                        }
                    }
                    // A move reloads the list in every outcome; the copy case below does not
                    // reload.
                    refreshFileList();
                    break;
                }
                case CMD_COPY: {
                    if (getActivity() == null) return;
                    int successActionCnt = msg.arg1;
                    int totalActionCnt = msg.arg2;
                    String nodeRealPath = msg.getData().getString(KEY_FOLDER_NAME_PATH);
                    String nodeNamePath = msg.getData().getString(KEY_FOLDER_ID_PATH);
                    String fileName = msg.getData().getString(KEY_FILE_NAME);
                    String fileId = msg.getData().getString(KEY_FILE_ID);
                    if (totalActionCnt==0) {
                        ((ActivityMain)getActivity()).reflashRecent();
                        Toast.makeText(getActivity(), R.string.copy_success, Toast.LENGTH_SHORT).show();
                        tempServer = mServer;
                        CommonData.tempDirs.clear();
                        tempFileList.clear();
                    } else {
                        if (successActionCnt == 0) {
                            Toast.makeText(getActivity(), R.string.copy_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            ((ActivityMain)getActivity()).reflashRecent();
                            String copyMessage = String.format(getActivity().getString(R.string.copy_partial_success), successActionCnt, totalActionCnt);
                            Toast.makeText(getActivity(), copyMessage, Toast.LENGTH_SHORT).show();
                            tempServer = mServer;
                            CommonData.tempDirs.clear();
                            tempFileList.clear();
                        }
                    }
                    break;
                }
                case CMD_CREATE:
                    // true refreshes the recent list, reloads the folder and shows the success
                    // toast. false only shows the failure toast. Both are skipped while detached.
                    boolean result = msg.getData().getBoolean( KEY_CREATE_RESULT );
                    if( getActivity() != null ){
                        if (result){
                            ((ActivityMain)getActivity()).reflashRecent();
                            refreshFileList();
                            Toast.makeText( getActivity(),R.string.create_folder_success,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText( getActivity(),R.string.create_folder_failed,Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case CMD_DELETE_SINGLE_FILE:{
                    if (getActivity() == null) return;
                    // Same result codes as rename: 1 success with a reload, 2 permission denied,
                    // and anything else failure.
                    int ret = msg.arg1;
                    if (ret == 1) {
                        ((ActivityMain)getActivity()).reflashRecent();
                        Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        refreshFileList();
                    } else if (ret == 2) {
                        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}

/*
 * Lists the recycle bin contents of the current server in pages of 20, using SmartRefreshLayout
 * for pull-to-refresh (reload from page 1) and load-more (append the next page). Opening a folder
 * raises treeNum and sets realPath and mDirs, and the back key walks up again until treeNum is 0.
 * Both loaders run mServer.recyclerFile on a new thread and update mFileList, the adapter and the
 * empty view on the main thread. Recover and delete take the files held in the select-file subject
 * of MySubjects. After a successful request they clear that selection and either reload the list
 * or remove the files from the adapter.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.retrofit.Utils.RxExceptionUtil;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileRecycle;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站文件列表
 */
public class FragmentRecycle extends FragmentFiles {

    private static final String TAG="FragmentRecycle2";

    private LinearLayout layout_empty;
    private TextView mTvEmptyHint;
    private CommonDialog mCommonDialog;
    /**
     * Folder depth below the recycle bin root: openFolder adds one, openUpperDirectory takes one
     * away, and 0 means root.
     */
    private int treeNum;
    protected SmartRefreshLayout mSmartRefreshLayout;

    private AdapterFileRecycle mAdapterFileRecycle;
    /**
     * Next 1-based page to request. For example, a first load returning 20 items sets it to 2, and
     * a load-more returning 7 leaves it at 2 and turns load-more off.
     */
    int page=1;
    /**
     * Read by onBackKeyPressed to decide whether back clears the selection instead of navigating.
     */
    private volatile boolean isShowingLoading = false;
    /**
     * Handles for the running requests, kept so that a new load or onDestroyView can cancel them.
     */
    private Disposable mLoadNewDisposable;
    private Disposable mLoadMoreDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        mContext = getActivity();
        // initView must run before initListView_r, which uses the refresh layout and the list view
        // it finds.
        initView(view);
        // An empty SmartPath marks the root, matching treeNum at 0.
        mDirs =new SmartPath();
        initListView_r(view);
        page=1;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops results from reaching views that are being destroyed, and hideLoading
        // keeps the dialog from outliving them.
        if(mLoadNewDisposable!=null){
            mLoadNewDisposable.dispose();
        }
        if(mLoadMoreDisposable!=null){
            mLoadMoreDisposable.dispose();
        }
        hideLoading();
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
        // Only redraws the data the adapter already holds; nothing is fetched again.
        if(mAdapterFileRecycle!=null){
            mAdapterFileRecycle.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The server must be set before the first loadNewData, because both loaders call
        // mServer.recyclerFile.
        mServer= MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        loadNewData();
    }

    @Override
    public String getRealPath() {
        return realPath;
    }

    private void initView(View view){
        layout_empty =  view.findViewById(R.id.layout_empty);
        mSmartRefreshLayout= view.findViewById(R.id.lv_files_refresh_recyclerView);
        lv_files_r_n= view.findViewById(R.id.lv_files_recyclerView);
        mTvEmptyHint= view.findViewById(R.id.tv_empty_hint);
        lv_files_r_n.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the back press is consumed. A false return at root lets the caller handle
     * it.
     */
    public boolean onBackKeyPressed() {
        if(isShowingLoading) {
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            return true;
        }
        // While a refresh or load-more is running, back is swallowed so the folder does not change
        // under the pending result.
        if(mSmartRefreshLayout!=null) {
            if(mSmartRefreshLayout.isRefreshing() || mSmartRefreshLayout.isLoading()) {
                return true;
            }
        }
        return openUpperDirectory();
    }

    @Override
    public void befClick() {

    }
    public SmartPath getmDirs() {
        // Hands out a copy so callers cannot change the fragment's own path.
        return mDirs.copy();
    }

    private void initListView_r(View view){
        mSmartRefreshLayout.setOnRefreshListener(refreshlayout->{
            loadNewData();
        });
        mSmartRefreshLayout.setOnLoadMoreListener(refreshlayout -> {
            loadMoreData();
        });
        // The adapter is created once per view and is filled later by setList and addData.
        mAdapterFileRecycle=new AdapterFileRecycle(R.layout.item_collection_lenovo,1,getAuthorization());
        mAdapterFileRecycle.setOnItemClickListener(itemClickListener_Recycle);
        lv_files_r_n.setLayoutManager(new LinearLayoutManager(mContext));
        lv_files_r_n.setAdapter(mAdapterFileRecycle);
    }

    private void loadMoreData(){
        // realPath and page are captured now, so the background request uses the folder and page
        // that were current when the load began.
        final String path=realPath;
        final int requestPage=page;
        mLoadMoreDisposable=Observable.create(emitter -> {
            List<AbsFile> list=mServer.recyclerFile(
                    path,
                    requestPage,
                    20);
            // A null result is turned into an empty list, so the subscriber can always call
            // size().
            emitter.onNext(list==null?new ArrayList<AbsFile>():list);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o->{
           List<AbsFile> list=(List<AbsFile>)o;
           if(mFileList==null){
               mFileList=new ArrayList<>();
           }
           // A full page of 20 means more may follow, so the page advances and load-more stays on.
           // A shorter page ends paging.
           if(list.size()>=20){
               page++;
               mSmartRefreshLayout.setEnableLoadMore(true);
           }else{
               mSmartRefreshLayout.setEnableLoadMore(false);
           }
           // Items go to both mFileList and the adapter so the two stay in step.
           mFileList.addAll(list);
           mSmartRefreshLayout.finishLoadMore();
           mAdapterFileRecycle.setIsRoot(isRoot());
           mAdapterFileRecycle.addData(list);
            if(mFileList.size()>0){
                lv_files_r_n.setVisibility(View.VISIBLE);
                layout_empty.setVisibility(View.GONE);
            }else{
                lv_files_r_n.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
                showEmptyView();
            }
        },throwable -> {
            // On error only the spinner stops. page is unchanged, so the next load-more asks for
            // the same page again.
            mSmartRefreshLayout.finishLoadMore();
        });
    }

    /**
     * Shows the loading dialog and cancels any pending loads. It then refetches page 1 and
     * rebuilds mFileList in the background before giving the list to the adapter on the main
     * thread.
     */
    public void loadNewData() {
        showLoading();
        // Requests still running belong to the list being replaced.
        if(mLoadMoreDisposable!=null){
            mLoadMoreDisposable.dispose();
            // The disposed load-more will never reach its own finishLoadMore, so its spinner is
            // stopped here.
            mSmartRefreshLayout.finishLoadMore();
        }
        if(mLoadNewDisposable!=null){
            mLoadNewDisposable.dispose();
        }
        mLoadNewDisposable=Observable.create(emitter -> {
            page=1;
            List<AbsFile> list=mServer.recyclerFile(
                    realPath,
                    page,
                    20);
            // The existing list is reused and cleared. If the server returns null, it stays empty
            // and the empty view is shown.
            if(mFileList!=null) {
                mFileList.clear();
            }else{
                mFileList=new ArrayList<>();
            }
            if(list!=null) {
                if(list.size()>=20){
                    Log.e(TAG,list.get(0).getRealPath());
                    Log.e(TAG,list.get(0).getNodePath());
                    page++;
                    mSmartRefreshLayout.setEnableLoadMore(true);
                }else{
                    mSmartRefreshLayout.setEnableLoadMore(false);
                }
                mFileList.addAll(list);
            }
            // The emitted value only signals completion. The data itself reaches the subscriber
            // through mFileList.
            emitter.onNext(1);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                mSmartRefreshLayout.finishRefresh();
                mAdapterFileRecycle.setIsRoot(isRoot());
                int size=(int)o;
                mAdapterFileRecycle.setList(mFileList);
                if(mFileList.size()>0){
                    lv_files_r_n.setVisibility(View.VISIBLE);
                    layout_empty.setVisibility(View.GONE);
                }else{
                    lv_files_r_n.setVisibility(View.GONE);
                    layout_empty.setVisibility(View.VISIBLE);
                    showEmptyView();
                }
                // The activity is checked because the fragment may be detached by the time the
                // result arrives.
                if(getActivity()!=null) {
                    ((ActivityMain) getActivity()).switchActionBar();
                }
                hideLoading();
            }, throwable -> {
                Log.e(TAG,"throwable:"+throwable.getLocalizedMessage());
                mSmartRefreshLayout.finishRefresh();
                hideLoading();
            });
    }

    @Override
    public void openFolder(AbsFile file){
        // mDirs is rebuilt from the opened file's own node path and real path, and the depth
        // counter moves one level down.
        treeNum++;
        realPath=file.getRealPath();
        mDirs=new SmartPath(
                file.getNodePath(),file.getRealPath(),
                true);
        Log.e(TAG,"realPath1:"+realPath);
        loadNewData();
    }

    /**
     *打开上层目录，回到根目录
     */
    private boolean openUpperDirectory(){
        // Example: at treeNum 2 it drops to 1, removes the last mDirs segment, takes realPath from
        // mDirs and reloads. At treeNum 1 it drops to 0 and resets to an empty path and an empty
        // SmartPath. At 0 it returns false without reloading.
        Log.e(TAG,"realPath2:"+realPath);
        if (treeNum>0) {
            treeNum--;
            if(treeNum==0) {
                realPath = "";
                mDirs=new SmartPath();
                Log.e(TAG,"realPath3:"+realPath);
                loadNewData();
                return true;
            }else{
                mDirs.removeLast();
                realPath = mDirs.realPath();
                Log.e(TAG,"realPath4:"+realPath);
                loadNewData();
                return true;
            }
        }else{
            return false;
        }
    }

    /**
     * 显示加载没有文件的界面
     */
    private void showEmptyView() {
        // Sets only the hint text; callers switch the visibility of the list and the empty layout.
        mTvEmptyHint.setText(getString(R.string.recycle_page_is_empty));
    }

    /**
     * Sends nothing when the selection is null or empty. A result of 1 clears the selection and
     * reloads, since recovered files leave the bin. Any other result shows the message
     * RxExceptionUtil maps for that code, and a reply without "result" shows the failure toast.
     */
    public void doRecover() {
        List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (files == null || files.size() == 0) {
            return;
        }
        RequestUtils.recyclerRecover(mContext, files, new MyObserver(mContext, true) {
            @Override
            public void onSuccess(JsonObject obj) {
                if (obj == null) return;
                if (obj.has("result")) {
                    int result = obj.get("result").getAsInt();
                    if (result == 1) {
                        ToastTool.shortShow(getString(R.string.recover_success),mContext,true);
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                        loadNewData();
                    } else {
                        ToastTool.errorShow(RxExceptionUtil.getErrorMsg(result,getActivity()),getActivity());

                    }
                }else{
                    ToastTool.shortShow(getString(R.string.recover_failed),mContext,false);

                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                ToastTool.shortShow(getString(R.string.recover_failed),mContext,false);
            }
        });

    }

    /**
     * Removes the files from the adapter without a refetch. The empty state is decided from the
     * adapter's data.
     */
    public void deleteRefresh(List<AbsFile> files){
        if(files!=null&&files.size()>0) {
            for (AbsFile file:files) {
                mAdapterFileRecycle.remove(file);
            }
        }
        if(mAdapterFileRecycle.getData().size()>0){
            lv_files_r_n.setVisibility(View.VISIBLE);
            layout_empty.setVisibility(View.GONE);
        }else{
            lv_files_r_n.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            showEmptyView();
        }
    }

    public void doDelete() {
        // A snapshot of the selection, so the request and the later deleteRefresh work on the same
        // files even when the shared selection changes.
        List<AbsFile> files =new ArrayList<>();
        files.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (files.size() == 0) {
            return;
        }

        // 删除回收站里的文件
        RequestUtils.recyclerDelete(mContext, files, new MyObserver(mContext, true) {
            @Override
            public void onSuccess(JsonObject o) {
                if (o == null) return;
                if (o.has("result")) {
                    int result = o.get("result").getAsInt();
                    if (result == 1) {
                        // A successful delete updates the list locally instead of reloading it.
                        deleteRefresh(files);
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                        ToastTool.shortShow(getString(R.string.delete_single_folder_success),mContext,true);
                    } else {
                        ToastTool.errorShow(RxExceptionUtil.getErrorMsg(result,getActivity()),getActivity());
                    }
                }else{
                    ToastTool.shortShow(getString(R.string.delete_failed),mContext,false);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                ToastTool.shortShow(getString(R.string.delete_failed),mContext,false);
            }

        });

    }

    public boolean isRoot() {
        // Passed to the adapter before each list update, so items can be drawn differently at the
        // root.
        if (treeNum==0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示Loading动画
     */
    private void showLoading() {
        // The dialog is created on first use and reused afterwards.
        if(mCommonDialog == null){
            mCommonDialog = new CommonDialog(getActivity());
        }
        mCommonDialog.showLoadingDialog();
    }

    /**
     * 隐藏Loading动画
     */
    private void hideLoading() {
        // Does nothing when no dialog was ever created.
        if (mCommonDialog != null) {
            mCommonDialog.dismissLoadingDialog();
        }
    }
}

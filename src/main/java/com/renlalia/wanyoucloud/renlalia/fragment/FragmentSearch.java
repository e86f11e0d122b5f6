/*
 * Runs a keyword file search against a remote server and shows the hits in a list that can load
 * more pages. The search box, the back key and the action bar call loadNewData, openUpperDirectory
 * and loadMoreData, which poll tempServer on a background thread and merge each answer into the
 * shared mFileList on the main thread. Those loops share the fields keywords, page, pid and count,
 * and searchDisposable holds the running poll. onCreateView must run before any handler, since
 * they use its views, and setServer must supply a server before a search starts. Opening a result
 * goes previewFile, previewFile1, callback.start, download and then previewFile2, passing the
 * chosen app through value1 and value1_class.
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
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.SearchBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.adapter.SearchResultAdapter;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogOpenFile;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.NormalTask;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.util.wps.WpsUtil;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses the fields mFileList, mSearchResultAdapter, mServer, mDirs, space, realPath and showmode,
 * which are declared in its supertypes. It implements WpsUtil.WpsInterface so that the WpsUtil
 * built in previewFile2 can take this fragment as its callback target.
 */
public class FragmentSearch extends FragmentFiles implements WpsUtil.WpsInterface {
    private static final String TAG = "FragmentSearch";
    /**
     * A new executor is made for each app choice and is shut down right after its one task is
     * queued, so it runs a single download and then ends.
     */
    protected ExecutorService singleThreadPool;
    private SmartRefreshLayout mSmartRefreshLayout;
    private FrameLayout layout_loading;
    private EditText search_edit;
    private RecyclerView recyclerView;
    private TextView tv_right;
    private View contentView;
    private WpsUtil wpsUtil;
    private volatile boolean isShowingLoading = false;
    /**
     * Holds the trimmed text of the search box. loadNewData does nothing while it is null or
     * empty.
     */
    protected String keywords = null;
    /**
     * Passed unchanged as the node type of every server query.
     */
    private int nodeType = 0;
    protected int sort = 0;
    /**
     * Set in onCreateView and never cleared here. It keeps onHiddenChanged from touching views
     * that do not exist yet.
     */
    private boolean isCreate = false;
    private String resultTitle = "";
    /**
     * The server that both polling loops query. It must be non-null before a search starts, and
     * setServer supplies it.
     */
    protected AbsServer tempServer;
    /**
     * Depth of folders opened from the results. openFolder raises it and openUpperDirectory lowers
     * it, and at 0 the search scope goes back to the top.
     */
    private int treeNum;
    /**
     * One-based page number sent with each query, at 20 rows per page.
     */
    private int page = 1;
    /**
     * Id of the server-side search job, where 0 means no job. Each poll sends it back, and
     * closeSearch asks the server to close it.
     */
    private int pid;
    /**
     * Total hit count from the latest bean of a new search. It is shown in the result title.
     */
    private int count = 0;
    private LinearLayout mLlEmpty;
    private TextView mTvSearchResult;
    private ImageView mIvSearchClose;
    private View mViewLine;
    private LinearLayout mLlLoading;
    /**
     * Handle of the poll stream that is running. Disposing it ends the loop at its next isDisposed
     * check.
     */
    private Disposable searchDisposable;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * This callback, doFinish and doRequest belong to WpsUtil.WpsInterface and have empty bodies
     * here.
     */
    @Override
    public void befClick() {

    }

    @Override
    public void doFinish() {

    }

    @Override
    public void doRequest(String data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only directories open. A plain file is ignored. The depth, title, space, real path and mDirs
     * are recorded before ActivityMain is asked to show the folder, so the host activity must be
     * an ActivityMain.
     */
    @Override
    public void openFolder(AbsFile absFile) {
        if (absFile.isDirectory()) {
            treeNum++;
            resultTitle = absFile.getFileName();
            space = absFile.getSpaceId();
            realPath = absFile.getRealPath();
            mDirs = new SmartPath(absFile.getNodePath(), absFile.getRealPath(), true);
            ((ActivityMain) getActivity()).openCurrentFolder(absFile);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "setUserVisibleHint: " + isCreate + hidden);
        // Each time the fragment is shown again after it was created, the query, the results and
        // the paging state are cleared, and a search still being polled is dropped. Hiding it
        // leaves them as they are.
        if (isCreate && !hidden) {
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            search_edit.setText("");
            mFileList.clear();
            mSearchResultAdapter.notifyDataSetChanged();
            mSmartRefreshLayout.setVisibility(View.GONE);
            mLlEmpty.setVisibility(View.GONE);
            mLlLoading.setVisibility(View.GONE);
            mTvSearchResult.setVisibility(View.GONE);
            if (mViewLine != null) {
                mViewLine.setVisibility(View.GONE);
            }
            page = 1;
            pid = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first, so that onHiddenChanged resets the views from now on.
        isCreate = true;
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mContext = getActivity();
        contentView = view;
        mViewLine = view.findViewById(R.id.view_line);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        mTvSearchResult = contentView.findViewById(R.id.tv_search_result);
        mSmartRefreshLayout = contentView.findViewById(R.id.smartRefresh);
        mLlEmpty = contentView.findViewById(R.id.ll_empty);
        mIvSearchClose = contentView.findViewById(R.id.iv_search_close);
        mLlLoading = contentView.findViewById(R.id.ll_loading);
        mDirs = new SmartPath();
        // These three calls must stay after the lookups above. initView uses the refresh layout,
        // empty view and close button, initListView_r uses recyclerView, and previewFile1 needs
        // the callback that initCallback builds.
        initView();
        initListView_r(view);
        initCallback();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires the search box, the right-hand text button, the close icon and load-more.
     * Pull-to-refresh is switched off, so load-more is the only gesture the layout answers.
     */
    private void initView() {
        layout_loading = contentView.findViewById(R.id.layout_loading);
        search_edit = contentView.findViewById(R.id.search_edit);
        tv_right = contentView.findViewById(R.id.tv_right);
        // Cancels the job on the server, clears the file selection, sets the mode subject to 0 and
        // then has ActivityMain switch to fragment 1.
        tv_right.setOnClickListener(view -> {
            hideKeyBoard();
            closeSearch();
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().Notify();
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            ((ActivityMain) getActivity()).switchFragment(1);
        });
        search_edit.setOnEditorActionListener((textView, i, keyEvent) -> {
            Log.e(TAG, textView.getText().toString() + ":" + i);
            //搜索功能在此处理
            if (i == 3) {
                // Trimming makes a query of only spaces empty, so loadNewData returns without
                // searching.
                keywords = textView.getText().toString().trim();
                hideKeyBoard();
                loadNewData();
                return true;
            }
            return false;
        });
        mIvSearchClose.setOnClickListener(v -> closeSearch());
        hideLoading();
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMoreData();
        });
        mSmartRefreshLayout.setEnableRefresh(false);
    }

    public SmartPath getmDirs() {
        return mDirs.copy();
    }

    /**
     * Shows only the loading layout by hiding both the result list and the empty view.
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
        // The adapter is given mFileList. The code below changes that list and then calls
        // notifyDataSetChanged.
        mSearchResultAdapter = new SearchResultAdapter(getContext(), mFileList, 0, this.getAuthorization());
        mSearchResultAdapter.setOnItemClickListener(itemClickListener_r);
        changShow(0);
    }

    /**
     * A non-null server replaces the current one and clears CommonData.tempDirs. A null server
     * goes to clearServer, which also empties the path and the results.
     */
    public void setServer(AbsRemoteServer tempServer) {
        if (tempServer != null) {
            this.tempServer = tempServer;
            CommonData.tempDirs.clear();
            mServer = this.tempServer;
        } else {
            clearServer();
        }
    }

    public void clearServer() {
        tempServer = null;
        mServer = null;
        CommonData.tempDirs.clear();
        mDirs.clear();
        mFileList.clear();
        mSearchResultAdapter.notifyDataSetChanged();
        // The fragment may be detached, and then the action bar is left alone.
        if (getActivity() != null) {
            ((ActivityMain) getActivity()).switchActionBar();
        }
    }

    /**
     * Made on the first rename and then reused.
     */
    private CommonDialog mCommonDialog;

    /**
     * An empty name returns before any dialog shows. Otherwise the first selected file is renamed
     * off the main thread, and both the result and the error path dismiss the dialog and set mode
     * 1 back to 0.
     */
    public void renameFile(final String newName) {
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.showLoadingDialog();
        // Takes index 0, so at least one file must be selected when this is called.
        final AbsFile absFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> data) throws Exception {
                data.onNext(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().getProtocol().renameTo(absFile, newName));
                data.onComplete();
            }
        }).compose(RxHelper.observableIO2Main(mContext)).subscribe((Integer integer) -> {
            if (mCommonDialog != null) {
                mCommonDialog.dismissLoadingDialog();
            }
            // renameTo reports success as 1. The row is then updated in place by renameRefresh
            // rather than by running the search again.
            if (integer == 1) {
                ToastTool.successShow(FragmentSearch.this.getString(R.string.rename_success), mContext);
                renameRefresh(absFile, newName);
            } else {
                ToastTool.errorShow(FragmentSearch.this.getString(R.string.rename_failed), mContext);
            }
            if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
            }
        }, (Throwable throwable) -> {
            if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
            }
            if (mCommonDialog != null) {
                mCommonDialog.dismissLoadingDialog();
            }
            ToastTool.errorShow(FragmentSearch.this.getString(R.string.rename_failed), mContext);
        });
    }

    private void changShow(int showMode) {
        // Puts the result adapter into a vertical list and sets the shared showmode to 0.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mSearchResultAdapter);
        this.showmode = 0;
    }

    /**
     * Replaces only the last occurrence, as FragmentCategory.replaceLast does: for example,
     * replaceLast("/a/b/a", "a", "c") gives "/a/b/c". Both the regex and the replacement are taken
     * as literal text, so names holding ( ) [ ] $ or \ are replaced as they are.
     */
    public static String replaceLast(String text, String regex, String replacement) {
        return FragmentCategory.replaceLast(text, regex, replacement);
    }

    public void hideKeyBoard() {
        TextUtil.HideKeyboard(search_edit, mContext);
    }

    /**
     * Returns false at the top level so that the caller can handle back itself. Example: treeNum 2
     * becomes 1 and the last segment of mDirs is removed, with realPath taken from what remains;
     * treeNum 1 becomes 0 and the scope resets to an empty path. In both cases the same keywords
     * are searched again in the new scope.
     */
    private boolean openUpperDirectory() {
        if (treeNum > 0) {
            treeNum--;
            if (treeNum == 0) {
                realPath = "";
                mDirs = new SmartPath();
            } else {
                mDirs.removeLast();
                if (mDirs != null) {
                    realPath = mDirs.realPath();
                } else {
                    realPath = "";
                }
            }
            loadNewData();
            return true;
        }
        return false;
    }

    /**
     * Returns true when the back press was handled here, either by hiding the loading view and
     * clearing the selection or by going up one folder.
     */
    public boolean onBackKeyPressed() {
        if (isShowingLoading) {
            hideLoading();
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            return true;
        } else {
            return openUpperDirectory();
        }
    }

    /**
     * Finds the row whose real path equals the renamed file's and rewrites its paths by replacing
     * the last occurrence of the old name. For example, "/docs/a.txt" with old "a.txt" and new
     * "b.txt" gives "/docs/b.txt". The collect flag is also cleared.
     */
    public void renameRefresh(AbsFile absFile, String newName) {
        if (mFileList != null && mFileList.size() > 0) {
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).getRealPath().equals(absFile.getRealPath())) {
                    mFileList.get(i).setCollect(false);
                    String oldName = absFile.getFileName();
                    mFileList.get(i).setRealPath(replaceLast(absFile.getRealPath(), oldName, newName));
                    mFileList.get(i).setNodePath(replaceLast(absFile.getNodePath(), oldName, newName));
                    mFileList.get(i).setLocationPath(replaceLast(absFile.getLocation(), oldName, newName));
                    mFileList.get(i).setFileName(newName);
                    // Only the first matching row is changed.
                    break;
                }
            }
        }

        if (mSearchResultAdapter != null) {
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares every row with every given file by real path, so each row that matches takes the
     * new flag, duplicates included.
     */
    public void collectRefresh(List<AbsFile> absFiles, boolean isCollect) {
        if (mFileList != null && mFileList.size() > 0) {
            for (AbsFile file : mFileList) {
                for (AbsFile collected : absFiles) {
                    if (file.getRealPath().equals(collected.getRealPath())) {
                        file.setCollect(isCollect);
                    }
                }
            }
        }
        if (mSearchResultAdapter != null) {
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getSort() {
        return sort;
    }

    /**
     * A new sort order starts the search again from page 1, and does nothing while keywords is
     * empty.
     */
    public void setSort(int sort) {
        this.sort = sort;
        loadNewData();
    }

    /**
     * Starts a fresh search: it resets the title, the selection and the list, shows both loading
     * views, then drops any earlier poll and starts a new one.
     */
    public void loadNewData() {
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        mTvSearchResult.setVisibility(View.GONE);
        mViewLine.setVisibility(View.GONE);
        // The title is filled with an empty count until a bean reports hits.
        mTvSearchResult.setText(String.format(getString(R.string.search_results), ""));
        // The selection is cleared because the rows it pointed to are being replaced.
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
        mLlLoading.setVisibility(View.VISIBLE);
        showLoading();
        mFileList.clear();
        mSearchResultAdapter.notifyDataSetChanged();
        // The search runs as a server-side job that is polled. Each call returns a bean, and each
        // bean is emitted as it arrives, so partial results show before the job ends. A status of
        // 2 means the job is finished. Any other status waits 3000 ms and polls again. The loop
        // also stops when pid is 0, or once this search is disposed: a new search first drops the
        // one still being polled, whose answers then leave pid and count alone. If the first bean
        // is null, pid stays 0, so the loop ends after one wait.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        searchDisposable = Observable.create(emitter -> {
            // Reset inside the subscription, so they change on the poll thread just before the
            // first request, which goes out with pid 0.
            page = 1;
            pid = 0;
            int code = 0;
            // The device serial goes with each request.
            String sn = Configurations.getDeviceSN(BaseApplication.getThis());
            do {
                SearchBean bean = tempServer.loadMoreFileData(space, realPath, 1, 0, keywords, nodeType, page, 20, sn, pid);
                if (bean != null && !emitter.isDisposed()) {
                    pid = bean.getPid();
                    count = bean.getCount();
                    code = bean.getStatus();
                    emitter.onNext(bean);
                }
                if (code != 2) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (code != 2 && pid != 0 && !emitter.isDisposed());
            emitter.onComplete();
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Object o) -> {
                    SearchBean bean = (SearchBean) o;
                    if (bean != null) {
                        if (bean.getList() != null) {
                            for (AbsFile absFile : bean.getList()) {
                                // contains uses AbsFile equality, so rows already shown by an
                                // earlier poll of the same job are not added twice.
                                if (!mFileList.contains(absFile)) {
                                    mFileList.add(absFile);
                                }
                            }
                            mSearchResultAdapter.notifyDataSetChanged();
                        }
                        if (mFileList != null && mFileList.size() > 0) {
                            // The current path becomes the parent of the first result.
                            mDirs = new SmartPath(mFileList.get(0).getParentRealPath(), mFileList.get(0).getParentRealPath(), true);
                            hideLoading();
                            mSmartRefreshLayout.setVisibility(View.VISIBLE);
                            mLlEmpty.setVisibility(View.GONE);
                        }
                        if (bean.getCount() > 0) {
                            // Uses the count field, which the poll thread set from the latest
                            // bean, rather than this bean's count.
                            mTvSearchResult.setText(String.format(getString(R.string.search_results), "" + count));
                            mTvSearchResult.setVisibility(View.VISIBLE);
                            mViewLine.setVisibility(View.VISIBLE);
                        }

                        if (bean.getStatus() == 2) {
                            // A full page of exactly 20 rows means more may exist, so load-more is
                            // enabled. For example, 20 rows enable it and 7 rows disable it.
                            if (bean.getList() != null && bean.getList().size() == 20) {
                                if (mSmartRefreshLayout != null) {
                                    mSmartRefreshLayout.finishRefresh();
                                    mSmartRefreshLayout.setEnableLoadMore(true);
                                }
                            } else {
                                if (mSmartRefreshLayout != null) {
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                }
                            }
                            // A finished job with zero hits shows the empty view instead of the
                            // list.
                            if (bean.getCount() == 0) {
                                mTvSearchResult.setVisibility(View.GONE);
                                mViewLine.setVisibility(View.GONE);
                                mSmartRefreshLayout.setVisibility(View.GONE);
                                mLlEmpty.setVisibility(View.VISIBLE);
                            }
                            layout_loading.setVisibility(View.GONE);
                            mLlLoading.setVisibility(View.GONE);
                            if (getActivity() != null) {
                                ((ActivityMain) getActivity()).switchActionBar();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mSmartRefreshLayout != null) {
                            mSmartRefreshLayout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * Fetches the next page of the same job. Load-more is switched off first so that the footer
     * cannot start a second request while this one runs.
     */
    private void loadMoreData() {
        mLlLoading.setVisibility(View.VISIBLE);
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.setEnableLoadMore(false);
        }
        // A bean with status 2 stops this loop, and so does disposing it, which a new search, the
        // fragment shown again or its destruction does. A null bean leaves code unchanged, so
        // polling continues every 3000 ms until then.
        searchDisposable = Observable.create(emitter -> {
            String sn = Configurations.getDeviceSN(BaseApplication.getThis());
            if (mFileList.size() > 0) {
                // The page comes from the rows already held. For example, 40 rows give page 3, and
                // 45 rows give 45 / 20 + 1 = 3. With no rows, page keeps its value.
                page = mFileList.size() / 20 + 1;
            }
            int code = 0;
            do {
                // Sends the pid of the original search, so the server carries on that job rather
                // than starting a new one.
                SearchBean bean = tempServer.loadMoreFileData(space, realPath, 1, 0, keywords, nodeType, page, 20, sn, pid);
                if (bean != null) {
                    code = bean.getStatus();
                    emitter.onNext(bean);
                }
                if (code != 2) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (code != 2 && !emitter.isDisposed());
            emitter.onComplete();
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Object o) -> {
                    SearchBean bean = (SearchBean) o;
                    if (bean != null) {
                        if (bean.getList() != null) {
                            for (AbsFile absFile : bean.getList()) {
                                if (!mFileList.contains(absFile)) {
                                    mFileList.add(absFile);
                                }
                            }
                            mSearchResultAdapter.notifyDataSetChanged();
                        }

                        if (bean.getStatus() == 2) {
                            if (bean.getList() != null && bean.getList().size() == 20) {
                                // After a full page the counter moves on, though the next call
                                // recomputes it from the list size anyway.
                                ++page;
                                if (mSmartRefreshLayout != null) {
                                    mSmartRefreshLayout.setEnableLoadMore(true);
                                }
                            } else {
                                if (mSmartRefreshLayout != null) {
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                }
                            }
                            if (mSmartRefreshLayout != null) {
                                // Ends the footer animation once the page is complete.
                                mSmartRefreshLayout.finishLoadMore();
                            }
                            mLlLoading.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mSmartRefreshLayout != null) {
                            mSmartRefreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * A null or empty list returns before any view changes. Rows are removed by AbsFile equality,
     * and an emptied list shows the empty view.
     */
    public void deleteRefresh(List<AbsFile> absFiles) {
        if (absFiles == null || absFiles.size() == 0) {
            return;
        }
        if (mFileList != null) {
            mFileList.removeAll(absFiles);
        }
        mSearchResultAdapter.notifyDataSetChanged();
        if(mFileList.size()==0){
            mTvSearchResult.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
            mSmartRefreshLayout.setVisibility(View.GONE);
            mLlEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void previewFile(final AbsFile absFile) {
        // The file is recorded in openAbsFile before the app is chosen, because callback.start
        // downloads whatever openAbsFile holds.
        super.previewFile(absFile);
        openAbsFile = absFile;
        previewFile1(absFile);
    }

    /**
     * hasAlways returns a pair of package and class when an app is stored for this extension, and
     * that app is started at once through callback.start. With no pair, a dialog lists the apps
     * that can open the file and calls the same callback on a pick. When the pair exists but its
     * package is empty, neither branch opens anything.
     */
    public void previewFile1(final AbsFile absFile) {
        if (FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext()) != null) {
            String[] strings = FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext());
            if (!"".equals(strings[0])) {
                Log.e(TAG, "previewFile1: " + strings[0] + "|||" + strings[1]);
                callback.start(strings[0], strings[1]);
                return;
            }
        } else {
            List<ResolveInfo> resolveInfos = getOpenApps(absFile);
            new DialogOpenFile.Builder(getContext())
                    .setList(resolveInfos)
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

    /**
     * Built by initCallback from onCreateView, so it is null until the view exists.
     */
    private DialogOpenFile.SelectOpenFileCallback callback;

    private void initCallback() {
        callback = new DialogOpenFile.SelectOpenFileCallback() {
            @Override
            public void start(final String packageName, final String className) {
                // Kept for previewFile2, which launches this package and class once the file is
                // local.
                value1 = packageName;
                value1_class = className;
                if (commonDialog == null) {
                    commonDialog = new CommonDialog(getActivity());
                }
                commonDialog.showLoadingDialog();
                // The folder is external storage, then the app package name, then the login user
                // name, then "download".
                String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + BaseApplication.getThis().getPackageName()
                        + "/" + Configurations.getLoginUserName(BaseApplication.getThis())
                        + "/download";
                final String FILE_DIR = downloadDir;
                // Set before the download so that getDownloadPath in download and previewFile2
                // point at this folder.
                MyLocalHostServer.getInstance().setDownloadDir(FILE_DIR, getActivity());
                // Without a recorded file it returns with the loading dialog still showing.
                if (openAbsFile == null) {
                    return;
                }
                // shutdown after execute lets the queued download finish, and then the thread
                // ends.
                singleThreadPool = Executors.newSingleThreadExecutor();
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(FILE_DIR);
                            if (!file.exists()) {
                                // The mkdirs result is not checked. Any exception is only logged,
                                // and the download is tried anyway.
                                file.mkdirs();
                            }
                        } catch (Exception e) {
                            Log.i("error:", e + "");
                        }
                        download(openAbsFile);
                    }
                });
                singleThreadPool.shutdown();
            }

            @Override
            public void finash() {


            }
        };

    }

    /**
     * Set by previewFile and read by callback.start.
     */
    private AbsFile openAbsFile;

    private String value1 = "";
    private String value1_class = "";
    private CommonDialog commonDialog;

    /**
     * Runs on the executor thread. It builds a NormalTask from the remote file to the local
     * download path, hands it to the file's own server and then tries to open the result.
     */
    private void download(final AbsFile absFile) {
        AbsRemoteServer absServer = (AbsRemoteServer) absFile.getAttachedServer();
        //确定本地存储目录
        SmartPath localPath = MyLocalHostServer.getInstance().getDownloadPath();
        if (localPath == null) {
            Log.e(TAG, "download: localPath is null");
        } else {
            Log.e(TAG, "download: " + localPath.nodePath());
        }
        //创建下载任务，发送给远端服务器
        MyLocalHostServer mySelf = MyLocalHostServer.getInstance();
        NormalTask task = NormalTask.create(
                absFile,                                      //源文件（远端文件列表中的某一文件）
                mySelf,                                       //本地服务器（localhost）
                mySelf.getDownloadPath(),                     //本地保存文件的目录
                1,
                Configurations.getDownloadSpeed(getActivity()),                                        //下载文件限速
                -1,
                localPath.realPath(),                         //下载目标目录
                "-1",
                0
        );
        if (task != null) {
            // previewFile2 runs straight after transmit is called, and it opens the file only if
            // it already exists at the expected path by then.
            absServer.transmit(task, false);//下载文件
            if (commonDialog != null) {
                commonDialog.dismissLoadingDialog();
            }
            previewFile2(task);
        }
    }

    public void previewFile2(MyAbsTask task) {
        // The expected local path is the download folder's node path plus "/" plus the task's file
        // name.
        String openFilePath = MyLocalHostServer.getInstance().getDownloadPath().nodePath() + "/" + task.getFileName();

        File file = new File(openFilePath);
        wpsUtil = new WpsUtil(this, getActivity(), true);
        if (file.exists()) {
            // When selectApp reports 1 for the chosen package, WpsUtil opens the document. Any
            // other package gets an explicit ACTION_VIEW intent to the chosen component.
            if (FileUtil_lenovo.selectApp(value1) == 1) {
                wpsUtil.openDocument(file, value1);
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(value1, value1_class));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Grants read and write access on the file Uri to each package that resolves the
                // intent.
                for (ResolveInfo info : getActivity().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    String packageName = info.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName,
                            Uri.fromFile(file), Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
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
     * Hides the loading layout and asks the server to close job pid. Only on success are the
     * inline loader and the refresh and load-more animations ended, and a failure is ignored.
     */
    private void closeSearch() {
        layout_loading.setVisibility(View.GONE);
        RequestUtils.closeSearchPid(mContext, pid, new MyObserver(mContext, false) {
            @Override
            public void onSuccess(JsonObject response) {
                mLlLoading.setVisibility(View.GONE);
                if (mSmartRefreshLayout != null) {
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {

            }
        });
    }
}

/*
 * Shows transfer tasks in four tabs (upload, download, backup and a fourth "with out" list) plus a
 * popup panel of decompression jobs fetched from the server. onCreate builds the tab host and four
 * expandable lists, subscribes this activity to the shared task subjects, and starts
 * self-reposting handler messages that redraw the visible tab's list every 800 ms while it isn't
 * scrolling. The currentTabIndex field, set in onTabChanged, decides which adapter, which task
 * direction and which toolbar buttons every later action uses. Task selection lives in a shared
 * subject set that the bottom-bar actions read and then clear. Bulk operations run on RxJava
 * background threads behind a loading dialog and refresh the adapter back on the main thread.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.json.DoubleDefault0Adapter;
import cn.fentelin.unetworking.transport.json.IntegerDefault0Adapter;
import cn.fentelin.unetworking.transport.json.LongDefault0Adapter;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.adapter.ExpandableAdapterAbsTask;
import com.renlalia.wanyoucloud.renlalia.adapter.ExpandableAdapterBackupTask;
import com.renlalia.wanyoucloud.renlalia.adapter.ExpandableAdapterDownloadTask;
import com.renlalia.wanyoucloud.renlalia.adapter.ExpandableAdapterUploadTask;
import com.renlalia.wanyoucloud.renlalia.adapter.ExpandableAdapterWithOutTask;
import com.renlalia.wanyoucloud.renlalia.adapter.ZipTaskAdapter;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.ZipTaskBean;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowCommon;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowConfirmPrompt;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowTaskControl;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;
import com.renlalia.wanyoucloud.widgets.controls.AutoSplitTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Combines the roles of tab-change listener, subject observer (Update receives action codes) and
 * click handler for the toolbar and zip panel, so this one instance is what gets attached to and
 * detached from every subject.
 */
public class ActivityTask extends BaseFragmentActivity implements TabHost.OnTabChangeListener, IObserver, View.OnClickListener {

    public static final String TAG = "ActivityTask";
    /**
     * Tab host whose four tab ids are the TAB_* constants; the order they are added in fixes the
     * 0..3 tab index.
     */
    private TabHost th;
    private ExpandableListView lv_task_upload;
    private ExpandableListView lv_task_download;
    private ExpandableListView lv_task_backup;
    private ExpandableListView lv_without_task;
    private ExpandableAdapterUploadTask adapter_uploadTask;
    private ExpandableAdapterDownloadTask adapter_downloadTask;
    private ExpandableAdapterBackupTask adapter_backupTask;
    private ExpandableAdapterWithOutTask adapter_withOutTask;
    /**
     * Bottom-bar actions; which of them are visible, and how opaque, is decided in Update(13) from
     * the current tab and the selection size.
     */
    private TextView mTvOpenFolder, mTvDetail, mTvDelete, mTvDownload;
    /**
     * mLlBottom is shown only while at least one task is selected; mLlEmpty is a single
     * placeholder shared by all four tabs and swapped in place of whichever list is current when
     * that direction has no tasks.
     */
    private LinearLayout mLlBottom, mLlEmpty;
    /**
     * 0 = upload, 1 = download, 2 = backup, 3 = with-out; getDirectionByC passes 1..3 through
     * unchanged and maps everything else to 0, so the index doubles as the task direction.
     */
    private int currentTabIndex = 0;
    /**
     * Idle flags written by MyScrollListener; each refresh tick skips updateView for its list
     * while the flag is false, so rows are not rebuilt during a scroll or fling.
     */
    private boolean isLvUploadIdle = true;
    private boolean isLvDownloadIdle = true;
    private boolean isLvBackupIdle = true;
    private boolean isLvWithOutIdle = true;
    /**
     * Handler message codes dispatched in handleMessageInfo; the four list codes repost themselves
     * every tick, while the zip code is reposted only by a successful decompression-list fetch.
     */
    public static final int START_REFRESH_UPLOAD_TASK = 100000;
    public static final int START_REFRESH_DOWNLOAD_TASK = 100001;
    public static final int START_REFRESH_BACKUP_TASK = 100002;
    public static final int START_REFRESH_WITH_OUT_TASK = 100004;
    public static final int START_REFRESH_ZIP_TASK = 100005;

    /**
     * Tab ids compared with equals in onTabChanged; renaming one means changing the addTab call
     * and the comparison together.
     */
    private static final String TAB_UPLOAD = "TAB_UPLOAD";
    private static final String TAB_DOWNLOAD = "TAB_DOWNLOAD";
    private static final String TAB_BACKUP = "TAB_BACKUP";
    private static final String TAB_WITH_OUT = "TAB_WITH_OUT";

    /**
     * Zip panel: mIvZip toggles it, mIvCloseZip and the dimmed background mViewBg close it, and
     * closing also stops its polling.
     */
    private ImageView mIvZip, mIvCloseZip;
    private RelativeLayout mRlZipTask;
    private RecyclerView mRecyclerZipTask;
    private ZipTaskAdapter mZipTaskAdapter;
    private View mViewBg;
    /**
     * Created lazily by getGson and reused for every later parse.
     */
    private Gson gson;
    /**
     * mCommonDialog serves the slide delete and pause operations; mLoadDiaalog serves the
     * clear-running and clear-failed operations; each is created on first use and reused
     * afterwards.
     */
    private CommonDialog mCommonDialog;
    private ProgressDialog mLoadDiaalog;
    /**
     * Milliseconds between refresh ticks, and also the delay before the first tick posted in
     * onCreate.
     */
    private static final int REFRESH_DELAY = 800;
    /**
     * Request code for the download-folder picker; onActivityResult acts only when it comes back
     * with result code 699.
     */
    private static final int TV_DOMLOAD = 1000;

    /**
     * Wires the views, builds the tabs and lists, then starts the refresh loops and subscriptions;
     * the lists must exist before the scroll listeners, the loops and refressh touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        mViewBg = findViewById(R.id.view_bg);
        mIvCloseZip = findViewById(R.id.iv_close);
        mIvZip = findViewById(R.id.iv_task_zip);
        mLlBottom = findViewById(R.id.ll_bottom);
        mTvOpenFolder = findViewById(R.id.tv_open_folder);
        mTvDelete = findViewById(R.id.tv_delete);
        mTvDetail = findViewById(R.id.tv_detail);
        mTvDownload = findViewById(R.id.tv_download);
        mLlEmpty = findViewById(R.id.ll_empty);
        mRecyclerZipTask = findViewById(R.id.recycler_zip);
        mRlZipTask = findViewById(R.id.rl_zip_task);
        mTvOpenFolder.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mTvDetail.setOnClickListener(this);
        mTvDownload.setOnClickListener(this);
        mIvZip.setOnClickListener(this);
        mIvCloseZip.setOnClickListener(this);
        mViewBg.setOnClickListener(this);
        // Selection changes reach this activity as Update(13), which shows or hides the bottom
        // bar.
        MySubjects.getInstance().getSelectAbsTaskSubject().Attach(this);
        // Runs before any refresh message is posted; the messages below are posted only if
        // commHandler is non-null by then.
        initHandler();
        th = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id has to be set up before addTab can be called.
        th.setup();
        // The order of these four addTab calls defines indexes 0..3 that onTabChanged writes into
        // currentTabIndex.
        th.addTab(th.newTabSpec(TAB_UPLOAD).setIndicator(getIndicatorView(R.layout.tab_upload)).setContent(R.id.lv_upload_task));
        th.addTab(th.newTabSpec(TAB_DOWNLOAD).setIndicator(getIndicatorView(R.layout.tab_download)).setContent(R.id.lv_download_task));
        th.addTab(th.newTabSpec(TAB_BACKUP).setIndicator(getIndicatorView(R.layout.tab_backup)).setContent(R.id.lv_backup_task));
        th.addTab(th.newTabSpec(TAB_WITH_OUT).setIndicator(getIndicatorView(R.layout.tab_with_out)).setContent(R.id.lv_without_task));
        // Set after the tabs are added, so adding the first tab does not call onTabChanged;
        // currentTabIndex starts at 0 to match that first tab.
        th.setOnTabChangedListener(this);
        initDownloadListView();
        initUploadListView();
        initBackupListView();
        initWithOutListView();
        initActionBar();
        initZipListView();
        // One listener serves all four lists and tells them apart by view id.
        MyScrollListener listener = new MyScrollListener();
        lv_task_download.setOnScrollListener(listener);
        lv_task_upload.setOnScrollListener(listener);
        lv_task_backup.setOnScrollListener(listener);
        lv_without_task.setOnScrollListener(listener);
        // All four loops start together; on each tick a loop whose tab isn't current only reposts
        // itself, apart from the with-out loop, which also notifies its adapter.
        if (commHandler != null) {
            commHandler.sendEmptyMessageDelayed(START_REFRESH_UPLOAD_TASK, REFRESH_DELAY);
            commHandler.sendEmptyMessageDelayed(START_REFRESH_DOWNLOAD_TASK, REFRESH_DELAY);
            commHandler.sendEmptyMessageDelayed(START_REFRESH_BACKUP_TASK, REFRESH_DELAY);
            commHandler.sendEmptyMessageDelayed(START_REFRESH_WITH_OUT_TASK, REFRESH_DELAY);
        }
        // Task-change notifications arrive as action codes 9 to 12 in Update; every subscription
        // here is removed again in onDestroy.
        MySubjects.getInstance().getDownloadTaskSubject().Attach(this);
        MySubjects.getInstance().getUploadTaskSubject().Attach(this);
        MySubjects.getInstance().getBackupTaskSubject().Attach(this);
        MySubjects.getInstance().getWithOutTaskSubject().Attach(this);
        MySubjects.getInstance().getSelectAbsTaskSubject().Attach(this);
        // Sets the empty placeholder for tab 0 at once, before the first refresh tick.
        refressh();
    }

    /**
     * Asks for page 1 with 20 entries of the decompression list using the stored user token, then
     * replaces the zip adapter's data when the parsed result is 1. Each successful response
     * schedules the next fetch 800 ms later, so the panel keeps polling while it is open; a
     * failure, or a response without a "list" key, schedules nothing and the polling stops until
     * the panel is opened again.
     */
    private void initZipTask() {
        RequestUtils.getDecompressionList(this, 1, 20, Configurations.getUserToken(BaseApplication.getThis()), new MyObserver(this, false) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Returning here also skips the reschedule at the end, which ends the polling
                // loop.
                if (!jsonObject.has("list")) {
                    return;
                }
                // Parsed through getGson so that numeric fields go through its registered number
                // adapters.
                ZipTaskBean bean = getGson().fromJson(jsonObject, ZipTaskBean.class);
                if (bean != null) {
                    if (bean.getResult() == 1) {
                        if (bean != null && bean.getList() != null) {
                            mZipTaskAdapter.setList(bean.getList());
                        }
                    }
                }
                // Rescheduled whether or not result was 1, as long as a "list" key was present.
                commHandler.sendEmptyMessageDelayed(START_REFRESH_ZIP_TASK, REFRESH_DELAY);
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
            }
        });
    }

    /**
     * Sets the title, makes the back icon finish the activity, and makes the menu icon open a
     * task-control popup whose three callbacks map onto clear_run_task, clear_fail_task and
     * retry_fail_task.
     */
    private void initActionBar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView mIvMenu = (ImageView) findViewById(R.id.task_menu);
        tvTitle.setText(getString(R.string.transmit));
        mIvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup and a new view are inflated on each tap, so nothing carries over
                // between openings.
                View view = LayoutInflater.from(ActivityTask.this).inflate(R.layout.popup_task_control, null);
                PopWindowTaskControl popWindowTaskControl = new PopWindowTaskControl(ActivityTask.this, mIvMenu, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, new PopWindowTaskControl.PopTaskCallback() {
                    @Override
                    public void clear_run() {
                        clear_run_task();
                    }

                    @Override
                    public void clear_fail() {
                        clear_fail_task();
                    }

                    @Override
                    public void retry_fail() {
                        retry_fail_task();
                    }
                });
                popWindowTaskControl.setOnDismissListener(() -> {
                });
                popWindowTaskControl.show();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Sets up the with-out list: no group arrow, all groups expanded, and group clicks consumed by
     * returning true so no group can ever be collapsed. Only the groups that exist now get
     * expanded here; groups that appear later are expanded on each refresh tick in
     * handleMessageInfo.
     */
    private void initWithOutListView() {
        lv_without_task = (ExpandableListView) findViewById(R.id.lv_without_task);
        lv_without_task.setGroupIndicator(null);
        adapter_withOutTask = new ExpandableAdapterWithOutTask(ActivityTask.this);
        lv_without_task.setAdapter(adapter_withOutTask);
        for (int i = 0; i < adapter_withOutTask.getGroupCount(); i++) {
            lv_without_task.expandGroup(i);
        }
        lv_without_task.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        adapter_withOutTask.notifyDataSetChanged();
    }

    /**
     * Same setup as the with-out list, for the backup tab: no arrow, groups expanded, group clicks
     * swallowed so groups stay open.
     */
    private void initBackupListView() {
        lv_task_backup = (ExpandableListView) findViewById(R.id.lv_backup_task);
        lv_task_backup.setGroupIndicator(null);
        adapter_backupTask = new ExpandableAdapterBackupTask(ActivityTask.this);
        lv_task_backup.setAdapter(adapter_backupTask);
        for (int i = 0; i < adapter_backupTask.getGroupCount(); i++) {
            lv_task_backup.expandGroup(i);
        }
        lv_task_backup.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Same setup for the download tab; no child listener is attached to this adapter.
     */
    private void initDownloadListView() {
        lv_task_download = (ExpandableListView) findViewById(R.id.lv_download_task);
        lv_task_download.setGroupIndicator(null);
        adapter_downloadTask = new ExpandableAdapterDownloadTask(ActivityTask.this);
        lv_task_download.setAdapter(adapter_downloadTask);
        for (int i = 0; i < adapter_downloadTask.getGroupCount(); i++) {
            lv_task_download.expandGroup(i);
        }
        lv_task_download.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Same setup for the upload tab, and additionally routes the adapter's delete requests to the
     * deleteSlide overloads.
     */
    private void initUploadListView() {
        lv_task_upload = (ExpandableListView) findViewById(R.id.lv_upload_task);
        lv_task_upload.setGroupIndicator(null);
        adapter_uploadTask = new ExpandableAdapterUploadTask(ActivityTask.this);
        lv_task_upload.setAdapter(adapter_uploadTask);
        for (int i = 0; i < adapter_uploadTask.getGroupCount(); i++) {
            lv_task_upload.expandGroup(i);
        }
        lv_task_upload.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The list overload deletes a batch of tasks and the single-task overload deletes one;
        // both run off the main thread behind the loading dialog.
        adapter_uploadTask.setChildViewListener(new ExpandableAdapterUploadTask.ChildViewLinster() {
            @Override
            public void onDeleteTask(List<MyAbsTask> list) {
                deleteSlide(list);
            }

            @Override
            public void onDeleteTask(MyAbsTask myAbsTask) {
                deleteSlide(myAbsTask);
            }
        });


    }

    /**
     * Sets up the zip panel's RecyclerView with one delete icon per row that sends a
     * deleteDecompression request for that row's id and removes the row once the server answers.
     */
    private void initZipListView() {
        mRecyclerZipTask.setLayoutManager(new LinearLayoutManager(this));
        mZipTaskAdapter = new ZipTaskAdapter(R.layout.item_zip_task_view);
        mRecyclerZipTask.setAdapter(mZipTaskAdapter);
        mZipTaskAdapter.addChildClickViewIds(R.id.iv_delete);
        mZipTaskAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The id is read at tap time and captured, because the row's position may no
                // longer be valid when the response comes back.
                int id = mZipTaskAdapter.getData().get(position).getId();
                RequestUtils.deleteDecompression(ActivityTask.this, id, CommonData.getUserToken(BaseApplication.getThis()), new MyObserver(ActivityTask.this, true) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        Log.e(TAG, jsonObject.toString());
                        if (jsonObject == null) {
                            return;
                        }
                        // Searches by id rather than reusing the tapped position, since the
                        // polling in initZipTask may have replaced the list while the request was
                        // in flight; only the first matching row is removed.
                        for (int i = 0; i < mZipTaskAdapter.getData().size(); i++) {
                            if (mZipTaskAdapter.getData().get(i).getId() == id) {
                                mZipTaskAdapter.remove(mZipTaskAdapter.getData().get(i));
                                break;
                            }
                        }
                        Log.e(TAG, jsonObject.toString());
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {

                    }
                });
            }
        });
    }

    /**
     * Deletes a batch of tasks on a new thread. A task with status 3 is paused, removed from the
     * database and reported to the server as cancelled using its destination path plus file name;
     * any other task is paused unless its status is 8, then removed from the database. After the
     * loop the whole running list of the current tab's direction is cleared, not only the given
     * tasks.
     */
    private void deleteSlide(List<MyAbsTask> list) {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(ActivityTask.this);
        }
        mCommonDialog.showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Iterates the caller's list directly, so the caller must not change it while this
                // runs.
                for (MyAbsTask task : list) {
                    if (task.getStatus() == 3) {
                        task.pause();
                        TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTask(task);
                        HttpUtils.noticePatchCancel(task.getDesFolder().appendRealPath(task.getFileName()));
                    } else {
                        if (task.getStatus() != 8) {
                            task.pause();
                        }
                        TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTask(task);
                    }
                }
                // Clears every running task of the current direction, whichever tasks were passed
                // in.
                TaskUtil.getInstance().getRunningTaskList(getDirectionByC(currentTabIndex)).clear();
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (mCommonDialog != null) {
                    mCommonDialog.dismissLoadingDialog();
                }
                adapter_uploadTask.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            // The error path also dismisses the dialog and refreshes the list, so a failure
            // part-way through never leaves the loading dialog on screen.
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mCommonDialog != null) {
                    mCommonDialog.dismissLoadingDialog();
                }
                adapter_uploadTask.notifyDataSetChanged();
            }
        });
    }

    /**
     * Single-task delete: always pauses and sends the cancel notice whatever the status, deletes
     * the task from the database, then removes just this task from the running list of the current
     * direction.
     */
    private void deleteSlide(MyAbsTask task) {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(ActivityTask.this);
        }
        mCommonDialog.showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Paused before the database row and running-list entry go away, so the task is
                // stopped before it is removed.
                task.pause();
                HttpUtils.noticePatchCancel(task.getDesFolder().appendRealPath(task.getFileName()));
                TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTask(task);
                TaskUtil.getInstance().getRunningTaskList(getDirectionByC(currentTabIndex)).remove(task);
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (mCommonDialog != null) {
                    mCommonDialog.dismissLoadingDialog();
                }
                adapter_uploadTask.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mCommonDialog != null) {
                    mCommonDialog.dismissLoadingDialog();
                }
                adapter_uploadTask.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pauses every task in the list on a new thread behind the loading dialog, then refreshes the
     * upload adapter on the main thread on both success and error.
     */
    private void pauseSlide(List<MyAbsTask> list) {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(ActivityTask.this);
        }
        mCommonDialog.showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (MyAbsTask task : list) {
                    task.pause();
                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (mCommonDialog != null) {
                    mCommonDialog.dismissLoadingDialog();
                }
                adapter_uploadTask.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mCommonDialog != null) {
                    mCommonDialog.dismissLoadingDialog();
                }
                adapter_uploadTask.notifyDataSetChanged();
            }
        });
    }


    /**
     * 根据任务的类型获取相应的adapter
     *
     * @param direction 任务类型
     * @return 对应的adapter
     */
    private ExpandableAdapterAbsTask getAdapterByDirection(int direction) {
        // Returns null for any direction outside 0..3; the callers in this file pass
        // getDirectionByC results, which are always 0..3, so they get a non-null adapter once
        // onCreate has run.
        switch (direction) {
            case 0:
                return adapter_uploadTask;
            case 1:
                return adapter_downloadTask;
            case 2:
                return adapter_backupTask;
            case 3:
                return adapter_withOutTask;
        }
        return null;
    }

    /**
     * The selection set belongs to the shared subjects singleton, so it is cleared here to keep
     * stale tasks from carrying into the next screen; each detach stops further Update calls to
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空选择任务列表
        MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks().clear();
        MySubjects.getInstance().getDownloadTaskSubject().Detach(this);
        MySubjects.getInstance().getUploadTaskSubject().Detach(this);
        MySubjects.getInstance().getBackupTaskSubject().Detach(this);
        MySubjects.getInstance().getWithOutTaskSubject().Detach(this);
        MySubjects.getInstance().getSelectAbsTaskSubject().Detach(this);
    }

    /**
     * Clears the selection and notifies first, so Update(13) hides the bottom bar before the new
     * tab is shown, then records the tab index, refreshes that tab's adapter and swaps the empty
     * placeholder for the list as needed. Example: switching to TAB_DOWNLOAD when isEmpty(1) is
     * true sets currentTabIndex to 1, shows mLlEmpty and hides lv_task_download.
     */
    @Override
    public void onTabChanged(String tabId) {
        //切换列表视图前，先清空选择任务列表
        MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks().clear();
        MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
        if (tabId.equals(TAB_UPLOAD)) {
            Log.e(TAG, "TAB_UPLOAD TAB_UPLOAD");
            currentTabIndex = 0;
            if (adapter_uploadTask != null) {
                adapter_uploadTask.notifyDataSetChanged();
            }
            if (TaskUtil.getInstance().isEmpty(0)) {
                mLlEmpty.setVisibility(View.VISIBLE);
                lv_task_upload.setVisibility(View.GONE);
            } else {
                mLlEmpty.setVisibility(View.GONE);
                lv_task_upload.setVisibility(View.VISIBLE);
            }
        } else if (tabId.equals(TAB_DOWNLOAD)) {
            Log.e(TAG, "TAB_DOWNLOAD TAB_DOWNLOAD");
            currentTabIndex = 1;
            if (adapter_downloadTask != null) {
                adapter_downloadTask.notifyDataSetChanged();
            }
            if (TaskUtil.getInstance().isEmpty(1)) {
                mLlEmpty.setVisibility(View.VISIBLE);
                lv_task_download.setVisibility(View.GONE);
            } else {
                mLlEmpty.setVisibility(View.GONE);
                lv_task_download.setVisibility(View.VISIBLE);
            }
        } else if (tabId.equals(TAB_BACKUP)) {
            Log.e(TAG, "TAB_BACKUP TAB_BACKUP");
            currentTabIndex = 2;
            if (adapter_backupTask != null) {
                adapter_backupTask.notifyDataSetChanged();
            }
            if (TaskUtil.getInstance().isEmpty(2)) {
                mLlEmpty.setVisibility(View.VISIBLE);
                lv_task_backup.setVisibility(View.GONE);
            } else {
                mLlEmpty.setVisibility(View.GONE);
                lv_task_backup.setVisibility(View.VISIBLE);
            }
        } else if (tabId.equals(TAB_WITH_OUT)) {
            Log.e(TAG, "TAB_WITH_OUT TAB_WITH_OUT");
            currentTabIndex = 3;
            if (adapter_withOutTask != null) {
                adapter_withOutTask.notifyDataSetChanged();
            }
            if (TaskUtil.getInstance().isEmpty(3)) {
                mLlEmpty.setVisibility(View.VISIBLE);
                lv_without_task.setVisibility(View.GONE);
            } else {
                mLlEmpty.setVisibility(View.GONE);
                lv_without_task.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化Tab标签视图
     *
     * @param layoutResId layoutResId
     * @return View
     */
    public View getIndicatorView(int layoutResId) {
        // The indicator view is inflated without a parent; the tab host attaches it when the tab
        // is added.
        return getLayoutInflater().inflate(layoutResId, null);
    }

    /**
     * Swaps placeholder and list for the current tab in the same way as onTabChanged, but keeps
     * the current selection; called at startup and after deleteTask.
     */
    public void refressh() {
        switch (this.currentTabIndex) {
            case 0: {
                if (TaskUtil.getInstance().isEmpty(0)) {
                    mLlEmpty.setVisibility(View.VISIBLE);
                    lv_task_upload.setVisibility(View.GONE);
                } else {
                    mLlEmpty.setVisibility(View.GONE);
                    lv_task_upload.setVisibility(View.VISIBLE);
                }
                adapter_uploadTask.notifyDataSetChanged();
            }
            break;
            case 1: {
                if (TaskUtil.getInstance().isEmpty(1)) {
                    mLlEmpty.setVisibility(View.VISIBLE);
                    lv_task_download.setVisibility(View.GONE);
                } else {
                    mLlEmpty.setVisibility(View.GONE);
                    lv_task_download.setVisibility(View.VISIBLE);
                }
                adapter_downloadTask.notifyDataSetChanged();
            }
            break;
            case 2: {
                if (TaskUtil.getInstance().isEmpty(2)) {
                    mLlEmpty.setVisibility(View.VISIBLE);
                    lv_task_backup.setVisibility(View.GONE);
                } else {
                    mLlEmpty.setVisibility(View.GONE);
                    lv_task_backup.setVisibility(View.VISIBLE);
                }
                adapter_backupTask.notifyDataSetChanged();
            }
            break;
            case 3: {
                if (TaskUtil.getInstance().isEmpty(3)) {
                    mLlEmpty.setVisibility(View.VISIBLE);
                    lv_without_task.setVisibility(View.GONE);
                } else {
                    mLlEmpty.setVisibility(View.GONE);
                    lv_without_task.setVisibility(View.VISIBLE);
                }
                adapter_withOutTask.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps subject action codes to tabs: 10 is upload (0), 9 download (1), 11 backup (2) and 12
     * with-out (3); each redraws only when its tab is current and the activity isn't finishing,
     * and does so through runOnUiThread so it works whichever thread sent Notify. Code 13 means
     * the selection changed and updates the bottom bar directly on the calling thread.
     */
    @Override
    public void Update(int action) {
        switch (action) {
            case 10:
                if (isFinishing()) {
                    return;
                }
                if (this.currentTabIndex == 0 && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter_uploadTask != null) {
                                adapter_uploadTask.notifyDataSetChanged();
                            }
                            if (TaskUtil.getInstance().isEmpty(0)) {
                                mLlEmpty.setVisibility(View.VISIBLE);
                                lv_task_upload.setVisibility(View.GONE);

                            } else {
                                mLlEmpty.setVisibility(View.GONE);
                                lv_task_upload.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case 9:

                if (this.currentTabIndex == 1 && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter_downloadTask != null) {
                                adapter_downloadTask.notifyDataSetChanged();
                            }
                            if (TaskUtil.getInstance().isEmpty(1)) {
                                mLlEmpty.setVisibility(View.VISIBLE);
                                lv_task_download.setVisibility(View.GONE);
                            } else {
                                mLlEmpty.setVisibility(View.GONE);
                                lv_task_download.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case 11:
                if (this.currentTabIndex == 2 && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter_backupTask != null) {
                                adapter_backupTask.notifyDataSetChanged();
                            }
                            if (TaskUtil.getInstance().isEmpty(2)) {
                                mLlEmpty.setVisibility(View.VISIBLE);
                                lv_task_backup.setVisibility(View.GONE);
                            } else {
                                mLlEmpty.setVisibility(View.GONE);
                                lv_task_backup.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case 12:
                if (this.currentTabIndex == 3 && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter_withOutTask != null) {
                                adapter_withOutTask.notifyDataSetChanged();
                            }
                            if (TaskUtil.getInstance().isEmpty(3)) {
                                mLlEmpty.setVisibility(View.VISIBLE);
                                lv_without_task.setVisibility(View.GONE);
                            } else {
                                mLlEmpty.setVisibility(View.GONE);
                                lv_without_task.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            // Example: two tasks selected on the download tab show the bar with open-folder and
            // detail dimmed to 0.5 and the download button hidden; one selected task on tab 3
            // shows open folder at full opacity, delete and download, and hides detail.
            case 13: {
                // 如果选择的任务列表为空,则隐藏底部工具栏
                Set<MyAbsTask> selectTasks = MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks();
                if (selectTasks != null && selectTasks.size() > 0) {
                    mLlBottom.setVisibility(View.VISIBLE);
                    // Open folder and detail act only on exactly one selected task, which is why
                    // they are dimmed for larger selections while staying visible.
                    if (selectTasks.size() == 1) {
                        mTvOpenFolder.setAlpha(1f);
                        mTvDetail.setAlpha(1f);
                    } else {
                        mTvOpenFolder.setAlpha(0.5f);
                        mTvDetail.setAlpha(0.5f);
                    }
                    switch (currentTabIndex) {
                        case 0:
                        case 1:
                        case 2:
                            mTvOpenFolder.setVisibility(View.VISIBLE);
                            mTvDelete.setVisibility(View.VISIBLE);
                            mTvDetail.setVisibility(View.VISIBLE);
                            mTvDownload.setVisibility(View.GONE);
                            break;
                        case 3:
                            mTvOpenFolder.setVisibility(View.VISIBLE);
                            mTvDelete.setVisibility(View.VISIBLE);
                            mTvDetail.setVisibility(View.GONE);
                            mTvDownload.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    mLlBottom.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 清空运行任务
     */
    public void clear_run_task() {
        // Asks for confirmation in a full-width popup anchored on the window's decor view; only
        // confirming goes on to clearRunTask.
        PopWindowConfirmPrompt.Builder builder = new PopWindowConfirmPrompt.Builder(this, getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        PopWindowConfirmPrompt popWindowConnectType = new PopWindowConfirmPrompt(builder);
        popWindowConnectType.setTitle(R.string.popup_delete_all_running_transmit);
        popWindowConnectType.setCallback(new PopWindowConfirmPrompt.ConfirmCallback() {
            @Override
            public void onConfirm() {
                clearRunTask();
            }
        });
        popWindowConnectType.show();
    }

    /**
     * Behind a non-cancelable progress dialog, pauses every task of the current direction on an io
     * thread, empties its running list and deletes all of its tasks from the database, then
     * refreshes that direction's adapter on the main thread. Pausing comes first so the tasks are
     * stopped while they can still be reached through the running list.
     */
    private void clearRunTask() {
        if (mLoadDiaalog == null) {
            mLoadDiaalog = new ProgressDialog(this);
            mLoadDiaalog.setMessage(getString(R.string.loading));
            mLoadDiaalog.setCancelable(false);
        }
        mLoadDiaalog.show();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                TaskUtil.getInstance().pause(getDirectionByC(currentTabIndex));
                TaskUtil.getInstance().getRunningTaskList(getDirectionByC(currentTabIndex)).clear();
                TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTasks(getDirectionByC(currentTabIndex));
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The emitter only ever sends 1, so this always refreshes on success.
                if (integer == 1) {
                    getAdapterByDirection(getDirectionByC(currentTabIndex)).notifyDataSetChanged();
                }
                if (mLoadDiaalog != null) {
                    mLoadDiaalog.dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            // On error only the dialog is dismissed; the list is not refreshed.
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mLoadDiaalog != null) {
                    mLoadDiaalog.dismiss();
                }
            }
        });

    }

    /**
     * Same dialog and thread pattern as clearRunTask, but hands the current direction to TaskUtil
     * to drop only its failed tasks.
     */
    private void clearFailTask() {
        if (mLoadDiaalog == null) {
            mLoadDiaalog = new ProgressDialog(this);
            mLoadDiaalog.setMessage(getString(R.string.loading));
            mLoadDiaalog.setCancelable(false);
        }
        mLoadDiaalog.show();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                TaskUtil.getInstance().clearFailTaskList(getDirectionByC(currentTabIndex));
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer == 1) {
                    getAdapterByDirection(getDirectionByC(currentTabIndex)).notifyDataSetChanged();
                }
                if (mLoadDiaalog != null) {
                    mLoadDiaalog.dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mLoadDiaalog != null) {
                    mLoadDiaalog.dismiss();
                }
            }
        });

    }

    /**
     * Turns a tab index into a task direction: 1, 2 and 3 map to themselves and any other value,
     * including 0 or a negative number, maps to 0. Example: an index of -1 gives direction 0. Each
     * call also writes a log line.
     */
    private int getDirectionByC(int currentTabIndex) {
        Log.e("TAskUtil", "currentTabIndex:" + currentTabIndex);
        switch (currentTabIndex) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                break;
        }
        return 0;
    }

    /**
     * 清空失败任务
     */
    public void clear_fail_task() {
        // Shows the confirmation only when the running list of the current direction holds at
        // least one task whose isFailed is true; an empty or null list, or no failed task, returns
        // without any popup.
        List<MyAbsTask> currentList = TaskUtil.getInstance().getRunningTaskList(getDirectionByC(currentTabIndex));

        if (currentList == null || currentList.size() == 0) {
            return;
        }
        // Used only to decide whether to prompt; clearFailTask itself does the removal through
        // TaskUtil.
        List<MyAbsTask> failList = new ArrayList<>();
        for (MyAbsTask task : currentList) {
            if (task.isFailed()) {
                failList.add(task);
            }
        }
        if (failList.size() == 0) {
            return;
        }
        PopWindowCommon.Builder builder = new PopWindowCommon.Builder(this, getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        PopWindowCommon popWindowConnectType = new PopWindowCommon(builder);
        popWindowConnectType.setTitle(getString(R.string.alert_window_tips));
        popWindowConnectType.setMessage(R.string.sure_clear_failed_tasks);
        popWindowConnectType.setCallback(new PopWindowCommon.ConfirmCallback() {
            @Override
            public void onConfirm() {
                clearFailTask();
            }

            @Override
            public void onCancle() {

            }
        });
        popWindowConnectType.show();
    }


    /**
     * 重试失败任务
     */
    public void retry_fail_task() {
        // Runs synchronously on the main thread, unlike the clear operations, and then refreshes
        // the current direction's adapter.
        TaskUtil.getInstance().resumeFailTask(getDirectionByC(currentTabIndex));
        getAdapterByDirection(getDirectionByC(currentTabIndex)).notifyDataSetChanged();
    }

    /**
     * Dispatches by view id: the zip icon toggles the panel, the close icon and the dimmed
     * background close it, and the four bottom-bar buttons call their actions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.view_bg:
                mRlZipTask.setVisibility(View.GONE);
                // Removing the pending message stops the polling loop that initZipTask would
                // otherwise keep rescheduling.
                commHandler.removeMessages(START_REFRESH_ZIP_TASK);
                break;
            case R.id.iv_task_zip:
                // Opening triggers one fetch at once; that fetch then schedules the following
                // ones.
                if (mRlZipTask.getVisibility() == View.GONE) {
                    mRlZipTask.setVisibility(View.VISIBLE);
                    initZipTask();
                } else {
                    mRlZipTask.setVisibility(View.GONE);
                    commHandler.removeMessages(START_REFRESH_ZIP_TASK);
                }
                break;
            case R.id.tv_delete:
                deleteTask();
                break;
            case R.id.tv_detail:
                detail();
                break;
            case R.id.tv_download:
                downloadTask();
                break;
            case R.id.tv_open_folder:
                openFolder();
                break;
        }
    }

    /**
     * Each refresh case updates and re-expands its list only when that tab is current and the list
     * is idle; groups are expanded again on every tick because groups the adapter adds later start
     * collapsed. The message is reposted on every tick either way, so each loop keeps running
     * while other tabs are shown. The zip case performs a single fetch, and the next one is
     * scheduled only by that fetch's success.
     */
    @Override
    public void handleMessageInfo(Message msg) {
        super.handleMessageInfo(msg);
        switch (msg.what) {
            case START_REFRESH_UPLOAD_TASK:
                if (currentTabIndex == 0 && isLvUploadIdle) {
                    adapter_uploadTask.updateView(lv_task_upload);
                    for (int i = 0; i < adapter_uploadTask.getGroupCount(); i++) {
                        lv_task_upload.expandGroup(i);
                    }
                }
                if (commHandler != null) {
                    commHandler.sendEmptyMessageDelayed(START_REFRESH_UPLOAD_TASK, REFRESH_DELAY);
                }
                break;
            case START_REFRESH_DOWNLOAD_TASK:
                if (currentTabIndex == 1 && isLvDownloadIdle) {
                    adapter_downloadTask.updateView(lv_task_download);
                    for (int i = 0; i < adapter_downloadTask.getGroupCount(); i++) {
                        lv_task_download.expandGroup(i);
                    }
                }
                if (commHandler != null) {
                    commHandler.sendEmptyMessageDelayed(START_REFRESH_DOWNLOAD_TASK, REFRESH_DELAY);
                }
                break;
            case START_REFRESH_BACKUP_TASK:
                if (currentTabIndex == 2 && isLvBackupIdle) {
                    adapter_backupTask.updateView(lv_task_backup);
                    for (int i = 0; i < adapter_backupTask.getGroupCount(); i++) {
                        lv_task_backup.expandGroup(i);
                    }
                }
                if (commHandler != null) {
                    commHandler.sendEmptyMessageDelayed(START_REFRESH_BACKUP_TASK, REFRESH_DELAY);
                }
                break;
            case START_REFRESH_WITH_OUT_TASK:
                if (currentTabIndex == 3 && isLvWithOutIdle) {
                    adapter_withOutTask.updateView(lv_without_task);
                    for (int i = 0; i < adapter_withOutTask.getGroupCount(); i++) {
                        lv_without_task.expandGroup(i);
                    }
                }
                // Unlike the other three loops, the with-out adapter is notified on every tick,
                // whichever tab is current.
                adapter_withOutTask.notifyDataSetChanged();
                if (commHandler != null) {
                    commHandler.sendEmptyMessageDelayed(START_REFRESH_WITH_OUT_TASK, REFRESH_DELAY);
                }
                break;
            case START_REFRESH_ZIP_TASK:
                initZipTask();
                break;
        }
    }

    /**
     * Acts only when exactly one task is selected. On the download tab it broadcasts
     * OPEN_FOLDER_ACTION straight away with the folder paths, file name, direction and space, then
     * finishes. On other tabs it first asks the server whether realPath + "/" + fileName exists in
     * the task's space (for example "/docs" and "a.txt" give "/docs/a.txt"), and broadcasts, with
     * the file location added, and finishes only when result is 1.
     */
    public void openFolder() {
        Set<MyAbsTask> selectedTasks = MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks();
        if (selectedTasks != null && selectedTasks.size() == 1) {
            // Copying the set into a list is how its single element is taken out.
            final MyAbsTask absTask = new ArrayList<>(selectedTasks).get(0);
            if (currentTabIndex == 1) {
                Intent intent = new Intent("OPEN_FOLDER_ACTION");
                intent.putExtra("KEY_FOLDER_NODE_PATH", absTask.getDesFolder().nodePath());
                intent.putExtra("KEY_FOLDER_REAL_PATH", absTask.getDesFolder().realPath());
                intent.putExtra("KEY_FILE_NAME", absTask.getFileName());
                intent.putExtra("KEY_DIRECTION", absTask.getDirection());
                intent.putExtra("KEY_SPACE", absTask.getCurrentDesSpace());
                sendBroadcast(intent);
                finish();
            } else {

                RequestUtils.check(this,
                        absTask.getCurrentDesSpace(),
                        absTask.getDesFolder().realPath() + "/" + absTask.getFileName(), new MyObserver(ActivityTask.this) {
                            @Override
                            public void onSuccess(JsonObject jsonObject) {
                                if (jsonObject.get("result").getAsInt() == 1) {
                                    try {
                                        Intent intent = new Intent("OPEN_FOLDER_ACTION");
                                        intent.putExtra("KEY_FOLDER_NODE_PATH", absTask.getDesFolder().nodePath());
                                        intent.putExtra("KEY_FOLDER_REAL_PATH", absTask.getDesFolder().realPath());
                                        intent.putExtra("KEY_FILE_NAME", absTask.getFileName());
                                        intent.putExtra("KEY_FILE_LOCATION", absTask.getDesLocation());
                                        intent.putExtra("KEY_DIRECTION", absTask.getDirection());
                                        intent.putExtra("KEY_SPACE", absTask.getCurrentDesSpace());
                                        sendBroadcast(intent);

                                        Log.e(TAG, absTask.getCurrentDesSpace() + ":" + absTask.getDirection());
                                        finish();
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable, String msg) {

                            }
                        });

            }
        }
    }

    /**
     * Removes each selected task from the current direction's finished list and from the database,
     * refreshes that tab's adapter, then clears the selection and notifies so Update(13) hides the
     * bar, and finally calls refressh to show the placeholder if the tab is now empty. Running
     * tasks are not touched here.
     */
    public void deleteTask() {
        Set<MyAbsTask> selectedTasks = MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks();
        if (selectedTasks != null && selectedTasks.size() != 0) {
            for (MyAbsTask task : selectedTasks) {
                TaskUtil.getInstance().getFinishedTaskList(getDirectionByC(currentTabIndex)).remove(task);
                TaskDBHelper.getInstance(null).deleteTask(task);
            }
            if (currentTabIndex == 0) {
                adapter_uploadTask.notifyDataSetChanged();
            } else if (currentTabIndex == 1) {
                adapter_downloadTask.notifyDataSetChanged();
            } else if (currentTabIndex == 3) {
                adapter_withOutTask.notifyDataSetChanged();
            } else if (currentTabIndex == 2) {
                adapter_backupTask.notifyDataSetChanged();
            }
            //删除后清空选择的任务列表
            MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks().clear();
            MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
            refressh();
        }
    }

    /**
     * Opens a bottom dialog with the details of the single selected task. For directions other
     * than 1 the folder line is a space label chosen by space id 1, 2 or 3, followed by
     * desLocation + "/" + fileName, and is blank for any other space. For direction 1 the local
     * real path is shortened when it splits into more than three parts: "/a/b/c" splits into "",
     * "a", "b", "c", giving "/a/.../" + fileName, while "/a/b" gives three parts and is shown
     * whole followed by "/" + fileName. An empty path leaves the layout's own text.
     */
    private void detail() {
        Set<MyAbsTask> selectedTasks = MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks();
        if (selectedTasks != null && selectedTasks.size() == 1) {
            final MyAbsTask task = new ArrayList<>(selectedTasks).get(0);
            final Dialog dialog = new Dialog(this, R.style.BottomDialog);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_task_detail, null);
            layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ImageView mIvIcon = layout.findViewById(R.id.iv_icon);
            AutoSplitTextView mTvName = layout.findViewById(R.id.tv_name);
            TextView mTvTime = layout.findViewById(R.id.tv_time);
            TextView mTvTime2 = layout.findViewById(R.id.tv_time_2);
            AutoSplitTextView mTvFolder = layout.findViewById(R.id.tv_folder);
            TextView mTvSize = layout.findViewById(R.id.tv_size);
            Log.e(TAG, task.getDesLocation() + ":" + task.getFileName());
            if (task.getDirection() != 1) {
                if (task.getCurrentDesSpace() == 1) {
                    mTvFolder.setText(getString(R.string.person_space) + task.getDesLocation() + "/" + task.getFileName());
                } else if (task.getCurrentDesSpace() == 2) {
                    mTvFolder.setText(getString(R.string.bulletin_board) + task.getDesLocation() + "/" + task.getFileName());
                } else if (task.getCurrentDesSpace() == 3) {
                    mTvFolder.setText(getString(R.string.share_space) + task.getDesLocation() + "/" + task.getFileName());
                } else {
                    mTvFolder.setText("");
                }
            } else if (task.getDirection() == 1) {
                String path = task.getDesFolder().realPath();
                if (!TextUtils.isEmpty(path)) {
                    String[] split = path.split("/");
                    if (split != null && split.length > 3) {
                        String temp = "/" + split[1] + "/.../" + task.getFileName();
                        mTvFolder.setText(temp);
                    } else {
                        mTvFolder.setText(path + "/" + task.getFileName());
                    }
                }
            }
            mTvSize.setText(FileUtil_lenovo.getSizeFormat(task.getFileSize()));
            mIvIcon.setImageResource(FileUtil_lenovo.getResIdForExtension(task.getFileName(), task.isDir()));
            mTvName.setText(task.getFileName());
            String nodePath = task.getDesFolder().nodePath();
            // On the download tab the times come from the local file at nodePath/fileName and are
            // blank if that file is missing; the other tabs use the task's finished time.
            if (currentTabIndex == 1) {
                File file = new File(nodePath + "/" + task.getFileName());
                if (file.exists()) {
                    mTvTime.setText(TimeUtil.getModifyTimeFormat(file.lastModified()));
                    mTvTime2.setText(TimeUtil.getModifyTimeFormat(file.lastModified()));
                } else {
                    mTvTime.setText("");
                    mTvTime2.setText("");
                }
            } else {
                mTvTime.setText(TimeUtil.getModifyTimeFormat(task.getFinishedTime()));
                mTvTime2.setText(TimeUtil.getModifyTimeFormat(task.getFinishedTime()));
            }

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            // 显示在底部
            window.setGravity(Gravity.BOTTOM);
            // 获取对话框当前的参数值
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = getResources().getDisplayMetrics().widthPixels;
            // Measuring with 0, 0 uses unspecified specs, so the layout reports its natural
            // height, which the window then adopts before it is shown.
            layout.measure(0, 0);
            params.height = layout.getMeasuredHeight();
            params.alpha = 9f;
            window.setAttributes(params);
            dialog.show();
        }
    }

    /**
     * Wraps each selected task in an AbsFile that reports the task's name, destination folder,
     * size, finished time, dir flag and space id (other properties are fixed values), attaches the
     * current remote server, passes it to the file-selection subject's toggle, and then starts the
     * download flow. The shared current space is taken from the first task only.
     */
    private void downloadTask() {
        Set<MyAbsTask> selectedTasks = MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks();
        if (selectedTasks == null || selectedTasks.size() == 0) {
            return;
        }
        List<MyAbsTask> list = new ArrayList<>(selectedTasks);
        CommonData.currentDesSpace = list.get(0).getCurrentDesSpace();
        for (MyAbsTask task : list) {
            // getFolder and getFullPath both return the task's destination folder; there is no
            // separate path for the file itself.
            AbsFile afile = new AbsFile() {
                @Override
                public String getFileName() {
                    return task.getFileName();
                }

                @Override
                public String getDestFileName() {
                    return task.getDestFileName();
                }

                @Override
                public SmartPath getFolder() {
                    return task.getDesFolder();
                }

                @Override
                public SmartPath getFullPath() {
                    return task.getDesFolder();
                }

                @Override
                public long getFileSize() {
                    return task.getFileSize();
                }

                @Override
                public long getFileTime() {
                    return task.getFinishedTime();
                }

                @Override
                public boolean isFile() {
                    return !task.isDir();
                }

                @Override
                public boolean isDirectory() {
                    return task.isDir();
                }

                @Override
                public int getSpaceId() {
                    return task.getCurrentDesSpace();
                }

                @Override
                public int getNodeType() {
                    return 0;
                }

                @Override
                public Object getOriginFile() {
                    return null;
                }

                @Override
                public String getThumbnail() {
                    return null;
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
                public boolean isCollect() {
                    return false;
                }

                @Override
                public boolean isExecutable() {
                    return false;
                }

                @Override
                public boolean isLink() {
                    return false;
                }

                @Override
                public boolean isReadable() {
                    return false;
                }

                @Override
                public boolean isWritable() {
                    return false;
                }
            };
            afile.setAttachedServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
            MySubjects.getInstance().getSelectFileSubject().toggle(afile);
        }
        fileDownload();
    }

    /**
     * 下载文件
     */
    private void download() {
        // Starts the transfer service with direction 1 and the first selected file's space id,
        // shows a toast, then clears the task selection and notifies so the bar hides. Returns at
        // once when no files are selected.
        final List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (files == null || files.size() == 0) {
            return;
        }
        Intent mIntent = new Intent(this, UpLoadIntentService.class);
        mIntent.putExtra("DIRECTION", 1);
        mIntent.putExtra("currentSpace", files.get(0).getSpaceId());
        startService(mIntent);
        Toast.makeText(this, getString(R.string.added_download_list), Toast.LENGTH_SHORT).show();
        //清空选择任务列表
        MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks().clear();
        MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
    }

    /**
     * 检测是否连接wifi
     */
    public void fileDownload() {
        // When no default download folder is saved, opens the folder picker and continues in
        // onActivityResult; otherwise checks the network: with no network it only shows a toast,
        // when transfers aren't allowed on the current network it asks first and confirming turns
        // on mobile-data transfers before downloading, and otherwise it downloads directly.
        String str = Configurations.getDownDefault(this);
        if ("".equals(str)) {
            startActivityForResult(new Intent(this, ActivityDownloadDir.class).putExtra("type", 1), TV_DOMLOAD);
        } else {
            if (!NetworkUtil.networkAvailable2(BaseApplication.getThis()))
                Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            else if (!NetworkUtil.shouldAllowTransmit()) {
                new DialogAlert.Builder(this, R.style.customizedEditTextDialog)
                        .setTitle(R.string.network_wifi_unavailable)
                        .showSubTitle(R.string.network_allow_none_wifi).setConfirmCallback(new DialogAlert.ConfirmCallback() {
                    @Override
                    public void confirm() {
                        Configurations.setMobileDataAllowed(true, ActivityTask.this);
                        download();
                    }
                }).show();
            } else {
                download();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 699 is the picker's success result; any other result leaves the selection in place and
        // downloads nothing.
        if (requestCode == TV_DOMLOAD && resultCode == 699) {
            // Toast 和界面刷新需要在主线程执行
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any state other than SCROLL_STATE_IDLE, whether a touch scroll or a fling, marks that list
     * busy, which pauses its refresh until it settles.
     */
    class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (view.getId()) {
                case R.id.lv_upload_task:
                    if (scrollState == SCROLL_STATE_IDLE) {
                        isLvUploadIdle = true;
                    } else {
                        isLvUploadIdle = false;
                    }
                    break;
                case R.id.lv_backup_task:
                    if (scrollState == SCROLL_STATE_IDLE) {
                        isLvBackupIdle = true;
                    } else {
                        isLvBackupIdle = false;
                    }
                    break;
                case R.id.lv_download_task:
                    if (scrollState == SCROLL_STATE_IDLE) {
                        isLvDownloadIdle = true;
                    } else {
                        isLvDownloadIdle = false;
                    }
                    break;
                case R.id.lv_without_task:
                    if (scrollState == SCROLL_STATE_IDLE) {
                        isLvWithOutIdle = true;
                    } else {
                        isLvWithOutIdle = false;
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * Builds the Gson instance once, with the same number adapters registered for both the boxed
     * and the primitive int, double and long types, so fields of either form in the parsed beans
     * go through them.
     */
    public Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                    .registerTypeAdapter(long.class, new LongDefault0Adapter())
            ;
            gson = builder.create();
        }
        return gson;
    }
}

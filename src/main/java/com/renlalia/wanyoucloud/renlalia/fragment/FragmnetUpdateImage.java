/*
 * Shows the device's images in two tabbed four-column grids with date header rows: one tab lists
 * every image file, the other only files whose folder path is not in the upload-folder set from
 * Configurations. onCreateView builds the tabs and both adapters on the empty row lists.
 * onActivityCreated calls getAllImage, which loads the image list and hands it to showImage;
 * showImage builds the header and image rows on a worker thread and swaps them into the adapter
 * lists on the main thread. Selection is kept in three places that each handler updates together:
 * selectSet, each row's isSelected flag, and the selected-files list in MySubjects, whose Notify
 * broadcasts the change. currentTabIndex decides which tab's lists the click, select-all, preview
 * and getCurrentFiles code uses, and switching tabs clears all selection.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide2;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterUploadImage;
import com.renlalia.wanyoucloud.renlalia.adapter.FileCommonClick;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.TimeData;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.showimage.ShowImageUtil;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileSorter;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 相册页面
 */
public class FragmnetUpdateImage extends FragmentFiles implements IObserver, TabHost.OnTabChangeListener {

    private static final String TAG = "FragmnetUpdateImage";
    /**
     * Grid shown as the content of the UN_UPDATE_DATA tab; mRecyclerView below is the content of
     * the ALL_DATA tab.
     */
    private RecyclerView mRecyclerUnUpload;//未上传相册
    private RecyclerView mRecyclerView;
    protected AdapterUploadImage adapter_unUpload;//相册adapter
    /**
     * Adapter for the all-files tab, bound to timeData; adapter_unUpload is bound to
     * unUploadTimeData.
     */
    protected AdapterUploadImage adapter_r;
    private TabHost th;

    /**
     * Rows of the all-files tab: a header row (type 1, null file) each time the formatted date
     * changes, followed by one image row (type 0) per file.
     */
    private List<TimeData> timeData = new ArrayList<>();
    private List<TimeData> unUploadTimeData = new ArrayList<>();//未上传数据
    /**
     * Selection kept by this fragment; after each change it is copied into the shared MySubjects
     * list by clear-then-addAll, so that list never holds the same entry twice from here.
     */
    protected HashSet<AbsFile> selectSet = new HashSet<>();//选中数据
    private CommonDialog mCommonDialog;//加载框
    /**
     * Tab tags; onTabChanged compares the tag it receives against these two strings to set
     * currentTabIndex.
     */
    private String ALL_DATA = "ALL_DATA";//所有数据
    private String UN_UPDATE_DATA = "UN_UPDATE_DATA";//未上传数据的标识
    private TextView mTvUnUpload;//未上传
    private TextView mTvAll;//全部
    /**
     * Starts at 0, which matches the first tab added. The change listener is registered after both
     * addTab calls, so no callback sets this value at creation.
     */
    private int currentTabIndex;//0 未上传，1 全部
    /**
     * Flat list of the un-uploaded files in the same order as the image rows of unUploadTimeData;
     * used for the all-selected check, select-all and preview.
     */
    private List<AbsFile> unUploadList = new ArrayList<>();//未上传集合
    /**
     * Counts written into the tab titles by showImage: all holds every file, unUpload the files
     * outside the upload folders.
     */
    private int unUpload = 0;
    private int all = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_images3, container, false);
        mContext = getActivity();
        mDirs = new SmartPath();
        mRecyclerUnUpload = view.findViewById(R.id.recycler_unupload);
        mRecyclerView = view.findViewById(R.id.recycler_all);
        th = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        th.setup();
        // Each tab's content is one of the two RecyclerViews in the inflated layout. Building each
        // indicator stores its title TextView, so showImage can later write the counts into it.
        th.addTab(th.newTabSpec(UN_UPDATE_DATA).setIndicator(getIndicatorView1(R.layout.tab_un_upload_data))
                .setContent(R.id.recycler_unupload));
        th.addTab(th.newTabSpec(ALL_DATA).setIndicator(getIndicatorView2(R.layout.tab_all_data))
                .setContent(R.id.recycler_all));
        // Registered only after both tabs exist, so the automatic selection of the first tab
        // during addTab does not reach onTabChanged.
        th.setOnTabChangedListener(this);
        mServer = MyLocalHostServer.getInstance();
        // Both adapters are created here on the still-empty row lists; showImage fills those same
        // lists later.
        initUnUploadRecycler();
        initAllRecycler();
        return view;
    }

    /**
     * Inflates the un-uploaded tab's indicator without a parent and keeps its title view in
     * mTvUnUpload for the count text.
     */
    public View getIndicatorView1(int layout) {
        View view = getActivity().getLayoutInflater().inflate(layout, null);
        mTvUnUpload = view.findViewById(R.id.tv_title1);
        return view;
    }

    /**
     * Same as getIndicatorView1 for the all-files tab, storing its title view in mTvAll.
     */
    public View getIndicatorView2(int layout) {
        View view = getActivity().getLayoutInflater().inflate(layout, null);
        mTvAll = view.findViewById(R.id.tv_title2);
        return view;
    }

    /**
     * 初始化所有Recycler
     */
    private void initAllRecycler() {
        // Uses the header layout for type 1 rows and the image layout for type 0 rows, drawing
        // from the timeData list object itself.
        adapter_r = new AdapterUploadImage(R.layout.upload_item_header, R.layout.adapter_upload_images, timeData);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter_r);
        mRecyclerView.setBackgroundResource(R.color.white);
        // Only these four child ids reach the listener below, which dispatches on the id of the
        // tapped view.
        adapter_r.addChildClickViewIds(R.id.ll_start, R.id.adapter_wechat_select_r, R.id.adapter_wechat_select_r_all, R.id.adapter_wechat_select_r_all_header);
        // position indexes adapter_r's TimeData rows. getAbsFile() is null for a header row, and
        // onSelectClick treats a null file as a tap on a date header. For ll_start, a tap opens
        // the preview while nothing is selected; once the shared selection is non-empty, the same
        // tap toggles selection instead.
        adapter_r.setOnItemChildClickListener((adapter, view, position) -> {
            Log.e(TAG, "position:" + position);
            if (view.getId() == R.id.ll_start) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    if (itemClickListener_r != null) {
                        itemClickListener_r.onItemClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
                    }

                } else {
                    if (itemClickListener_r != null) {
                        itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
                    }
                }
            } else if (view.getId() == R.id.adapter_wechat_select_r) {
                if (itemClickListener_r != null) {
                    itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
                }
            } else if (view.getId() == R.id.adapter_wechat_select_r_all) {
                if (itemClickListener_r != null) {
                    itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
                }
            } else if (view.getId() == R.id.adapter_wechat_select_r_all_header) {
                if (itemClickListener_r != null) {
                    itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
                }
            }
        });
    }

    /**
     * 初始化未上传Recycler
     */
    private void initUnUploadRecycler() {
        // Mirrors initAllRecycler for the un-uploaded tab. Both grids use the same
        // itemClickListener_r, which tells the tabs apart by currentTabIndex rather than by
        // adapter.
        adapter_unUpload = new AdapterUploadImage(R.layout.upload_item_header, R.layout.adapter_upload_images, unUploadTimeData);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        mRecyclerUnUpload.setLayoutManager(manager);
        mRecyclerUnUpload.setAdapter(adapter_unUpload);
        mRecyclerUnUpload.setBackgroundResource(R.color.white);
        adapter_unUpload.addChildClickViewIds(R.id.ll_start, R.id.adapter_wechat_select_r, R.id.adapter_wechat_select_r_all, R.id.adapter_wechat_select_r_all_header);
        adapter_unUpload.setOnItemChildClickListener((adapter, view, position) -> {
            Log.e(TAG, "position:" + position);
            if (view.getId() == R.id.ll_start) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    if (itemClickListener_r != null) {
                        itemClickListener_r.onItemClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
                    }

                } else {
                    if (itemClickListener_r != null) {
                        itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
                    }
                }
            } else if (view.getId() == R.id.adapter_wechat_select_r) {
                if (itemClickListener_r != null) {
                    itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
                }
            } else if (view.getId() == R.id.adapter_wechat_select_r_all) {
                if (itemClickListener_r != null) {
                    itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
                }
            } else if (view.getId() == R.id.adapter_wechat_select_r_all_header) {
                if (itemClickListener_r != null) {
                    itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
                }
            }
        });
    }

    /**
     * 获取相册
     */
    private void getAllImage() {
        // The loading dialog is created once and reused. It is shown before either path below, and
        // every path dismisses it: showImage on completion or error, or the handlers here when
        // nothing is found or the scan fails.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(getActivity());
        }
        mCommonDialog.showLoadingDialog();
        // Uses the list already cached in the ShowImageUtil singleton. Only when that list is null
        // or empty is the scan below run.
        List<AbsFile> allImageBaenList = ShowImageUtil.getInstance().getAllImageBaenList();
        if (allImageBaenList == null || allImageBaenList.size() <= 0) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // The scan runs on a new thread. The emitted "0" is only a completion signal;
                    // the result is read back from the singleton on the main thread.
                    ShowImageUtil.getInstance().createImageBeans(getActivity().getApplicationContext());
                    emitter.onNext("0");
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                        // The list is read again after the scan. If it is still empty, only the
                        // dialog is dismissed and both grids stay as they are.
                        List<AbsFile> imageIndex = ShowImageUtil.getInstance().getAllImageBaenList();
                        if (imageIndex != null && imageIndex.size() > 0) {
                            showImage(imageIndex);
                        } else if (mCommonDialog != null) {
                            mCommonDialog.dismissLoadingDialog();
                        }
                    }, e -> {
                        // On a scan error the grids are left unchanged and the dialog is closed.
                        Log.e(TAG, String.valueOf(e.getMessage()));
                        if (mCommonDialog != null) {
                            mCommonDialog.dismissLoadingDialog();
                        }
                        e.printStackTrace();
                    });
        } else {
            showImage(allImageBaenList);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts once the view exists, so the adapters and tab title views are in place
        // when results arrive.
        getAllImage();
    }

    /**
     * 显示相册在recycler上
     *
     * @param imageIndex 相册数据
     */
    private void showImage(List<AbsFile> imageIndex) {
        // Empty input returns before the dialog is touched, so a caller that showed the dialog
        // must dismiss it itself.
        if (imageIndex == null || imageIndex.size() == 0) {
            return;
        }
        // Fresh lists are filled on the worker thread, so the lists the adapters display are never
        // modified off the main thread.
        List<AbsFile> newFileList = new ArrayList<>();
        List<TimeData> newTimeData = new ArrayList<>();
        List<TimeData> newUnUploadTimeData = new ArrayList<>();
        List<AbsFile> newUnUploadList = new ArrayList<>();
        // Array, because the lambda cannot assign captured locals: index 0 counts all files and
        // index 1 counts the un-uploaded ones.
        int[] counts = new int[2];
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // This body runs on a worker thread and fills local lists only; the main-thread
                // callback copies them into the same list objects the two adapters were built
                // with, which are never reassigned, and then calls notifyDataSetChanged.
                // A leading entry whose size is zero is dropped from the list passed in, not from
                // a copy, before it is copied into mFileList; only the first element is checked.
                if (imageIndex != null && imageIndex.size() > 0 && imageIndex.get(0) != null && imageIndex.get(0).getFileSize() == 0) {
                    imageIndex.remove(0);
                }
                newFileList.addAll(imageIndex);
                // A file counts as uploaded when its getFullPath().nodePath() is in this set; all
                // other files also go to the un-uploaded tab.
                Set<String> uploadLocalFolders = Configurations.getUploadLocalFolders(BaseApplication.getThis(), 1);
                String timeDotStart = "";
                String timeUnuploadDotStart = "";
                for (AbsFile absFile : newFileList) {
                    // Entries that are not files are skipped entirely: they are not counted and
                    // get no row.
                    if (!absFile.isFile()) {
                        continue;
                    }
                    counts[0] = counts[0] + 1;
                    boolean isUpdate = uploadLocalFolders.contains(absFile.getFullPath().nodePath());
                    // A header is added only when the date differs from the previous file's date.
                    // Example: dates A, A, B give rows hA, A1, A2, hB, B1. Dates A, B, A give two
                    // separate A headers.
                    String data = new SimpleDateFormat(getString(R.string.data_simple)).format(new Date(absFile.getFileTime()));
                    if (!timeDotStart.equals(data)) {
                        TimeData timeData2 = new TimeData(1, data, null);
                        newTimeData.add(timeData2);
                        timeDotStart = data;
                    }
                    TimeData timeData2 = new TimeData(0, data, absFile);
                    newTimeData.add(timeData2);
                    // The un-uploaded tab tracks its own previous date, so its headers appear only
                    // for dates that have un-uploaded files. Example: A uploaded, B not gives all
                    // tab hA, A, hB, B and un-uploaded tab hB, B.
                    if (!isUpdate) {
                        counts[1] = counts[1] + 1;
                        if (!timeUnuploadDotStart.equals(data)) {
                            TimeData timeData3 = new TimeData(1, data, null);
                            newUnUploadTimeData.add(timeData3);
                            timeUnuploadDotStart = data;
                        }
                        TimeData timeData4 = new TimeData(0, data, absFile);
                        newUnUploadTimeData.add(timeData4);
                        newUnUploadList.add(absFile);
                    }
                }
                emitter.onNext("0");
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // All list swaps and adapter notifications happen here on the main thread,
                    // after the worker has finished.
                    mFileList.clear();
                    mFileList.addAll(newFileList);
                    unUploadList.clear();
                    unUploadList.addAll(newUnUploadList);
                    all = counts[0];
                    unUpload = counts[1];
                    if (timeData != null) {
                        timeData.clear();
                        timeData.addAll(newTimeData);
                        adapter_r.notifyDataSetChanged();
                    }
                    if (unUploadTimeData != null) {
                        unUploadTimeData.clear();
                        unUploadTimeData.addAll(newUnUploadTimeData);
                        adapter_unUpload.notifyDataSetChanged();
                    }
                    if (mTvAll != null) {
                        // Writes the counts into the format strings of the tab titles stored by
                        // the indicator methods.
                        mTvAll.setText(String.format(getString(R.string.all_file_num), String.valueOf(all)));
                    }
                    if (mTvUnUpload != null) {
                        mTvUnUpload.setText(String.format(getString(R.string.un_upload_num), String.valueOf(unUpload)));
                    }
                    if (mCommonDialog != null) {
                        mCommonDialog.dismissLoadingDialog();
                    }
                }, e -> {
                    // On failure the adapter lists keep their previous rows and only the dialog is
                    // closed.
                    if (mCommonDialog != null) {
                        mCommonDialog.dismissLoadingDialog();
                    }
                    e.printStackTrace();
                });
    }


    /**
     * 数据更新监听
     */
    @Override
    public void Update(int message) {
        // Message 0 redraws the visible tab and, in mode 2, empties the shared selection. Message
        // 2 sorts only mFileList with FileSorter; the TimeData rows and adapters are left as they
        // are. Message 4 sets mode 0 once the shared selection is empty.
        switch (message) {
            case 0:
                refreshData();
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }
                break;
            case 2:
                Collections.sort(mFileList, new FileSorter());
                break;
            case 4:
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    MySubjects.getInstance().getModeSubject().setMode(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void previewFile(AbsFile file) {
        // Casts the origin object to java.io.File, so this path works only for entries backed by a
        // local file.
        File f = (File) file.getOriginFile();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.renlalia.wanyoucloud.provider", f);
            intent.setDataAndType(contentUri, FileUtil_lenovo.getMIMEString(file));
        } else {
            // Below API 24 a plain file URI is passed, and NEW_TASK is set on the intent.
            Uri uri2 = Uri.fromFile(f);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri2, FileUtil_lenovo.getMIMEString(file));
        }
        getActivity().startActivity(intent);
    }

    /**
     * Shared by both grids. type is forwarded to the preview screen; both grids always pass 1.
     */
    protected FileCommonClick itemClickListener_r = new FileCommonClick() {

        @Override
        public void onItemClick(View view, int pos, AbsFile entry, int type) {
            // A header row carries no file, so a plain tap on it does nothing. Only names that
            // pass checkImageName open the slide viewer.
            if (entry == null) {
                return;
            }
            if (FileUtil_lenovo.checkImageName(entry.getFileName())) {
                previewImage2(entry, type);
            }

        }

        @Override
        public void onSelectClick(View view, int pos, AbsFile entry, int type) {
            // A null entry is a tap on a date header. The header's current isSelected value sets
            // the direction: if the header is selected, every file row with that date is removed
            // from selectSet and cleared; otherwise each is added and marked. Rows whose set
            // membership would not change are left untouched.
            if (entry == null) {
                // 点击日期标题：切换该日期下所有图片的选中状态
                if (currentTabIndex == 1) {
                    Observable.create(e -> {
                        String date = timeData.get(pos).getDate();
                        boolean isSelected;
                        for (TimeData timeData1 : timeData) {
                            if (date.equals(timeData1.getDate())) {
                                if (timeData1.getAbsFile() != null) {
                                    if (timeData.get(pos).getIsSelected() == 1) {
                                        if (selectSet.contains(timeData1.getAbsFile())) {
                                            selectSet.remove(timeData1.getAbsFile());
                                            timeData1.setIsSelected(0);
                                        }
                                    } else {
                                        if (!selectSet.contains(timeData1.getAbsFile())) {
                                            selectSet.add(timeData1.getAbsFile());
                                            timeData1.setIsSelected(1);
                                        }
                                    }
                                }

                            }
                        }
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(selectSet);
                        // The all-selected flag compares the shared list size with mFileList.
                        // Example: with 10 files and a header for 3 unselected files tapped, the
                        // size is 3, so the flag is false.
                        if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size()) {
                            isSelected = true;
                        } else {
                            isSelected = false;
                        }
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(isSelected);
                        e.onNext(true);
                        e.onComplete();
                    }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Object result) -> {
                                // Observers are notified only after the shared list and the
                                // all-selected flag have been updated above.
                                MySubjects.getInstance().getSelectFileSubject().Notify();
                                if (adapter_r != null) {
                                    if (entry == null) {
                                        // This is the header flip that the loop above relies on
                                        // being deferred. It runs only after the block above has
                                        // finished updating selectSet.
                                        if (timeData.get(pos).getIsSelected() == 1) {
                                            timeData.get(pos).setIsSelected(0);
                                        } else {
                                            timeData.get(pos).setIsSelected(1);
                                        }
                                        adapter_r.notifyDataSetChanged();
                                    } else {
                                        adapter_r.notifyItemChanged(pos);
                                    }
                                }
                            }, err -> {

                            });
                } else {
                    Observable.create(e -> {
                        // Same as the all-files branch, using the un-uploaded rows. The
                        // all-selected check compares against unUploadList.
                        String date = unUploadTimeData.get(pos).getDate();
                        boolean isSelected;
                        for (TimeData timeData1 : unUploadTimeData) {
                            if (date.equals(timeData1.getDate())) {
                                if (timeData1.getAbsFile() != null) {
                                    if (unUploadTimeData.get(pos).getIsSelected() == 1) {
                                        if (selectSet.contains(timeData1.getAbsFile())) {
                                            selectSet.remove(timeData1.getAbsFile());
                                            timeData1.setIsSelected(0);
                                        }
                                    } else {
                                        if (!selectSet.contains(timeData1.getAbsFile())) {
                                            selectSet.add(timeData1.getAbsFile());
                                            timeData1.setIsSelected(1);
                                        }
                                    }
                                }

                            }
                        }
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(selectSet);
                        if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == unUploadList.size()) {
                            isSelected = true;
                        } else {
                            isSelected = false;
                        }
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(isSelected);
                        e.onNext(true);
                        e.onComplete();
                    }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Object result) -> {
                                MySubjects.getInstance().getSelectFileSubject().Notify();
                                if (adapter_unUpload != null) {
                                    if (entry == null) {
                                        if (unUploadTimeData.get(pos).getIsSelected() == 1) {
                                            unUploadTimeData.get(pos).setIsSelected(0);
                                        } else {
                                            unUploadTimeData.get(pos).setIsSelected(1);
                                        }
                                        adapter_unUpload.notifyDataSetChanged();
                                    } else {
                                        adapter_unUpload.notifyItemChanged(pos);
                                    }
                                }
                            }, err -> {

                            });
                }
            } else {
                // Single file: its selectSet membership is toggled, then the row at pos in the
                // current tab's list is flipped. pos is read against that list, which relies on
                // the tap coming from the visible grid.
                if (selectSet.contains(entry)) {
                    selectSet.remove(entry);
                } else {
                    selectSet.add(entry);
                }
                if (currentTabIndex == 1) {
                    if (timeData.get(pos).getIsSelected() == 1) {
                        timeData.get(pos).setIsSelected(0);
                    } else {
                        timeData.get(pos).setIsSelected(1);
                    }
                } else {
                    if (unUploadTimeData.get(pos).getIsSelected() == 1) {
                        unUploadTimeData.get(pos).setIsSelected(0);
                    } else {
                        unUploadTimeData.get(pos).setIsSelected(1);
                    }
                }
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(selectSet);
                // All-selected means the selection size equals the size of the current tab's flat
                // file list.
                if (currentTabIndex == 1) {
                    MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
                } else {
                    MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == unUploadList.size());

                }
                MySubjects.getInstance().getSelectFileSubject().Notify();
                Log.e(TAG, "date date date:" + "");
                // 同步日期标题的选中状态：该日期下全部选中时标题才选中
                if (currentTabIndex == 1) {
                    String date = timeData.get(pos).getDate();
                    // num holds the index of the header row for the tapped row's date, and
                    // isSelect turns false if any file row of that date is unselected. Example: a
                    // date with 3 files, 2 of them selected, leaves the header at 0; selecting the
                    // third sets it to 1.
                    int num = -1;
                    boolean isSelect = true;
                    for (int i = 0; i < timeData.size(); i++) {
                        if (timeData.get(i).getDate().equals(date)) {
                            if (timeData.get(i).getAbsFile() == null) {
                                num = i;

                            } else {
                                if (timeData.get(i).getIsSelected() == 0) {
                                    isSelect = false;
                                }
                            }
                        }
                    }
                    if (num != -1) {
                        timeData.get(num).setIsSelected(isSelect ? 1 : 0);
                        // Only the header and the tapped row are redrawn, not the whole grid. If
                        // no header matched, num stays -1 and only the tapped row is refreshed.
                        adapter_r.notifyItemChanged(num);
                    }
                    if (adapter_r != null) {
                        adapter_r.notifyItemChanged(pos);
                    }
                } else {
                    // Same header synchronisation as above, applied to the un-uploaded tab's rows
                    // and adapter.
                    String date = unUploadTimeData.get(pos).getDate();
                    int num = -1;
                    boolean isSelect = true;
                    for (int i = 0; i < unUploadTimeData.size(); i++) {
                        if (unUploadTimeData.get(i).getDate().equals(date)) {
                            if (unUploadTimeData.get(i).getAbsFile() == null) {
                                num = i;
                            } else {
                                if (unUploadTimeData.get(i).getIsSelected() == 0) {
                                    isSelect = false;
                                }
                            }
                        }
                    }
                    Log.e(TAG, "num num num:" + num);
                    Log.e(TAG, "isSelect isSelect isSelect:" + isSelect);

                    if (num != -1) {
                        unUploadTimeData.get(num).setIsSelected(isSelect ? 1 : 0);
                        adapter_unUpload.notifyItemChanged(num);
                    }
                    if (adapter_unUpload != null) {
                        adapter_unUpload.notifyItemChanged(pos);
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int pos, AbsFile entry, int type) {

        }
    };

    /**
     * In mode 1, clears the shared selection and the all-selected flag, switches to mode 2 and
     * notifies the mode observers. selectSet and the row flags are not touched here. Both branches
     * return true, so the back key is always reported as handled.
     */
    private boolean openUpperDirectory() {
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getModeSubject().setMode(2);
            MySubjects.getInstance().getModeSubject().Notify();
            return true;
        }

        return true;
    }

    public boolean onBackKeyPressed() {
        return openUpperDirectory();
    }

    @Override
    public void refreshData() {
        // Redraws only the grid of the visible tab; the hidden tab is redrawn on its next tab
        // change.
        if (currentTabIndex == 0) {
            if (adapter_unUpload != null) {
                adapter_unUpload.notifyDataSetChanged();
            }
        } else {
            if (adapter_r != null) {
                adapter_r.notifyDataSetChanged();
            }
        }
    }

    /**
     * 预览单张相册
     *
     * @param entry         点击的图片
     * @param indexPosition 传给预览页的type
     */
    public void previewImage2(AbsFile entry, int indexPosition) {
        // photoThumbnails2 is rebuilt from the current tab's list, keeping only names that pass
        // checkImageName. thumbInd is the position of the tapped file within that filtered list,
        // matched as the same file entry.
        photoThumbnails2.clear();
        // Stays 0 when the tapped entry is not found, so the viewer then opens at the first image.
        // Example: list [a.jpg, b.txt, c.png] with c.png tapped gives photoThumbnails2 [a.jpg,
        // c.png] and thumbInd 1.
        int thumbInd = 0;
        if (currentTabIndex == 0) {
            if (unUploadList.size() != 0) {
                Iterator<AbsFile> iter = unUploadList.iterator();
                while (iter.hasNext()) {
                    AbsFile thumbnail = iter.next();
                    if (FileUtil_lenovo.checkImageName(thumbnail.getFileName())) {
                        photoThumbnails2.add(thumbnail);
                        if (entry.equals(thumbnail)) {
                            thumbInd = photoThumbnails2.size() - 1;
                        }
                    }
                }
            } else {
                // With an empty tab list, the tapped entry alone is shown at index 0.
                photoThumbnails2.add(entry);
            }
        } else if (currentTabIndex == 1) {
            if (mFileList.size() != 0) {
                Iterator<AbsFile> iter = mFileList.iterator();
                while (iter.hasNext()) {
                    AbsFile thumbnail = iter.next();
                    if (FileUtil_lenovo.checkImageName(thumbnail.getFileName())) {
                        photoThumbnails2.add(thumbnail);
                        if (entry.equals(thumbnail)) {
                            thumbInd = photoThumbnails2.size() - 1;
                        }
                    }
                }
            } else {
                photoThumbnails2.add(entry);
            }
        }
        if ((photoThumbnails2 == null) || (photoThumbnails2.size() < thumbInd)) {
            return;
        }
        // The viewer receives the serialized server object, the start index, the icon flag and the
        // caller's type as extras.
        Intent newIntent = new Intent(getContext(), ActivityPhotoSlide2.class);
        // 标识
        String myStr = mServer.saveToString();
        newIntent.putExtra("SERVER_STR", myStr);
        newIntent.putExtra("THUMBNAIL_INDEX", thumbInd);
        newIntent.putExtra("SHOULE_SHOW_ICON", true);
        newIntent.putExtra("type", indexPosition);
        // 传递标识
        startActivity(newIntent);
    }

    public void setAlbumImages(List<AbsFile> mImages, boolean isAll) {
        // setCurrentTab calls onTabChanged only when the index actually changes. The explicit
        // clearing below therefore also covers the case where tab 0 is already showing.
        th.setCurrentTab(0);
        selectSet.clear();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
        // isAll reloads through getAllImage, which reuses the cached image list when present;
        // otherwise the given list is shown directly.
        if (isAll) {
            getAllImage();
        } else {
            showImage(mImages);
        }

    }

    @Override
    public void openFolder(AbsFile entry) {

    }

    @Override
    public void befClick() {

    }

    @Override
    public List<AbsFile> getCurrentFiles() {
        // Returns the fragment's own list objects, not copies, chosen by the visible tab.
        if (currentTabIndex == 0) {
            return unUploadList;
        } else {
            return mFileList;
        }
    }

    /**
     * Works as a toggle on the shared all-selected flag. When it is set, the current tab's row
     * flags are cleared and the selection stays empty. Otherwise every file of the current tab is
     * selected, and every row of that tab, headers included, is marked selected.
     */
    public void selectAll() {
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        selectSet.clear();
        if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
            if (currentTabIndex == 1) {
                for (TimeData timeData1 : timeData) {
                    timeData1.setIsSelected(0);
                }
            } else {
                for (TimeData timeData1 : unUploadTimeData) {
                    timeData1.setIsSelected(0);
                }
            }
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        } else {
            if (currentTabIndex == 1) {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFileList);
                for (TimeData timeData1 : timeData) {
                    timeData1.setIsSelected(1);
                }
            } else {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(unUploadList);
                for (TimeData timeData1 : unUploadTimeData) {
                    timeData1.setIsSelected(1);
                }
            }
            // getCurrentFiles returns the same tab's list that was just added to the shared
            // selection, so selectSet and the shared list match.
            selectSet.addAll(getCurrentFiles());
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
        }
        MySubjects.getInstance().getSelectFileSubject().Notify();
        refreshData();
    }

    @Override
    public void onTabChanged(String s) {
        // Flags in both lists and all selection state are cleared first, so a selection never
        // carries over from one tab to the other.
        for (TimeData timeData1 : timeData) {
            timeData1.setIsSelected(0);
        }
        for (TimeData timeData1 : unUploadTimeData) {
            timeData1.setIsSelected(0);
        }
        selectSet.clear();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();

        // A tag matching neither constant leaves currentTabIndex unchanged.
        if (s.equals(UN_UPDATE_DATA)) {
            currentTabIndex = 0;

        } else if (s.equals(ALL_DATA)) {
            currentTabIndex = 1;

        }
        // Both adapters are redrawn because row flags were cleared in both lists.
        if (adapter_r != null) {
            adapter_r.notifyDataSetChanged();
        }
        if (adapter_unUpload != null) {
            adapter_unUpload.notifyDataSetChanged();
        }
    }
}

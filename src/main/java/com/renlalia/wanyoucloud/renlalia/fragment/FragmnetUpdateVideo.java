/*
 * Shows local videos on two tabs, one for files outside the configured upload folders and one for
 * all files, each as a four-column grid where a date header row comes before that date's files.
 * getAllImage loads the video list, either from the ShowVideoUtil cache or by building it on a
 * background thread. showImage then sorts the list newest first, splits off the not-uploaded files
 * and builds the header-plus-file row lists that both adapters display. Taps on rows go through
 * itemClickListener_r, which either opens a file or toggles selection. Selection is held twice, in
 * the local select set and the shared MySubjects selection, and after each change select is copied
 * into the shared one and announced with Notify; currentTabIndex (0 not uploaded, 1 all) decides
 * which list every handler works on.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.annotation.SuppressLint;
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

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ExoPlayerActivity;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterUploadVideo;
import com.renlalia.wanyoucloud.renlalia.adapter.FileCommonClick;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.TimeData;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.VideoHistoryItem;
import com.renlalia.wanyoucloud.renlalia.showimage.ShowVideoUtil;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.VideoHistoryContainer;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmnetUpdateVideo extends FragmentFiles implements IObserver, TabHost.OnTabChangeListener {

    private static final String TAG = "FragmentLocal_not";
    private RecyclerView mRecyclerView, mRecyclerUnUpload;
    protected AdapterUploadVideo adapter_r, adapter_unUpload;
    /**
     * Rows of the all-files tab: for each date, one header row (TimeData type 1 with a null file)
     * followed by rows for that date's files (type 0). showImage replaces this list with a new one
     * and hands it to adapter_r, so after a load the handlers read the same list the adapter
     * shows.
     */
    private List<TimeData> timeData = new ArrayList<>();
    private List<TimeData> unUploadTimeData = new ArrayList<>();
    /**
     * Files selected on the current tab; each selection change copies this set into the shared
     * MySubjects selection. It holds only the current tab's picks because onTabChanged and
     * setAlbumImages clear it.
     */
    protected HashSet<AbsFile> select = new HashSet<>();
    private boolean isInternalStorage = true;
    private int mode = 0;         // 浏览模式：普通文件展示  或 多选功能
    private TabHost th;


    private String ALL_DATA = "ALL_DATA";
    private String UN_UPDATE_DATA = "UN_UPDATE_DATA";
    private TextView mTvUnUpload;
    private TextView mTvAll;

    /**
     * 0 while the not-uploaded tab is shown, 1 for the all-files tab; set in onTabChanged. Its
     * default of 0 matches the first tab added in onCreateView.
     */
    private int currentTabIndex;
    /**
     * Sorted subset of mFileList whose node path is not in the configured upload folder set; backs
     * the not-uploaded tab, its all-selected check and selectAll on that tab.
     */
    private List<AbsFile> unUploadList = new ArrayList<>();
    private CommonDialog mCommonDialog;
    /**
     * Counts for the tab titles: unUpload is the size of unUploadList, and all counts every entry
     * of mFileList, including entries that get no row because they are not files. Both are written
     * on the background thread in showImage and read on the main thread once it finishes.
     */
    private int unUpload = 0;
    private int all = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the tabbed layout, wires each tab to its RecyclerView and sets up both adapters
        // with empty row lists; the data arrives later from onActivityCreated through getAllImage.
        View view = inflater.inflate(R.layout.fragment_update_images, container, false);

        mContext = getActivity();
        mDirs = new SmartPath();

        mRecyclerUnUpload = view.findViewById(R.id.recycler_unupload);
        mRecyclerView = view.findViewById(R.id.recycler_all);

        th = view.findViewById(android.R.id.tabhost);
        th.setup();
        // Building the indicators here also captures the title TextViews that showImage later
        // fills with the counts.
        th.addTab(th.newTabSpec(UN_UPDATE_DATA).setIndicator(getIndicatorView1(R.layout.tab_un_upload_data)).setContent(R.id.recycler_unupload));
        th.addTab(th.newTabSpec(ALL_DATA).setIndicator(getIndicatorView2(R.layout.tab_all_data)).setContent(R.id.recycler_all));
        // The listener is attached after both tabs are added, so the first tab becoming current
        // while tabs are added does not run onTabChanged; currentTabIndex keeps its default 0,
        // which matches that first tab.
        th.setOnTabChangedListener(this);
        mServer = MyLocalHostServer.getInstance();
        initUnUploadRecycler();
        initAllRecycler();
        return view;
    }

    /**
     * Inflates a tab indicator and keeps its title view in mTvUnUpload so showImage can write the
     * not-uploaded count into it; getIndicatorView2 does the same for mTvAll.
     */
    public View getIndicatorView1(int data) {
        View tab = getActivity().getLayoutInflater().inflate(data, null);
        mTvUnUpload = (TextView) tab.findViewById(R.id.tv_title1);
        return tab;
    }

    public View getIndicatorView2(int data) {
        View tab = getActivity().getLayoutInflater().inflate(data, null);
        mTvAll = (TextView) tab.findViewById(R.id.tv_title2);
        return tab;
    }

    /**
     * Sets up the all-files grid over timeData. It shares itemClickListener_r with the other tab,
     * and that listener uses currentTabIndex to tell the two grids apart.
     */
    private void initAllRecycler() {
        adapter_r = new AdapterUploadVideo(R.layout.upload_item_header, R.layout.adapter_upload_images, timeData);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(adapter_r);
        mRecyclerView.setBackgroundResource(R.color.white);
        // Only clicks on these child views reach the listener below.
        adapter_r.addChildClickViewIds(R.id.ll_start, R.id.adapter_wechat_select_r,R.id.adapter_wechat_select_r_all,R.id.adapter_wechat_select_r_all_header);
        adapter_r.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            Log.e(TAG, "position:" + position);
            // Tapping the tile body opens the file while the shared selection is empty and toggles
            // it once a selection exists. On a header row the file is null, so onItemClick returns
            // at once, while onSelectClick treats null as a toggle of the whole date group.
            if (view.getId() == R.id.ll_start) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()==0) {
                    if (itemClickListener_r != null)
                        itemClickListener_r.onItemClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
                } else {
                    if (itemClickListener_r != null)
                        itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
                }

            } else if (view.getId() == R.id.adapter_wechat_select_r) {
                // The select marks toggle in every case, whatever the current selection holds.
                if (itemClickListener_r != null)
                    itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
            } else if (view.getId() == R.id.adapter_wechat_select_r_all) {
                if (itemClickListener_r != null)
                    itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
            } else if (view.getId() == R.id.adapter_wechat_select_r_all_header) {
                if (itemClickListener_r != null)
                    itemClickListener_r.onSelectClick(view, position, adapter_r.getData().get(position).getAbsFile(), 1);
            }
        });
    }

    /**
     * Same wiring as initAllRecycler but over unUploadTimeData and adapter_unUpload; any change to
     * the click routing has to be made in both methods.
     */
    private void initUnUploadRecycler() {
        adapter_unUpload = new AdapterUploadVideo(R.layout.upload_item_header, R.layout.adapter_upload_images, unUploadTimeData);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerUnUpload.setLayoutManager(gridLayoutManager);
        mRecyclerUnUpload.setAdapter(adapter_unUpload);
        mRecyclerUnUpload.setBackgroundResource(R.color.white);
        adapter_unUpload.addChildClickViewIds(R.id.ll_start, R.id.adapter_wechat_select_r, R.id.adapter_wechat_select_r_all, R.id.adapter_wechat_select_r_all_header);
        adapter_unUpload.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            Log.e(TAG, "position:" + position);
            if (view.getId() == R.id.ll_start) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()==0) {
                    if (itemClickListener_r != null)
                        itemClickListener_r.onItemClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
                } else {
                    if (itemClickListener_r != null)
                        itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
                }

            } else if (view.getId() == R.id.adapter_wechat_select_r) {
                if (itemClickListener_r != null)
                    itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);

            } else if (view.getId() == R.id.adapter_wechat_select_r_all) {
                if (itemClickListener_r != null)
                    itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);

            } else if (view.getId() == R.id.adapter_wechat_select_r_all_header) {
                if (itemClickListener_r != null)
                    itemClickListener_r.onSelectClick(view, position, adapter_unUpload.getData().get(position).getAbsFile(), 1);
            }
        });
    }


    /**
     * Shared click handler for both grids. position indexes the row list of the tab given by
     * currentTabIndex, and both grids pass from as 1.
     */
    protected FileCommonClick itemClickListener_r = new FileCommonClick() {
        @Override
        public void onItemClick(View view, int position, AbsFile file, int from) {
            // Header rows carry no file, so an open request on them does nothing.
            if (file == null) {
                return;
            }
            // Video files start ExoPlayerActivity, image files go to the inherited previewImage,
            // and any other file type is ignored.
            if (FileUtil_lenovo.checkVideoName(file.getFileName())) {
                //啟動視頻播放
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                // With the shared selection just emptied, each video file of the list behind the
                // current tab (unUploadList on tab 0, mFileList on tab 1) is toggled into it;
                // entries that are not files or not videos are skipped.
                if (currentTabIndex == 0) {
                    for (int i = 0; i < unUploadList.size(); i++) {
                        if (unUploadList.get(i).isFile() && FileUtil_lenovo.checkVideoName(unUploadList.get(i).getFileName())) {
                            MySubjects.getInstance().getSelectFileSubject().toggle(unUploadList.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < mFileList.size(); i++) {
                        if (mFileList.get(i).isFile() && FileUtil_lenovo.checkVideoName(mFileList.get(i).getFileName())) {
                            MySubjects.getInstance().getSelectFileSubject().toggle(mFileList.get(i));
                        }
                    }
                }
                // A saved playback entry is looked up by the file's full path name. When one
                // exists, its current position is passed as tag_position; otherwise that extra is
                // left out.
                VideoHistoryContainer container = VideoHistoryContainer.getInstance();
                VideoHistoryItem item = container.findhistory(file.getFullPath().nameString());
                Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
                intent.putExtra("name", file.getFileName());
                intent.putExtra("real_path", file.getRealPath());
                if (item != null) {
                    intent.putExtra("tag_position", item.getCurrPosition());
                }
                intent.putExtra("type", 1); //1 表示本地文件
                startActivity(intent);
            } else if (FileUtil_lenovo.checkImageName(file.getFileName())) {
                previewImage(file, from, 0);
            }
        }

        @Override
        public void onItemLongClick(View view, int position, AbsFile file, int from) {
        }


        // A null file means a header row was hit, and every file row of that date is selected or
        // deselected together. A non-null file toggles that one file, and then the header of its
        // date is recomputed.
        @Override
        public void onSelectClick(View view, int position, AbsFile file, int from) {
            // Header toggle, run through an Observable on the main thread and bound to the
            // fragment's DESTROY event, with errors going to resyncSelection. Tab 1 works on
            // timeData and mFileList; any other tab uses unUploadTimeData and unUploadList.
            if (file == null) {
                if (currentTabIndex == 1)
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) {
                            // The header's current flag sets the direction for the whole group: if
                            // the header is selected, each file row of that date is removed from
                            // select and cleared; otherwise each is added and marked. Rows already
                            // in the target state are left alone. The header row itself is skipped
                            // here, and its flag is flipped in the consumer below.
                            String date = timeData.get(position).getDate();
                            for (TimeData time : timeData) {
                                if (date.equals(time.getDate())) {
                                    if (time.getAbsFile() == null) {
                                        continue;
                                    }
                                    if (timeData.get(position).getIsSelected() == 1) {
                                        if (select.contains(time.getAbsFile())) {
                                            select.remove(time.getAbsFile());
                                            time.setIsSelected(0);
                                        }
                                    } else {
                                        if (!select.contains(time.getAbsFile())) {
                                            select.add(time.getAbsFile());
                                            time.setIsSelected(1);
                                        }
                                    }
                                }
                            }
                            // The shared selection is rebuilt from select, and the all-selected
                            // flag is true only when its size equals the size of mFileList.
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(select);
                            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // Runs after the toggle: notifies observers, flips the header's own
                            // flag to match the direction just applied, and redraws the whole list
                            // because a group of rows changed.
                            MySubjects.getInstance().getSelectFileSubject().Notify();
                            if (adapter_r != null) {
                                if (file == null) {
                                    if (timeData.get(position).getIsSelected() == 1) {
                                        timeData.get(position).setIsSelected(0);
                                    } else {
                                        timeData.get(position).setIsSelected(1);
                                    }
                                    adapter_r.notifyDataSetChanged();
                                } else
                                    adapter_r.notifyItemChanged(position);
                            }
                        }
                    }, throwable -> resyncSelection(throwable, mFileList, adapter_r));
                else
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) {
                            // Same as the tab 1 branch but on the not-uploaded rows. Here the
                            // shared selection is cleared before the loop and refilled from select
                            // after it, and all-selected is compared against unUploadList.
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();

                            String date = unUploadTimeData.get(position).getDate();
                            for (TimeData time : unUploadTimeData) {
                                if (date.equals(time.getDate())) {
                                    if (time.getAbsFile() == null) {
                                        continue;
                                    }
                                    if (unUploadTimeData.get(position).getIsSelected() == 1) {
                                        if (select.contains(time.getAbsFile())) {
                                            select.remove(time.getAbsFile());
                                            time.setIsSelected(0);
                                        }
                                    } else {
                                        if (!select.contains(time.getAbsFile())) {
                                            select.add(time.getAbsFile());
                                            time.setIsSelected(1);
                                        }
                                    }
                                }
                            }
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(select);
                            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == unUploadList.size());
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            MySubjects.getInstance().getSelectFileSubject().Notify();
                            if (adapter_unUpload != null) {
                                if (file == null) {
                                    if (unUploadTimeData.get(position).getIsSelected() == 1) {
                                        unUploadTimeData.get(position).setIsSelected(0);
                                    } else {
                                        unUploadTimeData.get(position).setIsSelected(1);
                                    }
                                    adapter_unUpload.notifyDataSetChanged();
                                } else
                                    adapter_unUpload.notifyItemChanged(position);
                            }
                        }
                    }, throwable -> resyncSelection(throwable, unUploadList, adapter_unUpload));
                return;
            }
            // Single-file toggle: the file's membership in select flips, and the flag of the row
            // at position flips in the current tab's row list.
            if (select.contains(file)) {
                select.remove(file);
            } else {
                select.add(file);
            }
            if (currentTabIndex == 1) {
                if (timeData.get(position).getIsSelected() == 1) {
                    timeData.get(position).setIsSelected(0);
                } else {
                    timeData.get(position).setIsSelected(1);
                }
            } else {
                if (unUploadTimeData.get(position).getIsSelected() == 1) {
                    unUploadTimeData.get(position).setIsSelected(0);
                } else {
                    unUploadTimeData.get(position).setIsSelected(1);
                }
            }
            // The shared selection is replaced by select, and all-selected compares its size to
            // the full list of the current tab.
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(select);
            if (currentTabIndex == 1) {
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
            } else {
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == unUploadList.size());
            }

            MySubjects.getInstance().getSelectFileSubject().Notify();
            Log.e(TAG, "date:" + "");
            // The date header's flag is recomputed so that it becomes 1 only when every file row
            // with the same date is selected. For example, a date with three files of which two
            // are selected leaves the header at 0; selecting the third sets it to 1, and
            // deselecting any one sets it back to 0.
            if (currentTabIndex == 1) {
                String date = timeData.get(position).getDate();
                int date_position = -1;
                int isAllSelect = 1;
                for (int i = 0; i < timeData.size(); i++) {
                    TimeData time = timeData.get(i);
                    if (time.getDate().equals(date)) {
                        if (time.getAbsFile() == null) {
                            date_position = i;
                        } else {
                            if (time.getIsSelected() == 0) {
                                isAllSelect = 0;
                            }
                        }
                    }
                }
                // date_position stays -1 when no header row with that date is found, and then only
                // the tapped row is redrawn.
                if (date_position != -1) {
                    timeData.get(date_position).setIsSelected(isAllSelect);
                    adapter_r.notifyItemChanged(date_position);
                }
                if (adapter_r != null)
                    adapter_r.notifyItemChanged(position);
            } else {
                String date = unUploadTimeData.get(position).getDate();
                int date_position = -1;
                int isAllSelect = 1;
                for (int i = 0; i < unUploadTimeData.size(); i++) {
                    TimeData time = unUploadTimeData.get(i);
                    if (time.getDate().equals(date)) {
                        if (time.getAbsFile() == null) {
                            date_position = i;
                        } else {
                            if (time.getIsSelected() == 0) {
                                isAllSelect = 0;
                            }
                        }
                    }
                }
                if (date_position != -1) {
                    unUploadTimeData.get(date_position).setIsSelected(isAllSelect);
                    adapter_unUpload.notifyItemChanged(date_position);
                }
                if (adapter_unUpload != null)
                    adapter_unUpload.notifyItemChanged(position);
            }
        }
    };

    /** After a failed header toggle, the shared selection is set back from the local set and the list redrawn. */
    private void resyncSelection(Throwable throwable, List<AbsFile> all, AdapterUploadVideo adapter) {
        Log.e(TAG, "header toggle failed", throwable);
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(select);
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == all.size());
        MySubjects.getInstance().getSelectFileSubject().Notify();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading dialog and fills the grids with all videos known to ShowVideoUtil. A
     * non-empty cached list is used at once; otherwise the list is built on a new thread and read
     * again on the main thread. showImage closes the dialog when it finishes, and this method
     * closes it when no videos exist or the build fails.
     */
    private void getAllImage() {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(getActivity());
        }
        mCommonDialog.showLoadingDialog();
        List<AbsFile> images = ShowVideoUtil.getInstance().getAllVideoBeanList();
        if (images != null && images.size() > 0) {
            showImage(images);
        } else {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // createVideoBeans runs off the main thread; the emitted value only signals
                    // that it is done.
                    ShowVideoUtil.getInstance().createVideoBeans(getActivity().getApplicationContext());

                    emitter.onNext("0");
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    List<AbsFile> images = ShowVideoUtil.getInstance().getAllVideoBeanList();
                    if (images != null && images.size() > 0) {
                        showImage(images);
                    } else {
                        if (mCommonDialog != null)
                            mCommonDialog.dismissLoadingDialog();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (mCommonDialog != null)
                        mCommonDialog.dismissLoadingDialog();
                    throwable.printStackTrace();
                }
            });

        }
    }

    /**
     * Starts the first load once the host activity exists, because getAllImage and showImage use
     * getActivity() and getString().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAllImage();
    }

    /**
     * Builds both row lists and both counts on a new thread, then hands them to the adapters and
     * tab titles on the main thread. A null or empty list returns at once and leaves the grids
     * unchanged.
     */
    private void showImage(List<AbsFile> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // The counters restart at zero on each load because they are recomputed from the
                // new list.
                unUpload = 0;
                all = 0;
                if (files != null && files.size() > 0) {
                    // A first entry with size 0 is removed from the passed list itself before the
                    // copy; zero-size entries further down stay.
                    if (files.get(0).getFileSize() == 0) {
                        files.remove(0);
                    }
                    mFileList.clear();
                    mFileList.addAll(files);
                    //按时间降序
                    Collections.sort(mFileList, new Comparator<AbsFile>() {
                        @Override
                        public int compare(AbsFile o1, AbsFile o2) {
                            return Long.compare(o2.getFileTime(), o1.getFileTime());
                        }
                    });
                    // Set of node paths configured as upload folders; a file whose node path is
                    // not in it counts as not uploaded. Every entry is counted in all, whatever
                    // its type.
                    Set<String> set = Configurations.getUploadLocalFolders(BaseApplication.getThis(), 2);
                    unUploadList.clear();
                    for (AbsFile file : mFileList) {
                        all++;
                        if (!set.contains(file.getFullPath().nodePath())) {
                            unUploadList.add(file);
                            unUpload++;
                        }
                    }
                    // New lists are built instead of clearing the old ones, because the adapters
                    // still display the old lists until the main-thread consumer calls setNewData.
                    timeData = new ArrayList<>();
                    unUploadTimeData = new ArrayList<>();
                    if (mFileList != null) {
                        String date = "";
                        // A header row is added whenever a file's formatted date (pattern from
                        // R.string.data_simple) differs from the previous file's. With the list
                        // sorted newest first, files dated A, A, B give [header A, A file, A file,
                        // header B, B file]. Entries that are not files add no row.
                        for (int i = 0; i < mFileList.size(); i++) {
                            AbsFile file = mFileList.get(i);
                            if (file.isFile()) {
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.data_simple));
                                String d = simpleDateFormat.format(new Date(file.getFileTime()));
                                if (!date.equals(d)) {
                                    TimeData timeData2 = new TimeData(1, d, null);
                                    timeData.add(timeData2);
                                    date = d;
                                }
                                TimeData timeData1 = new TimeData(0, d, file);
                                timeData.add(timeData1);
                            }
                        }
                    }
                    if (unUploadList != null) {
                        // Same grouping for the not-uploaded rows, built from unUploadList in the
                        // same sorted order.
                        String date = "";
                        for (int i = 0; i < unUploadList.size(); i++) {
                            AbsFile file = unUploadList.get(i);
                            if (file.isFile()) {
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.data_simple));
                                String d = simpleDateFormat.format(new Date(file.getFileTime()));
                                if (!date.equals(d)) {
                                    TimeData timeData2 = new TimeData(1, d, null);
                                    unUploadTimeData.add(timeData2);
                                    date = d;
                                }
                                TimeData timeData1 = new TimeData(0, d, file);
                                unUploadTimeData.add(timeData1);
                            }
                        }
                    }
                }
                emitter.onNext("0");
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // On the main thread the new row lists replace the adapters' data, the tab titles
                // show the two counts through their format strings, and the loading dialog is
                // closed.
                if (timeData != null) {
                    adapter_r.setNewData(timeData);
                    adapter_r.notifyDataSetChanged();
                }
                if (unUploadTimeData != null) {
                    adapter_unUpload.setNewData(unUploadTimeData);
                    adapter_unUpload.notifyDataSetChanged();
                }
                if (mTvUnUpload != null) {
                    mTvUnUpload.setText(String.format(getString(R.string.un_upload_num), String.valueOf(unUpload)));
                }
                if (mTvAll != null) {
                    mTvAll.setText(String.format(getString(R.string.all_file_num), String.valueOf(all)));
                }
                if (mCommonDialog != null)
                    mCommonDialog.dismissLoadingDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mCommonDialog != null)
                    mCommonDialog.dismissLoadingDialog();
                throwable.printStackTrace();
            }
        });
    }


    /**
     * When the mode subject is at 1, the selection is emptied, the all-selected flag is cleared,
     * and the mode is set to 2 and announced. Both branches return true.
     */
    private boolean openUpperDirectory() {
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();

            MySubjects.getInstance().getModeSubject().setMode(2);
            MySubjects.getInstance().getModeSubject().Notify();
            return true;   // return true 表示不用退出当前界面
        } else {
            return true;
        }
    }

    public boolean onBackKeyPressed() {
        return openUpperDirectory();
    }

    /**
     * Observer callback from the subjects. Value 4 resets the mode to 0 once the shared selection
     * is empty. Value 0 redraws the current tab and, when the mode is 2, empties the shared
     * selection while leaving select as it is. Other values are ignored.
     */
    @Override
    public void Update(int i) {
        switch (i) {
            case 4:
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    MySubjects.getInstance().getModeSubject().setMode(0);
                }
                break;

            case 0:
                refreshData();           // 刷新文件列表
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }

                break;
        }
    }


    @Override
    public void previewFile(AbsFile file) {
        File f = (File) file.getOriginFile();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.renlalia.wanyoucloud.provider", f);
            intent.setDataAndType(fileUri, FileUtil_lenovo.getMIMEString(file));
        } else {
            Uri uri = Uri.fromFile(f);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, FileUtil_lenovo.getMIMEString(file));
        }
        getActivity().startActivity(intent);
    }

    @Override
    public void befClick() {

    }

    @Override
    public void openFolder(AbsFile item) {

    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Resets the view for a new album. It switches to the not-uploaded tab, which also runs
     * onTabChanged if the tab actually changes, then clears both selections and the all-selected
     * flag and notifies. Finally it reloads either every video through getAllImage or only the
     * given files through showImage.
     */
    public void setAlbumImages(List<AbsFile> files, boolean isFromAll) {
        th.setCurrentTab(0);
        select.clear();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
        if (isFromAll) {
            getAllImage();
        } else
            showImage(files);
    }

    /**
     * Only redraws the current tab's adapter; the row lists themselves are not rebuilt.
     */
    @Override
    public void refreshData() {
        if (currentTabIndex == 0) {
            if (adapter_unUpload != null)
                adapter_unUpload.notifyDataSetChanged();
        } else if (adapter_r != null) {
            adapter_r.notifyDataSetChanged();
        }
    }

    /**
     * Acts as a toggle on the current tab. If everything is already selected, all row flags
     * (headers included) are cleared and the flag is set false. Otherwise the tab's full file list
     * goes into both selections and every row is flagged. For example, on tab 0 with five entries
     * in unUploadList and the flag off, both selections end up with those five entries.
     */
    public void selectAll() {
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        select.clear();
        if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
            if (currentTabIndex == 1) {
                for (TimeData timeData1 : this.timeData) {
                    timeData1.setIsSelected(0);
                }
            } else {
                for (TimeData timeData1 : this.unUploadTimeData) {
                    timeData1.setIsSelected(0);
                }
            }

            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);

        } else {
            if (currentTabIndex == 1) {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFileList);
                for (TimeData timeData1 : this.timeData) {
                    timeData1.setIsSelected(1);
                }
            } else {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(unUploadList);
                for (TimeData timeData1 : this.unUploadTimeData) {
                    timeData1.setIsSelected(1);
                }
            }
            select.addAll(getCurrentFiles());
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
        }
        MySubjects.getInstance().getSelectFileSubject().Notify();
        refreshData();
    }

    /**
     * Any tab switch drops the whole selection: row flags in both lists, select and the shared
     * selection are cleared and announced before currentTabIndex is updated. An unknown tab id
     * leaves the index unchanged. Both adapters are redrawn so they show the cleared flags.
     */
    @Override
    public void onTabChanged(String tabId) {
        for (TimeData timeData1 : this.timeData) {
            timeData1.setIsSelected(0);
        }
        for (TimeData timeData1 : this.unUploadTimeData) {
            timeData1.setIsSelected(0);
        }
        select.clear();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
        if (tabId.equals(UN_UPDATE_DATA)) {
            currentTabIndex = 0;
        } else if (tabId.equals(ALL_DATA)) {
            currentTabIndex = 1;
        }
        if (adapter_r != null) {
            adapter_r.notifyDataSetChanged();
        }
        if (adapter_unUpload != null) {
            adapter_unUpload.notifyDataSetChanged();
        }
    }

    /**
     * Returns the list field itself, not a copy: unUploadList on tab 0, mFileList otherwise.
     */
    @Override
    public List<AbsFile> getCurrentFiles() {
        if (currentTabIndex == 0) {
            return unUploadList;
        } else {
            return mFileList;
        }
    }
}

/*
 * Shows the backed-up WeChat files held by the WechatBackUp singleton, filtered by the label
 * passed to getInstance, and lets the user preview and select them. onCreateView registers a
 * broadcast receiver that onDestroyView unregisters. onActivityCreated sets up the handler, posts
 * one MSG_PROGRESS and then runs getlist2, which filters the list on a new thread and, on the main
 * thread, builds a four-column date-grouped grid for image and video labels or a plain list for
 * the others. Selection lives in selectSet and in the isSelected flags of the TimeData rows, and
 * is mirrored into the MySubjects select-file subject, which is notified after each change.
 * MSG_PROGRESS messages and the receiver update the image and video counters from the backup.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.trello.rxlifecycle2.android.FragmentEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterGridWechat;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterWeChatBackup2;
import com.renlalia.wanyoucloud.renlalia.adapter.FileCommonClick;
import com.renlalia.wanyoucloud.renlalia.backup.IBackupService;
import com.renlalia.wanyoucloud.renlalia.backup.WechatBackUp;
import com.renlalia.wanyoucloud.renlalia.bean.TimeData;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogOpenFile;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileOpen;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FrangmentWeChat extends FragmentFiles {

    private static final String TAG = "FrangmentWeChat_lenovo";
    private RecyclerView fragement_rv_wechat;
    private List<AbsFile> mAbsfile;
    private CommonDialog mCommonDialog;
    /**
     * previewFile1 reads this file's origin File, so it must be set before the open-file callback
     * fires.
     */
    private AbsFile absFile;
    protected IntentFilter intentFilter;

    /**
     * Callback for the open-file dialog; start records the chosen package and activity and then
     * launches previewFile1.
     */
    private DialogOpenFile.SelectOpenFileCallback callback;

    private MyReceiver myReceiver;

    /**
     * The only action MyReceiver is registered for in initCallback.
     */
    public static final String RECEIVER_WECHAT = "RECEIVER_WECHAT";
    /**
     * Int extra keys that MyReceiver reads for the image and video totals, both defaulting to 0
     * when absent.
     */
    public static final String RECEIVER_IMAGE = "RECEIVER_IMAGE";
    public static final String RECEIVER_VEDIO = "RECEIVER_VEDIO";

    //需要传递参数
    private String type;

    /**
     * adapter backs the plain list and adapter_r the date grid; both stay null until a load's
     * result reaches the main thread.
     */
    protected AdapterWeChatBackup2 adapter;
    protected AdapterGridWechat adapter_r;
    /**
     * Files the user has selected, handed to whichever adapter exists through setSelect so rows
     * can show their state.
     */
    protected HashSet<AbsFile> selectSet = new HashSet<>();

    /**
     * Grid rows built only for image and video labels: a TIME header row with a null file before
     * each new date, then DATA rows carrying files.
     */
    private List<TimeData> timeData;
    protected IBackupService backupService;

    public static final int DATA_TYPE_TIME = 1;
    public static final int DATA_TYPE_DATA = 0;

    private boolean isCreate = false;

    /**
     * what-code handled in handleMessageInfo; PROGRESS_PATH is the bundle key of the path it
     * removes from the backup's list.
     */
    private static final int MSG_PROGRESS = 5;
    private static final String PROGRESS_PATH = "PROGRESS_PATH";
    private static final int MSG_BACKUP_FINISHED = 6;
    /**
     * Counters copied from WechatBackUp on MSG_PROGRESS; the two totals are also overwritten by
     * MyReceiver.
     */
    private int image_all = 0;
    private int vedio_all = 0;
    private int image_num = 0;
    private int vedio_num = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreate = true;
        // The handler must exist before the MSG_PROGRESS message can be sent on the next line.
        initHandler();
        if (commHandler != null) {
            commHandler.sendEmptyMessage(MSG_PROGRESS);
        }
        // Results are posted to the main thread, so the checks below cannot see adapters built by
        // this call; they reapply selection to adapters left from an earlier load.
        getlist2();
        if (adapter_r != null) {
            adapter_r.setSelect(selectSet);
            adapter_r.notifyDataSetChanged();
        } else {
            if (adapter != null) {
                adapter.setSelect(selectSet);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pushes the current selectSet into every adapter that exists and redraws it fully.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.setSelect(selectSet);
            adapter.notifyDataSetChanged();
        }
        if (adapter_r != null) {
            adapter_r.setSelect(selectSet);
            adapter_r.notifyDataSetChanged();
        }
    }

    /**
     * Empties selectSet and clears the flag on every grid row, headers included; it does not
     * notify the adapters or the shared subject.
     */
    public void clearSelect() {
        if (selectSet != null) {
            selectSet.clear();
        }
        if (adapter_r != null) {
            List<TimeData> data = adapter_r.getData();
            if (data != null && data.size() > 0) {
                for (TimeData d : data) {
                    d.setIsSelected(0);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration done in initCallback from onCreateView, so each created view
        // registers one receiver and releases it here.
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * Stores the label under "label", the key getlist2 reads back as type.
     */
    public static FrangmentWeChat getInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("label", type);
        FrangmentWeChat fragmentTable = new FrangmentWeChat();
        fragmentTable.setArguments(bundle);
        return fragmentTable;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragement_wechat_backup2, container, false);
        initView(mView);
        // Registers the receiver, so onDestroyView must run for each view inflated here.
        initCallback();
        return mView;
    }

    private void initView(View mView) {
        fragement_rv_wechat = (RecyclerView) mView.findViewById(R.id.fragement_rv_wechat);
        ((SimpleItemAnimator) fragement_rv_wechat.getItemAnimator()).setSupportsChangeAnimations(false);
        mAbsfile = new ArrayList<>();
    }

    /**
     * Filters the backup list in the background by label, builds grid rows for images and videos,
     * then installs the right adapter and layout on the main thread.
     */
    private void getlist2() {
        mServer = MyLocalHostServer.getInstance();
        type = getArguments().getString("label");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                List<AbsFile> temp = new ArrayList<>();
                // data and mFileList start as the same full list; the numbers below are the type
                // codes passed to getTypeAbsfile, and a label that matches no branch keeps the
                // full list.
                List<AbsFile> data = WechatBackUp.getInstance().getmFileList();
                mFileList = WechatBackUp.getInstance().getmFileList();
                if (getString(R.string.wechat_file_all).equals(type)) {
                    // 全部文件：保留完整列表
                } else if (getString(R.string.wechat_file_image).equals(type)) {
                    mFileList = FileUtil_lenovo.getTypeAbsfile(data, 11);
                } else if (getString(R.string.wechat_file_vedio).equals(type)) {
                    mFileList = FileUtil_lenovo.getTypeAbsfile(data, 13);
                } else if (getString(R.string.wechat_file_word).equals(type)) {
                    mFileList = FileUtil_lenovo.getTypeAbsfile(data, 4);
                } else if (getString(R.string.wechat_file_other).equals(type)) {
                    mFileList = FileUtil_lenovo.getTypeAbsfile(data, 0);
                }
                // Dates are grouped by consecutive runs: files dated A, A, B give five rows,
                // header A, two A files, header B and the B file, while a date that reappears
                // after another date gets a second header.
                if (getString(R.string.wechat_file_vedio).equals(type) || getString(R.string.wechat_file_image).equals(type)) {
                    timeData = new ArrayList<>();
                    if (mFileList != null) {
                        String str = "";
                        for (int i = 0; i < mFileList.size(); i++) {
                            AbsFile file = mFileList.get(i);
                            Date date = new Date(file.getFileTime());
                            // The date pattern comes from the data_simple string resource, so the
                            // grouping granularity follows that pattern.
                            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.data_simple));
                            String timer = format.format(date);
                            if (!str.equals(timer)) {
                                TimeData timeData1 = new TimeData(DATA_TYPE_TIME, timer, null);
                                timeData.add(timeData1);
                                str = timer;
                            }
                            // 获取视频时长
                            if (getString(R.string.wechat_file_vedio).equals(type)) {
                                // Durations are read one file at a time on this background thread;
                                // a file whose metadata cannot be read gets 0.
                                int t = getLocalVideoDuration(file.getFullPath().nodePath());
                                file.setDuration(t);
                            }
                            TimeData timeData1 = new TimeData(DATA_TYPE_DATA, timer, file);
                            timeData.add(timeData1);
                        }
                    }
                    emitter.onNext(type);
                }
                emitter.onNext(type);
                emitter.onComplete();
            }
        })
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (getString(R.string.wechat_file_vedio).equals(type) || getString(R.string.wechat_file_image).equals(type)) {
                            adapter_r = new AdapterGridWechat(R.layout.upload_item_header, R.layout.adapter_upload_images, timeData);
                            // Four columns of image or video cells, with header rows taken from
                            // the upload_item_header layout.
                            GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
                            fragement_rv_wechat.setLayoutManager(manager);
                            adapter_r.setOnItemClickListener(itemClickListener);
                            fragement_rv_wechat.setAdapter(adapter_r);
                            fragement_rv_wechat.setBackgroundResource(R.color.white);
                            adapter_r.notifyDataSetChanged();
                        } else if (getString(R.string.wechat_file_all).equals(type) || getString(R.string.wechat_file_word).equals(type) || getString(R.string.wechat_file_other).equals(type)) {
                            Log.e(TAG, "mFileList size:" + mFileList.size());
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            fragement_rv_wechat.setLayoutManager(layoutManager);
                            adapter = new AdapterWeChatBackup2(mFileList, getContext());
                            adapter.setmList(mFileList);
                            adapter.setType(type);
                            adapter.setOnItemClickListener(itemClickListener);
                            fragement_rv_wechat.setAdapter(adapter);
                            fragement_rv_wechat.setBackgroundColor(Color.parseColor("#FFF5F7F8"));
                            adapter.notifyDataSetChanged();
                        }
                        // hasSuccess is set to true on both the success and the error path, so the
                        // backup singleton sees loading as finished either way.
                        WechatBackUp.getInstance().hasSuccess = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        WechatBackUp.getInstance().hasSuccess = true;
                    }
                });
    }

    /**
     * 获取本地视频文件时长
     *
     * @param path 本地视频文件路径
     * @return 视频时长，失败时返回 0
     */
    public static int getLocalVideoDuration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            // METADATA_KEY_DURATION is in milliseconds; if it is missing, parseInt throws, the
            // exception is caught and 0 is returned, and release always runs in finally.
            int duration = Integer.parseInt(
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void previewFile(AbsFile file) {
        FileOpen fileOpen = new FileOpen(getContext());
        fileOpen.previewFile(file);
    }

    /**
     * One click handler shared by the grid and list adapters; header rows arrive with a null file.
     */
    protected FileCommonClick itemClickListener = new FileCommonClick() {

        @Override
        public void onItemClick(View view, int position, AbsFile absFile, int type) {
            // Header rows carry no file, so tapping them does nothing here.
            if (absFile == null) {
                return;
            }
            // Video names are checked before image names; any other file name does nothing on a
            // plain click.
            if (FileUtil_lenovo.checkVideoName(absFile.getFileName())) {
                previewVideo(absFile, type);
            } else if (FileUtil_lenovo.checkImageName(absFile.getFileName())) {
                previewImage(absFile, type, 0);
            }

        }

        @Override
        public void onSelectClick(View view, int position, AbsFile absFile, int type) {
            // A null file means a date header was tapped: every file of that date is selected or
            // cleared together.
            if (absFile == null) {
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        boolean b = false;
                        // The header's current flag decides the direction: 1 clears every
                        // same-date file and removes it from selectSet, otherwise each one is
                        // flagged and added; header rows are skipped because their file is null.
                        int select = timeData.get(position).getIsSelected();
                        String date = timeData.get(position).getDate();
                        for (TimeData timeData1 : timeData) {
                            if (date.equals(timeData1.getDate())) {
                                if (timeData1.getAbsFile() != null) {
                                    if (select == 1) {
                                        timeData1.setIsSelected(0);
                                        if (selectSet.contains(timeData1.getAbsFile())) {
                                            selectSet.remove(timeData1.getAbsFile());
                                        }
                                    } else {
                                        timeData1.setIsSelected(1);
                                        if (!selectSet.contains(timeData1.getAbsFile())) {
                                            selectSet.add(timeData1.getAbsFile());
                                        }
                                    }
                                }
                            }
                        }
                        // The shared subject's set is replaced by selectSet; all-selected is true
                        // only when its size equals mFileList's, for example 12 of 12 files but
                        // not 11 of 12.
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(selectSet);
                        if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size()) {
                            b = true;
                        }
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(b);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                })
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                MySubjects.getInstance().getSelectFileSubject().Notify();
                                if (adapter_r != null) {
                                    adapter_r.setSelect(selectSet);
                                    if (absFile == null) {
                                        // The header's own flag is flipped only after the loop,
                                        // which read its old value to choose the direction, and
                                        // then the whole grid is redrawn.
                                        if (timeData.get(position).getIsSelected() == 1) {
                                            timeData.get(position).setIsSelected(0);
                                        } else {
                                            timeData.get(position).setIsSelected(1);
                                        }
                                        adapter_r.notifyDataSetChanged();
                                    } else {
                                        adapter_r.notifyItemChanged(position);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });

            } else {
                // Single-file toggle; selectSet and the subject's set are each flipped below for
                // this same file.
                if (selectSet.contains(absFile)) {
                    selectSet.remove(absFile);
                } else {
                    selectSet.add(absFile);
                }
                // timeData has rows only in grid mode, where position indexes it directly.
                if (timeData != null && timeData.size() > 0) {
                    if (timeData.get(position).getIsSelected() == 1) {
                        timeData.get(position).setIsSelected(0);
                    } else {
                        timeData.get(position).setIsSelected(1);
                    }
                    String date = timeData.get(position).getDate();
                    int select = -1;
                    int type1 = 1;
                    // Rescans the tapped row's date group, remembering the header index and
                    // keeping type1 at 1 only if every file row is selected: with three files and
                    // two selected the header gets 0, and selecting the third sets it to 1.
                    for (int i = 0; i < timeData.size(); i++) {
                        if (timeData.get(i).getDate().equals(date)) {
                            if (timeData.get(i).getAbsFile() == null) {
                                select = i;
                            } else {
                                if (timeData.get(i).getIsSelected() == 0) {
                                    type1 = 0;
                                }
                            }
                        }
                    }
                    if (select != -1) {
                        timeData.get(select).setIsSelected(type1);
                        if (adapter_r != null) {
                            adapter_r.notifyItemChanged(select);
                        }
                    }

                }
                // toggle flips the file in the subject's set, mirroring the flip of selectSet
                // above, so the two sets stay equal only if they matched before.
                MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
                boolean b = false;
                // Same all-selected rule as for headers: the subject's count must equal
                // mFileList's size.
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size()) {
                    b = true;
                }
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(b);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                // Only the tapped row is redrawn, in whichever adapter this fragment uses.
                if (adapter_r != null) {
                    adapter_r.setSelect(selectSet);
                    adapter_r.notifyItemChanged(position);
                }
                if (adapter != null) {
                    adapter.setSelect(selectSet);
                    adapter.notifyItemChanged(position);
                }

            }

        }

        @Override
        public void onItemLongClick(View view, int position, AbsFile absFile, int type) {

        }
    };

    @Override
    public void openFolder(AbsFile fileInfoModel) {

    }


    @Override
    public void befClick() {

    }

    private void initCallback() {
        // Receiver for RECEIVER_WECHAT, registered on the context, that updates the image and
        // video totals.
        intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVER_WECHAT);
        myReceiver = new MyReceiver();
        getContext().registerReceiver(myReceiver, intentFilter);
        callback = new DialogOpenFile.SelectOpenFileCallback() {
            @Override
            public void finash() {
            }

            @Override
            public void start(String packageName, String activityName) {
                value1 = packageName;
                value1_class = activityName;
                previewFile1();
            }
        };
    }

    /**
     * Overwrites the image and video totals from the broadcast extras, writing 0 for a missing
     * extra.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            image_all = intent.getIntExtra(RECEIVER_IMAGE, 0);
            vedio_all = intent.getIntExtra(RECEIVER_VEDIO, 0);
        }
    }

    /**
     * Package and activity of the explicit target component, filled in by the dialog callback's
     * start.
     */
    private String value1 = "";
    private String value1_class = "";

    /**
     * Opens absFile's origin File with the chosen app through an explicit VIEW intent carrying a
     * file URI.
     */
    public void previewFile1() {
        File file = ((File) absFile.getOriginFile());
        Intent intent = new Intent();
        ComponentName component = new ComponentName(value1, value1_class);
        intent.setComponent(component);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 StrictMode can reject file URIs passed in intents; installing an empty VM
        // policy lifts that check for this launch.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Read and write URI permission is granted to each activity that resolves the intent,
        // before the data URI is set.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, Uri.fromFile(file), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setData(Uri.fromFile(file));
        getContext().startActivity(intent);
        // After the launch a policy with detectAll is installed in place of the empty one.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectAll();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    @Override
    public void handleMessageInfo(Message msg) {
        super.handleMessageInfo(msg);
        if (msg.what == MSG_PROGRESS) {
            image_all = WechatBackUp.getInstance().image;
            vedio_all = WechatBackUp.getInstance().vedio;
            image_num = WechatBackUp.getInstance().image_num;
            vedio_num = WechatBackUp.getInstance().vedio_num;
            Bundle bundle = new Bundle();
            // The empty message sent from onActivityCreated has no PROGRESS_PATH, so here the path
            // is null and remove is called with null.
            String pathProgress = msg.getData().getString(PROGRESS_PATH);

            WechatBackUp.getInstance().getList().remove(pathProgress);
            refreshList();
        }
    }

    /**
     * Toggles select-all: if the subject says everything is selected it clears everything,
     * otherwise it selects every file, then notifies the subject and redraws.
     */
    public void selectAll() {
        if (timeData != null && timeData.size() > 0) {
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            selectSet.clear();
            // In grid mode only the header rows' flags are changed in either direction; file rows
            // rely on selectSet.
            if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                for (TimeData timeData1 : timeData) {
                    if (timeData1.getAbsFile() == null) {
                        timeData1.setIsSelected(0);
                    }
                }
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            } else {
                // The subject receives mFileList while selectSet receives getCurrentFiles, so the
                // two sets match only when those lists hold the same files.
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFileList);
                for (TimeData timeData1 : timeData) {
                    if (timeData1.getAbsFile() == null) {
                        timeData1.setIsSelected(1);
                    }
                }
                selectSet.addAll(getCurrentFiles());
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
            }
            MySubjects.getInstance().getSelectFileSubject().Notify();
            if (adapter_r != null) {
                adapter_r.setSelect(selectSet);
            }
            refreshList();
        } else {
            // List mode has no header rows, so only the two sets and the all-selected flag change.
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            selectSet.clear();
            if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            } else {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(getCurrentFiles());
                selectSet.addAll(getCurrentFiles());
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
            }
            MySubjects.getInstance().getSelectFileSubject().Notify();
            if (adapter_r != null) {
                adapter_r.setSelect(selectSet);
            }
            if (adapter != null) {
                adapter.setSelect(selectSet);
            }
            refreshList();
        }
    }

}

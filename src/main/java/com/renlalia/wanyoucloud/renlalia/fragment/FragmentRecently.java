/*
 * Shows the account's recent files as rows grouped by day in a pull-to-refresh list, and lets the
 * user open, select, delete or re-mark them. refreshNewData requests the list, sorts it newest
 * first and rebuilds mRecentList with a header row before each new day; the adapter draws that
 * same list, so every later change mutates it in place and then notifies the adapter. A tap opens
 * videos, audio and images in their viewers, and sends other files to an open-with dialog whose
 * callback downloads the file on a single-thread executor and then opens it with WPS or the chosen
 * app. Selection mode and the selected files live in MySubjects singletons, and a long press
 * switches to mode 1. deleteFiles deletes on a worker thread and posts CMD_DELETED to mHandler,
 * which reloads the list on the handler's thread.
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
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.adapters.RecentFileAdapter;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.RecentListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide;
import com.renlalia.wanyoucloud.renlalia.activity.ExoPlayerActivity;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterResentList;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.ResentlyBean;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogOpenFile;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.VideoHistoryItem;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.NormalTask;
import com.renlalia.wanyoucloud.renlalia.preview.AudioPlayActivity;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.CancelableThread;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;
import com.renlalia.wanyoucloud.renlalia.util.VideoHistoryContainer;
import com.renlalia.wanyoucloud.renlalia.util.wps.WpsUtil;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentRecently extends FragmentFiles implements WpsUtil.WpsInterface {

    public final static String TAG = "FragmentRecently";
    private View view;
    private AdapterResentList mAdapterResentList;
    private RecyclerView list_recent_recyclerView;
    private SmartRefreshLayout refreshLayout_recent;
    /**
     * Flat row list with header rows and file rows interleaved. The adapter is built on the
     * instance created in initRecentListView, and the code only clears, adds to or removes from it
     * afterwards, so the adapter keeps seeing its contents.
     */
    private List<ResentlyBean> mRecentList;
    /**
     * Empty-state layout, made visible when no rows remain or the server result is not 1.
     */
    private LinearLayout mFragmentEmpty;
    private Context mcontext;
    /**
     * Loading dialog for deletion: created lazily in deleteFiles and dismissed by mHandler when
     * CMD_DELETED arrives.
     */
    private CommonDialog mCommonDialog;
    /**
     * Orders entries by update time, newest first: 200 against 100 returns -1, so 200 sorts first.
     * Ties return 0, and because Collections.sort is stable, tied entries keep the server's order.
     * Explicit comparisons avoid the overflow that casting a long difference to int could cause.
     */
    private final static Comparator<RecentListData.ListBean> recentComparator = new Comparator<RecentListData.ListBean>() {
        @Override
        public int compare(RecentListData.ListBean o1, RecentListData.ListBean o2) {
            long timeCompare1 = o1.getUpdateTimeToLong();
            long timeCompare2 = o2.getUpdateTimeToLong();
            if (timeCompare1 > timeCompare2) {
                return -1;
            } else if (timeCompare1 < timeCompare2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Loaded in onActivityCreated. They are indexed as value minus one when a header date is
     * formatted, so they must be loaded before a refresh succeeds.
     */
    private String[] arrDays;
    private String[] arrMonths;

    /**
     * Message code that the deleteFiles worker thread posts once its deletions finish.
     */
    public final static int CMD_DELETED = 100003;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * this callback runs on that thread and not on the deletion worker. Every message reloads the
     * list from the server.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            refreshNewData();
            if(msg.what == CMD_DELETED){
                // arg1 is 1 only when every selected file was deleted, so the success toast is
                // skipped on a partial failure.
                if (msg.arg1 == 1) {
                    Toast.makeText(getActivity(),R.string.delete_single_folder_success,Toast.LENGTH_SHORT).show();
                }
                if (mCommonDialog != null) {
                    mCommonDialog.dismissLoadingDialog();
                }
                refreshData();
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_recently, container,false);
        mFragmentEmpty = view.findViewById(R.id.layout_empty);
        mcontext = getContext();
        mRecentList = new ArrayList<>();
        // initCallback must run before any tap reaches previewFile1, which passes the callback it
        // creates to the open-with dialog.
        initRecentListView();
        initCallback();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arrays are loaded before the first refresh because its success handler formats
        // header dates with them.
        arrMonths = getResources().getStringArray(R.array.month_name);
        arrDays = getResources().getStringArray(R.array.day_name);
        refreshNewData();
    }

    private void initRecentListView() {
        refreshLayout_recent = view.findViewById(R.id.list_recent);
        list_recent_recyclerView = view.findViewById(R.id.list_recent_recyclerView);
        refreshLayout_recent.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The success handler decides visibility again. The failure handler leaves the
                // empty view hidden.
                mFragmentEmpty.setVisibility(View.GONE);
                refreshNewData();
            }
        });
        // Only pull-to-refresh is enabled; the whole list is reloaded each time.
        refreshLayout_recent.setEnableLoadMore(false);
        LinearLayoutManager manager = new LinearLayoutManager(mcontext);
        list_recent_recyclerView.setLayoutManager(manager);
        mRecentList = new ArrayList<>();
        // The adapter receives this list instance and the authorization value from the base class.
        mAdapterResentList = new AdapterResentList(mRecentList,getAuthorization());
        mAdapterResentList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Header rows only label a day, so taps on them are ignored.
                ResentlyBean item = (ResentlyBean) adapter.getData().get(position);
                if (item != null && !item.isHeader()) {
                    AbsFile absFile = item.getAbsFile();
                    if (absFile == null) {
                        return;
                    }
                    // Mode 1 is selection mode, where a tap toggles the file instead of opening
                    // it. The all-selected flag compares the selected count with the number of
                    // file rows: 3 file rows with 3 selected gives true.
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == getCurrentFiles().size());
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                        if (mAdapterResentList != null) {
                            mAdapterResentList.notifyDataSetChanged();
                        }
                        return;
                    }
                    // Taps on directories do nothing; openFolder is also empty here.
                    if(!absFile.isDirectory()) {
                       if(TextUtils.isEmpty(absFile.getNodePath())){
                           return;
                       }
                        // For a video, the shared selection is replaced by every video file among
                        // the current rows, in list order, before the player opens.
                        if (FileUtil_lenovo.checkVideoName(absFile.getFileName())) {
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                            List<AbsFile> files = getCurrentFiles();
                            for (int j = 0; j < files.size(); j++) {
                                if (files.get(j).isFile()) {
                                    if (FileUtil_lenovo.checkVideoName(files.get(j).getFileName())) {
                                        MySubjects.getInstance().getSelectFileSubject().toggle(files.get(j));
                                    }
                                }
                            }
                            // The history key joins the current server's saved string, a fresh
                            // SmartPath's node path and its real path with spaces. It is looked up
                            // with the file's full path name, and any stored position is passed on
                            // as tag_position.
                            String key_server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString() + " ";
                            SmartPath path = new SmartPath();
                            key_server += path.nodePath() + " " + path.realPath();
                            VideoHistoryItem videoHistoryItem = VideoHistoryContainer.getInstance().findhistory(absFile.getFullPath().nameString(), key_server);
                            Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
                            intent.putExtra("name", absFile.getFileName());
                            intent.putExtra("real_path", absFile.getRealPath());
                            if (videoHistoryItem != null) {
                                intent.putExtra("tag_position", videoHistoryItem.getCurrPosition());
                            }
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        } else if (FileUtil_lenovo.checkAudioName(absFile.getFileName())) {
                            // Collects the AbsFile of every file row, header rows skipped, as
                            // the audio selection.
                            List<AbsFile> absFiles = new ArrayList<>();
                            for (ResentlyBean resentlyBean : mRecentList) {
                                if (resentlyBean.isHeader()) continue;
                                absFiles.add(resentlyBean.getAbsFile());
                            }
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(absFiles);
                            Intent intentAudio = new Intent(getActivity(), AudioPlayActivity.class);
                            intentAudio.putExtra("real_path", absFile.getRealPath());
                            intentAudio.putExtra("type", 0);
                            startActivity(intentAudio);
                        } else if (FileUtil_lenovo.checkImageName(absFile.getFileName())) {
                            // photoThumbnails2 and photoCollects are parallel base-class lists of
                            // the image rows and their collect flags. current_index is the tapped
                            // image's position among images only, matched by real path: for rows
                            // [doc, img A, img B], tapping B gives 1.
                            photoThumbnails2.clear();
                            photoCollects.clear();
                            int current_index = 0;
                            for (ResentlyBean resentlyBean : mRecentList) {
                                if (resentlyBean.isHeader()) continue;
                                AbsFile photoFile =  resentlyBean.getAbsFile();
                                if (FileUtil_lenovo.checkImageName(photoFile.getFileName())) {
                                    photoThumbnails2.add(photoFile);
                                    photoCollects.add(photoFile.isCollect());
                                    if (absFile.getRealPath().equals(photoFile.getRealPath())) {
                                        current_index = photoThumbnails2.size() - 1;
                                    }
                                }
                            }
                            Intent intentPhoto = new Intent(getContext(), ActivityPhotoSlide.class);
                            // mServer is the server captured by the latest refreshNewData.
                            intentPhoto.putExtra("SERVER_STR", mServer.saveToString());
                            intentPhoto.putExtra("THUMBNAIL_INDEX", current_index);
                            intentPhoto.putExtra("SHOULE_SHOW_ICON", true);
                            intentPhoto.putExtra("type", 0);
                            startActivity(intentPhoto);
                        } else {
                            // All other file types go through the open-with flow in previewFile.
                            previewFile(absFile);
                        }
                    }
                }
            }
        });
        mAdapterResentList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ResentlyBean item = (ResentlyBean) adapter.getData().get(position);
                if (item != null && !item.isHeader()) {
                    AbsFile absFile = item.getAbsFile();
                    if (absFile == null) {
                        return false;
                    }

                    // In selection mode a long press acts like a tap. Otherwise it enters mode 1
                    // and notifies mode observers before selecting this file, so observers see the
                    // mode change first.
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == getCurrentFiles().size());
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                        if (mAdapterResentList != null) {
                            mAdapterResentList.notifyDataSetChanged();
                        }
                    } else {
                        MySubjects.getInstance().getModeSubject().setMode(1);
                        MySubjects.getInstance().getModeSubject().Notify();
                        MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == getCurrentFiles().size());
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                        if (mAdapterResentList != null) {
                            mAdapterResentList.notifyDataSetChanged();
                        }
                    }
                    // Returning true reports the long press as handled.
                    return true;
                }
                // Header rows, or rows the adapter returns as null, are not handled.
                return false;
            }
        });
        // Installs the layout manager and attaches the adapter.
        changShow(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown() accepts no new tasks but lets queued downloads run. The open-with callback
        // creates a new executor if it finds this one shut down.
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
        }
    }

    @Override
    public List<AbsFile> getCurrentFiles() {
        // Builds a new list on each call, so the size used for the all-selected check counts file
        // rows only.
        List<AbsFile> files = changeToAbsFile(mRecentList);
        return files;
    }

    private List<AbsFile> changeToAbsFile(List<ResentlyBean> recentListData) {
        List<AbsFile> absFileList = new ArrayList<>();
        for (ResentlyBean resentlyBean : recentListData) {
            if(resentlyBean.isHeader())continue;
            absFileList.add(resentlyBean.getAbsFile());
        }
        return absFileList;
    }

    public void refreshNewData() {

        // The server is captured when the request is made; image taps later pass this value to the
        // slide viewer.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        MyObserver observer2 = new MyObserver(mcontext, false) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Day strings for today, yesterday and the day before, used to label headers.
                // 24*60*60*1000 is 86,400,000 ms, and doubled it is 172,800,000, both within int
                // range before the long subtraction.
                String modifyTime1 = TimeUtil.getModifyTimeFormat_day(System.currentTimeMillis());
                String modifyTime2 = TimeUtil.getModifyTimeFormat_day(System.currentTimeMillis() - 24 *60 *60 * 1000);
                String modifyTime3 = TimeUtil.getModifyTimeFormat_day(System.currentTimeMillis() - 24 *60 *60 * 1000 * 2);
                // Any result other than 1 shows the empty view and keeps the previous rows.
                if (jsonObject.get("result").getAsInt() == 1) {
                    Gson gson = new Gson();
                    RecentListData recentListData = gson.fromJson(jsonObject,RecentListData.class);

                    mRecentList.clear();
                    List<RecentListData.ListBean> lists = recentListData.getList();
                    // Sorting is skipped for fewer than two entries.
                    if(lists.size() >= 2) {
                        Collections.sort(lists, recentComparator);
                    }
                    // Holds the previous entry's day. After the sort, entries from the same day
                    // are adjacent, so each day gets one header: entries on days D, D and D-1
                    // become header D, item, item, header D-1, item.
                    String lodeDateStr = "";
                    for (RecentListData.ListBean listBean : lists){
                        Log.e(TAG, "LOCATION:" + listBean.getLocation());
                        // Update times are scaled by 1000 before formatting, so the server value
                        // is treated as seconds.
                        String newDateStr =  TimeUtil.getModifyTimeFormat_day(listBean.getUpdateTimeToLong() * 1000);
                        String newDateStr0 = TimeUtil.getModifyTimeFormat_day_1(listBean.getUpdateTimeToLong() * 1000);
                        // The second format is split on "-" into year, month and day parts for the
                        // fallback label.
                        String[] date1 = newDateStr0.split("-");
                        ResentlyBean resentlyBean = null;
                        if(lodeDateStr.equals(newDateStr)){
                            resentlyBean = new ResentlyBean(newDateStr, newDateStr,new RecentFileAdapter(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer(), listBean),false);
                        }else {
                            // header shows a readable date, items keep the raw day string
                            String showDateStr = newDateStr;
                            if (newDateStr.equals(modifyTime1)) {
                                showDateStr = getString(R.string.today);
                            } else if (newDateStr.equals(modifyTime2)) {
                                showDateStr = getString(R.string.yesterday);
                            } else if (newDateStr.equals(modifyTime3)) {
                                showDateStr = getString(R.string.day_before_yesterday);
                            } else if (date1 != null && date1.length == 3) {
                                // Month and day parts index the name arrays from zero: parts
                                // "y-3-5" use arrMonths[2] and arrDays[4], and the first part is
                                // passed as an integer.
                                showDateStr = String.format(getString(R.string.classify_format_year_month_day), Integer.valueOf(date1[0]), arrMonths[Integer.valueOf(date1[1]) - 1], arrDays[Integer.valueOf(date1[2]) - 1]);
                            }
                            // The header also wraps this entry's file but is flagged as a header,
                            // so clicks, getCurrentFiles and deleteRefresh all skip its file.
                            ResentlyBean resentlyBeanHeader = new ResentlyBean(showDateStr, newDateStr,new RecentFileAdapter(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer(), listBean),true);
                            mRecentList.add(resentlyBeanHeader);
                            resentlyBean = new ResentlyBean(newDateStr, newDateStr,new RecentFileAdapter(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer(), listBean),false);
                            lodeDateStr = newDateStr;
                        }
                        mRecentList.add(resentlyBean);
                    }
                    if (mRecentList.size() == 0) {
                        mFragmentEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mFragmentEmpty.setVisibility(View.GONE);
                    }
                    if (mAdapterResentList != null) {
                        mAdapterResentList.notifyDataSetChanged();
                    }

                    // Ends the pull-to-refresh animation and makes the list visible.
                    refreshLayout_recent.finishRefresh();
                    refreshLayout_recent.setVisibility(View.VISIBLE);
                } else {
                    mFragmentEmpty.setVisibility(View.VISIBLE);
                    refreshLayout_recent.finishRefresh();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // On failure only the animation stops; the rows and the empty view stay as they
                // were.
                refreshLayout_recent.finishRefresh();
            }
        };
        //请求
        RequestUtils.getRecentList(this, Configurations.getUserToken(getActivity()), "",5,0,0, observer2);

    }

    /**
     * Removes rows whose real path matches any given file, then removes headers whose day has no
     * item rows left. Returns early on an empty input or an empty list.
     */
    public void deleteRefresh(List<AbsFile> absFiles) {
        if (absFiles == null || absFiles.size() == 0) {
            return;
        }
        if (mRecentList == null || mRecentList.size() == 0) {
            return;
        }
        List<ResentlyBean> removeList = new ArrayList<>();
        for (ResentlyBean resentlyBean : mRecentList) {
           for (AbsFile absFile : absFiles){
                // Empty paths never match, so rows with blank paths are never removed by accident.
                if (!resentlyBean.isHeader() && resentlyBean.getAbsFile() != null && !TextUtils.isEmpty(resentlyBean.getAbsFile().getRealPath())
                        && !TextUtils.isEmpty(absFile.getRealPath())
                        && resentlyBean.getAbsFile().getRealPath().equals(absFile.getRealPath())) {
                    removeList.add(resentlyBean);
                }
            }
        }
        mRecentList.removeAll(removeList);
        // removeList is reused by the header pass below.
        removeList.clear();
        //有需要删除的日期头 需要重新整理
        if( mRecentList != null && mRecentList.size() > 0){
            String lodeDateStr = "";
            int num = 0;
            // Every header is added to removeList when reached, and the previous header is popped
            // back out if its day counted at least one item. For [H1, a, H2] with H2's items gone:
            // H1 is added, a counts 1, H2 pops H1 and is added, and H2 stays because its count
            // ends at 0.
            for (int i = 0; i < mRecentList.size();i++){
                if(mRecentList.get(i).isHeader()){
                    if(num > 0 && removeList.size() > 0){
                        removeList.remove(removeList.size() - 1);
                    }
                    num = 0;
                    lodeDateStr = mRecentList.get(i).getDateReal();
                    removeList.add(mRecentList.get(i));
                    continue;
                }
                // Rows with an empty day string are not counted toward any header.
                if(TextUtils.isEmpty(mRecentList.get(i).getDateReal()))continue;
                if(lodeDateStr.equals(mRecentList.get(i).getDateReal())){
                    num++;
                }
            }
            if(num > 0 && removeList.size() > 0){
                removeList.remove(removeList.size() - 1);
            }
        }
        mRecentList.removeAll(removeList);
        if (mRecentList.size() == 0) {
            mFragmentEmpty.setVisibility(View.VISIBLE);
        } else {
            mFragmentEmpty.setVisibility(View.GONE);
        }
        if (mAdapterResentList != null) {
            mAdapterResentList.notifyDataSetChanged();
        }
    }

    @Override
    public void openFolder(AbsFile file) {
    }

    /**
     * Copies the collect flag onto every row whose file matches by real path, then redraws.
     */
    public void collectRefresh(List<AbsFile> absFiles, boolean isCollect) {
        if (mRecentList != null && mRecentList.size() > 0) {
            for (ResentlyBean adapter : mRecentList) {
                for (AbsFile absFile : absFiles) {
                    if (adapter.getAbsFile() != null && adapter.getAbsFile().getRealPath().equals(absFile.getRealPath())) {
                        adapter.getAbsFile().setCollect(isCollect);
                    }
                }
            }
        }
        if (mAdapterResentList != null) {
            mAdapterResentList.notifyDataSetChanged();
        }

    }

    /**
     * Works on the base-class mFileList, not on mRecentList. The first entry with a matching real
     * path gets the new name, and its node, real and location paths are rewritten with replaceLast
     * using the old and new names. Its collect flag is cleared.
     */
    public void renameRefresh(AbsFile reNameFile, String newName) {
        if (reNameFile == null) {
            return;
        }
        if (mFileList != null && mFileList.size() > 0) {
            for (AbsFile absFile : mFileList) {
                if (absFile.getRealPath().equals(reNameFile.getRealPath())) {
                    //自己 替换名称
                    String oldName = absFile.getFileName();
                    absFile.setCollect(false);
                    absFile.setFileName(newName);
                    absFile.setNodePath(FileUtil_lenovo.replaceLast(oldName, newName, absFile.getNodePath()));
                    absFile.setRealPath(FileUtil_lenovo.replaceLast(oldName, newName, absFile.getRealPath()));
                    absFile.setLocationPath(FileUtil_lenovo.replaceLast(oldName, newName, absFile.getLocation()));
                    break;
                }
            }
        }

        if (mAdapterResentList != null) {
            mAdapterResentList.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshData() {
        if (mAdapterResentList != null) {
            mAdapterResentList.notifyDataSetChanged();
        }

    }

    /**
     * Copies the given file's collect flag onto each row whose real path matches it, skipping rows
     * or files with empty paths.
     */
    public void refreshData(AbsFile file) {
        if (mRecentList != null && mRecentList.size() > 0) {
            for (ResentlyBean resentlyBean : mRecentList) {
                if (!TextUtils.isEmpty(resentlyBean.getAbsFile().getRealPath())
                        && !TextUtils.isEmpty(file.getRealPath())
                        && resentlyBean.getAbsFile().getRealPath().equals(file.getRealPath())) {
                    resentlyBean.getAbsFile().setCollect(file.isCollect());
                }
            }
        }
        if (mAdapterResentList != null) {
            mAdapterResentList.notifyDataSetChanged();
        }
    }


    @Override
    public void doFinish() {

    }

    @Override
    public void doRequest(String msg) {

    }

    @Override
    public void befClick() {

    }

    /**
     * Installs a new linear layout manager, attaches the adapter and sets the base-class showmode
     * to 0.
     */
    private void changShow(int mode) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        list_recent_recyclerView.setLayoutManager(layoutManager);
        list_recent_recyclerView.setAdapter(mAdapterResentList);
        showmode = 0;
    }

    /**
     * Copies the shared selection first, so the worker thread iterates a list that later selection
     * changes cannot alter.
     */
    public void deleteFiles() {
        final List<AbsFile> files = new ArrayList<>();
        files.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        //如果一个文件都没有选择 就不操作
        if (files.size() == 0) {
            return;
        }
        //先换模式 再删除
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }

        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mcontext);
        }
        mCommonDialog.showLoadDialog(getString(R.string.file_deletion), false);

        // Deletion runs off the main thread, and the result comes back through mHandler.
        new Thread(new CancelableThread.CancelableRunnable() {
            public void run() {
                if (files.size() == 0) {
                    return;
                }

                int deletedCount = 0;
                for (AbsFile absFile : files) {
                    // CommonData.currentSpace is set to each file's space before its delete call.
                    CommonData.currentSpace = absFile.getSpaceId();
                    // A return value of 1 counts as a successful delete; any other value counts as
                    // a failure.
                    if (absFile.delete() == 1) {
                        deletedCount++;
                    }
                }
                // When cancelled, no message is posted, so the loading dialog is not dismissed and
                // the list is not reloaded.
                if (!isCancelled()) {
                    // 1: all deleted, 0: some failed
                    int result = 1;
                    if (files.size() != deletedCount) {
                        result = 0;
                    }
                    android.os.Message msg = mHandler.obtainMessage();
                    msg.what = CMD_DELETED;
                    msg.arg1 = result;
                    // arg2 describes only the first selected file; the list is known to be
                    // non-empty here.
                    if (files.get(0).isDirectory()) {
                        msg.arg2 = 1;
                    } else {
                        msg.arg2 = 0;
                    }
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void previewFile(AbsFile file) {
        // openAbsFile is remembered so the open-with callback knows which file to download.
        super.previewFile(file);
        openAbsFile = file;
        previewFile1(file);
    }

    private DialogOpenFile.SelectOpenFileCallback callback;

    public void previewFile1(AbsFile absFile) {
        // hasAlways returns a package and class pair for the file's extension, or null. With a
        // stored pair whose package is non-empty, the callback starts directly and no dialog is
        // shown; otherwise the user picks from the apps getOpenApps finds.
        if (FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext()) != null) {
            String[] filePack = FileUtil_lenovo.hasAlways(FileUtil_lenovo.getFileExtensionChar(absFile), getContext());
            if (!"".equals(filePack[0])) {
                callback.start(filePack[0], filePack[1]);
            }
        } else {
            //获取文件后缀匹配的可以打开的应用集合
            List<ResolveInfo> resolveInfos = getOpenApps(absFile);
            new DialogOpenFile.Builder(getContext())
                    .setList(resolveInfos)
                    .setCallback(callback)
                    .setConfirmCallback(new DialogOpenFile.ConfirmCallback() {
                        @Override
                        public void confirm() {
                        }
                    }).show();
        }
    }

    private CommonDialog commonDialog;

    /**
     * Runs on the executor thread. It builds a download task into the local download path with
     * policy 1 and the configured speed limit, hands it to the file's attached server, then
     * dismisses the loading dialog and tries to open the file. No task means no dialog dismissal
     * and no open.
     */
    private void download(AbsFile file) {
        AbsRemoteServer server = (AbsRemoteServer) file.getAttachedServer();
        SmartPath smartPath = MyLocalHostServer.getInstance().getDownloadPath();
        MyLocalHostServer lhServer = MyLocalHostServer.getInstance();
        int policy = 1;

        float speedLimit = Configurations.getDownloadSpeed(getActivity());
        NormalTask task = NormalTask.create(file, lhServer, lhServer.getDownloadPath()
                , policy, speedLimit, -1, smartPath.realPath(), "-1", 0);

        if (task != null) {
            server.transmit(task, false);
            if (commonDialog != null) {
                commonDialog.dismissLoadingDialog();
            }
            previewFile2(task);
        }
    }

    /**
     * The file last passed to previewFile; the callback reads it when an app is chosen.
     */
    private AbsFile openAbsFile = null;
    /**
     * Package name (value1) and class name (value1_class) of the chosen app, stored for
     * previewFile2.
     */
    private String value1 = "";
    private String value1_class = "";

    private void initCallback() {
        callback = new DialogOpenFile.SelectOpenFileCallback() {
            @Override
            public void start(String value, String value_class) {
                value1_class = value_class;
                value1 = value;

                if (commonDialog == null) {
                    commonDialog = new CommonDialog(getActivity());
                }
                // The loading dialog stays up until download() dismisses it.
                commonDialog.showLoadingDialog();
                //设置下载路径
                String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + BaseApplication.getThis().getPackageName()
                        + "/" + Configurations.getLoginUserName(BaseApplication.getThis())
                        + "/download";
                // The directory is set before the executor task runs download(), which reads the
                // download path back from MyLocalHostServer.
                MyLocalHostServer.getInstance().setDownloadDir(downloadDir, getActivity());

                // With no previewed file, the callback returns before scheduling work, and the
                // loading dialog stays open.
                if (openAbsFile == null) {
                    return;
                }
                // One single-thread executor is reused across selections. The directory is
                // created and the download started off the main thread.
                if (singleThreadPool == null || singleThreadPool.isShutdown()) {
                    singleThreadPool = Executors.newSingleThreadExecutor();
                }
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A failure to create the directory is only logged; the download is still
                        // attempted.
                        try {
                            File dir = new File(downloadDir);
                            if (!dir.exists()) {
                                dir.mkdirs();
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

    public void previewFile2(MyAbsTask task) {
        // Opens the file only if it already exists at the download node path joined with the
        // task's file name when this runs.
        String openfilePath = MyLocalHostServer.getInstance().getDownloadPath().nodePath() + "/" + task.getFileName();
        File downloadFile = new File(openfilePath);
        wpsUtil = new WpsUtil(this, getActivity(), true);
        if (downloadFile.exists()) {
            // selectApp returning 1 routes the file through WpsUtil; any other value launches the
            // chosen component directly.
            if (FileUtil_lenovo.selectApp(value1) == 1) {
                wpsUtil.openDocument(downloadFile, value1);
            } else {

                Intent in = new Intent();
                ComponentName componentName = new ComponentName(value1, value1_class);
                in.setComponent(componentName);
                in.addCategory(Intent.CATEGORY_LAUNCHER);
                in.setAction(Intent.ACTION_VIEW);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 24) {//7.0
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                in.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Read and write access to the file Uri is granted to every activity matching the
                // intent, not only the chosen component.
                PackageManager pckMan = getActivity().getPackageManager();
                final int FLAG_SET = PackageManager.MATCH_DEFAULT_ONLY;
                List<ResolveInfo> resInfoList = pckMan.queryIntentActivities(in, FLAG_SET);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName,
                            Uri.fromFile(downloadFile),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                in.setData(Uri.fromFile(downloadFile));
                // The intent carries FLAG_ACTIVITY_NEW_TASK, so it starts in its own task.
                getContext().startActivity(in);
                if (Build.VERSION.SDK_INT >= 24) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    builder.detectAll();
                    StrictMode.setVmPolicy(builder.build());
                }
            }

        }
    }

    /**
     * Recreated for each open in previewFile2.
     */
    private WpsUtil wpsUtil;

    /**
     * Created lazily by the open-with callback and shut down in onDestroyView.
     */
    protected ExecutorService singleThreadPool;
}

/*
 * Shows a selectable list of local media files for an upload screen, and lets the user delete,
 * rename or preview them. showFileList asks FileUtil_lenovo for the files of the current mode on
 * the io scheduler and copies the result into the inherited mFileList on the main thread, which
 * the adapter displays. Selection lives in the shared MySubjects singleton: taps toggle files
 * there and notify observers, and deleteFiles and renameFile read the chosen files back from it.
 * Update reacts to subject notifications, and onDestroyView cancels any pending load.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadMedia;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileLocal;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileSorter;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;
import com.renlalia.wanyoucloud.widgets.controls.MyAutoRefreshListView;
import com.renlalia.wanyoucloud.widgets.swipelistview.SwipeMenuAutoRefreshListView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FragmnetUpdateMedia extends FragmentFiles implements View.OnClickListener, IObserver {

    private static final String TAG = "FragmentLocal_not";

    private boolean firstScrollFlag = true;

    /**
     * Set by locateFile to record whether the located path fell under the internal root (true) or
     * the sdcard root (false).
     */
    private boolean isInternalStorage = true;

    private static final int HIDE_BUTTON_DELAY = 2000;
    private static final int HIDE_POP_BUTTONS = 9898;

    private static final int REQUEST_SEARCH = 9876;

    private CommonDialog mCommonDialog;

    private FrameLayout layout_list;//文件展示区域

    private FrameLayout layout_empty;//空页面
    /**
     * Passed both to the media loader and to the adapter. Call setMode before the view is created,
     * because the adapter only receives it once, in initListView.
     */
    private int mode = 0;

    /**
     * Holds the load in flight, so that a new load or onDestroyView can cancel it.
     */
    private Subscription mLoadSubscription;

    ActivityUploadMedia uploadServer;

    public void setUploadServer(ActivityUploadMedia uploadServer) {
        this.uploadServer = uploadServer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update_media, container, false);
        mContext = getActivity();

        layout_list = (FrameLayout) view.findViewById(R.id.layout_list);
        layout_empty = (FrameLayout) view.findViewById(R.id.layout_empty);

        // Starts with an empty navigation path. locateFile fills it in later.
        mDirs = new SmartPath();//首次导航路径为空

        mServer = MyLocalHostServer.getInstance();
        initListView(view);
        return view;
    }

    /**
     * 初始化filesList
     */
    private void initListView(View view) {
        //listView列表填充
        lv_files = (SwipeMenuAutoRefreshListView) view.findViewById(R.id.lv_files);
        //设置适配器
        mAdapterFileLocal = new AdapterFileLocal(getActivity(), mFileList, getAuthorization()) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                firstScrollFlag = true;

            }
        };
        mAdapterFileLocal.setMode(mode);
        lv_files.setAdapter(mAdapterFileLocal);

        showFileList();

        //Listview点击事件
        lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions the adapter does not hold, so getItem is never called out of
                // range.
                if (mAdapterFileLocal.getCount() <= position) {
                    return;
                }

                AbsFile selectedFile = (AbsFile) mAdapterFileLocal.getItem(position);
                if (selectedFile == null)
                    return;
                //处理正常点击事件
                MySubjects.getInstance().getSelectFileSubject().toggle(selectedFile);

                // The all-selected flag is true when the selection size equals the list size. For
                // example, once 3 of 3 files are toggled on, 3 == 3 gives true.
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
                // Observers are told about the new selection before this list redraws itself
                // through refreshData.
                MySubjects.getInstance().getSelectFileSubject().Notify();
                refreshData();
            }
        });
        lv_files.setOpenInterpolator(new BounceInterpolator());
        lv_files.setCloseInterpolator(new BounceInterpolator());

        lv_files.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "onItemLongClick: " + position + "||" + id);
                // Reads the item through the parent's adapter and opens a detail dialog for it.
                // Returning true consumes the long press, so no normal click follows.
                AbsFile selectedFile = (AbsFile) parent.getAdapter().getItem(position);
                new DialogFileDetail(getActivity(), selectedFile, R.style.customizedDialog).show();
                return true;
            }
        });
        lv_files.setOnRefreshListener(new MyAutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the data and ends the refresh animation straight away,
                // without waiting for the asynchronous load to finish.
                showFileList();
                lv_files.onRefreshComplete();
            }
        });
    }

    /**
     * Deletes every file in the shared selection and counts a file as deleted only when delete()
     * returns 1. The list is reloaded only if at least one delete succeeded.
     */
    public void deleteFiles() {
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles.size() == 0) return;

        // The folder-or-file wording of a single-item message depends on the first selected entry
        // only.
        boolean isFolder = selectedFiles.get(0).isDirectory();

        int success_count = 0;
        for (AbsFile file : selectedFiles) {
            if (file.delete() == 1) success_count++;
        }
        if (success_count > 0) {
            if (selectedFiles.size() > 1) {
                // The multi-file message is filled with the success count. For example, if 3 files
                // are selected and 2 are deleted, it is formatted with 2.
                String format = getActivity().getString(R.string.delete_multi_file_success);
                Toast.makeText(getActivity(), String.format(format, success_count), Toast.LENGTH_SHORT).show();
                showFileList();
            } else {
                if (isFolder) {
                    Toast.makeText(getActivity(), R.string.delete_single_folder_success, Toast.LENGTH_SHORT).show();
                    showFileList();
                } else {
                    Toast.makeText(getActivity(), R.string.delete_single_file_success, Toast.LENGTH_SHORT).show();
                    showFileList();
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    //重命名文件
    public void renameFile(String newName) {
        // Renames the first selected file. The caller must make sure a selection exists, because
        // an empty list makes get(0) throw.
        List<AbsFile> selected = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        AbsFile file = selected.get(0);

        if (file.renameTo(newName) != 1) {
            Toast.makeText(getActivity(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.rename_success, Toast.LENGTH_SHORT).show();
            showFileList();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_home_dir: {
                // Resets the navigation path but does not start a reload.
                mDirs.clear();
                break;
            }
            case R.id.iv_top: {
                scrollTop();
                break;
            }
        }
    }

    /**
     * Starts an asynchronous reload of the list. One loading dialog is created lazily and then
     * reused.
     */
    public void showFileList() {
        Log.e("TAGG", "mode:" + mode);
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(getActivity());
        }
        mCommonDialog.showLoadingDialog();
        // Cancels any earlier load, so a slower, older result cannot overwrite a newer one.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
        }
        // Produces the media for the current mode. subscribeOn sends the work to the io scheduler,
        // and observeOn delivers the results to the main thread, where views may be touched.
        mLoadSubscription = FileUtil_lenovo.getMediaData(mode, getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<AbsFile>>() {
                    @Override
                    public void call(List<AbsFile> it) {
                                mFileList.clear();
                                mFileList.addAll(it);
                                mAdapterFileLocal.notifyDataSetChanged();
                                // A non-empty result shows the list and jumps to the top. An empty
                                // result hides the list and shows the empty page instead.
                                if (mFileList.size() > 0) {
                                    layout_list.setVisibility(View.VISIBLE);
                                    layout_empty.setVisibility(View.GONE);
                                    lv_files.setSelection(0);
                                } else {
                                    layout_list.setVisibility(View.GONE);
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                                if (mCommonDialog != null) {
                                    mCommonDialog.dismissLoadingDialog();
                                }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the message is only logged, and the list keeps whatever content
                        // it had before.
                        Log.e(TAG, "showFileList: ", throwable);
                        if (mCommonDialog != null) {
                            mCommonDialog.dismissLoadingDialog();
                        }
                    }
                });
    }

    /**
     * Turns an absolute path into a path relative to the internal root or the sdcard root, then
     * reloads the list. Paths under neither root are ignored.
     */
    public void locateFile(String thisPath, String ClickOnName) {

        String rootPath = ((MyLocalHostServer) mServer).getInternalRootDir().nodePath();
        // Drops one leading slash from a doubled prefix, so "//a/b" becomes "/a/b" before the
        // prefix is compared.
        if (rootPath.startsWith("//")) {
            rootPath = rootPath.substring(1);
        }
        if (thisPath.startsWith(rootPath)) {
            isInternalStorage = true;
            mDirs.clear();
            // Strips the root from the path. For example, "/a/b/c" with root "/a" gives "/b/c".
            // replaceFirst treats the root string as a regular expression.
            String relatePath = thisPath.replaceFirst(rootPath, "");
            mDirs.appendSelf(relatePath, relatePath, true);
        } else if (((MyLocalHostServer) mServer).isHasSdcard() && thisPath.startsWith(((MyLocalHostServer) mServer).getSdcardRootDir().nodePath())) {
            isInternalStorage = false;
            mDirs.clear();
            String relatePath = thisPath.replaceFirst(((MyLocalHostServer) mServer).getSdcardRootDir().nodePath(), "");
            mDirs.appendSelf(relatePath, relatePath, true);
        } else
            return;

        showFileList();
        // scrollToFile runs straight after the load has started, so it searches mFileList as it
        // stands before the asynchronous result arrives.
        if (TextUtils.isEmpty(ClickOnName) == false)
            scrollToFile(ClickOnName);//移动到要点击的文件
    }

    /**
     * 退出选择模式
     */
    private boolean openUpperDirectory() {
        // In mode 1 this clears the shared selection, switches the mode subject to 2 and notifies
        // observers. It returns true in both branches, so the back key is always reported as
        // handled.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getModeSubject().setMode(2);
            MySubjects.getInstance().getModeSubject().Notify();
            return true;
        }
        return true;
    }

    /**
     * Replaces the list with the given array and clears the shared selection first, notifying
     * observers. Only readable files whose names contain no "$" are kept: of "a.jpg" and "$x",
     * only "a.jpg" stays. The result is then sorted with FileSorter.
     */
    private void fillInFileArray(AbsFile[] fileList) {
        //初始list
        mFileList.clear();

        //需要清除之前保存的选中文件
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();

        for (int i = 0; i < (fileList.length); i++) {
            if (fileList[i].isReadable() && !fileList[i].getFileName().contains("$")) {
                mFileList.add(fileList[i]);
            }
        }
        //排序
        Collections.sort(mFileList, new FileSorter());
    }

    public boolean onBackKeyPressed() {
        //默认处理
        return openUpperDirectory();
    }

    public void scrollTop() {
        // The scroll is posted to the list, so it runs after any pending layout. It reaches the
        // first row in a 10 ms animation.
        lv_files.post(new Runnable() {
            @Override
            public void run() {
                lv_files.smoothScrollToPositionFromTop(0, 0, 10);
            }
        });
    }

    public void scrollToFile(String fileName) {
        if (fileName != null) {
            // Only a name that is found (index 0 or above) causes a scroll. An unknown name leaves
            // the list where it is.
            int itemPosition = getFileIndex(fileName);
            if (itemPosition >= 0)
                lv_files.smoothScrollToPositionFromTop(itemPosition, 0, 10);
        }
    }

    public void scrollToItem(int pos) {
        if (pos >= 0) {
            lv_files.smoothScrollToPositionFromTop(pos, 0, 10);
        }
    }

    /**
     * Does a linear search by exact file name and returns the index of the first match, or -1. idx
     * is increased before the comparison, so the first element gets index 0.
     */
    private int getFileIndex(String name) {
        int idx = -1;
        for (AbsFile file : mFileList) {
            idx++;
            if (file.getFileName().equals(name)) {
                return idx;
            }
        }
        return -1;
    }

    @Override
    public void Update(int subjectId) {
        switch (subjectId) {
            case 2: {
                // Notification 2 re-sorts the existing list in place and redraws it without
                // reloading.
                Collections.sort(mFileList, new FileSorter());
                mAdapterFileLocal.notifyDataSetChanged();
                break;
            }
            case 4: {
                Log.e(TAG, "Update: MySubjects.ID_SELECTED_FILES");
                break;
            }
            case 0:
                // Notification 0 redraws the list. While the mode subject is 2, it also empties
                // the shared selection.
                refreshData();
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }
        }
    }

    @Override
    public void openFolder(AbsFile file) {

    }

    @Override
    public void previewFile(AbsFile file) {
        // Assumes the wrapped origin object is a java.io.File. Any other type makes this cast
        // throw.
        File rFile = (File) file.getOriginFile();
        Intent in = new Intent();
        in.setAction(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//必须加
            uri = FileProvider.getUriForFile(getActivity(), "com.renlalia.wanyoucloud.provider", rFile);
            in.setDataAndType(uri, FileUtil_lenovo.getMIMEString(file));
        } else {
            uri = Uri.fromFile(rFile);
            // setFlags replaces every flag on the intent, here leaving only NEW_TASK.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setDataAndType(uri, FileUtil_lenovo.getMIMEString(file));
        }
        // If no app handles this MIME type, startActivity throws ActivityNotFoundException.
        getActivity().startActivity(in);
    }

    @Override
    public void befClick() {

    }

    @Override
    public void onDestroyView() {
        // Cancels the pending load, so its callback cannot touch views that are being destroyed.
        // The dialog is dismissed for the same reason.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
            mLoadSubscription = null;
        }
        if (mCommonDialog != null) {
            mCommonDialog.dismissLoadingDialog();
        }
        super.onDestroyView();
    }

    /**
     * Takes effect on the next showFileList. The adapter keeps the mode it was given when the view
     * was created.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}

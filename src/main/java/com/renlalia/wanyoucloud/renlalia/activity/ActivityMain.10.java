package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.model.VersionMsg;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.BackupTask;
import com.renlalia.wanyoucloud.renlalia.rxbus.Subscribe;
import com.renlalia.wanyoucloud.renlalia.rxbus.ThreadMode;
import com.renlalia.wanyoucloud.renlalia.service.TaskIntentService;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.LenovoUtil;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver, MyRadioGroup.OnCheckedChangeListener {
    private View actionBar_Common;
    public int CLOSE_LOADING = 100001;
    public MyHandler commHandler;
    FragmentSearch fragmentSearch;
    FragmentCategory mFragmentCategory;
    FragmentColelctSearch mFragmentColelctSearch;
    FragmentCollect mFragmentCollect;
    FragmentRecently mFragmentRecently;
    private TextView mTvIsSuper;
    private TextView mTvUserName;
    MainFileFragment mainFileFragment;
    private int task_running, task_with_out_running;
    private int currentFragment = 1;


    /**
     * Holds the activity only weakly, so a delayed message still queued (104 reschedules itself)
     * does not keep a closed activity alive; messages that arrive after the activity is gone or
     * finishing are dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ActivityMain> mBaseActivityWeakReference;

        public MyHandler(ActivityMain activity) {
            mBaseActivityWeakReference = new WeakReference<>(activity);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            ActivityMain mainActivity = mBaseActivityWeakReference.get();
            super.handleMessage(message);
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.handleMessageInfo(message);
            }
        }
    }

    private void deleteFiles() {
        // Snapshot of the selection, so the files deleted and the files later passed to
        // deleteRefresh are the same list even if the shared selection changes meanwhile.
        List<AbsFile> files = new ArrayList<>();
        files.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (files.size() == 0) {
            return;
        }
        showLoading();
        // Selection mode (1) is left before the request starts, not after it returns.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        // The delete runs on an IO thread and its result is delivered on the main thread; only a
        // result of 1 counts as success. An error only hides the loading view, with no toast.
        Observable.create((ObservableOnSubscribe<Integer>) e -> {
            e.onNext(HttpUtils.deleteFile(files));
            e.onComplete();
        }).compose(RxHelper.observableIO2Main(this))
                .subscribe(integer -> {
                    hideLoading();
                    if (integer == 1) {
                        ToastTool.shortShow(getString(R.string.delete_success), ActivityMain.this, true);
                        // On tabs 1, 2 and 3 all three main lists are refreshed, not just the
                        // visible one. Tabs 5, 14 and 11 also refresh their own list. Any other
                        // tab refreshes nothing.
                        if (currentFragment == 1 || currentFragment == 2 || currentFragment == 3) {
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                        if (currentFragment == 5) {
                            if (fragmentSearch != null)
                                fragmentSearch.deleteRefresh(files);
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                        if (currentFragment == 14) {
                            if (mFragmentCategory != null)
                                mFragmentCategory.deleteRefresh(files);
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                        if (currentFragment == 11) {
                            if (mFragmentColelctSearch != null)
                                mFragmentColelctSearch.deleteRefresh(files);
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                    } else {
                        ToastTool.shortShow(getString(R.string.delete_failed), ActivityMain.this, false);
                    }
                }, e -> {
                    hideLoading();
                });
    }


    private void renameFile(final String newName) {
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        showLoading();

        Observable.create((ObservableOnSubscribe<Integer>) e -> {
            // The selection is read on the background thread and must hold at least one file; an
            // exception here goes to the error handler and shows the rename-failed toast.
            AbsFile oldfile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
            e.onNext(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().getProtocol().renameTo(oldfile, newName));
            e.onComplete();
        }).compose(RxHelper.observableIO2Main(this))
                .subscribe(integer -> {
                    hideLoading();
                    if (integer == 1) {
                        ToastTool.successShow(getString(R.string.rename_success), ActivityMain.this);
                        // The refresh reads the selection again, before selection mode is reset
                        // below. A result other than 1 leaves selection mode on, while an error
                        // resets it.
                        renameRefresh(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0), newName);
                        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                            MySubjects.getInstance().getModeSubject().setMode(0);
                            MySubjects.getInstance().getModeSubject().Notify();
                        }
                    } else {
                        ToastTool.errorShow(getString(R.string.rename_failed), ActivityMain.this);
                    }
                }, e -> {
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getModeSubject().setMode(0);
                        MySubjects.getInstance().getModeSubject().Notify();
                    }
                    hideLoading();
                    ToastTool.errorShow(getString(R.string.rename_failed), ActivityMain.this);
                });
    }

    /**
     * Unlike delete, a rename refreshes only the fragment for the current tab.
     */
    private void renameRefresh(AbsFile file, String newName) {
        if (currentFragment == 2 && mFragmentCollect != null) {
            mFragmentCollect.renameRefresh(file, newName);
        } else if (currentFragment == 1 && mainFileFragment != null) {
            mainFileFragment.renameRefresh(file, newName);
        } else if (currentFragment == 3 && mFragmentRecently != null) {
            mFragmentRecently.renameRefresh(file, newName);
        } else if (currentFragment == 5 && fragmentSearch != null) {
            fragmentSearch.renameRefresh(file, newName);
        } else if (currentFragment == 14 && mFragmentCategory != null) {
            mFragmentCategory.renameRefresh(file, newName);
        } else if (currentFragment == 11 && mFragmentColelctSearch != null) {
            mFragmentColelctSearch.renameRefresh(file, newName);
        }
    }

    public void reflashRecent() {
        if (mFragmentRecently != null) {
            mFragmentRecently.refreshNewData();
        }
    }

    /**
     * 刷新文件收藏状态
     */
    public void collectRefresh(List<AbsFile> files, boolean collect) {
        if (currentFragment == 2 && mFragmentCollect != null) {
            mFragmentCollect.collectRefresh(files, collect);
        }
        if (currentFragment == 3 && mFragmentRecently != null) {
            mFragmentRecently.collectRefresh(files, collect);
        }
        if (currentFragment == 1 && mainFileFragment != null) {
            mainFileFragment.collectRefresh(files, collect);
        }
        if (currentFragment == 5 && fragmentSearch != null) {
            fragmentSearch.collectRefresh(files, collect);
        }
        if (currentFragment == 14 && mFragmentCategory != null) {
            mFragmentCategory.collectRefresh(files, collect);
        }
        if (currentFragment == 11 && mFragmentColelctSearch != null) {
            mFragmentColelctSearch.collectRefresh(files, collect);
        }
    }

    private void changeServer() {
        // Removing any pending 105 before posting a new one means several server changes within 5
        // s trigger a single initZipTask.
        if (commHandler != null) {
            commHandler.removeMessages(105);
            commHandler.sendEmptyMessageDelayed(105, 5000);
        }
        String deviceName = Configurations.getDeviceName(ActivityMain.this);
        if (TextUtils.isEmpty(deviceName))
            deviceName = getString(R.string.app_name);
        ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(deviceName);
        creatBackupRootFolder();
    }


    public void fillInTasks() {
        Intent intent = new Intent(ActivityMain.this, TaskIntentService.class);
        startService(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 refreshes the recent list, 1000 with result 699 starts a download, and 1001
        // reloads data unless the activity is finishing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (mFragmentRecently != null) {
                mFragmentRecently.refreshNewData();
            }
        }
        if (requestCode == 1000 && resultCode == 699) {
            // download() creates folders and starts a service, so it runs off the main thread; its
            // toast is posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }).start();
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (isFinishing()) {
                Log.e("ACTIVITY_MAIN", "refreshData1");
                return;
            }
            Log.e("ACTIVITY_MAIN", "refreshData");
            refreshData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindBackupService() {
        // The BackupTask is kept in a static field and replaced each time the service is bound.
        LenovoUtil.backupTask = new BackupTask(getApplicationContext());
        Intent intent = new Intent(ActivityMain.this, BackupService.class);
        bindService(intent, LenovoUtil.backupTask.getmConnection(), Context.BIND_AUTO_CREATE);
    }

    private void download() {
        // For example, external storage "/sdcard", a package name and user "bob" give
        // "/sdcard/<package>/bob/download". An empty user name leaves an empty segment in the
        // path.
        String localStorageCatalog = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + BaseApplication.getThis().getPackageName() + "/"
                + Configurations.getLoginUserName(BaseApplication.getThis());
        final String downloadPath = localStorageCatalog + "/" + "download";
        File fpath = new File(downloadPath);
        if (!fpath.exists()) {
            fpath.mkdirs();
        }
        Intent intent = new Intent(this, UpLoadIntentService.class);
        intent.putExtra("DIRECTION", 1);
        intent.putExtra("DEST_SPACE", -1);
        intent.putExtra("DEST_LOCATION", "");
        startService(intent);
        // 在后台线程中调用，Toast 需要在主线程显示
        runOnUiThread(() -> Toast.makeText(this, getString(R.string.added_download_list), Toast.LENGTH_SHORT).show());
    }

    /**
     * 刷新昵称和是否会员
     */
    public void refreshContent() {
        mTvIsSuper.setVisibility(View.GONE);
        String username = Configurations.getLoginUserName(BaseApplication.getThis());
        if (TextUtils.isEmpty(username))
            mTvUserName.setText(R.string.not_set);
        else
            mTvUserName.setText(username);
    }


    @Subscribe(code = 10007, threadMode = ThreadMode.MAIN)
    public void onCloseEvent() {
        finish();
    }


    public void showDetail() {
        final List<AbsFile> datas = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        // Details are shown only when a single file is selected.
        if (datas.size() > 1) {
            return;
        }
        DialogFileDetail dialogFileDetail = new DialogFileDetail(ActivityMain.this, datas.get(0), R.style.customizedDialog);
        dialogFileDetail.show();
        // Extra details are fetched only for remote folders; files and local entries show what the
        // dialog already has.
        if (datas.get(0).isFile() || datas.get(0).isLocalFile())
            return;
        getFileDetail(dialogFileDetail);
    }

    public void showTAskNum(int num) {

        if (actionBar_Common == null)
            return;
        TextView tv = ((TextView) actionBar_Common.getTag(R.id.tv_task_num));
        if (tv != null) {
            // The badge is shown only on tabs 1, 2 and 4; counts above 99 show as "99+", and zero
            // or less hides it.
            if (num > 0) {
                if (currentFragment == 1 || currentFragment == 4 || currentFragment == 2) {
                    tv.setVisibility(View.VISIBLE);
                    if (num > 99) {
                        tv.setText("99+");
                    } else {
                        tv.setText(String.valueOf(num));
                    }
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every branch except 104 is ignored once the activity is finishing; 104 runs regardless.
     */
    public void handleMessageInfo(Message msg) {
        if (msg.what == 105) {
            if (isFinishing())
                return;
            initZipTask();
        } else if (msg.what == 102) {
            if (isFinishing())
                return;
            String downloadpath = (String) msg.obj;
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            //刷新下载列表
            MySubjects.getInstance().getDownloadTaskSubject().Notify();
        } else if (msg.what == CLOSE_LOADING) {
            if (isFinishing())
                return;
            hideLoading();
        } else if (msg.what == 106) {
            if (isFinishing())
                return;
            showUploadDialog((VersionMsg) msg.obj);
        } else if (msg.what == 104) {
            // All four task lists are sorted before counting; the badge shows the sum of running
            // tasks across lists 0 to 3.
            TaskUtil.getInstance().sortTasks(0);
            TaskUtil.getInstance().sortTasks(1);
            TaskUtil.getInstance().sortTasks(2);
            TaskUtil.getInstance().sortTasks(3);
            showTAskNum(TaskUtil.getInstance().getRunningTaskList(0).size()
                    + TaskUtil.getInstance().getRunningTaskList(1).size()
                    + TaskUtil.getInstance().getRunningTaskList(3).size()
                    + TaskUtil.getInstance().getRunningTaskList(2).size());
            // task_running and task_with_out_running hold the last seen sizes of running lists 0
            // and 3. The main file list reloads only when either size changes and tab 1 is
            // showing. The stored sizes are updated on any tab.
            if (task_running != TaskUtil.getInstance().getRunningTaskList(0).size() ||
                    task_with_out_running != TaskUtil.getInstance().getRunningTaskList(3).size()) {
                if (currentFragment == 1 && mainFileFragment != null) {
                    mainFileFragment.loadNewData();
                }
                task_running = TaskUtil.getInstance().getRunningTaskList(0).size();
                task_with_out_running = TaskUtil.getInstance().getRunningTaskList(3).size();
            }
            // Message 104 re-posts itself every 2 s, so task polling runs until the handler's 104
            // messages are removed.
            commHandler.sendEmptyMessageDelayed(104, 2 * 1000);

        }
    }

    protected void initHandler() {

        commHandler = new MyHandler(this);
    }


    private void showUploadDialog(final VersionMsg msg) {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_update_version, null);
        ((TextView) root.findViewById(R.id.dialog_version_time)).setText("更新时间：" + msg.getDate());
        ((TextView) root.findViewById(R.id.dialog_version_size)).setText("大小：" + msg.getSize());
        ((TextView) root.findViewById(R.id.dialog_version_version)).setText("版本：" + msg.getVersionName());
        ((TextView) root.findViewById(R.id.dialog_version_message)).setText(msg.getVersionMsg().replace("\\n", "\n"));

        root.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // The dialog is dismissed before the browser opens, so it is not left over the
            // activity when the user comes back.
            dialog.dismiss();
            ActivityMain.openBrowser(this, msg.getApkUrl());
        });
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * 移动所选文件到目标位置
     */
    public void moveFiles(final SmartPath path, final int type, final String destLocation, final int cover) {
        // Snapshot of the selection taken before selection mode is reset, so doMove gets the files
        // that were selected.
        final List<AbsFile> fileList = new ArrayList<>();
        fileList.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        // An empty selection returns early, before the mode changes or loading is shown.
        if (fileList.size() == 0) {
            return;
        }
        MySubjects.getInstance().getModeSubject().setMode(0);
        MySubjects.getInstance().getModeSubject().Notify();
        showLoading();
        doMove(path, fileList, type, destLocation, cover);
    }
}

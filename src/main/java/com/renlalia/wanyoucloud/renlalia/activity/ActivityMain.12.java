package com.renlalia.wanyoucloud.renlalia.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentTransaction;
import cn.fentelin.unetworking.transport.util.GsonUtils;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.FileDetailTask;
import com.renlalia.wanyoucloud.renlalia.bean.ZipTaskBean;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCommonList;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSettings;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver, MyRadioGroup.OnCheckedChangeListener {

    public void getFileDetail(DialogFileDetail dialogFileDetail) {
        // The blocking HTTP calls and the sleep run on a new thread, and results are delivered on
        // the main thread. The stream is bound to the activity's DESTROY event.
        Observable.create(emitter -> {
            String deviceSN = Configurations.getDeviceSN(BaseApplication.getThis());
            // Needs at least one selected file; only the first one is queried.
            String nodePath = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0).getRealPath();
            int pTaskID = 0;
            int taskStatus = 0;
            FileDetailTask.DataBean taskInfoBean = HttpUtils.getDetailTask(nodePath, deviceSN);
            if (taskInfoBean != null) {
                pTaskID = taskInfoBean.getPid();
                taskStatus = taskInfoBean.getStatus();
                emitter.onNext(taskInfoBean);
            }
            // poll every 3 seconds until the task is done or the dialog is closed
            do {
                if (taskStatus != 2) {
                    FileDetailTask.DataBean detailTaskInfo = HttpUtils.getFileDetail(nodePath, deviceSN, pTaskID);
                    if (detailTaskInfo != null) {
                        taskStatus = detailTaskInfo.getStatus();
                        emitter.onNext(detailTaskInfo);
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (taskStatus != 2 && pTaskID != 0 && dialogFileDetail != null && dialogFileDetail.isShowing());
            emitter.onComplete();
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(taskInfoBean -> {
            // The dialog may have been closed between emission and delivery, so it is checked
            // again on the main thread before refreshing.
            if (taskInfoBean == null) {
                return;
            }
            if (dialogFileDetail == null) {
                return;
            }
            if (!dialogFileDetail.isShowing()) {
                return;
            }
            dialogFileDetail.refreshData(taskInfoBean);
        }, t -> {

        });
    }

    /**
     * The value 1 means the main file page, as set when mainFileFragment is shown. The zip-task
     * reload check depends on it.
     */
    private int currentFragment = 1;
    private MyRadioGroup rpTab;
    private RadioButton rb_file;

    FragmentRecently mFragmentRecently;
    /**
     * This counts consecutive failures of the zip-task poll.
     */
    private int nasStatesError;

    public boolean isfromtaskpage = false;

    public MyHandler commHandler;

    private RelativeLayout actionBar;

    private void initZipTask() {
        if (!NetworkUtil.isNetworkConnected(BaseApplication.getThis())) {
            return;
        }
        // Only page 1 is requested, with up to 20 entries.
        RequestUtils.getDecompressionList(this, 1, 20, Configurations.getUserToken(BaseApplication.getThis()), new MyObserver<JsonObject>(this, false) {
            @Override
            public void onSuccess(JsonObject result) {
                if (result.has("list")) {
                    ZipTaskBean zipTaskBean = GsonUtils.getInstance().getGson().fromJson(result, ZipTaskBean.class);
                    if (zipTaskBean != null && zipTaskBean.getResult() == 1) {
                        List<ZipTaskBean.ListBean> list = zipTaskBean.getList();
                        if (zipTaskBean == null || list == null) {
                        } else {
                            boolean needRefresh = false;
                            // The first load seeds the cache. After that, any cached task missing
                            // from the new list counts as finished, matched through
                            // ListBean.contains/equals. A reload happens only when the main file
                            // page is current and that task extracted into the folder it shows.
                            if (TaskUtil.getInstance().getZipList().size() == 0) {
                                TaskUtil.getInstance().setZipTaskList(zipTaskBean.getList());
                            } else {
                                // a finished task that extracted into the open folder needs a reload
                                for (ZipTaskBean.ListBean listBean : TaskUtil.getInstance().getZipList()) {
                                    if (!list.contains(listBean)) {
                                        if (currentFragment == 1) {
                                            String realPath = mainFileFragment.getRealPath();
                                            if (listBean.getDecompressionPath().equals(realPath)) {
                                                needRefresh = true;
                                            }
                                        }
                                    }
                                }
                                if (needRefresh) {
                                    mainFileFragment.loadNewData();
                                }
                                // The cache is replaced after the comparison, because the
                                // comparison needs the old entries.
                                TaskUtil.getInstance().setZipTaskList(list);
                            }
                        }
                    }
                }
                // Any success resets the failure streak, even a reply without "list", and
                // schedules the next message 105 after 2 seconds.
                nasStatesError = 0;
                commHandler.sendEmptyMessageDelayed(105, 2000);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                nasStatesError++;
                // The second consecutive failure sends the user to login and clears the task
                // stack. A first failure retries after 5 seconds.
                if (nasStatesError == 2) {
                    Intent intent = new Intent(ActivityMain.this, LoginActivity.class);
                    startActivity(intent);
                    finishAffinity();
                } else
                    commHandler.sendEmptyMessageDelayed(105, 5000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("ACTIVITY_MAIN", "onStart onStart");
        // Message 104 is queued only while the activity is started. onStop removes any pending
        // one, but it leaves 105 queued.
        if (commHandler != null)
            commHandler.sendEmptyMessageDelayed(104, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ACTIVITY_MAIN", "onStop onStop");
        if (commHandler != null)
            commHandler.removeMessages(104);
    }

    FragmentSettings fragmentSetting;
    MainFileFragment mainFileFragment;
    FragmentLocal mFragmentLocal;
    FragmentCollect mFragmentCollect;
    FragmentColelctSearch mFragmentColelctSearch;
    FragmentShareItem mFragmentShareFile;
    FragmentSearch fragmentSearch;
    FragmentRecycle fragmentRecycle;
    FragmentCommonList mFragmentCommon;

    class OpenFolderBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String nodePath = intent.getStringExtra("KEY_FOLDER_NODE_PATH");
            String realPath = intent.getStringExtra("KEY_FOLDER_REAL_PATH");
            String name = intent.getStringExtra("KEY_FILE_NAME");
            // Missing int extras read as -1, which falls into the folder-opening branch below.
            int direction = intent.getIntExtra("KEY_DIRECTION", -1);
            int space = intent.getIntExtra("KEY_SPACE", -1);
            String location = intent.getStringExtra("KEY_FILE_LOCATION");
            Log.e("ACTIVITY_MAIN", "nodePath:" + nodePath);
            Log.e("ACTIVITY_MAIN", "realPath:" + realPath);
            Log.e("ACTIVITY_MAIN", "name:" + name);
            Log.e("ACTIVITY_MAIN", "direction:" + direction);
            Log.e("ACTIVITY_MAIN", "space:" + space);
            Log.e("ACTIVITY_MAIN", "location:" + location);
            // Direction 1 locates the named file and marks that the request came from the task
            // page. Every other value switches to the file tab and opens the parent folder.
            if (direction == 1) {
                isfromtaskpage = true;
                locateFile(0, nodePath, realPath, name, name);
            } else {
                // Every fragment other than mainFileFragment is hidden, so none of these fields
                // may be null when this runs.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                actionBar.setVisibility(View.VISIBLE);
                rpTab.check(rb_file.getId());
                ft.hide(fragmentSetting);
                ft.hide(mFragmentCollect);
                ft.hide(mFragmentShareFile);
                ft.hide(mFragmentRecently);
                ft.show(mainFileFragment);
                ft.hide(fragmentSearch);
                ft.hide(mFragmentCommon);
                ft.hide(fragmentRecycle);
                ft.hide(mFragmentLocal);
                ft.hide(mFragmentColelctSearch);

                mainFileFragment.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                currentFragment = 1;

                showbuttombar();
                showaddmian();
                // A broadcast can arrive after the activity state is saved, so the commit must not
                // throw in that case.
                ft.commitAllowingStateLoss();
                int index = 0;
                // The index is the last path segment of the trimmed location. Java's split keeps a
                // leading empty part and drops trailing ones, so "/a/b" gives 3 parts and index 2,
                // and "a/b/" gives 2 parts and index 1. An empty or missing location keeps 0.
                if (!TextUtils.isEmpty(location)) {
                    String[] split = location.trim().split("/");
                    if (split != null && split.length >= 1)
                        index = split.length - 1;
                }

                mainFileFragment.openFatherFolder(space, nodePath, realPath, index, location);
                switchActionBar();
            }
        }
    }


    /**
     * The handler holds the activity only weakly, so pending delayed messages do not keep a
     * destroyed activity alive. Messages that arrive after it is gone or finishing are dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ActivityMain> mBaseActivityWeakReference;

        public MyHandler(ActivityMain activity) {
            mBaseActivityWeakReference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMain a = mBaseActivityWeakReference.get();
            super.handleMessage(msg);
            if (a == null || a.isFinishing()) return;
            a.handleMessageInfo(msg);
        }

    }


    class NetworkConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo info0 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is checked first, so it wins when both networks report connected. The
            // networkState values are 0 for Wi-Fi, 1 for mobile and 2 for none.
            if (info0 != null && info0.isConnected()) {
                Log.e("ACTIVITY_MAIN", "wifi connected");
                NetworkUtil.networkState = 0;
                //恢复
                TaskUtil.getInstance().resume(0);
                TaskUtil.getInstance().resume(1);
                TaskUtil.getInstance().resume(2);
                TaskUtil.getInstance().resume(3);
                MySubjects.getInstance().getUploadTaskSubject().Notify();
                MySubjects.getInstance().getDownloadTaskSubject().Notify();
                MySubjects.getInstance().getBackupTaskSubject().Notify();
                MySubjects.getInstance().getWithOutTaskSubject().Notify();

            } else if (info2 != null && info2.isConnected()) {
                Log.e("ACTIVITY_MAIN", "mobile connected");
                NetworkUtil.networkState = 1;

                if (Configurations.isWifiOnly()) {
                    TaskUtil.getInstance().resume(0);
                    TaskUtil.getInstance().resume(1);
                    TaskUtil.getInstance().resume(3);
                    MySubjects.getInstance().getUploadTaskSubject().Notify();
                    MySubjects.getInstance().getDownloadTaskSubject().Notify();
                    MySubjects.getInstance().getWithOutTaskSubject().Notify();
                }
                // Queue 2 follows its own backup setting, separately from queues 0, 1 and 3.
                if (Configurations.isWifiOnlyBackUp()) {
                    TaskUtil.getInstance().resume(2);
                    MySubjects.getInstance().getBackupTaskSubject().Notify();
                }
            } else {
                Log.e("ACTIVITY_MAIN", "disconnected");
                NetworkUtil.networkState = 2;
                //暂停
                TaskUtil.getInstance().pause(0);
                TaskUtil.getInstance().pause(1);
                TaskUtil.getInstance().pause(2);
                TaskUtil.getInstance().pause(3);
                ToastTool.shortShow(getString(R.string.network_disconnected), ActivityMain.this, false);
            }
        }
    }

}

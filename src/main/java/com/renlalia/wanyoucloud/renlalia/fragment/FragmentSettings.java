/*
 * Shows the account settings screen. It opens the linked screens and handles cache clearing,
 * logout and the download folder. onCreateView binds every view and routes the six navigation rows
 * to onNavigated, and the logout button and download row to onClick. onActivityCreated fills in
 * the local cache size. onResume refreshes the saved download path and user name, then asks the
 * server for storage usage to fill the progress bar and usage text. Logout and cache clearing each
 * ask the user to confirm in a popup before acting.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.unas.common_lib.utils.CleanCacheUtil;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityAbout;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityAutoBackupSet;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityDownloadDir;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityLanguage;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivitySetPassword;
import com.renlalia.wanyoucloud.renlalia.activity.LockActivity;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowCommon;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowLoginOut;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemNavigation;

import java.io.File;
import java.util.List;

/**
 * Serves as both the navigation listener for the setting rows and the plain click listener, and
 * tells callers apart only by view id.
 */
public class FragmentSettings extends RxFragment implements ViewSettingItemNavigation.OnNavigatedListener, View.OnClickListener {

    private View view;
    private RelativeLayout to_acount;
    private ViewSettingItemNavigation item_lock;
    private ViewSettingItemNavigation item_set_pass;
    private ViewSettingItemNavigation item_cache;
    private TextView username;
    private ProgressBar mProgressBar;
    private TextView space_usage_text;
    private ViewSettingItemNavigation item_language;
    private ViewSettingItemNavigation item_about;
    private ViewSettingItemNavigation item_backup_set;
    private TextView mBtnLoginOut;

    private RelativeLayout default_download;
    TextView downloadPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Adding it here as well would attach it twice.
        view = inflater.inflate(R.layout.fragment_settings_lenovo, container, false);
        to_acount = (RelativeLayout)view.findViewById(R.id.to_acount);
        item_lock = (ViewSettingItemNavigation)view.findViewById(R.id.item_lock);
        mBtnLoginOut = (TextView)view.findViewById(R.id.btn_login_out);
        item_language = (ViewSettingItemNavigation)view.findViewById(R.id.item_language);
        item_cache = (ViewSettingItemNavigation)view.findViewById(R.id.item_cache);
        item_about = (ViewSettingItemNavigation) view.findViewById(R.id.item_about);
        item_set_pass = (ViewSettingItemNavigation) view.findViewById(R.id.item_set_pass);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        default_download = (RelativeLayout)view.findViewById(R.id.default_download);
        downloadPath = (TextView)view.findViewById(R.id.downloadPath);
        item_backup_set = (ViewSettingItemNavigation)view.findViewById(R.id.item_backup_set);

        // Each row reports itself to onNavigated, so its layout id must match one of the cases
        // there or taps are ignored.
        item_about.setOnNavigatedListener(this);
        item_cache.setOnNavigatedListener(this);
        item_lock.setOnNavigatedListener(this);
        item_backup_set.setOnNavigatedListener(this);
        item_language.setOnNavigatedListener(this);
        item_set_pass.setOnNavigatedListener(this);

        // The logout button and the download folder row are plain views, so they go through
        // onClick rather than onNavigated.
        mBtnLoginOut.setOnClickListener(this);
        username = (TextView)view.findViewById(R.id.username);
        space_usage_text = (TextView)view.findViewById(R.id.space_usage_text);
        default_download.setOnClickListener(this);
        return view;
    }

    @Override
    public void onNavigated(View view) {
        // Each case except the cache row opens another activity. The cache row opens a
        // confirmation popup instead, and unknown ids fall to default and do nothing.
        switch (view.getId()) {
            case R.id.item_cache:
                showClearCache();
                break;
            case R.id.item_lock:
                startActivity(new Intent(getContext(), LockActivity.class));
                break;
            case R.id.item_language:
                startActivity(new Intent(getContext(), ActivityLanguage.class));
                break;
            case R.id.item_about:
                startActivity(new Intent(getContext(), ActivityAbout.class));
                break;
            case R.id.item_set_pass:
                startActivity(new Intent(getContext(), ActivitySetPassword.class));
                break;
            case R.id.item_backup_set:
                startActivity(new Intent(getContext(), ActivityAutoBackupSet.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Runs after the views exist because it writes into item_cache. If the size
            // computation throws, the trace is printed and the row keeps its layout text.
            String cacheSize = CleanCacheUtil.getTotalCacheSize(getActivity());
            item_cache.setContent(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使系统图库能及时刷新图片
     */
    private void notificationSystemAlbum(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onClick(View v) {
        // There is no default case, so clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_login_out:
                loginOut();
                break;
            case R.id.default_download:
                checkPermissions();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved path only replaces the text when it is non-empty, so an unset preference
        // leaves the layout's placeholder visible.
        if (!TextUtils.isEmpty(Configurations.getDownDefault(getActivity()))) {
            downloadPath.setText(Configurations.getDownDefault(getActivity()));
        }
        if (username != null) {
            username.setText(Configurations.getLoginUserName(BaseApplication.getThis()));
        }
        // Runs on every resume, so usage is fetched again after returning from any other screen.
        getSpaceTotalUsed();

    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * 退出当前账号
     * 退出账号时需要做的的处理
     1.提示用户如果有正在上传或者下载的任务，则会强制停止，如果有需要上传或下载的则请等待任务完成，同时可以暂停或删除正在上传或下载的任务
     2.返回登录界面
     */
    public void loginOut() {
        TaskUtil taskUtil = TaskUtil.getInstance();
        // Counts how many of task types 0, 1 and 2 have at least one running task. For example,
        // running tasks in types 0 and 2 give i1 = 2. Only whether the count is above zero is
        // used.
        int[] taskType = new int[]{0, 1, 2};
        List<MyAbsTask> taskList;
        int i1 = 0;
        for (int a = 0; a < taskType.length; a++) {
            taskList = taskUtil.getRunningTaskList(taskType[a]);
            if (taskList.size() > 0) {
                i1=i1+1;
            }
        }
        PopWindowLoginOut.Builder builder = new PopWindowLoginOut.Builder(getActivity(), getActivity().getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        PopWindowLoginOut popWindowLoginOut = new PopWindowLoginOut(builder);
        popWindowLoginOut.setTitle(R.string.alert_window_tips);
        // Chooses the message that warns about running transfers when any were found, and the
        // plain logout message otherwise.
        if (i1>0){
            popWindowLoginOut.setMessage(R.string.popup_login_out_msg);
        }else{
            popWindowLoginOut.setMessage(R.string.popup_login_out_msg1);
        }
        popWindowLoginOut.setCallback(new PopWindowLoginOut.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // On confirm, only running tasks of types 0 and 1 are paused before leaving.
                for (MyAbsTask task : TaskUtil.getInstance().getRunningTaskList(0)) {
                    task.pause();
                }
                for (MyAbsTask task : TaskUtil.getInstance().getRunningTaskList(1)) {
                    task.pause();
                }
                // Starts the login screen, then finishAffinity closes this activity and the ones
                // below it in the task, so Back cannot return to the logged-in screens.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finishAffinity();
            }
        });
        popWindowLoginOut.show();

    }

    private void showClearCache() {
        // The popup is anchored to the activity's decor view, spans the full width, wraps its
        // height and takes focus so it receives key input.
        PopWindowCommon.Builder builder = new PopWindowCommon.Builder(getActivity(), getActivity().getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        PopWindowCommon popWindowCommon = new PopWindowCommon(builder);
        popWindowCommon.setTitle(getString(R.string.alert_window_tips));
        popWindowCommon.setMessage(getString(R.string.sure_want_clear_local_cache));
        popWindowCommon.setCallback(new PopWindowCommon.ConfirmCallback() {
            @Override
            public void onConfirm() {
                //清除缓存操作
                CleanCacheUtil.clearAllCache(getActivity());
                // The label is set to a fixed "0kb" rather than recomputed from the cleared cache.
                item_cache.setContent("0kb");
                ToastTool.shortShow(getString(R.string.clear_cache_succeeded), getActivity(),true);
            }

            @Override
            public void onCancle() {

            }
        });
        popWindowCommon.show();

    }


    public void getSpaceTotalUsed() {
        RequestUtils.getSpaceTotalUsed(getActivity(), new MyObserver(getActivity(),false) {
            @Override
            public void onSuccess(JsonObject paramJsonObject) {
                Log.e("TAGG","onSuccess:"+paramJsonObject);
                if (paramJsonObject != null) {
                    // A missing "total" or "used" key counts as 0.
                    long total = 0;
                    if(paramJsonObject.has("total")){
                        total = paramJsonObject.get("total").getAsLong();
                    }
                    long used= 0;
                    if(paramJsonObject.has("used")){
                        used = paramJsonObject.get("used").getAsLong();
                    }
                    // Clamps used to total so the progress value never exceeds 1000.
                    if(used > total){
                        used = total;
                    }
                    // Progress is in thousandths and computed in long before the cast. For
                    // example, used 3 GB of total 12 GB gives 1000*3/12 = 250. The total > 0 guard
                    // avoids dividing by zero.
                    if(total > 0){
                        mProgressBar.setProgress((int)(1000 * used/total));
                    }

                    // The text is set even when total is 0, so a response without sizes still
                    // shows both values formatted from 0.
                    space_usage_text.setText(FileUtil_lenovo.longToString(used) + "/" + FileUtil_lenovo.longToString(total));
                }
                Log.e("TAGG","onSuccess:"+paramJsonObject);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
            }
        });
    }

    private void checkPermissions() {
        // Without write-storage permission, this tap only requests it with request code 1 and does
        // not open the folder chooser. With permission, it goes straight to ActivityDownloadDir.
        if (ActivityCompat.checkSelfPermission(BaseApplication.getThis(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), ActivityMain.PERMISSIONS_STORAGE, 1);
        } else {
            Intent intent = new Intent(getActivity(), ActivityDownloadDir.class);
            startActivity(intent);
        }
    }
}

/*
 * Shows how many contacts are on the phone and on the server, and backs the phone's contacts up to
 * the current remote server. initData builds a ContactBackupHelper, pairing a ContactLocalService
 * with a CommonService for that server, but only when a current server exists. Loading the counts
 * and running the backup each show a loading dialog and do their work on a new thread. Their
 * results come back on the main thread, and both streams are bound to the activity's destroy
 * event. A tap on the backup row checks the contact permissions first; returning from the history
 * screen reloads the counts.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.fentelin.unetworking.transport.carddav.model.ContactAccountInfo;
import cn.fentelin.unetworking.transport.carddav.utils.CommonService;
import cn.fentelin.unetworking.transport.carddav.utils.ContactBackupHelper;
import cn.fentelin.unetworking.transport.carddav.utils.ContactBackupService;
import cn.fentelin.unetworking.transport.carddav.utils.ContactLocalService;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.util.PermissionsUtil;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 联系人备份界面
 *
 */
public class ActivityContactBackup extends BaseActivity implements View.OnClickListener {
    public final static String TAG = "ActivityContactBackup";
    public final static String NAME_ = "NAME_";
    private TextView server_contact_number, phone_contact_number, noBackup;
    private ContactBackupHelper backupHelper;
    private ContactBackupService remoteServer;
    private CommonDialog commonDialog;
    /**
     * Read once in initData from Configurations and passed both into the account info and to every
     * count reload; it stays 0 until then.
     */
    private long lastUpdate = 0;
    private ContactBackupHelper.ContactBackupCallBack callBack;
    private LinearLayout mLlContactbackup;
    /**
     * 申请权限请求码
     */
    private static final int REQUEST_PERMISSION_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the base class sees it; the white status bar is then
        // set here instead.
        isinitStatusBar=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup_lenovo);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));

        initActionbar();
        initView();
        initData();
        initHandler();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        server_contact_number = findViewById(R.id.server_contact_number);
        phone_contact_number = findViewById(R.id.phone_contact_number);
        noBackup = findViewById(R.id.noBackup);
        mLlContactbackup = findViewById(R.id.ll_contact_backup);
        mLlContactbackup.setOnClickListener(this);
    }

    /*
     * 刷新界面
     */
    private void getLocalAndRemoteData() {
        // backupHelper stays null when initData found no current remote server; the counts then
        // keep their layout text and no dialog is shown.
        if (backupHelper == null) {
            return;
        }
        // Created lazily, so this method, initData and contactBackup all share one dialog.
        if (commonDialog == null)
            commonDialog = new CommonDialog(this);
        commonDialog.showLoadingDialog();
        // The helper call blocks, so subscribeOn(newThread) moves it off the main thread and
        // observeOn(mainThread) brings the result back for the text views; bindUntilEvent(DESTROY)
        // disposes the stream when the activity is destroyed.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) {
                // The emitted 1 only signals that the load finished; the counts are read from the
                // helper's getters afterwards on the main thread.
                backupHelper.getLocalAndRemoteData(lastUpdate);
                emitter.onNext(1);
                emitter.onComplete();
            }
        })
         .compose(this.<Integer>bindUntilEvent(ActivityEvent.DESTROY))
         .subscribeOn(Schedulers.newThread())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Consumer<Integer>() {
             @Override
             public void accept(Integer integer) throws Exception {

                 // Checked again because this runs later on the main thread, after the background
                 // load.
                 if (backupHelper == null) {
                     return;
                 }

                 if (phone_contact_number != null)
                     phone_contact_number.setText(String.valueOf(backupHelper.getLocalCount()));

                 if (server_contact_number != null)
                     server_contact_number.setText(String.valueOf(backupHelper.getServerCount()));

                 if (commonDialog != null) {
                     commonDialog.dismissLoadingDialog();
                 }
             }
         }, new Consumer<Throwable>() {
             @Override
             public void accept(Throwable throwable) throws Exception {
                 // On an error only the dialog is dismissed; the count texts keep their previous
                 // values.
                 if (commonDialog != null) {
                     commonDialog.dismissLoadingDialog();
                 }
             }
         });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so coming back from the history screen always
        // reloads both counts.
        getLocalAndRemoteData();
    }

    private void initData() {
        if (commonDialog == null)
            commonDialog = new CommonDialog(this);
        lastUpdate = Configurations.getContactLastUpdateTime(mcontext);
        //添加服务器在联系人备份下
        if (MySubjects.getInstance().getServerSubject()
            .getCurrentRemoteServer() != null) {

            // The account info carries the current server's saved string, the address book path
            // from the user configs (passed twice) and lastUpdate; the fixed values are passed as
            // they stand.
            ContactAccountInfo info = new ContactAccountInfo(MySubjects.getInstance()
                .getServerSubject()
                .getCurrentRemoteServer()
                .saveToString(), 123, CommonData.userConfigsData.getAddressBookPath(),
                CommonData.userConfigsData.getAddressBookPath(), "", "", lastUpdate, "");
            AbsRemoteServer rs = MySubjects.getInstance()
                .getServerSubject()
                .getCurrentRemoteServer();
            // Both services get the application context rather than the activity.
            remoteServer = new CommonService(getApplicationContext(), info, rs);
            backupHelper = new ContactBackupHelper(
                new ContactLocalService(getApplicationContext(), "123"), remoteServer);
        }

        // Called even without a server; the method then returns at once because backupHelper is
        // null.
        getLocalAndRemoteData();
    }

    /**
     * 初始化标题栏
     */
    private void initActionbar() {
        ActionBar ab = getActionBar();
        if (ab != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo,new LinearLayout(this), false);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(view);
            ImageView iv_right = view.findViewById(R.id.iv_right);
            ImageView iv_action = view.findViewById(R.id.iv_action);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView tv_right = view.findViewById(R.id.tv_right);
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setImageResource(R.drawable.icon_historicalrecords);
            tv_right.setTextColor(getResources().getColor(R.color.black));
            title.setText(R.string.backup_contact_auto_set);
            tv_right.setVisibility(View.GONE);
            iv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The right-hand icon opens the backup history screen; its return triggers
            // onActivityResult, which reloads the counts.
            iv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, ActivityContactBackupHistory.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.fade_in_lenovo,R.anim.fade_out_lenovo);
                }
            });

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_contact_backup: //立即备份
                // When this returns true, the backup starts at once; otherwise it waits for
                // onRequestPermissionsResult with REQUEST_PERMISSION_CODE.
                boolean result =
                    PermissionsUtil.checkAndRequestPermission(this, REQUEST_PERMISSION_CODE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS);
                if (result) {
                    contactBackup();
                }
                break;
        }
    }

    public void contactBackup() {
        if (commonDialog == null)
            commonDialog = new CommonDialog(this);
        commonDialog.showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                // Runs on a new thread; its true or false outcome picks the toast on the main
                // thread.
                boolean result = backupHelper.contactBackup(1);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
         .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
         .subscribeOn(Schedulers.newThread())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Consumer<Boolean>() {
             @Override
             public void accept(Boolean aBoolean) throws Exception {
                 if (commonDialog != null) {
                     commonDialog.dismissLoadingDialog();
                 }
                 // On success a full count reload starts, showing the loading dialog again, and a
                 // success toast appears; on false only the failure toast appears.
                 if (aBoolean) {
                     getLocalAndRemoteData();
                     ToastTool.shortShow(getString(R.string.contacts_backup_success),ActivityContactBackup.this, true);
                 } else {
                     ToastTool.shortShow(getString(R.string.contacts_backup_failed), ActivityContactBackup.this, false);
                 }
                 if (backupHelper == null) {
                     return;
                 }

                 // These counts are written straight from the helper now, and are written again
                 // when the reload started above finishes.
                 if (phone_contact_number != null)
                     phone_contact_number.setText(String.valueOf(backupHelper.getLocalCount()));

                 if (server_contact_number != null)
                     server_contact_number.setText(String.valueOf(backupHelper.getServerCount()));
             }
         }, new Consumer<Throwable>() {
             @Override
             public void accept(Throwable throwable) throws Exception {
                 if (commonDialog != null) {
                     commonDialog.dismissLoadingDialog();
                 }
                 // An exception during backup gets the same failure toast as a false result.
                 ToastTool.shortShow(getString(R.string.contacts_backup_failed), ActivityContactBackup.this, false);
             }
         });
    }

    /**
     * 申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {//请求联系人权限
            // Backup starts only when there are exactly two results and both are granted, in the
            // order READ_CONTACTS, WRITE_CONTACTS; an empty array or either denial does nothing.
            if (grantResults != null && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                contactBackup();
            }
        }
    }
}

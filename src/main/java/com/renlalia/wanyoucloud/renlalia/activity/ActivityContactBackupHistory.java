/*
 * Lists the contact backup files stored on the current remote server for this device model, page
 * by page, and lets the user restore or delete one. onCreate builds the action bar and views, then
 * initData creates the remote service and backup helper, initList wires the adapter, and
 * loadNewData fetches the first page. Pull-to-refresh reloads from page 1 and load-more appends
 * the next page; both share the page counter, run the server call on a new thread and update the
 * list on the main thread. Restore needs a contacts permission check and a merge/cover choice,
 * while delete asks for confirmation, deletes over HTTP and reloads the list.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.carddav.model.ContactAccountInfo;
import cn.fentelin.unetworking.transport.carddav.utils.CommonService;
import cn.fentelin.unetworking.transport.carddav.utils.ContactBackupHelper;
import cn.fentelin.unetworking.transport.carddav.utils.ContactBackupService;
import cn.fentelin.unetworking.transport.carddav.utils.ContactLocalService;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.util.PermissionsUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterContactHistorylList_lenovo;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowRecycDeleted;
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

import java.util.ArrayList;
import java.util.List;

public class ActivityContactBackupHistory extends BaseActivity{
    /**
     * Created on the first delete click and reused afterwards; only its title, message and
     * callback are reset on later clicks.
     */
    private PopWindowRecycDeleted popWindowDelete;
    /**
     * Set only in initData when a current remote server exists; recoverContactStart returns
     * without doing anything while it is null.
     */
    private ContactBackupHelper backupHelper;
    /**
     * Created in initData together with backupHelper, from the current remote server's saved
     * string and the user's address book path.
     */
    private ContactBackupService remoteServer;
    private RecyclerView recyclerView;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mEmptyView;
    private AdapterContactHistorylList_lenovo adapterList;
    private CommonDialog commonDialog;
    private boolean refresh;
    /**
     * Contact last-update time read from Configurations in initData and passed into the
     * ContactAccountInfo.
     */
    private long lastUpdate = 0;
    private static final int REQUEST_PERMISSION_CODE = 101;
    /**
     * Restore mode chosen in the recover dialog: 0 when the merge row is picked, 1 when the cover
     * row is picked; it is reset to 0 every time the dialog opens.
     */
    int model = 0;
    /**
     * Next page number to request, starting at 1; loadNewData resets it and each non-empty result
     * advances it by one.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must find recyclerView before initList sets its adapter, and
        // initData must create remoteServer before loadNewData queries it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup_history_lenovo);
        initActionbar();
        initView();
        initData();
        initList();
        loadNewData();
    }

    private void initView() {
        mEmptyView=(LinearLayout)findViewById(R.id.message_empty);
        mSmartRefresh=findViewById(R.id.smartRefresh);
        recyclerView=findViewById(R.id.recyclerView);
        // Pull-down replaces the list with page 1, while pull-up appends the next page.
        mSmartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadNewData();
            }
        });
        mSmartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
    }

    /**
     * Fetches page `page` (20 items) and appends only the files whose names end in ".vcf". For
     * example, after loadNewData got a non-empty page 1, page is 2; a load-more then requests page
     * 2 and, if anything came back, moves page to 3. An empty page leaves page unchanged and adds
     * nothing.
     */
    private void loadMoreData() {
        // bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed, so the
        // main-thread callbacks don't run against a destroyed activity.
        Observable.create(new ObservableOnSubscribe<List<AbsFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AbsFile>> emitter) throws Exception {
                // The folder is the private space path, then the from_backup text formatted with
                // Build.MODEL, then the contacts backup folder name; path stays empty when
                // userConfigsData is null.
                String pack = String.format(getString(R.string.from_backup), Build.MODEL);
                String path = "";
                if (CommonData.userConfigsData != null) {
                    path = CommonData.userConfigsData.getPrivateSpaceRealPath()+"/"+pack + "/" + ActivityContactBackupHistory.this.getString(R.string.backup_name_contacts);
                }
                List<AbsFile> mData = new ArrayList<>();
                List<AbsFile> tempData;
                // Passes the page number, a page size of 20, and "mtime" and "desc" as the sort
                // arguments.
                tempData = remoteServer.getContactData(1, path, "mtime", "desc", "", 0, page,20);
                if (tempData != null && tempData.size() > 0) {
                    page++;
                    for (AbsFile file : tempData) {
                        if (file.getFileName().endsWith(".vcf")) {
                            mData.add(file);
                        }
                    }
                }
                // An empty list is emitted rather than nothing, so the consumer still runs and
                // stops the load-more indicator.
                emitter.onNext(mData);
                emitter.onComplete();
            }
        }).compose(ActivityContactBackupHistory.this.<List<AbsFile>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AbsFile>>() {
                    @Override
                    public void accept(List<AbsFile> mData) throws Exception {
                        // The footer indicator is stopped first, in both the success and the error
                        // consumer, so it never stays spinning.
                        mSmartRefresh.finishLoadMore();
                        if (mData != null) {
                            adapterList.addData(mData);
                            // Visibility depends on the whole adapter, not on the new page, so an
                            // empty extra page keeps existing rows visible.
                            if (adapterList.getData().size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                mEmptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mSmartRefresh.finishLoadMore();
                    }
                });
    }


    /**
     * Reloads from page 1 and replaces the adapter contents; called on start, on pull-down, and
     * after each delete.
     */
    public void loadNewData() {
        Observable.create(new ObservableOnSubscribe<List<AbsFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AbsFile>> emitter) throws Exception {
                // The reset happens inside subscribe, on the background thread, just before page 1
                // is requested; a non-empty result then moves page to 2.
                page = 1;
                String pack = String.format(getString(R.string.from_backup), Build.MODEL);
                String path = "";
                if (CommonData.userConfigsData != null) {
                    path = CommonData.userConfigsData.getPrivateSpaceRealPath()+"/"+pack + "/" + ActivityContactBackupHistory.this.getString(R.string.backup_name_contacts);
                }
                List<AbsFile> mData = new ArrayList<>();
                List<AbsFile> tempData;
                tempData = remoteServer.getContactData(1, path, "mtime", "desc", "", 0, page,20);
                if (tempData != null && tempData.size() > 0) {
                    page++;
                    // The first page is kept as returned, with no ".vcf" name filter.
                    mData = tempData;
                }
                emitter.onNext(mData);
                emitter.onComplete();
            }
        }).compose(ActivityContactBackupHistory.this.<List<AbsFile>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AbsFile>>() {
                    @Override
                    public void accept(List<AbsFile> mData) throws Exception {
                        mSmartRefresh.finishRefresh();
                        if (mData != null) {
                            // setList replaces all rows, so an empty result clears the list and
                            // shows the empty view.
                            adapterList.setList(mData);
                            if (mData.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                mEmptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an error only the refresh indicator stops; the rows already shown are
                        // left as they are.
                        mSmartRefresh.finishRefresh();
                    }
                });
    }

    private void initList() {
        adapterList = new AdapterContactHistorylList_lenovo();
        recyclerView.setAdapter(adapterList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Only the recover and delete views inside a row trigger onItemChildClick; other taps on
        // the row do nothing here.
        adapterList.addChildClickViewIds(R.id.recover, R.id.delete);
        adapterList.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.recover:
                        // The restore dialog opens only when PermissionsUtil returns true for
                        // READ_CONTACTS and WRITE_CONTACTS; otherwise the click ends here.
                        if (PermissionsUtil.checkAndRequestPermission(ActivityContactBackupHistory.this, REQUEST_PERMISSION_CODE, android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)) {
                            String name = adapterList.getData().get(position).getFileName();
                            showRecoverView(name);
                        }
                        break;
                    case R.id.delete:
                        // The AbsFile itself is passed, because deleteFiles sends the file object
                        // to HttpUtils rather than its name.
                        showPopWindowDelete(adapterList.getData().get(position));
                        break;
                }
            }
        });
    }

    /**
     * Shows the delete confirmation. The builder is built on every call but used only the first
     * time; the callback is replaced each time, so confirming deletes the file from the latest
     * click.
     */
    private void showPopWindowDelete(AbsFile file) {
        PopWindowRecycDeleted.Builder builder = new PopWindowRecycDeleted.Builder(this, getWindow().getDecorView());
        builder.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setFocusable(true);
        if (popWindowDelete == null) {
            popWindowDelete = new PopWindowRecycDeleted(builder);
        }
        popWindowDelete.setTitle(R.string.deleted_recycle_file);
        popWindowDelete.setMessage(R.string.deleted_file_title);
        popWindowDelete.setCallback(new PopWindowRecycDeleted.ConfirmCallback() {
            @Override
            public void onConfirm() {
                //delete
                deleteFiles(file);
            }
        });
        popWindowDelete.show();
    }

    /**
     * Deletes one file through HttpUtils.deleteFile and treats result code 1 as success; any other
     * code or an exception shows the failure toast. Either way loadNewData then reloads the list.
     */
    private void deleteFiles(AbsFile file) {
        List<AbsFile> files = new ArrayList<>();
        files.add(file);
        showLoading();
        // If the shared mode subject is 1, it is set back to 0 and its observers are notified
        // before the delete starts.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        // bindToLifecycle ties the subscription to the activity lifecycle, so the toast and reload
        // are skipped once the activity goes away.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int  resultcode = HttpUtils.deleteFile(files);
                emitter.onNext(resultcode);
                emitter.onComplete();
            }
        }).compose(ActivityContactBackupHistory.this.<Integer>bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        closeLoading();
                        if (integer == 1) {
                            ToastTool.shortShow(getString(R.string.delete_success), ActivityContactBackupHistory.this, true);
                        } else {
                            ToastTool.shortShow(getString(R.string.delete_failed), ActivityContactBackupHistory.this, false);
                        }
                        loadNewData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an exception the loading view is closed, the failure toast is shown
                        // and the list is reloaded.
                        closeLoading();
                        ToastTool.shortShow(getString(R.string.delete_failed), ActivityContactBackupHistory.this, false);
                        loadNewData();
                    }
                });
    }

    /**
     * Fills the action bar with a custom view: the back icon finishes the activity, the title
     * shows the version history text, and the right text is INVISIBLE, so it still keeps its
     * space.
     */
    private void initActionbar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            ImageView ivBack = (ImageView) view.findViewById(R.id.iv_action);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView lgTitle = (TextView) view.findViewById(R.id.tv_right);
            lgTitle.setTextColor(getResources().getColor(R.color.black));
            title.setText(R.string.versionhistory);
            lgTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens a bottom dialog for restoring the named backup. Merge (model 0) is selected by
     * default. The merge and cover rows swap the check and mode icons and set model, and the next
     * button passes the current model to recoverContactStart before closing the dialog.
     */
    private void showRecoverView(String name) {
        Dialog mCameraDialog = new Dialog(ActivityContactBackupHistory.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(ActivityContactBackupHistory.this).inflate(
                R.layout.dialog_contact_recover_view, null);
        ImageView mIvCheck1 = (ImageView) root.findViewById(R.id.iv_check_1);
        ImageView mIvCheck2 = (ImageView) root.findViewById(R.id.iv_check_2);
        ImageView mIvMerge = (ImageView) root.findViewById(R.id.iv_merge);
        ImageView mIvCover = (ImageView) root.findViewById(R.id.iv_cover);
        model=0;
        mIvCheck1.setVisibility(View.VISIBLE);
        mIvCheck2.setVisibility(View.GONE);
        mIvMerge.setVisibility(View.VISIBLE);
        mIvCover.setVisibility(View.GONE);
        root.findViewById(R.id.rl_merge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvCheck1.setVisibility(View.VISIBLE);
                mIvCheck2.setVisibility(View.GONE);
                mIvMerge.setVisibility(View.VISIBLE);
                mIvCover.setVisibility(View.GONE);
                model = 0;
            }
        });
        root.findViewById(R.id.rl_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvCheck1.setVisibility(View.GONE);
                mIvCheck2.setVisibility(View.VISIBLE);
                mIvMerge.setVisibility(View.GONE);
                mIvCover.setVisibility(View.VISIBLE);
                model = 1;
            }
        });
        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
        });
        root.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // model is read when the button is tapped, so the last row chosen decides the
                // restore mode.
                recoverContactStart(model,name);
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
        });
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // The dialog window spans the full screen width.
        lp.width =getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) uses UNSPECIFIED specs, so the measured height is the layout's natural
        // height and the window is sized to fit it.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /**
     * Runs backupHelper.contactRecover with the chosen type on a new thread behind a loading
     * dialog, then shows a success or failure toast from its boolean result. On an exception the
     * loading dialog closes with no toast.
     */
    private void recoverContactStart(int type,String name) {
        if (backupHelper == null) {
            return;
        }
        // The dialog created in initData is normally reused here; a new one is created only if the
        // field is still null.
        if (commonDialog == null) {
            commonDialog = new CommonDialog(ActivityContactBackupHistory.this);
        }
        commonDialog.showLoadingDialog();
        refresh = true;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean result = backupHelper.contactRecover(name,type);
                Log.e("TAGG","result:"+result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).compose(ActivityContactBackupHistory.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            ToastTool.shortShow(getString(R.string.contacts_restored_successfully), ActivityContactBackupHistory.this, true);
                        } else {
                            ToastTool.shortShow(getString(R.string.contacts_restored_failed), ActivityContactBackupHistory.this, false);
                        }
                        if (commonDialog != null) {
                            commonDialog.dismissLoadingDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (commonDialog != null) {
                            commonDialog.dismissLoadingDialog();
                        }
                    }
                });
    }

    /**
     * Builds the remote contact service and backup helper from the current remote server. If there
     * is no current server, both stay null, so recovery does nothing.
     */
    private void initData() {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(ActivityContactBackupHistory.this);
        }
        lastUpdate = Configurations.getContactLastUpdateTime(mcontext);
        if (MySubjects.getInstance().getServerSubject().getCurrentRemoteServer() != null) {
            // The address book path is passed twice, and lastUpdate carries the stored contact
            // update time; the same 123 value goes to ContactLocalService below as the string
            // "123".
            ContactAccountInfo contactAccountInfo = new ContactAccountInfo(MySubjects.getInstance().
                    getServerSubject().getCurrentRemoteServer().saveToString(),
                    123, CommonData.userConfigsData.getAddressBookPath(),
                    CommonData.userConfigsData.getAddressBookPath(),
                    "", "", lastUpdate,
                    "");
            AbsRemoteServer remoteDevice = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
            remoteServer = new CommonService(getApplicationContext(),
                    contactAccountInfo, remoteDevice);
            backupHelper = new ContactBackupHelper(new ContactLocalService(getApplicationContext(), "123"), remoteServer);
        }
    }
}

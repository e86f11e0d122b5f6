package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSettings;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.rxbus.RxBus;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.LenovoUtil;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;
import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver, MyRadioGroup.OnCheckedChangeListener {
    public ActivityMain.MyHandler commHandler;

    private View layout_bottom;
    private TextView tv_collect;
    private TextView tv_move;
    private TextView tv_download;
    private TextView tv_detail;
    private TextView tv_delete;

    private TextView tv_rename;

    private TextView tv_open_folder;

    /**
     * Starts at 1. The menus compare it with 5 to show the zip entries and with 13 to choose the
     * delete mode.
     */
    private int currentFragment = 1;

    private int nodeType;

    PopupWindow mShareSpacePop ;
    PopupWindow mCollectPop ;
    PopupWindow mRecentlyPop ;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after it is collected or while it is finishing are
     * dropped.
     */
    public  static class MyHandler extends Handler {
        private WeakReference<ActivityMain> mBaseActivityWeakReference;
        public MyHandler(ActivityMain baseActivity) {
            WeakReference<ActivityMain> weakReference = new WeakReference(baseActivity);
            this.mBaseActivityWeakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMain activity = (ActivityMain)this.mBaseActivityWeakReference.get();
            super.handleMessage(msg);
            if (activity != null && !activity.isFinishing()) {
                activity.handleMessageInfo(msg);
            }
        }
    }

    /**
     * Overflow menu for the current selection in the file list. Shows nothing when the selection
     * is null or empty, or when mainFileFragment is not set. Each entry runs its action, then
     * dismisses the popup.
     */
    public void showShareSpacePop() {
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles==null||selectedFiles.size()==0) {
            return;
        }
        if (mainFileFragment == null ){
            return;
        }
        boolean isInTop = mainFileFragment.isInTop();
        boolean noneIsFolder = false;
        // True whenever more than one file is selected. Detail and unzip act on one file, so this
        // disables both of them.
        noneIsFolder = selectedFiles.size() > 1;

        // Only the first selected name is checked. With several files selected, unzip is disabled
        // anyway by noneIsFolder.
        boolean isZip = FileUtil_lenovo.checkZipName(selectedFiles.get(0).getFileName());

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_share_space_more, new LinearLayout(this), false);
        TextView tv_copy = (TextView)contentView.findViewById(R.id.tv_copy);
        TextView tv_collect = (TextView)contentView.findViewById(R.id.tv_collect);
        TextView tv_move = (TextView)contentView.findViewById(R.id.tv_move);
        TextView tv_download = (TextView)contentView.findViewById(R.id.tv_download);
        TextView tv_detail = (TextView)contentView.findViewById(R.id.tv_detail);
        TextView tv_create_zip = (TextView)contentView.findViewById(R.id.tv_create_zip);
        TextView tv_unzip_files = (TextView)contentView.findViewById(R.id.tv_unzip_files);
        View view6 = contentView.findViewById(R.id.view_6);
        View view9 = contentView.findViewById(R.id.view_9);
        // 解压
        tv_unzip_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selection is read again at click time. Unzip needs exactly one file with a
                // zip name, currentFragment not 5 and nodeType 0.
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (currentFragment != 5 && nodeType == 0&&selectedFiles!=null && selectedFiles.size()==1 && FileUtil_lenovo.checkZipName(selectedFiles.get(0).getFileName())) {
                    // A file in space 2 is not unzipped while the file list is at its top level;
                    // the popup then stays open.
                    if (selectedFiles.get(0).getSpaceId()==2){
                        if (mainFileFragment.isInTop()){
                            return;
                        }
                    }
                    doUnZip();

                    //取消
                    if (mShareSpacePop!=null) {
                        mShareSpacePop.dismiss();
                    }
                }

            }
        });
        // 创建zip
        tv_create_zip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFragment != 5 && nodeType == 0) {

                    showZipDialog();

                    //取消
                    if (mShareSpacePop!=null) {
                        mShareSpacePop.dismiss();
                    }
                }
            }
        });
        // 复制
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCopy();
                if (mShareSpacePop!=null) {
                    mShareSpacePop.dismiss();
                }
            }
        });
        // 移动
        tv_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doMove();
                if (mShareSpacePop!=null) {
                    mShareSpacePop.dismiss();
                }
            }
        });
        // 下载
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileDownload();
                if (mShareSpacePop!=null) {
                    mShareSpacePop.dismiss();
                }
            }
        });
        // 收藏
        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCollect();
                if (mShareSpacePop!=null) {
                    mShareSpacePop.dismiss();
                }
            }
        });
        // 详情
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() != 1) {
                    return;
                }
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles!=null && selectedFiles.size() != 1) {
                    return;
                }
                showDetail();
                if (mShareSpacePop!=null) {
                    mShareSpacePop.dismiss();
                }
            }
        });
        // The entry offers uncollect only when every selected file is collected. One uncollected
        // file switches it to collect.
        boolean isCollected = true;
        for (AbsFile file : MySubjects.getInstance().getSelectFileSubject().getSelectedFiles()) {
            if (!file.isCollect()) {
                isCollected = false;
                break;
            }
        }
        Drawable img_left;
        Resources res;
        if (isCollected) {
            res = getResources();
            img_left = res.getDrawable(R.drawable.icon_collected_small);
            tv_collect.setText(R.string.uncollection);
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(img_left, (Drawable) null, (Drawable) null, (Drawable) null);
        } else {
            res = getResources();
            img_left = res.getDrawable(R.drawable.icon_collection_small);
            tv_collect.setText(R.string.collection);
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(img_left, (Drawable) null, (Drawable) null, (Drawable) null);
        }

        if (noneIsFolder) {
            tv_detail.setAlpha(0.5f);
            tv_detail.setClickable(false);
        } else {
            tv_detail.setAlpha(1.0f);
            tv_detail.setClickable(true);
        }

        // At the top level, move, copy and create zip are dimmed and not clickable.
        if (isInTop) {
            tv_move.setAlpha(0.5f);
            tv_move.setClickable(false);

            tv_copy.setAlpha(0.5f);
            tv_copy.setClickable(false);

            tv_create_zip.setAlpha(0.5f);
            tv_create_zip.setClickable(false);
        } else {
            // Below the top level, create zip is enabled only under the same currentFragment and
            // nodeType condition that guards its click handler.
            if (currentFragment != 5 && nodeType == 0) {
                tv_create_zip.setAlpha(1.0f);
                tv_create_zip.setClickable(true);
            } else {
                tv_create_zip.setAlpha(0.5f);
            }
            tv_move.setAlpha(1.0f);
            tv_move.setClickable(true);

            tv_copy.setAlpha(1.0f);
            tv_copy.setClickable(true);
        }
        if (noneIsFolder || !isZip) {
            tv_unzip_files.setAlpha(0.5f);
            tv_unzip_files.setClickable(false);
        } else {
            if (currentFragment != 5 && nodeType == 0) {
                tv_unzip_files.setAlpha(1.0f);
                tv_unzip_files.setClickable(true);
            } else {
                tv_unzip_files.setAlpha(0.5f);
                tv_unzip_files.setClickable(false);
            }

        }

        // Both zip rows and their separators view6 and view9 are shown or hidden together. The
        // popup height below depends on this.
        if (currentFragment != 5&&nodeType==0) {
            tv_create_zip.setVisibility(View.VISIBLE);
            tv_unzip_files.setVisibility(View.VISIBLE);
            view6.setVisibility(View.VISIBLE);
            view9.setVisibility(View.VISIBLE);
        } else {
            tv_create_zip.setVisibility(View.GONE);
            tv_unzip_files.setVisibility(View.GONE);
            view6.setVisibility(View.GONE);
            view9.setVisibility(View.GONE);
        }
        // -2 is WRAP_CONTENT for width and height, and the popup takes focus. A background
        // drawable is set so that touches outside it dismiss it.
        mShareSpacePop = new PopupWindow(contentView, -2, -2, true);
        mShareSpacePop.setOutsideTouchable(true);
        mShareSpacePop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mShareSpacePop.setOutsideTouchable(true);
        mShareSpacePop.setTouchable(true);
        //设置Popupwindow消失时监听
        mShareSpacePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The upward offset is 90 dp larger (385 against 295) when the two zip rows are visible.
        // The popup then opens above layout_bottom rather than below it.
        int height = 295;
        if (currentFragment != 5&&nodeType==0) {
            height = 385;
        } else {
            height = 295;
        }
        // Shifted 140 dp left, and up by the height in dp converted to pixels.
        mShareSpacePop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, height), android.view.Gravity.RIGHT);
    }

    /**
     * Overflow menu for collected files. Detail, change detail, rename and open folder are dimmed
     * when more than one file is selected.
     */
    public void showCollectPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_collect_more, new LinearLayout(this), false);
        TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
        TextView tv_rename = (TextView) contentView.findViewById(R.id.tv_rename);
        TextView tv_delete = (TextView) contentView.findViewById(R.id.tv_delete);
        TextView tv_detail = (TextView) contentView.findViewById(R.id.change_detail);
        TextView tv_open_folder = (TextView) contentView.findViewById(R.id.tv_open_folder);
        TextView tv_on_detail = (TextView) contentView.findViewById(R.id.tv_detail);
        // 详情
        tv_on_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles!=null && selectedFiles.size() != 1) {
                    return;
                }
                showDetail();
                if (mCollectPop!=null) {
                    mCollectPop.dismiss();
                }
            }
        });
        // 复制
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCopy();
                if (mCollectPop!=null) {
                    mCollectPop.dismiss();
                }
            }
        });
        // 重命名
        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rename needs exactly one selected file. Otherwise the popup only closes.
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()!=1){
                    if (mCollectPop!=null) {
                        mCollectPop.dismiss();
                    }
                    return;
                }
                renameCheckPermisson();
                if (mCollectPop!=null) {
                    mCollectPop.dismiss();
                }
            }
        });
        // 删除
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    return;
                }
                // currentFragment 13 passes mode 1 to the delete dialog; every other value passes
                // 2.
                if (currentFragment == 13) {
                    showPopWindowDelete(1);
                } else {
                    showPopWindowDelete(2);
                }
                if (mCollectPop!=null) {
                    mCollectPop.dismiss();
                }
            }
        });
        // 修改详情
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()!=1){
                    return;
                }
                showChangeDetail();
                if (mCollectPop!=null) {
                    mCollectPop.dismiss();
                }
            }
        });

        // 打开所在文件夹
        tv_open_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doOpenFatherFolder();
                if (mCollectPop!=null) {
                    mCollectPop.dismiss();
                }

            }
        });
        if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 1) {
            tv_detail.setAlpha(0.5f);
            tv_rename.setAlpha(0.5f);
            tv_open_folder.setAlpha(0.5f);
            tv_on_detail.setAlpha(0.5f);
        } else {
            tv_detail.setAlpha(1.0f);
            tv_rename.setAlpha(1.0f);
            tv_open_folder.setAlpha(1.0f);
            tv_on_detail.setAlpha(1.0f);
            // When the single selected entry is null, the popup is not built or shown.
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0) == null) {
                return;
            }
        }

        // a file directly under a space root (other than space 1) cannot be renamed, deleted, moved or copied
        boolean isRoot = false;
        for (AbsFile file : MySubjects.getInstance().getSelectFileSubject().getSelectedFiles()) {
            String[] str = file.getLocation().split("/");
            // Example: a location of "/photo.jpg" splits into ["", "photo.jpg"], length 2, so the
            // file counts as a root entry unless its space id is 1.
            if (file.getSpaceId() != 1 && str.length == 2) {
                isRoot = true;
                break;
            }
        }
        // One root entry anywhere in the selection disables these actions for the whole selection.
        if (isRoot) {
            tv_rename.setClickable(false);
            tv_rename.setAlpha(0.5f);
            tv_delete.setClickable(false);
            tv_delete.setAlpha(0.5f);
            tv_move.setClickable(false);
            tv_move.setAlpha(0.5f);
            tv_copy.setClickable(false);
            tv_copy.setAlpha(0.5f);
        } else {
            tv_delete.setClickable(true);
            tv_delete.setAlpha(1.0f);
            tv_move.setClickable(true);
            tv_move.setAlpha(1.0f);
        }

        mCollectPop = new PopupWindow(contentView, -2, -2, true);
        mCollectPop.setOutsideTouchable(true);
        mCollectPop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mCollectPop.setOutsideTouchable(true);
        mCollectPop.setTouchable(true);
        //设置Popupwindow消失时监听
        mCollectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Fixed 340 dp upward offset, since this popup has no optional rows.
        mCollectPop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, 340), android.view.Gravity.RIGHT);
    }

    /**
     * Overflow menu for recent files, offering only delete, change detail and detail.
     */
    public void showRecentlyPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_recently_pop, new LinearLayout(this), false);
        TextView tv_delete = (TextView) contentView.findViewById(R.id.tv_delete);
        TextView tv_detail = (TextView) contentView.findViewById(R.id.change_detail);
        TextView tv_on_detail = (TextView) contentView.findViewById(R.id.tv_detail);
        // 删除
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    return;
                }
                // Same delete mode rule as the collect menu: 1 for currentFragment 13, otherwise
                // 2.
                if (currentFragment == 13) {
                    showPopWindowDelete(1);
                } else {
                    showPopWindowDelete(2);
                }
                if (mRecentlyPop!=null) {

                    mRecentlyPop.dismiss();
                }
            }
        });
        // 修改详情
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() != 1) {
                    return;
                }
                showChangeDetail();
                if (mRecentlyPop!=null) {
                    mRecentlyPop.dismiss();
                }
            }
        });
        // 详情
        tv_on_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles!=null && selectedFiles.size() != 1) {
                    return;
                }
                showDetail();
                if (mRecentlyPop!=null) {
                    mRecentlyPop.dismiss();
                }
            }
        });

        mRecentlyPop = new PopupWindow(contentView, -2, -2, true);
        mRecentlyPop.setOutsideTouchable(true);
        mRecentlyPop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mRecentlyPop.setOutsideTouchable(true);
        mRecentlyPop.setTouchable(true);
        //设置Popupwindow消失时监听
        mRecentlyPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Detail and change detail are dimmed for a multi-selection; their handlers also refuse
        // anything but one file.
        if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 1) {
            tv_detail.setAlpha(0.5f);
            tv_on_detail.setAlpha(0.5f);
        } else {
            tv_detail.setAlpha(1.0f);
            tv_on_detail.setAlpha(1.0f);
        }
        // 201 dp upward offset for this shorter, three-entry popup.
        mRecentlyPop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, 201), android.view.Gravity.RIGHT);
    }

    MainFileFragment mainFileFragment;
    FragmentSettings fragmentSetting;
    FragmentCollect mFragmentCollect;
    /**
     * Keeps the first attached instance of each fragment type; later attachments of the same type
     * are ignored. mainFileFragment is not assigned here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        if ((this.fragmentSetting == null) && fragment instanceof FragmentSettings){
            fragmentSetting = (FragmentSettings) fragment;
        }
        if ((this.mFragmentCollect == null) && fragment instanceof FragmentCollect){
            mFragmentCollect = (FragmentCollect) fragment;
        }
    }

    /**
     * Pending handler messages are removed first, so none reach handleMessageInfo after teardown.
     * One try block wraps every stopAutoBackup call, so a RemoteException skips the remaining ids
     * but still lets unbinding and detaching run.
     */
    @Override
    protected void onDestroy() {
        RxBus.get().unRegister(this);

        if (this.commHandler != null) {
            this.commHandler.removeCallbacksAndMessages((Object)null);
        }
        try {
            LenovoUtil.backupTask.getBackupService().stopAutoBackup(0);

            LenovoUtil.backupTask.getBackupService().stopAutoBackup(1);

            LenovoUtil.backupTask.getBackupService().stopAutoBackup(3);

            LenovoUtil.backupTask.getBackupService().stopAutoBackup(2);

            LenovoUtil.backupTask.getBackupService().stopAutoBackup(4);
            LenovoUtil.backupTask.getBackupService().stopAutoBackup(5);

            LenovoUtil.backupTask.getBackupService().stopAutoBackup(6);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The stop calls go through this binding, so unbinding comes after them.
        unbindService(LenovoUtil.backupTask.getmConnection());
        unRegisterReceivers();

        // Detach from every subject so none of them calls back into a destroyed activity.
        MySubjects.getInstance().getModeSubject().Detach(this);
        MySubjects.getInstance().getServerSubject().Detach(this);
        MySubjects.getInstance().getSelectFileSubject().Detach(this);
        MySubjects.getInstance().getDeleteConfirmSubject().Detach(this);
        MySubjects.getInstance().getRenameSubject().Detach(this);
        MySubjects.getInstance().getMoveToSubject().Detach(this);
        MySubjects.getInstance().getCopyToSubject().Detach(this);
        MySubjects.getInstance().getZipToSubject().Detach(this);
        MySubjects.getInstance().getUploadTaskSubject().Detach(this);
        MySubjects.getInstance().getWithOutTaskSubject().Detach(this);
        super.onDestroy();
    }

    private NetworkConnectionReceiver networkConnectionReceiver;
    private OpenFolderBroadcastReceiver openFolderBroadcastReceiver;

    /**
     * Listens for connectivity changes, then reads the network state once right after registering.
     */
    private void registerBroadcastReceivers() {
        this.networkConnectionReceiver = new NetworkConnectionReceiver();
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.networkConnectionReceiver, connectionFilter);

        NetworkUtil.getNetworkState(this);
    }

    /**
     * Each receiver is unregistered only if it was created, since unregistering one that was never
     * registered throws.
     */
    private void unRegisterReceivers() {
        if (networkConnectionReceiver != null) {
            this.unregisterReceiver(this.networkConnectionReceiver);
        }

        if (this.openFolderBroadcastReceiver != null) {
            this.unregisterReceiver(this.openFolderBroadcastReceiver);
        }
    }

}

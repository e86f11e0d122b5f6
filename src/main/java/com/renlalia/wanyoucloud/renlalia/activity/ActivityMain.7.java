package com.renlalia.wanyoucloud.renlalia.activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogShareDetail;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowRecycDeleted;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityMain extends RxFragmentActivity implements View.OnClickListener
        , IObserver, MyRadioGroup.OnCheckedChangeListener {

    /**
     * Extra keys read by ActivityPermissionManage; TYPE 1 is sent from the permissions action.
     */
    public static String NODE_PATH = "NODE_PATH";
    public static String TYPE = "TYPE";


    MainFileFragment mainFileFragment;
    FragmentLocal mFragmentLocal;
    FragmentShareItem mFragmentShareFile;
    FragmentSearch fragmentSearch;
    FragmentRecycle fragmentRecycle;
    FragmentCategory mFragmentCategory;

    private DrawerLayout mDrawerLayout;
    private MyRadioGroup rpTab;
    private RadioButton rb_file;
    private ImageView add_main;
    private PopWindowRecycDeleted popWindowDelete;
    private View layout_bottom;

    private volatile boolean isBackPressed = false;
    /**
     * Starts on fragment 1, the file tab that Back returns to.
     */
    private int currentFragment = 1;
    public MyHandler commHandler;

    /**
     * Holds the activity through a weak reference so queued messages do not keep it alive.
     * Messages are dropped once it is collected or finishing.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ActivityMain> mBaseActivityWeakReference;

        public MyHandler(ActivityMain activity) {
            this.mBaseActivityWeakReference = new WeakReference<ActivityMain>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            ActivityMain activity = mBaseActivityWeakReference.get();
            super.handleMessage(msg);
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.handleMessageInfo(msg);
                }
            }
        }
    }

    private Animation add_rotate_showAnim;

    /**
     * Visibility is checked first so unchanged views are not set again.
     */
    private void hidebuttombar(){
        if (layout_bottom.getVisibility() != View.GONE){
            layout_bottom.setVisibility(View.GONE);
        }
        if (add_main.getVisibility() != View.GONE){
            add_main.setVisibility(View.GONE);
        }
    }
    private void showaddmian(){
        if (add_main.getVisibility() != View.VISIBLE) {
            add_main.setVisibility(View.VISIBLE);
        }
    }
    private void showbuttombar(){
        if (layout_bottom.getVisibility() != View.VISIBLE){
            layout_bottom.setVisibility(View.VISIBLE);
        }
        switchBottomBar();
    }

    /**
     * operationSource picks the text: 1 is permanent deletion from the recycle bin, 2 is moving to
     * the recycle bin, 3 is deleting local files. Any other value keeps whatever title and message
     * the popup showed last.
     */
    private void showPopWindowDelete(int operationSource) {
        PopWindowRecycDeleted.Builder builder = new PopWindowRecycDeleted.Builder(this, getWindow().getDecorView());
        builder.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setFocusable(true);
        // The popup is shared with doRecover and built only once, so the width chosen here applies
        // only if this method creates it first.
        if (popWindowDelete == null) {
            popWindowDelete = new PopWindowRecycDeleted(builder);
        }
        if (operationSource == 1) {
            popWindowDelete.setTitle(R.string.deleted_recycle_file);
            popWindowDelete.setMessage(R.string.deleted_file_title);
        } else if (operationSource == 2) {
            popWindowDelete.setTitle(R.string.popup_delete_title);
            popWindowDelete.setMessage(R.string.to_recycle);
        }else if (operationSource == 3){
            popWindowDelete.setTitle(R.string.popup_delete_title);
            popWindowDelete.setMessage(R.string.deleted_file_title);
        }
        // The callback is replaced on every show, so confirming runs only the action of the latest
        // request.
        popWindowDelete.setCallback(new PopWindowRecycDeleted.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The actual deletion is performed by whoever observes the delete-confirm subject.
                MySubjects.getInstance().getDeleteConfirmSubject().Notify();
            }
        });
        popWindowDelete.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back in selection mode (mode 1) only leaves that mode. The selection is cleared and
        // announced before the mode switch is announced.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            return true;
        }

        // Leaving search returns to the file tab. The keyboard is hidden first, and
        // CommonData.currentSpace is restored from the file tab so later operations target its
        // space.
        if (currentFragment == 5) {
            fragmentSearch.hideKeyBoard();
            rpTab.check(rb_file.getId());
            switchFragment(1);
            CommonData.currentSpace = mainFileFragment.getSpace();
            showbuttombar();
            showaddmian();
            return true;
        }
        if (currentFragment == 14){
            rpTab.check(rb_file.getId());
            if (mFragmentCategory != null)
                mFragmentCategory.cancleSearch();
            switchFragment(1);
            CommonData.currentSpace = mainFileFragment.getSpace();
            showbuttombar();
            showaddmian();
            return true;
        }

        // The recycle bin is left only when its fragment returns true. Otherwise the key falls
        // through to the exit check below.
        if (currentFragment == 7 && fragmentRecycle.onBackKeyPressed()) {
            rpTab.check(rb_file.getId());
            switchFragment(1);
            CommonData.currentSpace = mainFileFragment.getSpace();
            showbuttombar();
            showaddmian();
            return true;
        }
        if (currentFragment==10){
            rpTab.check(rb_file.getId());
            switchFragment(1);
            CommonData.currentSpace = mainFileFragment.getSpace();
            showbuttombar();
            showaddmian();
            return true;
        }
        if (currentFragment==13){
            rpTab.check(rb_file.getId());
            switchFragment(1);
            CommonData.currentSpace = mainFileFragment.getSpace();
            showbuttombar();
            showaddmian();
            return true;
        }
        // Fragment 11 goes back to tab 2 rather than the file tab, and currentSpace is not reset.
        if (currentFragment==11){
            rpTab.check(rb_file.getId());
            switchFragment(2);
            showbuttombar();
            showaddmian();
            return true;
        }
        // The file tab consumes Back while it reports handling it itself.
        if (currentFragment == 1 && mainFileFragment.onBackKeyPressed()) {
            return true;
        }
        if (currentFragment==5){
            rpTab.check(rb_file.getId());
            switchFragment(1);
            CommonData.currentSpace = mainFileFragment.getSpace();
            showbuttombar();
            showaddmian();
            return true;
        }
        // Double-press to exit. The first press arms the flag and shows the toast; a second press
        // before the flag is reset finishes with RESULT_OK.
        if (!isBackPressed) {
            isBackPressed = true;
            showShutdownToast();
            return false;
        }else {
            setResult(RESULT_OK);
            finish();
            return true;
        }


    }


    /**
     * Uses the application context so the toast outlives the activity. After 1500 ms the flag is
     * cleared and the toast cancelled. If commHandler is null, the flag is never cleared, so the
     * next Back press exits.
     */
    public void showShutdownToast() {
        final Toast toast = Toast.makeText(BaseApplication.getThis(), R.string.press_again_to_exit
                , Toast.LENGTH_SHORT);
        toast.show();
        if (commHandler != null) {
            commHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackPressed = false;
                    toast.cancel();
                }
            }, 1500);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_recycler:
                switchFragment(7);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.add_main:
                // The rotation plays while the add view opens.
                add_main.startAnimation(add_rotate_showAnim);
                showaddview();
                setCId();
                break;
            case R.id.tv_download://下载
                fileDownload();
                break;
            case R.id.tv_delete://删除
                // In the local view (13) files are deleted directly; elsewhere they go to the
                // recycle bin.
                if (currentFragment == 13) {
                    showPopWindowDelete(3);
                }else {
                    showPopWindowDelete(2);
                }
                break;
            case R.id.tv_move://移动
                // Moving is not offered for local files.
                if (currentFragment == 13) {

                } else {
                    doMove();
                }
                break;
            case R.id.tv_dynamic://共享动态
                // Share activity is shown only for a single selected file.
                List<AbsFile> fileNumber = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (fileNumber.size() == 1) {
                    showChangeDetail();
                }
                break;
            case R.id.tv_collect://收藏
                doCollect();
                break;
            case R.id.tv_more://更多操作
                List<AbsFile> moreList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                // Acts only when the selection is non-empty and every selected file has a node
                // path.
                if (moreList == null || moreList.size() == 0) {
                    return;
                }
                boolean more = true;
                for (AbsFile file : moreList){
                    if(TextUtils.isEmpty(file.getNodePath())){
                        more = false;
                        break;
                    }
                }
                if(more == false) return;
                // The popup is chosen by the current fragment; for fragments 1, 5 and 14 the space
                // of the first selected file decides.
                if (currentFragment == 2 || currentFragment == 11) {
                    showCollectPop();
                } else if (currentFragment == 3) {
                    showRecentlyPop();
                } else if (currentFragment == 1 || currentFragment == 5 || currentFragment == 14) {
                    if (moreList == null || moreList.size() == 0) {
                        return;
                    }
                    // space id 3 is the shared space
                    if (3 == moreList.get(0).getSpaceId()) {
                        showShareSpacePop();
                    } else {
                        showPersonalSpacePop();
                    }
                }
                break;
            case R.id.tv_share_delete://删除分享历史
                mFragmentShareFile.deleteShareHistory();
                break;
            case R.id.tv_share_copy://复制链接
                showSharePop();
                break;
            case R.id.ll_message:
                startActivity(new Intent(this, MessageActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.ll_back: //手机相册
                startActivity(new Intent(this, ActivityPhoneBackup.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.ll_wachat_back: //微信备份
                startActivity(new Intent(this, ActivityWechatBackup2.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.tv_delete_history://删除历史记录
                recentDelete();
                break;
            case R.id.tv_delete_recycle://删除回收站文件
                // At the recycle bin root, delete and recover do nothing.
                if (fragmentRecycle != null && fragmentRecycle.isRoot()) {

                } else {
                    showPopWindowDelete(1);
                }
                break;
            case R.id.tv_recover://恢复
                if (fragmentRecycle != null && fragmentRecycle.isRoot()) {

                } else {
                    doRecover();
                }
                break;
            case R.id.tv_rename://重命名
                int selectedFileNumberRename = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
                if (selectedFileNumberRename == 1) {
                    if (currentFragment == 13) {
                        doRename();
                    }else {
                        renameCheckPermisson();
                    }
                }
                break;
            case R.id.tv_share://分享
                // In the local view a single selection is required. A directory is opened instead
                // of shared.
                if (currentFragment == 13) {
                    if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() != 1){
                        return;
                    }
                    AbsFile file = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
                    if (file.isDirectory()){
                        mFragmentLocal.openFolder(file);
                        return;
                    }else {
                        // Local entries wrap a java.io.File, which the cast relies on.
                        File file1 = (File) file.getOriginFile();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        Uri uri;
                        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(this, "com.renlalia.wanyoucloud.provider", file1);
                        }else {
                            uri = Uri.fromFile(file1);
                        }

                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType(FileUtil_lenovo.getMIMEString(file));
                        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
                    }
                }else {
                    List<AbsFile> shareList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                    // Remote sharing supports exactly one file; more or none shows a toast.
                    if (shareList == null || shareList.size() != 1) {
                        ToastTool.shortShow(getString(R.string.share_not_select_more), this, false);
                    } else {
                        showShareView ();
                    }
                }
                break;
            case R.id.tv_share_detail://查看分享详情
                showShareDetail();
                break;
            case R.id.tv_permissions://权限管理
                Intent intent = new Intent(this, ActivityPermissionManage.class);
                // Uses the first selected file, so at least one must be selected.
                intent.putExtra(NODE_PATH,MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0).getRealPath ());
                intent.putExtra(TYPE,1);
                startActivity(intent);
                break;
            case R.id.tv_detail://文件详情
                int num =  MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
                if (num != 1){
                    return;
                }
                List<AbsFile> list = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (list == null || list.size()!=1){
                    return;
                }
                DialogFileDetail dialog = new DialogFileDetail(this,list.get(0), R.style.customizedDialog);
                dialog.show();
                break;
            case R.id.tv_open_folder:
                doOpenFatherFolder();
                break;
            case R.id.ll_share_file:
                switchFragment(10);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            default:
                break;
        }
    }

    private void showShareDetail() {
        List<AbsFile> selectedList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedList != null&&selectedList.size()==1){
            DialogShareDetail  dialog= new DialogShareDetail(this,selectedList.get(0));
            dialog.show();
        }
    }

    /**
     * Every selected file must have a node path, otherwise nothing happens.
     */
    public void fileDownload() {
        List<AbsFile> downloadList=MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        boolean download = true;
        for (AbsFile file : downloadList){
            if(TextUtils.isEmpty(file.getNodePath())){
                download = false;
                break;
            }
        }
        if(download == false) return;
        setCId();
        // With no default download directory set, the user picks one first (request code 1000)
        // instead of downloading.
        if ("".equals(Configurations.getDownDefault(this))) {
            //路径未设置
            Intent intent = new Intent(this, ActivityDownloadDir.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1000);

        } else {
            if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
                Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                // When transfer is not allowed on the current network, the download starts only
                // after the user confirms the dialog. Confirming stores the setting first.
                if (!NetworkUtil.shouldAllowTransmit()) {
                    new DialogAlert.Builder(this, R.style.customizedEditTextDialog)
                            .setTitle(R.string.network_wifi_unavailable)
                            .showSubTitle(R.string.network_allow_none_wifi)
                            .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                @Override
                                public void confirm() {
                                    Configurations.setWifiOnly(true, ActivityMain.this);
                                    download();
                                }
                            })
                            .show();
                } else {
                    download();
                }
            }
        }
    }

    /**
     * Built from the first selected file only. The link is the server URL and port followed by the
     * share URL; the password line is added only when a share code exists.
     */
    private void showSharePop() {
        List<AbsFile> urlList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        String str = "";
        if(TextUtils.isEmpty(urlList.get(0).getShareCode())){
            str = "链接："+String.format("\n%s",
                    CommonData.getServerUrlPort()+urlList.get(0).getShareUrl()
            );
        }else {
            str = "链接："+ String.format("\n%s \n密码：%s",
                    CommonData.getServerUrlPort()+urlList.get(0).getShareUrl(),
                    urlList.get(0).getShareCode()
            );
        }
        TextUtil.copy(this, str);
        Toast.makeText(this, getResources().getString(R.string.copy_success), Toast.LENGTH_LONG).show();
    }



    /**
     * Works on a single selection that has a node path.
     */
    private void doOpenFatherFolder(){
        int selectedFileNumberOpenFolder =MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
        if(selectedFileNumberOpenFolder != 1) return;
        List<AbsFile> list=MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if(TextUtils.isEmpty(list.get(0).getNodePath())){
            return;
        }
        openCurrentFatherFolder(list.get(0));
        //go to normal
        MySubjects.getInstance().getModeSubject().setMode(0);
        MySubjects.getInstance().getModeSubject().Notify();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
        return;
    }


    private void doRecover() {
        PopWindowRecycDeleted.Builder builder = new PopWindowRecycDeleted.Builder(this, getWindow().getDecorView());
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setFocusable(true);
        // Reuses the popup created by showPopWindowDelete if it exists; the MATCH_PARENT width is
        // then ignored.
        if (popWindowDelete == null) {
            popWindowDelete = new PopWindowRecycDeleted(builder);
        }
        popWindowDelete.setTitle(R.string.dorecoverconfirm);
        popWindowDelete.setMessage(R.string.out_recycle);
        popWindowDelete.setCallback(new PopWindowRecycDeleted.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // fragmentRecycle may be null if the recycle bin was never shown.
                if (fragmentRecycle != null) {
                    fragmentRecycle.doRecover();
                }
            }
        });
        popWindowDelete.show();
    }


    private void doCopy() {
        Intent copyIntent = new Intent(this, ActivityFileOperation.class);
        copyIntent.putExtra("MODE", 0);
        startActivity(copyIntent);
    }

    private void doUnZip(){
        Intent unzipIntent = new Intent(this,ActivityFileOperation.class);
        unzipIntent.putExtra("MODE",2);
        startActivity(unzipIntent);
    }


    /**
     * Preselects only the base name in the edit box. For "photo.jpg" extPos is 5, so just "photo"
     * is highlighted. Directories, names with no dot (-1) and names starting with a dot (0) select
     * the whole name.
     */
    private void doRename(){
        AbsFile file = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
        String name = file.getFileName();
        int extPos;
        if (file.isFile())
            extPos = name.lastIndexOf(".");
        else
            extPos = name.length();
        if (extPos <= 0)
            extPos = name.length();
        new DialogEditText.Builder(this, R.style.customizedEditTextDialog)
                .setTitle(R.string.rename_title)
                .hideSubTitle()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHintRes(R.string.rename_hint)
                .setContentText(file.getFileName())
                .setSelectTextWidth(extPos)
                .setRequestFocus()
                .setConfirmCallback(new DialogEditText.ConfirmCallback() {
                    @Override
                    public void confirm(String content) {
                        // Rejects empty names and names made only of whitespace.
                        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())){
                            Toast.makeText(ActivityMain.this,R.string.folder_cannot_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // The limit is on UTF-8 bytes, not characters. A CJK character takes 3
                            // bytes, so 78 of them (234 bytes) pass and 79 (237 bytes) are
                            // rejected.
                            if (content.getBytes("UTF-8").length > 235){
                                Toast.makeText(ActivityMain.this,getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (!FileUtil_lenovo.isFolderLegal(content)){
                            Toast.makeText(ActivityMain.this,getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The rename itself is done by observers of the rename subject; this
                        // activity only validates and publishes the new name.
                        MySubjects.getInstance().getRenameSubject().setNewName(content);
                        MySubjects.getInstance().getRenameSubject().Notify();
                    }
                }).show();
    }

}

/*
 * Lets the user pick local videos and start uploading them to a destination folder on the current
 * remote server. onCreate registers the activity with the shared mode and file-selection subjects,
 * and onDestroy undoes that registration. The activity reads the destination from its launch
 * intent, or later from ActivityUploadPath, and stores it per server in ServerContainer. It
 * switches between a file list fragment and an album picker fragment that share one container.
 * Upload runs a background check on the selected files, then either opens a popup or hands the
 * destination to UpLoadIntentService and finishes. Update(id) reacts to subject notifications by
 * refreshing the upload button count and the select-all label.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShowAlbum;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmnetUpdateVideo;
import com.renlalia.wanyoucloud.renlalia.popup.FileConfllctPopWindow;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ActivityUploadVideos extends BaseFragmentActivity implements View.OnClickListener , AdapterView.OnItemClickListener, IObserver {

    private static final String TAG = "ActivityUploadServer";

    private Button btn_upload;
    private TextView tv_dir;
    private FragmnetUpdateVideo fragmentLocal;
    private LinearLayout mLlChooseImage;
    private TextView mTvLeft;
    private TextView mTvCancle;
    private boolean isAll;
    private TextView mTitle;
    private String sFormat;
    private String title;
    private AbsRemoteServer mServer;
    private ImageView mIvMore;
    private TextView tv_right;
    /**
     * Created on the first upload() and reused by later calls, so repeated uploads share one
     * loading dialog.
     */
    private CommonDialog mLoadDiaalog;
    private String nodePath;
    private String realPath;
    /**
     * 1, 2 and 3 choose the fallback folder label in initView. Values 2 and 3 also require a
     * non-empty realPath before upload is allowed.
     */
    private int destSpace;
    private String destLocation;

    private FragmentShowAlbum mFragmentShowAlbum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both attachments happen before super.onCreate. Update can therefore be called as soon as
        // either subject notifies, and it relies on btn_upload and fragmentLocal, which are only
        // set later in this method.
        MySubjects.getInstance().getModeSubject().Attach(this);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(true);
        MySubjects.getInstance().getSelectFileSubject().Attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_images);

        MySubjects.getInstance().getModeSubject().setMode(0);
        // mServer must be set before initView, which keys the upload path by this server's
        // identifier.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        initActionBar();
        initView();
        initFragments();
    }

    /**
     * Looks up both fragments by tag first, so a recreated activity reuses the instances the
     * FragmentManager restored instead of stacking duplicates in the same container. The album
     * picker is always hidden at the end, so the file list is what shows first.
     */
    private void initFragments() {
        if (fragmentLocal == null) {
            fragmentLocal = (FragmnetUpdateVideo) getSupportFragmentManager().findFragmentByTag("SHOWIMAGE");
        }
        if (fragmentLocal == null) {
            fragmentLocal = new FragmnetUpdateVideo();
        }
        if (mFragmentShowAlbum == null){
            mFragmentShowAlbum = (FragmentShowAlbum) getSupportFragmentManager().findFragmentByTag("ALBUMIMAGE");
        }
        if (mFragmentShowAlbum == null){
            // The argument 1 is passed to FragmentShowAlbum's constructor as is; its meaning is
            // not visible here.
            mFragmentShowAlbum = new FragmentShowAlbum(1);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!fragmentLocal.isAdded()) {
            transaction.add(R.id.fragment_container_local, fragmentLocal, "SHOWIMAGE");
        }
        if (!mFragmentShowAlbum.isAdded()){
            transaction.add(R.id.fragment_container_local, mFragmentShowAlbum, "ALBUMIMAGE");
        }
        transaction.hide(mFragmentShowAlbum);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the all-selected flag is reset here; the selected-files list itself is left in the
        // subject.
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(false);
        MySubjects.getInstance().getModeSubject().Detach(this);
        MySubjects.getInstance().getSelectFileSubject().Detach(this);
    }

    /**
     * The custom header views are only wired when an action bar exists. title is set either way
     * because it is later used to restore the header text when the album picker closes.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.action_bar_upload_image, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customView);
            mLlChooseImage = (LinearLayout) customView.findViewById(R.id.choose_image);
            mTvLeft = (TextView) customView.findViewById(R.id.tv_left);
            mTitle = (TextView) customView.findViewById(R.id.tv_title);
            tv_right = (TextView) customView.findViewById(R.id.tv_right);
            mIvMore = (ImageView) customView.findViewById(R.id.image_more);
            mTvCancle = (TextView) customView.findViewById(R.id.tv_canlce);
            mLlChooseImage.setOnClickListener(this);
            mTitle.setText(getString(R.string.all_video));
            mTvCancle.setOnClickListener(this);
            tv_right.setOnClickListener(this);
            mTvLeft.setOnClickListener(this);
            mTvLeft.setText(R.string.select_files_select_all);
        }
        isAll = true;
        title = getString(R.string.all_video);
    }

    private void initView() {
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        tv_dir = (TextView) findViewById(R.id.tv_upload_folder);
        tv_dir.setOnClickListener(this);
        // The path built from the intent extras becomes this server's upload path in
        // ServerContainer. The upload button and onItemClick read it back from there.
        SmartPath uploadPath = new SmartPath();
        Intent data = getIntent();
        nodePath = data.getStringExtra("DEST_NODE_PATH");
        realPath = data.getStringExtra("DEST_REAL_PATH");
        destSpace =  data.getIntExtra("DEST_SPACE",0);
        destLocation = data.getStringExtra("DEST_LOCATION");
        uploadPath.appendSelf(nodePath, realPath, true);
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), uploadPath);
        if (!TextUtils.isEmpty(destLocation)) {
            // Shows only the last path segment. For example, "a/b/c" becomes "c", and "a/b/"
            // becomes "b" because split drops trailing empty strings. "/" splits into an empty
            // array, so the else branch shows "/" itself.
            String[] names = destLocation.split("/");
            if (names != null && names.length > 0) {
                tv_dir.setText(names[names.length - 1]);
            } else {
                tv_dir.setText(destLocation);
            }
        } else {
            // Without a location, the label comes from the space number. Any value other than 1, 2
            // or 3 leaves the label as the layout set it.
            if (destSpace == 1) {
                tv_dir.setText(getString(R.string.person_space));
            } else if (destSpace == 2) {
                tv_dir.setText(getString(R.string.bulletin_board));
            } else if (destSpace == 3) {
                tv_dir.setText(getString(R.string.share_space));
            }
        }
        now = new ArrayList<>();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the album picker if it is showing and consumes the key. Only when the
        // file list is already showing does it leave the screen: it tells the fragment, resets the
        // mode to 0, notifies observers and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragmentShowAlbum != null && !mFragmentShowAlbum.isHidden()){
                mTitle.setText(title);
                mTvLeft.setVisibility(View.VISIBLE);
                mIvMore.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                mTvCancle.setVisibility(View.GONE);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.show(fragmentLocal);
                transaction.hide(mFragmentShowAlbum);
                transaction.commit();
                return true;
            }
            fragmentLocal.onBackKeyPressed();
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Called with the chosen album's files. It hands them to the file list fragment and switches
     * back to it. The header shows the album name, but the title field is not changed.
     */
    public void showAlbumImage(List<AbsFile> images, boolean isSupportUpload, String album_name) {
        if (mTitle != null && !TextUtils.isEmpty(album_name))
            mTitle.setText(album_name);
        mTvLeft.setVisibility(View.VISIBLE);
        mIvMore.setVisibility(View.VISIBLE);
        mTvCancle.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragmentLocal != null) {
            fragmentLocal.setAlbumImages(images, isSupportUpload);
        }
        transaction.show(fragmentLocal);
        transaction.hide(mFragmentShowAlbum);
        transaction.commit();
    }
    @Override
    public void onClick(View v) {
        // A transaction is opened for every click, but only the choose_image and tv_canlce cases
        // commit it. The other cases leave it uncommitted.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.btn_upload:
                SmartPath uploadPath = ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier());
                // The checks run in a fixed order, and the first one that fails shows its message
                // and stops: no upload folder name, nothing selected, space 2 or 3 without a real
                // path, no network, and then mobile data not allowed.
                if (uploadPath.nameString().length() == 0) {
                    Toast.makeText(this, R.string.upload_dir_not_specified, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    Toast.makeText(this, R.string.no_select, Toast.LENGTH_SHORT).show();
                    break;
                }
                if ((destSpace == 2 || destSpace == 3) && TextUtils.isEmpty(realPath)) {
                    Toast.makeText(this, getString(R.string.create_folder_hint_title_2), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    break;
                }
                // When transmission is not allowed, upload only proceeds if the user confirms the
                // dialog. Confirming also saves permission to use mobile data for later transfers.
                if (!NetworkUtil.shouldAllowTransmit()) {
                    new DialogAlert.Builder(this, R.style.customizedEditTextDialog)
                            .setTitle(R.string.network_wifi_unavailable)
                            .showSubTitle(R.string.network_allow_none_wifi)
                            .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                @Override
                                public void confirm() {
                                    Configurations.setMobileDataAllowed(true, ActivityUploadVideos.this);
                                    upload();
                                }
                            }).show();
                    break;
                }
                upload();
                break;
            case R.id.choose_image:
                Log.e("ActivityUploadServer", "开始加载相册");
                // Switching to the album picker hides the select-all, more and right-hand controls
                // and shows the cancel control instead. tv_canlce and the back key reverse exactly
                // these changes.
                mTvLeft.setVisibility(View.INVISIBLE);
                mIvMore.setVisibility(View.INVISIBLE);
                mTvCancle.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.GONE);
                mTitle.setText(getString(R.string.select_album));
                transaction.hide(fragmentLocal);
                transaction.show(mFragmentShowAlbum);
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_canlce:
                mTitle.setText(title);
                mTvLeft.setVisibility(View.VISIBLE);
                mIvMore.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                mTvCancle.setVisibility(View.GONE);
                transaction.show(fragmentLocal);
                transaction.hide(mFragmentShowAlbum);
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_left:
                if (fragmentLocal != null) {
                    // The fragment toggles the selection, and the label is then read back from the
                    // subject's all-selected flag rather than tracked here.
                    fragmentLocal.selectAll();
                }
                if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                    mTvLeft.setText(getString(R.string.select_files_deselect_all));
                } else {
                    mTvLeft.setText(getString(R.string.select_files_select_all));
                }
                break;
            case R.id.tv_right:
                // Leaves the screen the same way as the back key, except that
                // fragmentLocal.onBackKeyPressed is not called.
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
                this.finish();
                break;

            case R.id.tv_upload_folder:
                Intent dir = new Intent(ActivityUploadVideos.this, ActivityUploadPath.class);
                // onActivityResult only accepts a result for this request code 2000 when the
                // result code is 2001.
                startActivityForResult(dir, 2000);
                break;

        }
    }

    /**
     * Shows the loading dialog and runs HttpUtils.checkList on a new thread with the selected
     * files and the destination. The boolean result arrives on the main thread. True opens the
     * popup from showHint, and false starts the upload with cover value 0. An error only dismisses
     * the dialog and shows no message.
     */
    private void upload() {
        if (mLoadDiaalog == null) {
            mLoadDiaalog = new CommonDialog(ActivityUploadVideos.this);
        }
        mLoadDiaalog.showLoadingDialog();
        //开始检索文件
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                //获取选中的所有的文件
                List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                // If the selection is empty, nothing is emitted and the stream never completes, so
                // neither consumer runs.
                if (files.size() == 0) {
                    return;
                }
                e.onNext(HttpUtils.checkList(files, destSpace, realPath));
                e.onComplete();
            }
        }).compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (mLoadDiaalog != null) {
                            mLoadDiaalog.dismissLoadingDialog();
                        }
                        if (aBoolean) {
                            showHint();
                        } else {
                            uploadFile(false, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (mLoadDiaalog != null) {
                            mLoadDiaalog.dismissLoadingDialog();
                        }
                    }
                });
    }

    /**
     * Only the destination, the direction 0 and the cover value are passed to the service; the
     * selected files are not put in the bundle. The activity finishes right after the service is
     * started.
     */
    private void uploadFile(boolean isCheck, int isCover) {
        Intent intent = new Intent(ActivityUploadVideos.this, UpLoadIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("DIRECTION", 0);
        bundle.putString("DEST_NODE_PATH", nodePath);
        bundle.putString("DEST_REAL_PATH", realPath);
        bundle.putInt("DEST_SPACE", destSpace);
        bundle.putInt("IS_COVER", isCover);
        bundle.putString("DEST_LOCATION", destLocation);
        intent.putExtras(bundle);
        startService(intent);
        ActivityUploadVideos.this.finish();
    }

    /**
     * The popup spans the full width with wrap-content height, is anchored to the window's decor
     * view and takes focus. Its callback receives the user's choice.
     */
    private void showHint() {
        FileConfllctPopWindow.Builder builder = new FileConfllctPopWindow.Builder(ActivityUploadVideos.this, getWindow().getDecorView());
        builder.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        builder.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        FileConfllctPopWindow confirm = new FileConfllctPopWindow(builder);
        confirm.setCallback(new FileConfllctPopWindow.ConfirmCallback() {
            @Override
            public void onConfirm(int which) {
                // -1 starts nothing and the activity stays open. Any other value is passed
                // unchanged to the service as IS_COVER.
                if (which != -1) {

                    //资源有冲突,直接覆盖上传
                    uploadFile(true, which);
                }
            }
        });
        confirm.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rebuilds the folder label from the path stored for this server. A null path or an empty
        // node path shows the not-specified text. Otherwise the last "/" segment is shown, as in
        // initView.
        SmartPath upload = ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier());
        if (upload == null || TextUtils.isEmpty(upload.nodePath())) {
            tv_dir.setText(R.string.upload_dir_not_specified);
        } else {
            String path = upload.nodePath();
            String[] names = path.split("/");
            if (names != null && names.length > 0) {
                tv_dir.setText(names[names.length - 1]);
            } else {
                tv_dir.setText(upload.nodePath());
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces all four destination fields and this server's stored upload path. Unlike
        // initView, an empty location clears the label instead of falling back to the space name.
        if (requestCode == 2000 && resultCode == 2001) {
            nodePath = data.getStringExtra("DEST_NODE_PATH");
            realPath = data.getStringExtra("DEST_REAL_PATH");
            destSpace = data.getIntExtra("DEST_SPACE", 0);
            destLocation = data.getStringExtra("DEST_LOCATION");
            SmartPath newPath = new SmartPath(nodePath, realPath, true);
            if (!TextUtils.isEmpty(destLocation)) {
                String[] names = destLocation.split("/");
                if (names != null && names.length > 0)
                    tv_dir.setText(names[names.length - 1]);
                else
                    tv_dir.setText(destLocation);
            } else {
                tv_dir.setText("");
            }
            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), newPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Set to an empty list in initView.
     */
    List<AbsFile> now;
    @Override
    public void Update(int id) {
        // Id 0 refreshes the file list. In mode 2 it empties the selection before the button is
        // relabelled, so the count shown is then zero.
        if (id == 0) {
            Log.e(TAG, "onItemLongClick: " + id + "|ID_MODE|" + MySubjects.getInstance().getModeSubject().getMode());
            fragmentLocal.refreshData();
            if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            }
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                // The count is wrapped in parentheses. For example, 3 selected files are formatted
                // into upload_upload_format with "(3)", while none uses upload_upload with an
                // empty string.
                sFormat = String.format(getResources().getString(R.string.upload_upload_format), "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
            } else {
                sFormat = String.format(getResources().getString(R.string.upload_upload), "");
            }
            btn_upload.setText(sFormat);
        } else if (id == 4) {
            if (fragmentLocal != null) {
                // Counts as all selected only when the selection is non-empty and the same size as
                // the fragment's current files. For example, 5 of 5 is true, 4 of 5 is false, and
                // 0 of 0 is false.
                boolean isSelectedAll = (fragmentLocal.getCurrentFiles().size() == MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()) && (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0);
                Log.e(TAG, "selectAll:" + isSelectedAll);
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(isSelectedAll);
            }
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                sFormat = String.format(getResources().getString(R.string.upload_upload_format), "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
            } else {
                sFormat = String.format(getResources().getString(R.string.upload_upload), "");
            }
            btn_upload.setText(sFormat);
            // A selection change in mode 2 moves the mode to 1. Observers are not notified of this
            // change here.
            if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                MySubjects.getInstance().getModeSubject().setMode(1);
            }
            // The label reflects the flag just computed above when fragmentLocal exists. Otherwise
            // it reflects whatever value the subject already held.
            if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                Log.e(TAG, "333");
                mTvLeft.setText(R.string.select_files_deselect_all);
            } else {
                Log.e(TAG, "444");
                mTvLeft.setText(R.string.select_files_select_all);
            }
        }
    }
}

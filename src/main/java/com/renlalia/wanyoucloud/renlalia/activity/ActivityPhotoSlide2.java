/*
 * Keeps curIndex on the photo being shown, uploads that photo, and lets a folder be picked for it.
 * The upload fields serverName, realPath, destSpace and destLocation are set only in
 * onActivityResult, after ActivityUploadPath returns, and the upload button checks them before
 * anything is sent. upload() runs the conflict check on a new thread and returns to the main
 * thread to start uploadData() directly or through the conflict popup. uploadData() rewrites the
 * shared selection and starts UpLoadIntentService. The observer registrations made in onCreate are
 * removed in onDestroy, and onCreate also marks the local side as current on the server subject.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.renlalia.adapter.ShowImageAdapter;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentFiles;
import com.renlalia.wanyoucloud.renlalia.popup.FileConfllctPopWindow;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.ServerContainer;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Full-screen photo pager over FragmentFiles.photoThumbnails2. It observes the mode and
 * selected-file subjects so the upload button label follows the current selection. The upload
 * button sends the photo on show to the folder picked with tv_upload_folder.
 */
public class ActivityPhotoSlide2 extends BaseActivity implements View.OnClickListener, IObserver {
    public static final String SHOULD_SHOW_ICON = "SHOULE_SHOW_ICON";
    public static final String TAG_TYPE = "type";
    public static final String THUMBNAIL_INDEX = "THUMBNAIL_INDEX";
    public static final String SERVER_STR = "SERVER_STR";
    private static final String TAG = "ActivityPhotoSlide";
    /**
     * Bundle key that onRestoreInstanceState reads curIndex from.
     */
    private static final String KEY_RESTORE_INDEX = "KEY_RESTORE_INDEX";
    private ViewPager mViewPager;
    private ShowImageAdapter mShowImageAdapter;
    private TextView mTVImageName;
    private LinearLayout bar_top;
    private TextView mTitle;
    private Button btn_upload;
    private ImageView iv_back;
    /**
     * onActivityResult tests the same value as the literal 2000, so both places have to change
     * together.
     */
    private final int REQUEST_UPLOAD_PATH = 2000;
    private TextView tv_dir;
    /**
     * Index into FragmentFiles.photoThumbnails2 of the page on show. It is set from the intent,
     * from pager scrolling and from a restored state, and upload() reads it.
     */
    private int curIndex;
    private String sFormat;
    private CommonDialog mLoadDiaalog;
    /**
     * realPath, serverName, destSpace and destLocation stay null or 0 until a folder is picked,
     * which is why the upload button tests serverName first.
     */
    private String realPath;
    private String serverName;
    private int destSpace;
    private String destLocation;

    @Override
    protected void onCreate(Bundle b) {
        // A window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(b);
        setContentView(R.layout.activity_photo_slide2);
        MySubjects.getInstance().getModeSubject().Attach(this);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(true);
        MySubjects.getInstance().getSelectFileSubject().Attach(this);
        // initView runs first because initData uses mViewPager and mTVImageName.
        initView();
        initData(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both Attach calls made in onCreate, so the subjects no longer call Update on this
        // activity.
        MySubjects.getInstance().getModeSubject().Detach(this);
        MySubjects.getInstance().getSelectFileSubject().Detach(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        curIndex = savedInstanceState.getInt(KEY_RESTORE_INDEX);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebuilds the adapter and moves to the index that intent carries.
        initData(intent);
    }

    private void initData(Intent intent) {
        String serverIndentifier = getAuthorization();
        // Defaults to the first photo when the extra is absent.
        curIndex = intent.getIntExtra(THUMBNAIL_INDEX, 0);
        // The adapter is given the static list itself, so the pages show whatever FragmentFiles
        // holds there.
        mShowImageAdapter = new ShowImageAdapter(this, FragmentFiles.photoThumbnails2, serverIndentifier);
        mViewPager.setAdapter(mShowImageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The index and name are tracked while scrolling, not in onPageSelected, so both
                // follow each position the pager reports as it moves.
                curIndex = position;
                mTVImageName.setText(FragmentFiles.photoThumbnails2.get(position).getFullPath().getLastName());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mShowImageAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(curIndex);
        // A bounds guard on the name label. With 5 photos and an index of 5, the label is left
        // unchanged instead of the lookup throwing.
        if (FragmentFiles.photoThumbnails2 != null && FragmentFiles.photoThumbnails2.size() > curIndex){
            mTVImageName.setText(FragmentFiles.photoThumbnails2.get(curIndex).getFullPath().getLastName());
        }
    }

    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        bar_top = findViewById(R.id.bar_top);
        mTVImageName = findViewById(R.id.tv_image_name);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        btn_upload = findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        tv_dir = findViewById(R.id.tv_upload_folder);
        // Stays as the not-specified text until onActivityResult replaces it with the picked
        // serverName.
        tv_dir.setText(R.string.upload_dir_not_specified);
        tv_dir.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_upload_folder:
                startActivityForResult(new Intent(this, ActivityUploadPath.class), REQUEST_UPLOAD_PATH);
                break;
            case R.id.btn_upload:
                // The upload screen's checks in its order, but for the folder picked here; the first
                // failure shows a toast and stops.
                if (TextUtils.isEmpty(serverName)) {
                    Toast.makeText(this, R.string.upload_dir_not_specified, Toast.LENGTH_SHORT).show();
                } else if ((destSpace == 2 || destSpace == 3) && TextUtils.isEmpty(realPath)) {
                    Toast.makeText(this, getString(R.string.create_folder_hint_title_2), Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtil.shouldAllowTransmit()) {
                    // If transfer is not allowed on the current network, a dialog asks first. Only
                    // confirming turns on mobile data and uploads, and dismissing the dialog sends
                    // nothing.
                    new DialogAlert.Builder(this, R.style.customizedEditTextDialog)
                            .setTitle(R.string.network_wifi_unavailable).showSubTitle(R.string.network_allow_none_wifi)
                            .setConfirmCallback(() -> {
                                Configurations.setMobileDataAllowed(true, this);
                                upload();
                            }).show();
                } else {
                    upload();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 2001 from this request updates the target. Any other result, such as backing
        // out of the picker, keeps the previous folder.
        if (requestCode == 2000 && resultCode == 2001) {
            serverName = data.getStringExtra("DEST_NODE_PATH");
            realPath = data.getStringExtra("DEST_REAL_PATH");
            destSpace = data.getIntExtra("DEST_SPACE", 0);
            destLocation = data.getStringExtra("DEST_LOCATION");
            // The picked folder is built from its node path and its real path.
            SmartPath path = new SmartPath(serverName, realPath, true);
            tv_dir.setText(serverName);

            AbsServer server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
            // The pick is also saved as the upload path of the current remote server, keyed by
            // that server's identifier.
            ServerContainer.getInstance().setServerUploadPath(server.getServerIdentifier(), path);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A cell opens this viewer only while nothing is selected, so the photo on show is the one
     * uploaded. As on the upload screen, a conflict check runs first and a name taken in the
     * folder brings up the replace or keep-both hint.
     */
    private void upload() {
        // The photo is captured before the async check, so turning the page afterwards does not
        // change what is uploaded.
        AbsFile photo = FragmentFiles.photoThumbnails2.get(curIndex);
        // Created on first use and then reused for every later upload.
        if (mLoadDiaalog == null) {
            mLoadDiaalog = new CommonDialog(this);
        }
        mLoadDiaalog.showLoadingDialog();
        // checkList gets a one-element list with the target space and path and returns whether a
        // name clashes. bindUntilEvent disposes the subscription on DESTROY, so no callback runs
        // after the activity is gone.
        Observable.fromCallable(() -> HttpUtils.checkList(Collections.singletonList(photo), destSpace, realPath))
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((hasConflict) -> {
                    mLoadDiaalog.dismissLoadingDialog();
                    // The dialog is dismissed first, then nothing else runs if the viewer is
                    // already closing.
                    if (isFinishing()) {
                        return;
                    }
                    if (!hasConflict) {
                        // With no clash, the photo goes up with cover mode 0.
                        uploadData(photo, 0);
                        return;
                    }
                    FileConfllctPopWindow popWindow = new FileConfllctPopWindow(new FileConfllctPopWindow.Builder(this,
                            getWindow().getDecorView()).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setFocusable(true));
                    // -1 means the hint was cancelled: nothing is uploaded and the viewer stays.
                    popWindow.setCallback((int coverMode) -> {
                        if (coverMode != -1) {
                            uploadData(photo, coverMode);
                        }
                    });
                    popWindow.show();
                }, (t) -> mLoadDiaalog.dismissLoadingDialog());
    }

    /**
     * The upload service uploads the selection, so the photo becomes the selection just before it
     * is handed over with the folder picked here. The viewer then closes, and the upload goes on in
     * the service.
     */
    private void uploadData(AbsFile photo, int isCover) {
        // The selected-file list is changed in place, so every holder of that list sees the single
        // photo.
        List<AbsFile> selected = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        selected.clear();
        selected.add(photo);
        // The service receives direction 0 plus the target fields picked in onActivityResult and
        // the cover mode chosen in upload().
        startService(new Intent(this, UpLoadIntentService.class).putExtra("DIRECTION", 0)
                .putExtra("DEST_NODE_PATH", serverName).putExtra("DEST_REAL_PATH", realPath).putExtra("DEST_SPACE", destSpace)
                .putExtra("IS_COVER", isCover).putExtra("DEST_LOCATION", destLocation));
        finish();
    }

    @Override
    public void Update(int type) {
        switch (type) {
            // mode changed
            case 0: {
                // In mode 2 the selection is emptied before counting, so the label falls back to
                // the plain upload text.
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    // The count is wrapped in parentheses. With 3 files selected, the format
                    // string gets "(3)".
                    sFormat = getResources().getString(R.string.upload_upload_format);
                    sFormat = String.format(sFormat, "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                } else {
                    sFormat = getResources().getString(R.string.upload_upload);
                    // An empty argument fills the placeholder of the plain label.
                    sFormat = String.format(sFormat, "");
                }
                btn_upload.setText(sFormat);
            }
            break;
            // selected files changed
            case 4: {
                Log.e(TAG, "onItemLongClick: "+ type + "|ID_SELECTED_FILES|" + MySubjects.getInstance().getModeSubject().getMode());
                Log.e(TAG, "Update: MySubjects.ID_SELECTED_FILES");
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    sFormat = getResources().getString(R.string.upload_upload_format);
                    sFormat = String.format(sFormat, "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                } else {
                    sFormat = getResources().getString(R.string.upload_upload);
                    sFormat = String.format(sFormat, "");
                }
                btn_upload.setText(sFormat);
                // After a selection change, mode 2 is switched to mode 1.
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getModeSubject().setMode(1);
                }
            }
            break;
        }
    }
}

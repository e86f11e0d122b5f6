/*
 * Lets the user pick local images and queue them for upload to a remote destination. onCreate
 * registers this activity with the shared mode and selection subjects and sets mode 2. It then
 * reads the destination from the launch intent and stores a SmartPath for it in ServerContainer,
 * keyed by the current remote server's identifier. Two fragments share one container: the image
 * list is shown, and the album chooser stays hidden until the action bar or back key swaps them.
 * The upload button runs several checks, asks HttpUtils about conflicts off the main thread, then
 * hands the destination to UpLoadIntentService and finishes; Update refreshes the button count and
 * select-all label on subject notifications.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShowAlbum;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmnetUpdateImage;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 只上传图片文件
 */
public class ActivityUploadImages extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, IObserver {
    private static final String TAG = "ActivityUploadServer";
    private Button btn_upload;

    /**
     * Destination real path, from the launch intent or from the ActivityUploadPath result; when it
     * is empty, upload is refused for spaces 2 and 3.
     */
    private String realPath;
    /**
     * Current remote server, read once in onCreate; its identifier is the key under which the
     * upload SmartPath is stored and read back from ServerContainer.
     */
    private AbsRemoteServer mServer;
    /**
     * Destination space: 1, 2 and 3 choose the folder label when no location text is given. It
     * defaults to 1 from the launch intent but to 0 from the picker result.
     */
    private int destSpace;
    private String nodePath;
    private FragmnetUpdateImage fragmentLocal;

    /**
     * Loading dialog, created lazily by the first upload() and reused afterwards.
     */
    private CommonDialog mLoadDiaalog;
    private TextView tv_right;
    private TextView tv_dir;
    private String destLocation;
    /**
     * Last text written to the upload button.
     */
    private String sFormat;
    private LinearLayout mLlChooseImage;
    private TextView mTvLeft;
    private TextView mTitle;
    private ImageView mIvMore;
    private TextView mTvCancle;
    /**
     * Title restored on the action bar when leaving the album chooser; showAlbumImage never
     * changes it.
     */
    private String title;
    private FragmentShowAlbum mFragmentShowAlbum;
    List<AbsFile> now;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Attaches to the mode and selection subjects and marks the server subject local before
        // super.onCreate, so this activity is already registered while the base class sets up.
        MySubjects.getInstance().getModeSubject().Attach(this);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(true);
        MySubjects.getInstance().getSelectFileSubject().Attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_images);
        // Mode 2 marks a fresh screen: Update case 0 clears any leftover selection while the mode
        // is 2, and case 4 moves it to 1 on the first selection change.
        MySubjects.getInstance().getModeSubject().setMode(2);
        // Must run before initView, which stores the upload path under this server's identifier.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        initActionBar();
        initView();
        initFragments();
    }

    /**
     * Reuses fragments found by tag, for example after recreation, and creates them otherwise.
     * Each fragment is added only if it is not already added, so the container never holds
     * duplicates. The album chooser is hidden in the same transaction, so the image list is what
     * shows first.
     */
    private void initFragments() {
        if (fragmentLocal == null) {
            fragmentLocal = (FragmnetUpdateImage) getSupportFragmentManager().findFragmentByTag("SHOWIMAGE");
        }
        if (fragmentLocal == null) {
            fragmentLocal = new FragmnetUpdateImage();
        }
        if (mFragmentShowAlbum == null) {
            mFragmentShowAlbum = (FragmentShowAlbum) getSupportFragmentManager().findFragmentByTag("ALBUMIMAGE");
        }
        if (mFragmentShowAlbum == null) {
            mFragmentShowAlbum = new FragmentShowAlbum(0);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragmentLocal.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container_local, fragmentLocal, "SHOWIMAGE");
        }
        if (!mFragmentShowAlbum.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container_local, mFragmentShowAlbum, "ALBUMIMAGE");
        }
        fragmentTransaction.hide(mFragmentShowAlbum);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(false);
        MySubjects.getInstance().getModeSubject().Detach(this);
        MySubjects.getInstance().getSelectFileSubject().Detach(this);
    }

    /**
     * Inflates the custom action bar and wires its views to this click listener; the select-all
     * view starts with the select-all text.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_upload_image, new LinearLayout(this),
                    false);
            //是int类型的值，设置actionBar显示项,如需要显示title 还需要设置custome_view 显示
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            mLlChooseImage = (LinearLayout) view.findViewById(R.id.choose_image);
            mTvLeft = (TextView) view.findViewById(R.id.tv_left);
            mTitle = (TextView) view.findViewById(R.id.tv_title);
            tv_right = (TextView) view.findViewById(R.id.tv_right);
            mIvMore = (ImageView) view.findViewById(R.id.image_more);
            mTvCancle = (TextView) view.findViewById(R.id.tv_canlce);

            mLlChooseImage.setOnClickListener(this);
            mTitle.setText(getString(R.string.all_pictures));
            mTvCancle.setOnClickListener(this);
            tv_right.setOnClickListener(this);
            mTvLeft.setOnClickListener(this);
            mTvLeft.setText(R.string.select_files_select_all);
        }
        // Set outside the action bar check so the back key and cancel always have a title to
        // restore.
        title = getString(R.string.all_pictures);
    }
    /**
     * Reads the destination extras, builds the initial upload path and labels the folder view. The
     * label is the last segment of destLocation: "Pictures/Trips" gives "Trips", and "Pictures/"
     * also gives "Pictures" because split drops trailing empty parts. A lone "/" splits to an
     * empty array and so falls to the else branch, showing "/" itself. With no location, the label
     * comes from destSpace.
     */
    private void initView() {
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        tv_dir = (TextView) findViewById(R.id.tv_upload_folder);
        tv_dir.setOnClickListener(this);


        SmartPath smartPath = new SmartPath();
        Intent extras = getIntent();
        if (extras != null) {
            nodePath = extras.getStringExtra("DEST_NODE_PATH");
            realPath = extras.getStringExtra("DEST_REAL_PATH");
            destLocation = extras.getStringExtra("DEST_LOCATION");
            destSpace = extras.getIntExtra("DEST_SPACE", 1);
        }
        // Builds the path even when the extras were missing, in which case both parts are null.
        smartPath.appendSelf(nodePath, realPath, true);
        if (!TextUtils.isEmpty(destLocation)) {
            String[] dirs = destLocation.split("/");
            if (dirs != null && dirs.length > 0) {
                tv_dir.setText(dirs[dirs.length - 1]);
            } else {
                tv_dir.setText(destLocation);
            }
        } else {
            if (destSpace == 1) {
                tv_dir.setText(getString(R.string.person_space));
            } else if (destSpace == 2) {
                tv_dir.setText(getString(R.string.bulletin_board));
            } else if (destSpace == 3) {
                tv_dir.setText(getString(R.string.share_space));
            }
        }

        // Each later check and label refresh reads the path back through this server's identifier.
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), smartPath);

        now = new ArrayList<AbsFile>();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragmentShowAlbum!=null&&!mFragmentShowAlbum.isHidden()) {
                mTitle.setText(title);
                mTvLeft.setVisibility(View.VISIBLE);
                mIvMore.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                mTvCancle.setVisibility(View.GONE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(fragmentLocal);
                fragmentTransaction.hide(mFragmentShowAlbum);
                fragmentTransaction.commit();
                return true;
            }
            fragmentLocal.onBackKeyPressed();
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Passes the chosen album's files to the list fragment and swaps it back into view. An empty
     * title leaves the current header text in place. The title parameter shadows the field, so
     * back and cancel still restore the all-pictures title.
     */
    public void showAlbumImage(List<AbsFile> absFiles, boolean isFromAlbum, String title) {
        if (mTitle!=null) {
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
            }
        }
        mTvLeft.setVisibility(View.VISIBLE);
        mIvMore.setVisibility(View.VISIBLE);
        mTvCancle.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentLocal!=null) {
            fragmentLocal.setAlbumImages(absFiles,isFromAlbum);
        }
        fragmentTransaction.show(fragmentLocal);
        fragmentTransaction.hide(mFragmentShowAlbum);
        fragmentTransaction.commit();
    }
    @Override
    public void onClick(View v) {
        // A transaction is started for every click, but only the choose_image and cancel cases
        // commit it; commitAllowingStateLoss is used so a click after state saving does not throw.
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.btn_upload:
                // The guards run in order and the first failure shows a toast and stops: an empty
                // upload path name, no selected files, then space 2 or 3 without a real path. Only
                // after these pass is the network checked.
                if (ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier()).nameString().length() == 0) {
                    Toast.makeText(ActivityUploadImages.this, R.string.upload_dir_not_specified, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() ==0){
                    Toast.makeText(ActivityUploadImages.this,R.string.no_select,Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((destSpace == 2 || destSpace == 3)
                        && TextUtils.isEmpty(realPath)) {
                    Toast.makeText(ActivityUploadImages.this, getString(R.string.create_folder_hint_title_2),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // No network shows a toast. When transmission is not allowed, a dialog asks first;
                // confirming turns on mobile data in Configurations, then uploads. Otherwise the
                // upload starts at once.
                if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
                    Toast.makeText(ActivityUploadImages.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!NetworkUtil.shouldAllowTransmit()) {
                    new DialogAlert.Builder(ActivityUploadImages.this, R.style.customizedEditTextDialog)
                            .setTitle(R.string.network_wifi_unavailable).showSubTitle(R.string.network_allow_none_wifi)
                            .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                @Override
                                public void confirm() {
                                    Configurations.setMobileDataAllowed(true, ActivityUploadImages.this);
                                    upload();
                                }
                            }).show();
                    break;
                } else {
                    upload();
                    break;
                }
            // Opens the album chooser: the select-all, more and right views are hidden, the cancel
            // view is shown and the title changes to the album prompt.
            case R.id.choose_image:
                mTvLeft.setVisibility(View.INVISIBLE);
                mIvMore.setVisibility(View.INVISIBLE);
                mTvCancle.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.GONE);
                mTitle.setText(getString(R.string.select_album));
                mFragmentTransaction.hide(fragmentLocal);
                mFragmentTransaction.show(mFragmentShowAlbum);
                mFragmentTransaction.commitAllowingStateLoss();
                break;
            // Cancel undoes the album chooser exactly as the back key does.
            case R.id.tv_canlce:
                mTitle.setText(title);
                mTvLeft.setVisibility(View.VISIBLE);
                mIvMore.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                mTvCancle.setVisibility(View.GONE);
                mFragmentTransaction.show(fragmentLocal);
                mFragmentTransaction.hide(mFragmentShowAlbum);
                mFragmentTransaction.commitAllowingStateLoss();
                break;
            // Broadcasts mode 1 and asks the list fragment to select all. The label is then set
            // from the shared all-selected flag as it stands after selectAll, so it reads
            // deselect-all only when that flag is true.
            case R.id.tv_left:
                MySubjects.getInstance().getModeSubject().setMode(1);
                MySubjects.getInstance().getModeSubject().Notify();
                if (fragmentLocal != null) {
                    fragmentLocal.selectAll();
                }
                if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                    mTvLeft.setText(getString(R.string.select_files_deselect_all));
                    Log.e(TAG, "333");
                } else {
                    mTvLeft.setText(getString(R.string.select_files_select_all));
                    Log.e(TAG, "444");
                }
                break;
            // Leaves without uploading: mode 0 is broadcast as on back, but the list fragment's
            // onBackKeyPressed is not called.
            case R.id.tv_right:
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
                finish();
                break;
            // Request code 2000 is matched in onActivityResult, which accepts only result code
            // 2001.
            case R.id.tv_upload_folder:
                startActivityForResult(new Intent(ActivityUploadImages.this, ActivityUploadPath.class), 2000);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, then on a new thread reads the current selection and asks
     * HttpUtils.checkList whether it conflicts with files at destSpace and realPath. The answer
     * arrives on the main thread. True opens the conflict popup; false uploads at once with cover
     * mode 0. bindUntilEvent(DESTROY) stops delivery after the activity is destroyed.
     */
    private void upload() {
        if (mLoadDiaalog == null) {
            mLoadDiaalog = new CommonDialog(this);
        }
        mLoadDiaalog.showLoadingDialog();
        Observable
                .create((ObservableEmitter<Boolean> e) -> {
                    List<AbsFile> list = MySubjects.getInstance().getSelectFileSubject()
                            .getSelectedFiles();
                    if (list.size() == 0) {
                        return;
                    }
                    boolean hasFile = HttpUtils.checkList(list, destSpace, realPath);
                    e.onNext(hasFile);
                    e.onComplete();
                })
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((hasConfilict) -> {
                    // The dialog is dismissed before the finishing check, so it is closed even
                    // when the result is ignored.
                    if (mLoadDiaalog!=null) {
                        mLoadDiaalog.dismissLoadingDialog();
                    }
                    if (isFinishing()){
                        return;
                    }
                    if (hasConfilict) {
                        showHint();
                    } else {
                        uploadData(0);
                    }
                }, (t) -> {
                    // Failures only close the dialog; no message is shown and no upload starts.
                    if (mLoadDiaalog!=null) {
                        mLoadDiaalog.dismissLoadingDialog();
                    }
                    if (isFinishing()){
                        return;
                    }
                });
    }

    /**
     * Packs the destination fields, direction 0 and the chosen cover mode into extras and starts
     * UpLoadIntentService. The selected files are not put into the intent. The activity finishes
     * right after starting the service.
     */
    private void uploadData(int isCover) {
        Intent intent = new Intent(this, UpLoadIntentService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("DIRECTION", 0);
        bundle.putString("DEST_NODE_PATH", nodePath);
        bundle.putString("DEST_REAL_PATH", realPath);
        bundle.putInt("DEST_SPACE", destSpace);
        bundle.putInt("IS_COVER", isCover);
        bundle.putString("DEST_LOCATION", destLocation);
        intent.putExtras(bundle);
        startService(intent);
        finish();
    }

    /**
     * Shows the conflict popup full width over the window's decor view. A callback value of -1
     * uploads nothing; any other value is passed unchanged to the service as IS_COVER.
     */
    private void showHint() {
        FileConfllctPopWindow.Builder builder = new FileConfllctPopWindow.Builder(this, getWindow().getDecorView());
        builder.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        FileConfllctPopWindow popWindow = new FileConfllctPopWindow(builder);
        popWindow.setCallback((int coverMode) -> {
            if (coverMode != -1) {
                uploadData(coverMode);
            }

        });
        popWindow.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SmartPath uploadPath = ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier());
        if (uploadPath != null && !TextUtils.isEmpty(uploadPath.nodePath())) {
            String[] dirs = uploadPath.nodePath().split("/");
            if (dirs != null && dirs.length > 0) {
                tv_dir.setText(dirs[dirs.length - 1]);
            } else {
                tv_dir.setText(uploadPath.nodePath());
            }

        } else {
            tv_dir.setText(R.string.upload_dir_not_specified);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 2001 for request 2000 replaces the destination. The label uses the last
        // location segment as in initView, but it is left blank when there is no location, not set
        // from destSpace. The new SmartPath replaces the stored one for this server, which is what
        // the upload button checks.
        if (requestCode == 2000 && resultCode == 2001) {
            // 获取上传路径
            nodePath = data.getStringExtra("DEST_NODE_PATH");

            realPath = data.getStringExtra("DEST_REAL_PATH");

            // Defaults to 0 here, unlike the launch intent default of 1, so a result without a
            // space matches none of the space labels or checks.
            destSpace = data.getIntExtra("DEST_SPACE", 0);

            destLocation = data.getStringExtra("DEST_LOCATION");
            SmartPath smartPath = new SmartPath(nodePath, realPath, true);
            if (!TextUtils.isEmpty(destLocation)) {
                String[] dirs = destLocation.split("/");
                if (dirs != null && dirs.length > 0) {
                    tv_dir.setText(dirs[dirs.length - 1]);
                } else {
                    tv_dir.setText(destLocation);
                }
            } else {
                tv_dir.setText("");
            }

            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), smartPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void Update(int mode) {
        switch (mode) {
            case 0:
                fragmentLocal.refreshData();
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    // sFormat first receives the raw resource string as the format argument, then
                    // is overwritten by the formatted result.
                    sFormat = String.format(
                            sFormat = getResources().getString(R.string.upload_upload_format),
                            "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                    btn_upload.setText(sFormat);
                } else {
                    sFormat = String.format(sFormat = getResources().getString(R.string.upload_upload),"");
                    btn_upload.setText(sFormat);
                }

                break;
            // Case 4 follows a selection change. All-selected is true only when the list and the
            // selection have the same non-zero size: 5 files with 5 selected gives true, while 0
            // and 0 gives false. The shared flag is then stored, the count and label are
            // refreshed, and mode 2 becomes 1.
            case 4:
                if (fragmentLocal != null) {
                    boolean allSelected = (fragmentLocal.getCurrentFiles().size() == MySubjects.getInstance()
                            .getSelectFileSubject().getSelectedFiles().size())
                            && MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0;
                    MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(allSelected);
                }

                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    sFormat = String.format(
                            sFormat = getResources().getString(R.string.upload_upload_format),
                            "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                    btn_upload.setText(sFormat);
                } else {
                    sFormat = String.format(sFormat = getResources().getString(R.string.upload_upload),"");
                    btn_upload.setText(sFormat);
                }
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getModeSubject().setMode(1);
                }
                if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                    Log.e(TAG, "111");
                    mTvLeft.setText(R.string.select_files_deselect_all);
                } else {
                    Log.e(TAG, "222");
                    mTvLeft.setText(R.string.select_files_select_all);
                }
                break;
        }
    }
}

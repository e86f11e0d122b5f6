/*
 * Lets the user pick local media files and a remote destination, then hands the upload to
 * UpLoadIntentService and closes. State is shared through the MySubjects singleton: a mode subject
 * (values 0, 1 and 2 are used here), a selected-files subject and a server subject. This activity
 * both changes those subjects and, as an IObserver, reacts to their notifications in Update. The
 * destination arrives as intent extras, can be replaced by the ActivityUploadPath result, and is
 * mirrored into ServerContainer under the current remote server's identifier. The upload button
 * runs a chain of checks, then a background conflict check, then shows either a conflict pop-up or
 * starts the service directly.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmnetUpdateMedia;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a FragmnetUpdateMedia that lists the local files, and routes the action-bar icon, the
 * right-hand text, the destination label and the upload button through onClick.
 */
public class ActivityUploadMedia extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IObserver {

    private static final String TAG = "ActivityUploadServer";
    private Button btn_upload;
    private TextView tv_dir;
    /**
     * Request code for ActivityUploadPath; onActivityResult accepts a result for it only when the
     * result code is 2001.
     */
    private final int REQUEST_UPLOAD_PATH = 2000;

    private FragmnetUpdateMedia fragmentLocal;
    private AbsRemoteServer mServer;

    /**
     * Read from the MODE extra (0 if absent) and only passed on to the fragment; it is separate
     * from the mode subject's value.
     */
    private int mode;

    /**
     * Destination node and real path; both go to the service, and together they build the
     * SmartPath stored in ServerContainer.
     */
    private String nodePath;
    private String realPath;
    private String destLocation;// 后台服务描述路径
    /**
     * 1, 2 and 3 pick the person_space, bulletin_board and share_space labels; spaces 2 and 3 need
     * a non-empty realPath before uploading.
     */
    private int destSpace;

    private TextView tv_right;
    private ImageView iv_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Attached here and detached in onDestroy, so Update can be called from now on; Update
        // uses fragmentLocal, tv_right and btn_upload, which exist only after initActionBar and
        // initView.
        MySubjects.getInstance().getModeSubject().Attach(this);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(true);
        MySubjects.getInstance().getSelectFileSubject().Attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_server);
        // Set before initActionBar, which reads it to choose the right-hand text; no Notify is
        // sent for this change.
        MySubjects.getInstance().getModeSubject().setMode(2);
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        Intent intent = getIntent();
        if (intent != null) {// 获取上次的上传路径

            mode = intent.getIntExtra("MODE", 0);

            nodePath = intent.getStringExtra("DEST_NODE_PATH");
            realPath = intent.getStringExtra("DEST_REAL_PATH");
            destLocation = intent.getStringExtra("DEST_LOCATION");
            // Defaults to 1 here, while onActivityResult defaults a missing DEST_SPACE to 0.
            destSpace = intent.getIntExtra("DEST_SPACE", 1);
        }
        initActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(false);
        MySubjects.getInstance().getModeSubject().Detach(this);
        MySubjects.getInstance().getSelectFileSubject().Detach(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes the activity after letting the fragment react, resetting mode to
            // 0 and notifying other observers, unlike the action icon, which outside mode 2 only
            // navigates inside the fragment.
            fragmentLocal.onBackKeyPressed();
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initActionBar() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            LinearLayout linearLayout = new LinearLayout(this);
            // Inflated without attaching to the throwaway parent because setCustomView adds the
            // view itself.
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, linearLayout, false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            iv_action = (ImageView) view.findViewById(R.id.iv_action);
            iv_action.setOnClickListener(this);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.select_files);
            tv_right = (TextView) view.findViewById(R.id.tv_right);
            tv_right.setOnClickListener(this);

            // onCreate sets mode 2 just before this runs, so on first display this normally shows
            // cancel.
            if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                tv_right.setText(R.string.cancel);
            } else {
                tv_right.setText(R.string.select_files_select_all);
            }

        }
    }

    private void initView() {

        fragmentLocal = new FragmnetUpdateMedia();
        fragmentLocal.setUploadServer(this);
        fragmentLocal.setMode(mode);
        // Replaces whatever is in the container, under the tag "LOCAL".
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_local, fragmentLocal, "LOCAL")
                .commit();

        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);

        tv_dir = (TextView) findViewById(R.id.tv_upload_folder);
        tv_dir.setOnClickListener(this);
        SmartPath path = new SmartPath();

        // Seeds the upload path from the intent's destination; it is stored for this server at the
        // end of initView.
        path.appendSelf(nodePath, realPath, true);
        // The label is the last path segment: "a/b/c" gives "c", and "a/b/" gives "b" because
        // split drops trailing empty strings; "/" splits to an empty array, so the whole string is
        // shown.
        if (!TextUtils.isEmpty(destLocation)) {
            String[] name = destLocation.split("/");
            if (name != null && name.length > 0) {
                tv_dir.setText(name[name.length - 1]);
            } else {
                tv_dir.setText(destLocation);
            }
        } else {
            // Any other space value with no location leaves the label as the layout defines it.
            if (destSpace == 1) {
                tv_dir.setText(getString(R.string.person_space));
            } else if (destSpace == 2) {
                tv_dir.setText(getString(R.string.bulletin_board));
            } else if (destSpace == 3) {
                tv_dir.setText(getString(R.string.share_space));
            }
        }
        // Requires mServer to be non-null; the upload button later reads this path back to check
        // that a destination is set.
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), path);
        // Must exist before the select-all branch of onClick calls getModeList.
        now = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:

                // The checks run in a fixed order: destination set, files selected, realPath for
                // spaces 2 and 3, network up, transmit allowed. Each failure shows a toast or
                // dialog and uploads nothing.
                if (ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier()).nameString()
                        .length() == 0) {// 判断目标路径
                    Toast.makeText(this, R.string.upload_dir_not_specified, Toast.LENGTH_SHORT).show();
                } else {
                    if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {// 判断是否选择上传文件
                        Toast.makeText(this, R.string.no_select, Toast.LENGTH_SHORT).show();

                        return;
                    }
                    if ((destSpace == 2 || destSpace == 3) && TextUtils.isEmpty(realPath)) {
                        Toast.makeText(this, getString(R.string.create_folder_hint_title_2), Toast.LENGTH_SHORT)
                                .show();

                        return;
                    }

                    if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {// 没有网络
                        Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 判断网络权限
                    if (!NetworkUtil.shouldAllowTransmit()) {
                        // The upload then runs only if the user confirms, and confirming also
                        // stores mobile data as allowed in Configurations.
                        DialogAlert.Builder builder = new DialogAlert.Builder(this, R.style.customizedEditTextDialog);
                        builder.setTitle(R.string.network_wifi_unavailable).showSubTitle(R.string.network_allow_none_wifi)
                                .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                    @Override
                                    public void confirm() {

                                        Configurations.setMobileDataAllowed(true, ActivityUploadMedia.this);

                                        upload();

                                    }
                                }).show();
                        return;
                    }

                    upload();
                }
                break;
            case R.id.iv_action:
                // In mode 2 the icon cancels and closes, resetting mode to 0 and notifying;
                // otherwise it is a back step inside the fragment.
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getModeSubject().setMode(0);
                    MySubjects.getInstance().getModeSubject().Notify();
                    finish();
                } else {
                    fragmentLocal.onBackKeyPressed();
                }
                break;
            case R.id.tv_right:
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getModeSubject().setMode(0);
                    MySubjects.getInstance().getModeSubject().Notify();
                    finish();
                } else {
                    // Leaving mode 2 or 0 for mode 1 is notified before the selection changes, so
                    // observers see the mode switch first.
                    MySubjects.getInstance().getModeSubject().setMode(1);
                    MySubjects.getInstance().getModeSubject().Notify();
                    // Toggles between selecting all and none. For example, with 5 files in the
                    // current folder and none selected, the list becomes those 5 files and the
                    // all-selected flag turns true; a second tap empties it.
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        Log.e(TAG, "isFileAllSelected isFileAllSelected isFileAllSelected");
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    } else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(getModeList(fragmentLocal.getCurrentFiles()));
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }

                    // Redraws the fragment so its rows show the new selection state.
                    fragmentLocal.refreshData();
                }

                break;
            case R.id.tv_upload_folder:
                // The chosen destination comes back through onActivityResult.
                Intent intent = new Intent(this, ActivityUploadPath.class);
                startActivityForResult(intent, REQUEST_UPLOAD_PATH);
                break;
        }
    }

    private void showHint() {
        // Anchored to the window's decor view, full width and focusable so it takes input while
        // shown.
        FileConfllctPopWindow.Builder builder = new FileConfllctPopWindow.Builder(this, getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        FileConfllctPopWindow popupWindow = new FileConfllctPopWindow(builder);
        popupWindow.setCallback(new FileConfllctPopWindow.ConfirmCallback() {

            @Override
            public void onConfirm(int cover) {
                // -1 means the user chose not to upload; any other value is sent to the service as
                // IS_COVER.
                if (cover != -1) {
                    uploadFile(true, cover);
                }

            }
        });
        popupWindow.show();
    }

    /**
     * Created on first upload and reused for later attempts.
     */
    private CommonDialog mLoadDiaalog;

    private void upload() {
        if (mLoadDiaalog == null) {

            mLoadDiaalog = new CommonDialog(this);
        }

        mLoadDiaalog.showLoadingDialog();
        // The conflict check runs on a new thread, and the result is handled on the main thread.
        Observable.create(
                new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        List<AbsFile> absFileList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                        // With an empty selection nothing is emitted, so neither consumer runs.
                        if (absFileList.size() == 0) {
                            return;
                        }
                        // Asks the server whether the selected files clash with the destination
                        // space and real path.
                        boolean conflict = HttpUtils.checkList(absFileList, destSpace, realPath);
                        e.onNext(conflict);
                        e.onComplete();
                    }
                }
        )
                .compose(this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean conflict) throws Exception {
                        if (mLoadDiaalog != null) {
                            mLoadDiaalog.dismissLoadingDialog();
                        }
                        // Stops before showing a pop-up or starting the service if the activity is
                        // already closing.
                        if (isFinishing()) {
                            return;
                        }

                        if (conflict) {
                            showHint();
                        } else {
                            uploadFile(false, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mLoadDiaalog != null) {
                            mLoadDiaalog.dismissLoadingDialog();
                        }
                        // A failed check is treated like no conflict, and the upload starts with
                        // cover 0.
                        uploadFile(false, 0);
                    }
                });
    }

    private void uploadFile(boolean isCover, int cover) {
        Intent intent = new Intent(this, UpLoadIntentService.class);
        Bundle bundle = new Bundle();
        // Direction 0 and the current destination fields are sent as extras; the selected files
        // themselves are not in the intent.
        bundle.putInt("DIRECTION", 0);
        bundle.putString("DEST_NODE_PATH", nodePath);
        bundle.putString("DEST_REAL_PATH", realPath);
        bundle.putInt("DEST_SPACE", destSpace);
        bundle.putString("DEST_LOCATION", destLocation);
        bundle.putInt("IS_COVER", cover);
        intent.putExtras(bundle);
        startService(intent);
        // The activity closes once the service is started; onDestroy then resets the shared flags.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Refreshes the label from the path stored for this server, showing its last node segment,
        // or the not-specified text if none is set.
        SmartPath path = ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier());
        if (path != null && !TextUtils.isEmpty(path.nodePath())) {
            tv_dir.setText(path.nodePath());
            String[] name = path.nodePath().split("/");
            if (name != null && name.length > 0) {
                tv_dir.setText(name[name.length - 1]);
            } else {
                tv_dir.setText(path.nodePath());
            }
        } else {
            tv_dir.setText(R.string.upload_dir_not_specified);
        }
    }

    /**
     * Holds the last formatted upload-button text built in Update.
     */
    private String sFormat;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 2001 result from the path picker changes the destination; other results leave it
        // unchanged, and data must be non-null in that case.
        if (requestCode == REQUEST_UPLOAD_PATH && resultCode == 2001) {
            nodePath = data.getStringExtra("DEST_NODE_PATH");
            realPath = data.getStringExtra("DEST_REAL_PATH");
            destSpace = data.getIntExtra("DEST_SPACE", 0);
            destLocation = data.getStringExtra("DEST_LOCATION");
            // Built directly from the returned paths, replacing the path that initView built with
            // appendSelf.
            SmartPath path = new SmartPath(nodePath, realPath, true);
            Log.e(TAG, realPath + ":" + destLocation);
            if (!TextUtils.isEmpty(destLocation)) {
                String[] name = destLocation.split("/");
                if (name != null && name.length > 0) {
                    tv_dir.setText(name[name.length - 1]);
                } else {
                    tv_dir.setText(destLocation);
                }
            } else {
                // Unlike initView, an empty location clears the label instead of showing the space
                // name.
                tv_dir.setText("");
            }

            // Overwrites the stored path, so the destination check in onClick sees the new choice.
            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), path);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reused buffer; getModeList replaces its contents on every call.
     */
    List<AbsFile> now;

    /**
     * Returns the shared buffer, not a fresh list; the caller copies the elements with addAll, so
     * later calls do not change the selection.
     */
    private List<AbsFile> getModeList(List<AbsFile> list) {
        now.clear();
        now.addAll(list);
        return now;
    }

    @Override
    public void Update(int id) {
        switch (id) {
            case 0:
                // Id 0 is a mode change. The fragment is redrawn, and entering mode 2 clears the
                // selection and shows cancel.
                Log.e(TAG, id + "|ID_MODE|" + MySubjects.getInstance().getModeSubject().getMode());
                fragmentLocal.refreshData();
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    tv_right.setText(R.string.cancel);
                }
                if ((MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()) > 0) {
                    // The count is wrapped in parentheses before formatting: with 3 selected
                    // files, "(3)" fills upload_upload_format; with none, upload_upload gets an
                    // empty string.
                    sFormat = String.format(sFormat = getResources().getString(R.string.upload_upload_format), "(" + (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()) + ")");
                } else {
                    sFormat = String.format(sFormat = getResources().getString(R.string.upload_upload), "");
                }
                btn_upload.setText(sFormat);
                break;
            case 4:
                // Id 4 is a selection change; the button count is refreshed the same way as for id
                // 0.
                Log.e(TAG, "onItemLongClick: " + id + "|ID_SELECTED_FILES|" + MySubjects.getInstance().getModeSubject().getMode());
                if ((MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()) > 0) {
                    sFormat = String.format(sFormat = getResources().getString(R.string.upload_upload_format), "(" + (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size()) + ")");
                } else {
                    sFormat = String.format(sFormat = getResources().getString(R.string.upload_upload), "");
                }
                btn_upload.setText(sFormat);
                // Selecting a file in mode 0 moves to mode 1 without a Notify, so the fragment is
                // not redrawn for that switch.
                if (MySubjects.getInstance().getModeSubject().getMode() == 0) {
                    MySubjects.getInstance().getModeSubject().setMode(1);
                }
                if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                    // In mode 1 the right-hand text offers the opposite of the current
                    // all-selected state.
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        tv_right.setText(R.string.select_files_deselect_all);
                    } else {
                        tv_right.setText(R.string.select_files_select_all);
                    }
                }
                break;

        }
    }
}

/*
 * An Android screen that hosts a local-file browser fragment, lets the user select files, and
 * starts an upload service for them toward a chosen remote destination. The destination arrives in
 * the launching intent or from the path picker, and is kept both in fields and as a SmartPath
 * stored in ServerContainer under the current server's identifier. Selection state and the numeric
 * mode live in the shared MySubjects singleton; this activity attaches as an observer, and Update
 * relabels the action-bar text and upload button whenever those subjects notify. Before uploading,
 * a background check decides between a conflict popup and a direct service start.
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
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal_not_update;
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

public class ActivityUploadServer extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IObserver {

    /**
     * Used only as the log tag in Update.
     */
    private static final String TAG = "ActivityUploadServer";
    /**
     * Created in initView and shared with the fragment through setUploadServer, so the fragment
     * can call back into setBack.
     */
    private FragmentLocal_not_update fragmentLocal;
    private TextView tv_right;

    /**
     * Request code for the path picker; onActivityResult accepts its answer only when the result
     * code is 2001.
     */
    private final int REQUEST_UPLOAD_PATH = 2000;
    private final int REQUEST_ADD_SERVER = 128;

    private Button btn_upload;
    private TextView tv_dir;
    /**
     * The destination fields start from the launching intent and are overwritten when the path
     * picker returns; uploadFile copies them as they stand at upload time.
     */
    private String nodePath;
    private String realPath;
    private String destLocation;
    /**
     * Destination space selector: 1, 2 and 3 pick the label shown when no location text exists,
     * and 2 or 3 also require a non-empty realPath before uploading.
     */
    private int destSpace;
    private AbsRemoteServer mServer;
    private int mode;
    private ImageView iv_action;
    private CommonDialog mLoadDiaalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Observers are attached before super.onCreate and before the mode is set, so the
        // setMode(2) below runs with this activity already registered.
        MySubjects.getInstance().getModeSubject().Attach(this);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(true);
        MySubjects.getInstance().getSelectFileSubject().Attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_server);
        // Mode 2 is set before initActionBar, so the right-hand text starts as cancel rather than
        // select all.
        MySubjects.getInstance().getModeSubject().setMode(2);
        // Must be read before initView, which needs the server identifier to store the upload
        // path.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        initActionBar();
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared all-selected flag and detaches both observers so the singleton
        // subjects no longer hold or call this finished activity.
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getServerSubject().setCurrentLocal(false);
        MySubjects.getInstance().getModeSubject().Detach(this);
        MySubjects.getInstance().getSelectFileSubject().Detach(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment gets the back key first and returning true means it consumed it; only
            // otherwise does the screen close.
            if (fragmentLocal.onBackKeyPressed()) {
                return true;
            }
            // Mode 0 is set and broadcast before finishing so other observers leave the selection
            // mode this screen entered.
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
            LinearLayout layout = new LinearLayout(this);
            final LayoutInflater inflater = LayoutInflater.from(this);
            View mCustomActionBarView = inflater.inflate(R.layout.action_bar_common_lenovo, layout, false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(mCustomActionBarView);
            iv_action = (ImageView) mCustomActionBarView.findViewById(R.id.iv_action);
            // fragmentLocal is read only when the icon is tapped, after initView has assigned it,
            // even though this runs before initView.
            iv_action.setOnClickListener(v -> fragmentLocal.onBackKeyPressed());
            TextView title = (TextView) mCustomActionBarView.findViewById(R.id.title);
            title.setText(R.string.select_files);
            tv_right = (TextView) mCustomActionBarView.findViewById(R.id.tv_right);
            tv_right.setOnClickListener(this);
            if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                tv_right.setText(R.string.cancel);
            } else {
                tv_right.setText(R.string.select_files_select_all);
            }
        }
    }

    /**
     * Flag 0 hides both the back icon and the upload button, and any other value shows them; it
     * needs initActionBar and initView to have run, since it uses their views.
     */
    public void setBack(int flag) {
        if (flag == 0) {
            iv_action.setVisibility(View.GONE);
            btn_upload.setVisibility(View.GONE);
        } else {
            iv_action.setVisibility(View.VISIBLE);
            btn_upload.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        fragmentLocal = new FragmentLocal_not_update();
        fragmentLocal.setUploadServer(this);
        // The fragment is registered under the tag LOCAL in the container view of this layout.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_local, fragmentLocal, "LOCAL").commit();
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        tv_dir = (TextView) findViewById(R.id.tv_upload_folder);
        tv_dir.setOnClickListener(this);
        SmartPath smartPath = new SmartPath();

        Intent intent = getIntent();
        if (intent != null) {
            nodePath = intent.getStringExtra("DEST_NODE_PATH");
            realPath = intent.getStringExtra("DEST_REAL_PATH");
            destLocation = intent.getStringExtra("DEST_LOCATION");
            // Without an extra, the space defaults to 1, the personal-space label;
            // onActivityResult instead defaults to 0, which matches none of the labels.
            destSpace = intent.getIntExtra("DEST_SPACE", 1);
            mode = intent.getIntExtra("MODE", 0);
        }
        fragmentLocal.setMode(mode);

        // The upload path is stored per server identifier, and the upload button later reads it
        // back from ServerContainer rather than from these fields.
        smartPath.appendSelf(nodePath, realPath, true);
        ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), smartPath);

        if (!TextUtils.isEmpty(destLocation)) {
            // Only the last path segment is shown: "a/b/docs" gives "docs". A value of "/" splits
            // to an empty array, since trailing empty strings are dropped, so the whole text is
            // shown instead.
            String[] split = destLocation.split("/");
            if (split != null && split.length > 0) {
                tv_dir.setText(split[split.length - 1]);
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
        // Scratch list reused by getModeList; it exists only after initView.
        now = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // In mode 2 the right-hand text reads cancel and closes the screen; in other modes
                // it toggles select all.
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    finish();
                } else {
                    // While the fragment's ll_root view is visible the select-all toggle does
                    // nothing.
                    if (fragmentLocal.ll_root.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // Toggling off empties the selection and returns to mode 2; toggling on enters
                    // mode 1 and fills the selection with every file the fragment currently lists.
                    // Each branch notifies observers, which reaches Update here as well.
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getModeSubject().setMode(2);
                        MySubjects.getInstance().getModeSubject().Notify();
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    } else {
                        MySubjects.getInstance().getModeSubject().setMode(1);
                        MySubjects.getInstance().getModeSubject().Notify();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(getModeList(fragmentLocal.getCurrentFiles()));
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    fragmentLocal.refreshData();
                }
                break;
            case R.id.tv_upload_folder:
                Intent intent = new Intent(this, ActivityUploadPath.class);
                startActivityForResult(intent, REQUEST_UPLOAD_PATH);
                break;
            case R.id.btn_upload:
                // Checks run in order: an empty upload path name, then an empty selection, then a
                // missing real path for spaces 2 and 3, each stopping with a toast before any
                // network check.
                if (ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier()).nameString().length() == 0) {
                    Toast.makeText(this, R.string.upload_dir_not_specified, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    Toast.makeText(this, R.string.no_select, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (destSpace == 2 || destSpace == 3) {
                    if (TextUtils.isEmpty(realPath)) {
                        Toast.makeText(this, getString(R.string.create_folder_hint_title_2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
                    // When transfer is not currently allowed, confirming the dialog turns on
                    // mobile-data permission in Configurations and then uploads; dismissing it
                    // uploads nothing.
                    if (NetworkUtil.shouldAllowTransmit()) {
                        upload();
                    } else {
                        new DialogAlert.Builder(this, R.style.customizedEditTextDialog)
                                .setTitle(R.string.network_wifi_unavailable)
                                .showSubTitle(R.string.network_allow_none_wifi)
                                .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                    @Override
                                    public void confirm() {
                                        Configurations.setMobileDataAllowed(true, ActivityUploadServer.this);
                                        upload();
                                    }
                                }).show();
                    }
                } else {
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    List<AbsFile> now;

    /**
     * Copies the given files into the shared scratch list and returns that same instance, so each
     * call overwrites the previous result; the caller copies it straight into the selection.
     */
    private List<AbsFile> getModeList(List<AbsFile> listAll) {
        now.clear();
        now.addAll(listAll);
        return now;
    }

    private void showHint() {
        // The popup is anchored to the window's decor view and spans the full width.
        FileConfllctPopWindow.Builder builder = new FileConfllctPopWindow.Builder(this, getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        FileConfllctPopWindow mPop = new FileConfllctPopWindow(builder);
        mPop.setCallback(new FileConfllctPopWindow.ConfirmCallback() {
            @Override
            public void onConfirm(int which) {
                // -1 means no choice was made and nothing is uploaded; any other value is passed
                // on as the IS_COVER flag.
                if (which != -1) {
                    uploadFile(true, which);
                }
            }
        });
        mPop.show();
    }

    //上传文件
    private void upload() {
        // The loading dialog is created once and reused across uploads.
        if (mLoadDiaalog == null) {
            mLoadDiaalog = new CommonDialog(this);
        }
        mLoadDiaalog.showLoadingDialog();

        // HttpUtils.checkList runs on a new thread with the selection, space and real path; its
        // boolean result is handled on the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                List<AbsFile> list = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (list.size() == 0) {
                    return;
                }
                e.onNext(HttpUtils.checkList(list, destSpace,realPath));
                e.onComplete();
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (mLoadDiaalog != null) {
                            mLoadDiaalog.dismissLoadingDialog();
                        }
                        // True leads to the conflict popup so the user picks how to proceed; false
                        // starts the upload with flag 0.
                        if (b) {
                            showHint();
                        } else {
                            uploadFile(false, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error in the check does not stop the upload: it proceeds as if there
                        // were no conflict, with flag 0.
                        if (mLoadDiaalog != null) {
                            mLoadDiaalog.dismissLoadingDialog();
                        }
                        uploadFile(false, 0);

                    }
                });


    }

    /**
     * Only the destination fields, DIRECTION 0 and the cover flag travel in the intent; the
     * selected files themselves are not put in the bundle. The activity finishes right after
     * starting the service.
     */
    private void uploadFile(boolean isFolder, int flag) {
        Intent uploadService = new Intent(this, UpLoadIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("DIRECTION", 0);
        bundle.putString("DEST_NODE_PATH", nodePath);
        bundle.putString("DEST_REAL_PATH", realPath);
        bundle.putInt("DEST_SPACE", destSpace);
        bundle.putString("DEST_LOCATION", destLocation);
        bundle.putInt("IS_COVER", flag);
        uploadService.putExtras(bundle);
        startService(uploadService);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Refreshes the folder label from the stored upload path: a missing path or empty node
        // path shows the not-specified text, otherwise the last segment of the node path is shown.
        SmartPath smartPath = ServerContainer.getInstance().getServerUploadPath(mServer.getServerIdentifier());
        if (smartPath == null || TextUtils.isEmpty(smartPath.nodePath())) {
            tv_dir.setText(R.string.upload_dir_not_specified);
        } else {
            String[] split = smartPath.nodePath().split("/");
            if (split != null && split.length > 0) {
                tv_dir.setText(split[split.length - 1]);
            } else {

                tv_dir.setText(smartPath.nodePath());
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check, so this branch relies on the picker supplying an
        // intent along with result code 2001.
        if (requestCode == REQUEST_UPLOAD_PATH && resultCode == 2001) {
            //确认上传路径
            nodePath = data.getStringExtra("DEST_NODE_PATH");
            realPath = data.getStringExtra("DEST_REAL_PATH");
            destSpace = data.getIntExtra("DEST_SPACE", 0);
            destLocation = data.getStringExtra("DEST_LOCATION");
            // Unlike initView, this builds the SmartPath directly from the returned values and
            // replaces the stored path for this server.
            SmartPath smartPath = new SmartPath(nodePath, realPath, true);
            if (!TextUtils.isEmpty(destLocation)) {
                String[] split = destLocation.split("/");
                if (split != null && split.length > 0) {
                    tv_dir.setText(split[split.length - 1]);
                } else {
                    tv_dir.setText(destLocation);
                }
            } else {
                // Without a location the label is cleared; no space-based label is chosen here.
                tv_dir.setText("");
            }
            ServerContainer.getInstance().setServerUploadPath(mServer.getServerIdentifier(), smartPath);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private String sFormat;

    @Override
    public void Update(int arg) {
        switch (arg) {
            case 0:
                Log.e(TAG, "onItemLongClick: " + arg + "|ID_MODE|" + MySubjects.getInstance().getModeSubject().getMode());
                // Entering mode 2 discards any selection before the button label is computed, so
                // the label then shows no count.
                fragmentLocal.refreshData();
                if (MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    tv_right.setText(R.string.cancel);
                }
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    // With 3 files selected, the format string is given "(3)"; with none, the
                    // plain upload string is given an empty argument.
                    sFormat = String.format(getResources().getString(R.string.upload_upload_format), "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                } else {
                    sFormat = String.format(getResources().getString(R.string.upload_upload), "");
                }
                btn_upload.setText(sFormat);
                break;
            case 4:
                Log.e(TAG, "onItemLongClick: " + arg + "|ID_SELECTED_FILES|" + MySubjects.getInstance().getModeSubject().getMode());
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    sFormat = String.format(getResources().getString(R.string.upload_upload_format), "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                } else {
                    sFormat = String.format(getResources().getString(R.string.upload_upload), "");
                }
                btn_upload.setText(sFormat);
                // In mode 1 the right-hand text shows deselect all when everything is selected,
                // cancel when nothing is, and select all otherwise.
                if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        tv_right.setText(R.string.select_files_deselect_all);
                    } else if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                        tv_right.setText(getString(R.string.cancel));
                    } else {
                        tv_right.setText(R.string.select_files_select_all);
                    }
                }
                // An empty selection in mode 1 drops back to mode 2 and notifies mode observers,
                // which runs the mode branch above again; in any mode the right-hand text becomes
                // cancel.
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getModeSubject().setMode(2);
                        MySubjects.getInstance().getModeSubject().Notify();
                    }
                    tv_right.setText(getString(R.string.cancel));
                }

                break;
        }
    }

    /**
     * Empty; onCreate calls it after initView.
     */
    private void initData() {
    }

}

/*
 * Runs the app's main screen: one activity keeps every file-list fragment in a single container
 * and shows one at a time, chosen by the integer screen code in currentFragment. It restyles the
 * top bar, bottom tabs and operation bars to match. File actions (delete, rename, move, copy, zip,
 * unzip, collect, share link, download) read the shared selection held by MySubjects and are
 * confirmed through popups or dialogs. They then run on worker threads through RxJava, HttpUtils,
 * RequestUtils or queued transfer tasks, and the visible fragment is refreshed afterwards. The
 * activity attaches to ten subjects in onCreate, reacts in Update by method code, and detaches
 * from the same ten in onDestroy. A MyHandler on the main thread runs two polling loops:
 * running-task counts every two seconds between onStart and onStop, and the server's decompression
 * list, which starts after a server change.
 */
package com.renlalia.wanyoucloud.renlalia.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import com.google.android.material.navigation.NavigationView;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.UnZipFileBean;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCommonList;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSettings;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.model.VersionMsg;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowRecycDeleted;
import com.renlalia.wanyoucloud.renlalia.preview.utils.ScreenParamConstants;
import com.renlalia.wanyoucloud.renlalia.rxbus.RxBus;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.CancelableThread;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.UpgradeUtils;
import com.renlalia.wanyoucloud.renlalia.util.RenlaLiaLogUtil;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterUnZip;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import java.util.ArrayList;
import java.util.Iterator;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import androidx.fragment.app.Fragment;
import com.renlalia.wanyoucloud.renlalia.util.LenovoUtil;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentFiles;
import androidx.fragment.app.FragmentTransaction;
import android.os.Build;
import android.view.KeyEvent;
import androidx.core.content.FileProvider;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogShareDetail;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import java.io.UnsupportedEncodingException;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.security.GeneralSecurityException;
import okhttp3.Call;
import okhttp3.MediaType;
import org.json.JSONException;
import org.json.JSONObject;
import cn.fentelin.unetworking.transport.data.SmartPath;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.BackupTask;
import com.renlalia.wanyoucloud.renlalia.rxbus.Subscribe;
import com.renlalia.wanyoucloud.renlalia.rxbus.ThreadMode;
import com.renlalia.wanyoucloud.renlalia.service.TaskIntentService;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import androidx.recyclerview.widget.GridLayoutManager;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import com.renlalia.wanyoucloud.renlalia.adapter.FileSearchAdapter;
import com.renlalia.wanyoucloud.renlalia.bean.FileSearchBean;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.WithOutTask;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.ToastUtil;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import cn.fentelin.unetworking.transport.util.GsonUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.renlalia.wanyoucloud.renlalia.bean.FileDetailTask;
import com.renlalia.wanyoucloud.renlalia.bean.ZipTaskBean;

/**
 * Main screen: it hosts the file, transmit, message and mine tabs, observes the MySubjects events
 * attached in onCreate, and receives worker results through MyHandler.
 *
 * Hosts the file-browsing fragments and switches the top bar between a common bar and a selection
 * bar. currentFragment holds an integer code for the visible screen; the branches below read 1 as
 * mainFileFragment, 2 as mFragmentCollect, 3 as mFragmentRecently, 5 as fragmentSearch, 7 as
 * fragmentRecycle, 8 as mFragmentCommon, 10 as mFragmentShareFile, 11 as mFragmentColelctSearch,
 * 13 as mFragmentLocal and 14 as mFragmentCategory.
 *
 * Hosts all main screens as fragments in one container and shows one at a time. The bottom radio
 * tabs and the operation bars drive the switching, and the action bar is restyled from the current
 * mode and the screen code in currentFragment.
 *
 * activity作为主界面的主要容器和功能
 *   1：负责控制fragment的切换
 *   2：控制底部选项卡，以及底部按钮的功能
 *
 * The main screen. It hosts the file fragment (tab 1 is the file tab and the starting tab) and
 * runs actions on the shared file selection: move, collect, share link and the add menu.
 *
 * Reacts to numbered notifications from MySubjects. currentFragment selects which page handles a
 * refresh or file operation.
 */
public class ActivityMain extends RxFragmentActivity implements View.OnClickListener,
        IObserver, MyRadioGroup.OnCheckedChangeListener {
    // 需要进行检测的权限数组
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Action of the broadcast that onCreate registers OpenFolderBroadcastReceiver for. The
     * receiver reads its extras by literal strings equal to the KEY_ constants below, so changing
     * a constant's value here breaks that link.
     */
    public static final String OPEN_FOLDER_ACTION = "OPEN_FOLDER_ACTION";
    public static final String KEY_FOLDER_NODE_PATH = "KEY_FOLDER_NODE_PATH";
    public static final String KEY_SPACE = "KEY_SPACE";
    public static final String KEY_FOLDER_REAL_PATH = "KEY_FOLDER_REAL_PATH";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_FILE_LOCATION = "KEY_FILE_LOCATION";
    /**
     * In the open-folder broadcast, a direction of 1 sends the request to the local-file screen
     * through locateFile. Any other value, including the missing-extra default of -1, opens the
     * parent folder in mainFileFragment.
     */
    public static final String KEY_DIRECTION = "KEY_DIRECTION";

    /**
     * Extra names passed to ActivityPermissionManage from the tv_permissions click: NODE_PATH
     * carries the first selected item's real path and TYPE the value 1.
     */
    public static String TYPE = "TYPE";
    public static String NODE_PATH = "NODE_PATH";
    /**
     * Same value as the request code checkPermissions passes as a literal 1. It is also the
     * request code that onActivityResult answers, on RESULT_OK, by refreshing the recent list.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String TAG = "ACTIVITY_MAIN";
    private boolean firstin = true;
    /**
     * Created in initHandler before any worker posts to it. Workers reach the UI only through this
     * handler, and handleMessageInfo switches on msg.what.
     */
    public MyHandler commHandler;

    /**
     * Background thread started by uploadApp for the version check.
     */
    CancelableThread cmdThread;
    /**
     * Message code for hiding the loading dialog; handleMessageInfo compares against this field
     * rather than a literal.
     */
    public int CLOSE_LOADING = 100001;// 关闭loading

    /**
     * Message codes for the handler. handleMessageInfo tests them as the literals 102, 104, 105
     * and 106, so changing a value here does not change how the message is handled.
     */
    private final int DO_DOWLOAD = 102;
    private final int REFRESH_TASK = 104;
    private final int NAS_STATE = 105;
    private final int UPLOAD_APP = 106;

    /**
     * Set by the first back press at the app's exit point and cleared 1500 ms later by the
     * runnable in showShutdownToast. A second press while it is still true finishes the activity.
     */
    private volatile boolean isBackPressed = false;
    private static final int TV_DOMLOAD = 1000;
    // 正在后台运行的任务数
    private int task_running;
    /**
     * Last seen size of running-task list 3; task_running holds the same for list 0. Every 104
     * poll compares both with the current sizes and reloads the main file list when either has
     * changed.
     */
    private int task_with_out_running;
    /**
     * Category filter for the file lists. 0 is all files; 1 to 6 select photos, documents, videos,
     * music, others and archives, as switchActionBar titles them. The zip and unzip actions in the
     * popups are offered only while it is 0.
     */
    private int nodeType = 0;
    /**
     * Position the user last picked in the zip format dialog; createZip receives it plus one. It
     * is kept across dialogs, matching the selection flag left in mUnZipFileBeans.
     */
    private int zipType = 0;
    /**
     * Picker titles in display order. Index i here pairs with icon i in ShowCheckFileView, and the
     * click handler there maps each index to a nodeType.
     */
    String[] mNodeTypeTitles = null;
    /**
     * Request code whose RESULT_OK makes onActivityResult reload the visible screen's list through
     * refreshData.
     */
    public static final int OPEN_IMAGE = 1001;
    // 头部的一些弹出
    PopupWindow mShareSpacePop, mPersonalSpacePop, mRecentlyPop, mCollectPop;
    FragmentSearch fragmentSearch;
    FragmentRecycle fragmentRecycle;
    private String s_Format;
    MainFileFragment mainFileFragment;
    /**
     * Rows of the zip format dialog. They are built once on first use and reused, so the last
     * chosen format stays marked.
     */
    List<UnZipFileBean> mUnZipFileBeans;
    /**
     * Archive formats shown in the zip dialog. The format at index i is sent to the server as type
     * i + 1, so reordering the array changes the type sent for each format.
     */
    String[] zipArr = {
            "TAR",
            "GZIP",
            "BZIP",
            "XZ",
            "ZIP",
            "RAR",
            "7Z",
    };

    /**
     * Counts consecutive failures of the decompression-list poll. Success resets it to 0; the
     * second failure in a row sends the user to LoginActivity.
     */
    private int nasStatesError = 0;
    private RelativeLayout LT;
    private LinearLayout mLlWithOut, mLlShare, mLlBack, mLlWachatBack, mLlMessage, mLlRecycler, mLlSearchFile;
    private NavigationView mNavigationView;
    private TextView mTvUserName, mTvIsSuper;
    private TextView mTvMsgNum, mTvTaskNum;
    private TextView mTvShareCopy, mTvShareDeleted, mTvShareDetail;
    private DrawerLayout mDrawerLayout;
    /**
     * One confirmation popup shared by showPopWindowDelete and doRecover. Each caller replaces its
     * title, message and callback before showing it, so the callback that runs is the last one
     * set.
     */
    private PopWindowRecycDeleted popWindowDelete;
    /**
     * Loading dialog created lazily by showLoading; hideLoading does nothing until it exists.
     */
    private CommonDialog mCommonDialog;
    private NetworkConnectionReceiver networkConnectionReceiver;
    private OpenFolderBroadcastReceiver openFolderBroadcastReceiver;
    /**
     * Connection for BackupService, replaced in bindBackupService and unbound in onDestroy. It is
     * kept so the same connection object can be passed to unbindService.
     */
    private ServiceConnection backupConnection;
    private TextView tv_collect;
    private TextView tv_share;
    private TextView tv_delete;
    private TextView tv_move;
    private TextView tv_more, tv_recover_recycle, tv_delete_recycle, tv_detail, tv_open_folder, tv_permissions, tv_title_selected, tv_selectAll, tv_dynamic, tv_download, tv_rename, tv_delete_history;
    private RecyclerView mRecyclerSearchFile;

    private RelativeLayout actionBar;
    /**
     * layout_bottom holds the tabs and the operation bars, and is also the anchor the more-action
     * popups drop from. actionBar_Common and actionBar_operate are the two top bars that
     * switchActionBar swaps.
     */
    private View layout_bottom, actionBar_operate, actionBar_Common;
    private Animation showAnim, hideAnim, add_rotate_hideAnim, add_rotate_showAnim;
    private ImageView add_main;

    private MyRadioGroup rpTab;
    private RadioButton rb_file, rb_transmit, rb_message, rb_mine;

    private LinearLayout private_operation, recycle_operate, share_operation;

    /**
     * Screen codes stored in currentFragment. Most of the class compares currentFragment with bare
     * numbers rather than these names, so changing a value here does not change those comparisons.
     */
    public final static int FRAGMENT_MAIN = 1;
    public final static int FRAGMENT_COLLECT = 2;
    public final static int FRAGMENT_RECENT = 3;
    public final static int FRAGMENT_SETTINGS = 4;
    public final static int FRAGMENT_SEACH = 5;
    public final static int FRAGMENT_FILE_OPEN = 8;
    public static final int FRAGMENT_RECYCLE = 7;
    public static final int FRAGMENT_SHARE = 10;
    public static final int FRAGMENT_COLLECT_SEARCH = 11;
    public static final int FRAGMENT_LOCAL = 13;
    public static final int FRAGMENT_CATEGORY = 14;

    /**
     * Code of the visible screen. It is set inside switchFragment, switchCommonFragment,
     * openCurrentFolder and the open-folder receiver, before switchActionBar and the bottom-bar
     * helpers read it.
     */
    private int currentFragment = FRAGMENT_MAIN;
    /**
     * 进入首页Fragment
     */
    FragmentCommonList mFragmentCommon;
    FragmentLocal mFragmentLocal;
    FragmentCollect mFragmentCollect;
    FragmentRecently mFragmentRecently;
    FragmentCategory mFragmentCategory;
    FragmentSettings fragmentSetting;
    FragmentColelctSearch mFragmentColelctSearch;
    /**
     * Set when a broadcast with direction 1 opens the local screen, and cleared by
     * switchFragment(1). While it is true, picking a category in ShowCheckFileView only updates
     * the picker marks and changes no filter.
     */
    public boolean isfromtaskpage = false;
    FragmentShareItem mFragmentShareFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        getWindow();
        // 注册RxBus
        RxBus.get().register(this);

        // The order must match the icons in ShowCheckFileView and the index-to-nodeType mapping in
        // its click handler.
        mNodeTypeTitles = new String[]{getString(R.string.classify_classify),
                getString(R.string.classify_videos),
                getString(R.string.classify_musics),
                getString(R.string.classify_documents),
                getString(R.string.classify_photos),
                getString(R.string.classify_zip),
                getString(R.string.classify_others)
        };
        // 检测权限
        checkPermissions();
        // The starting space is 1. setCId and the various back paths later copy the visible
        // fragment's space here.
        CommonData.currentSpace = 1;
        // Action Bar
        initActionBar();
        // FragmentManager初始化FRAGMENT_MAIN入口Fragment
        initFragment();
        // initView runs before initBottomBar because checking rb_file there calls
        // switchFragment(1), which touches add_main and layout_bottom, both found in initView.
        initView();
        // 初始化handler
        initHandler();
        // 侧边栏
        initDrawerLayout();
        // 首次先进行地址处理
        initDownloadDir();
        // 开始监听登录状态
        MySubjects.getInstance().getModeSubject().Attach(this);
        MySubjects.getInstance().getServerSubject().Attach(this);
        MySubjects.getInstance().getSelectFileSubject().Attach(this);
        // 删除统一监听
        MySubjects.getInstance().getDeleteConfirmSubject().Attach(this);
        // 重命名
        MySubjects.getInstance().getRenameSubject().Attach(this);
        //move
        MySubjects.getInstance().getMoveToSubject().Attach(this);
        // 复制
        MySubjects.getInstance().getCopyToSubject().Attach(this);
        // 压缩
        MySubjects.getInstance().getZipToSubject().Attach(this);
        //传输列表
        MySubjects.getInstance().getUploadTaskSubject().Attach(this);
        //待保存列表
        MySubjects.getInstance().getWithOutTaskSubject().Attach(this);
        // 注册广播接受者
        registerBroadcastReceivers();

        // 初始化屏幕参数
        ScreenParamConstants.initialize(this);
        // Runs after the action bar, fragments, views and handler exist. Its setChecked(true) on
        // rb_file fires onCheckedChanged, which calls switchFragment(1) to show the first screen.
        initBottomBar();

        // Notifies the server subject once at start, so its observers, this activity among them,
        // act on the current server without waiting for a change.
        MySubjects.getInstance().getServerSubject().Notify();
        // Registered here and unregistered, together with the network receiver, in
        // unRegisterReceivers during onDestroy.
        openFolderBroadcastReceiver = new OpenFolderBroadcastReceiver();
        registerReceiver(openFolderBroadcastReceiver, new IntentFilter(OPEN_FOLDER_ACTION));
        // 应用更新
        uploadApp();
    }
    /**
     * Checks for a newer app build off the main thread. The worker asks UpgradeUtils for the
     * latest version. It posts UPLOAD_APP with the VersionMsg only when that version code is
     * higher than the installed one and an APK URL is present; handleMessageInfo then shows the
     * update dialog. Example: installed 12 and server 13 with a URL posts the message; server 12,
     * or 13 without a URL, ends silently.
     */
    public void uploadApp() {
        // 更新
        cmdThread = new CancelableThread(new CancelableThread.CancelableRunnable() {
            @Override
            public void run() {
                VersionMsg versionMsg = UpgradeUtils.getVersionMsg();
                if (versionMsg != null) {
                    Log.e("UPLOAD", versionMsg.toString());
                }
                if (versionMsg != null) {
                    // getAppVersionCode returns -1 when the package lookup fails, and then any
                    // server version code of 0 or more counts as newer.
                    if (versionMsg.getVersionCode() > getAppVersionCode()) {
                        if (TextUtils.isEmpty(versionMsg.getApkUrl())) {
                            return;
                        }
                        // Posting through commHandler moves the result to the main thread;
                        // MyHandler drops it if the activity is finishing.
                        Message message = commHandler.obtainMessage();
                        message.what = UPLOAD_APP;
                        message.obj = versionMsg;
                        message.sendToTarget();
                    }
                }


            }
        });
        cmdThread.start();
    }
    /**
     * Opens url with an ACTION_VIEW intent behind a chooser. The resolveActivity check avoids an
     * ActivityNotFoundException when no app can open the link; in that case a toast is shown
     * instead.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 获取应用版本号
     * @return
     */
    public int getAppVersionCode() {
        // Reads versionCode of this app's own package from the PackageManager.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        // Stays -1 if the package cannot be found.
        int versionCode = -1;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Every call pins the resources to a font scale of 1 and to the locale from
     * Configurations.getCurLocale. When either differs, a fresh default configuration (fontScale
     * 1) carrying that locale is pushed into the Resources object. As a result, system font-size
     * changes do not resize this screen, and the app's chosen language overrides the system's.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1
                || !res.getConfiguration().locale.equals(Configurations.getCurLocale(this))) {
            Configuration config = new Configuration();
            config.setToDefaults();
            config.locale = Configurations.getCurLocale(this);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    private void initDownloadDir() {
        // An empty stored download path means none has been chosen yet, so the per-user default
        // folder is created and saved.
        if (TextUtils.isEmpty(Configurations.getDownDefault(BaseApplication.getThis()))) {
            // For example, user "alice" gets <external
            // storage>/com.renlalia.wanyoucloud/alice/download/.
            String filePath = Environment.getExternalStorageDirectory()
                    + "/com.renlalia.wanyoucloud/"
                    + Configurations.getLoginUserName(BaseApplication.getThis())
                    + "/download/";
            RenlaLiaLogUtil.getInstance().makeRootDirectory(filePath);
            Log.e(TAG, "filePath:" + filePath);
            File file = new File(filePath);
            // The path is saved only when the folder really exists after creation. Otherwise the
            // setting stays empty, and fileDownload will later send the user to
            // ActivityDownloadDir.
            if (file.exists()) {
                Configurations.setDownDefault(filePath, this);
            }
        } else {
            // A saved folder that has been deleted since is recreated at the same path.
            String downDefault = Configurations.getDownDefault(BaseApplication.getThis());
            File file = new File(downDefault);
            if (!file.exists()) {
                RenlaLiaLogUtil.getInstance().makeRootDirectory(downDefault);
            }
        }

    }

    /**
     * 初始化导航栏
     */
    private void initDrawerLayout() {
        // The drawer entries live in the navigation header (index 0), not in the menu; their
        // clicks go to this activity's onClick.
        View headrView = mNavigationView.getHeaderView(0);
        mLlShare = (LinearLayout) headrView.findViewById(R.id.ll_share_file);
        mLlWithOut = (LinearLayout) headrView.findViewById(R.id.ll_with_out);
        mLlMessage = (LinearLayout) headrView.findViewById(R.id.ll_message);
        mLlBack = (LinearLayout) headrView.findViewById(R.id.ll_back);
        mLlWachatBack = (LinearLayout) headrView.findViewById(R.id.ll_wachat_back);
        mLlRecycler = (LinearLayout) headrView.findViewById(R.id.ll_recycler);
        mTvUserName = (TextView) headrView.findViewById(R.id.username);
        mTvIsSuper = (TextView) headrView.findViewById(R.id.isSuper);
        mTvMsgNum = (TextView) headrView.findViewById(R.id.tv_msg_num);

        mLlShare.setOnClickListener(this);
        mLlWithOut.setOnClickListener(this);
        mLlMessage.setOnClickListener(this);
        mLlBack.setOnClickListener(this);
        mLlWachatBack.setOnClickListener(this);
        mLlRecycler.setOnClickListener(this);
    }

    /**
     * Maps the bottom tabs to screen codes: file tab to 1, transmit to 2, message to 3 and mine to
     * 4. switchFragment shows these as mainFileFragment, mFragmentCollect, mFragmentRecently and
     * fragmentSetting.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.rb_file:
                switchFragment(1);
                break;

            case R.id.rb_transmit:
                // add_main is made visible before the switch; switchFragment(2) also calls
                // showaddmian.
                add_main.setVisibility(View.VISIBLE);
                switchFragment(2);
                break;
            case R.id.rb_message:
                switchFragment(3);
                break;
            case R.id.rb_mine:
                switchFragment(4);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the views used by the popups, the category picker and the add button. It must run
     * before initDrawerLayout, which reads mNavigationView found here.
     */
    private void initView() {

        showAnim = AnimationUtils.loadAnimation(this, R.anim.pop_enter_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.pop_exit_anim);

        layout_bottom = findViewById(R.id.layout_bottom);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        add_main = (ImageView) findViewById(R.id.add_main);
        add_main.setOnClickListener(this);
        mLlSearchFile = (LinearLayout) findViewById(R.id.ll_search_file);
        // Rotation animations for add_main. The show animation runs on tap in onClick; the hide
        // animation runs when the add dialog is cancelled.
        add_rotate_showAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_add_show);
        add_rotate_hideAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_add_hide);

        mLlSearchFile = (LinearLayout) findViewById(R.id.ll_search_file);
        mRecyclerSearchFile = (RecyclerView) findViewById(R.id.recyler_serach_file);
    }

    /**
     * 主线程接受子线程过来的消息的handler
     */
    public static class MyHandler extends Handler {
        /**
         * Holds the activity weakly so a queued or delayed message does not keep a destroyed
         * activity in memory.
         */
        private WeakReference<ActivityMain> mBaseActivityWeakReference;

        public MyHandler(ActivityMain baseActivity) {
            mBaseActivityWeakReference = new WeakReference<ActivityMain>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ActivityMain baseActivity = mBaseActivityWeakReference.get();
            super.handleMessage(msg);
            // Messages that arrive after the activity was collected, or while it is finishing, are
            // dropped.
            if (baseActivity != null && !baseActivity.isFinishing()) {
                baseActivity.handleMessageInfo(msg);
            }

        }
    }



    /**
     * Builds and shows the more-actions popup for selected items outside space 3. Each row's look
     * is decided from the selection, the visible screen and nodeType. setOnClickListener makes a
     * view clickable again, so the setClickable(false) calls above do not block taps; the guards
     * inside each handler are what stop a dimmed action. Nothing is shown for an empty selection
     * or before mainFileFragment exists.
     */
    public void showPersonalSpacePop() {
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles == null || selectedFiles.size() == 0)
            return;
        if (mainFileFragment == null)
            return;
        boolean hasCopyPerm = false;
        // Flags a selected item that lies directly under a space root in any space other than 1.
        // Example: location "/team" splits into "" and "team", two parts, so it is flagged;
        // "/team/docs" gives three parts and is not.
        for (AbsFile absFile : selectedFiles) {
            String[] split = absFile.getLocation().split("/");
            if (absFile.getSpaceId() == 1) {

            } else if (split.length == 2) {
                hasCopyPerm = true;
                break;
            }
        }
        // 1 for a multi-selection and 0 for a single item; rename, details and change-details need
        // exactly one item.
        int fileSelect = selectedFiles.size() > 1 ? 1 : 0;
        // Unzip is offered only when the first selected name passes checkZipName.
        boolean canUnZip = FileUtil_lenovo.checkZipName(selectedFiles.get(0).getFileName());
        View view = LayoutInflater.from(this).inflate(R.layout.pop_personal_space_more, new LinearLayout(this), false);
        TextView tv_copy = view.findViewById(R.id.tv_copy);
        TextView tv_rename = view.findViewById(R.id.tv_rename);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        TextView tv_detail = view.findViewById(R.id.tv_detail);
        TextView tv_change_detail = view.findViewById(R.id.change_detail);
        TextView tv_create_zip = view.findViewById(R.id.tv_create_zip);
        TextView tv_unzip_file = view.findViewById(R.id.tv_unzip_files);
        View temp6 = view.findViewById(R.id.view_6);
        View temp9 = view.findViewById(R.id.view_9);
        if (fileSelect == 1) {
            tv_rename.setAlpha(0.5f);
            tv_detail.setAlpha(0.5f);
            tv_change_detail.setAlpha(0.5f);
        } else {
            tv_rename.setAlpha(1f);
            tv_detail.setAlpha(1f);
            tv_change_detail.setAlpha(1f);
        }
        if (fileSelect == 1 || !canUnZip) {
            tv_unzip_file.setAlpha(0.5f);
        } else {
            // Zip and unzip need the plain file list: not the search screen (5), and no category
            // filter.
            if (currentFragment != 5 && nodeType == 0) {
                tv_unzip_file.setAlpha(1f);
            } else {
                tv_unzip_file.setAlpha(0.5f);
            }
        }
        // Creating an archive is blocked for items of space 2 while the main list sits at its top
        // level.
        if (selectedFiles.get(0).getSpaceId() == 2 && mainFileFragment.isInTop()) {
            tv_create_zip.setAlpha(0.5f);
            tv_create_zip.setClickable(false);
        } else {
            if (currentFragment != 5 && nodeType == 0) {
                tv_create_zip.setAlpha(1f);
                tv_create_zip.setClickable(true);
            } else {
                tv_create_zip.setAlpha(0.5f);
                tv_create_zip.setClickable(false);
            }
        }
        // In search or in a category, the archive rows and their dividers are removed, and the
        // popup is placed lower (see the height below).
        if (currentFragment == 5 || nodeType != 0) {
            tv_create_zip.setVisibility(View.GONE);
            tv_unzip_file.setVisibility(View.GONE);
            temp6.setVisibility(View.GONE);
            temp9.setVisibility(View.GONE);
        } else {
            tv_create_zip.setVisibility(View.VISIBLE);
            tv_unzip_file.setVisibility(View.VISIBLE);
            temp6.setVisibility(View.VISIBLE);
            temp9.setVisibility(View.VISIBLE);
        }
        // Deleting is blocked at the top level of space 2 on the main screen.
        if (currentFragment == 1 && mainFileFragment.getSpace() == 2 && mainFileFragment.isInTop()) {
            tv_delete.setAlpha(0.5f);
            tv_delete.setClickable(false);
        } else {
            tv_delete.setAlpha(1f);
            tv_delete.setClickable(true);
        }
        // Root-level items in spaces other than 1 cannot be deleted, zipped, renamed or copied;
        // this overrides the enabling done above.
        if (hasCopyPerm) {
            tv_delete.setAlpha(0.5f);
            tv_delete.setClickable(false);

            tv_create_zip.setAlpha(0.5f);
            tv_create_zip.setClickable(false);

            tv_rename.setAlpha(0.5f);
            tv_rename.setClickable(false);

            tv_copy.setAlpha(0.5f);
            tv_copy.setClickable(false);
        }
        // Re-runs the root check at click time over the selection captured when the popup was
        // built.
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasCopyPerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasCopyPerm = true;
                        break;
                    }
                }
                if (hasCopyPerm) {
                    return;
                }
                doCopy();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live selection size, so rename acts only when exactly one item is
                // selected at the moment of the tap.
                int size = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
                if (size != 1)
                    return;
                boolean hasRenamePerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasRenamePerm = true;
                        break;
                    }
                }
                if (hasRenamePerm) {
                    return;
                }
                renameCheckPermisson();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same top-level space-2 guard that dimmed the row, checked again here because
                // the row can still be tapped.
                if (currentFragment == 1 && mainFileFragment.getSpace() == 2 && mainFileFragment.isInTop()) {
                    return;
                }
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles.size() == 0) return;
                boolean hasDeletePerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasDeletePerm = true;
                        break;
                    }
                }
                if (hasDeletePerm) {
                    return;
                }
                // On the local screen (13) the popup uses the permanent-delete text; elsewhere
                // items go to the recycle bin.
                if (currentFragment == 13) {
                    showPopWindowDelete(1);
                } else {
                    showPopWindowDelete(2);
                }
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles != null && selectedFiles.size() != 1)
                    return;
                showDetail();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_change_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles.size() != 1) {
                    return;
                }
                showChangeDetail();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_create_zip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top level of space 2 cannot hold a new archive.
                if (((mainFileFragment.isInTop() && mainFileFragment.getSpace() == 2))) {
                    return;
                }
                if (currentFragment == 5 || nodeType != 0) {
                    return;
                }
                boolean hasZipPerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasZipPerm = true;
                        break;
                    }
                }
                if (hasZipPerm) {
                    return;
                }
                showZipDialog();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_unzip_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (currentFragment == 5 || nodeType != 0) {
                    return;
                }
                if (selectedFiles == null) return;
                if (selectedFiles.size() != 1) return;
                if (!FileUtil_lenovo.checkZipName(selectedFiles.get(0).getFileName()))
                    return;
                if (selectedFiles.get(0).getSpaceId() == 2 && mainFileFragment.isInTop()) {
                    return;
                }
                doUnZip();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        // A focusable popup with a transparent background, which closes on an outside touch.
        mPersonalSpacePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPersonalSpacePop.setOutsideTouchable(true);
        mPersonalSpacePop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mPersonalSpacePop.setOutsideTouchable(true);
        mPersonalSpacePop.setTouchable(true);
        mPersonalSpacePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Heights are in dp and lift the popup above layout_bottom: 385 when the archive rows
        // show, 295 when they do not. Example: on screen 1 with nodeType 0 the popup rises 385 dp
        // and sits 140 dp left of the anchor.
        int height = currentFragment != 5 && nodeType == 0 ? 385 : 295;
        mPersonalSpacePop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, height), 5);
    }

    /**
     * Shows the bottom dialog for choosing an archive format. On confirm, it asks the server to
     * pack the selection in that format.
     */
    private void showZipDialog() {
        if (mUnZipFileBeans == null) {
            mUnZipFileBeans = new ArrayList<>();
            for (int i = 0; i < zipArr.length; i++) {
                String zipRar = zipArr[i];
                // The type is the 1-based index, and only the first format starts selected; later
                // openings keep whatever was chosen last.
                mUnZipFileBeans.add(new UnZipFileBean(zipRar, i + 1, i == 0));
            }

        }
        // A one-element array so the anonymous listeners can reach the dialog; its element is
        // never replaced.
        final Dialog[] zipDialog = {new Dialog(this, R.style.BottomDialog)};
        // 填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_zip_file_view, null);
        RecyclerView recycler_zip = inflate.findViewById(R.id.recycler_zip);
        AdapterUnZip mAdapter = new AdapterUnZip();
        recycler_zip.setLayoutManager(new LinearLayoutManager(this));
        recycler_zip.setAdapter(mAdapter);
        mAdapter.setList(mUnZipFileBeans);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                for (int i = 0; i < mUnZipFileBeans.size(); i++) {
                    // Example: tapping the fifth row, "ZIP", sets zipType to 4 and marks only that
                    // row as selected.
                    zipType = position;
                    mUnZipFileBeans.get(i).setSelect(i == position);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        inflate.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zipDialog[0] != null)
                    zipDialog[0].dismiss();
            }
        });
        inflate.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zipDialog[0] != null)
                    zipDialog[0].dismiss();
            }
        });
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one to turn the row position into the 1-based type, so ZIP at position 4 is
                // sent as 5.
                createZip(zipType + 1);
                if (zipDialog[0] != null)
                    zipDialog[0].dismiss();
            }
        });
        zipDialog[0].setContentView(inflate);
        Window dialogWindow = zipDialog[0].getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // Measuring with 0, 0 (unspecified specs) gives the content's natural height, which the
        // dialog then uses at full screen width.
        inflate.measure(0, 0);
        lp.height = inflate.getMeasuredHeight();
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
        zipDialog[0].show();
    }

    private void createZip(int type) {
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles.size() == 0) return;
        RequestUtils.archive(this, selectedFiles, type, Configurations.getUserToken(this), new MyObserver(this, true) {
            @Override
            public void onSuccess(JsonObject response) {
                // On success the selection is emptied and observers are notified, so the lists
                // drop their checkmarks.
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                ToastTool.successShow(getString(R.string.compression_task_added_transfer_list), ActivityMain.this);
            }

            @Override
            public void onFailure(Throwable throwable, String error) {
                ToastTool.errorShow(getString(R.string.create_folder_failed), ActivityMain.this);
            }
        });
    }


    /**
     * More-actions popup for items of space 3, chosen by the tv_more click. Move, copy and archive
     * are dimmed at the top level, details needs one item, and unzip needs a single archive name.
     * The collect row reads "uncollect" only when every selected item is already collected.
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
        // noneIsFolder only records that more than one item is selected.
        noneIsFolder = selectedFiles.size() > 1;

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

                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                // Unzip runs for exactly one archive in the plain list, except at the top level of
                // space 2. When the guard fails, the popup stays open.
                if (currentFragment != 5 && nodeType == 0&&selectedFiles!=null && selectedFiles.size()==1 && FileUtil_lenovo.checkZipName(selectedFiles.get(0).getFileName())) {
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
                // A zip click is acted on only outside the search and category views.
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
                // Single-item check on the live selection, made before reading the item.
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
        // Starts true and turns false at the first uncollected item, so an empty selection would
        // count as collected.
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

        // At the top of a space, move, copy and archive are dimmed. Otherwise archive follows the
        // plain-list rule, and move and copy are enabled.
        if (isInTop) {
            tv_move.setAlpha(0.5f);
            tv_move.setClickable(false);

            tv_copy.setAlpha(0.5f);
            tv_copy.setClickable(false);

            tv_create_zip.setAlpha(0.5f);
            tv_create_zip.setClickable(false);
        } else {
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
        // -2 is WRAP_CONTENT for both dimensions.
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
        // Same 385 and 295 dp offsets as the personal popup, chosen by whether the archive rows
        // are shown.
        int height = 295;
        if (currentFragment != 5&&nodeType==0) {
            height = 385;
        } else {
            height = 295;
        }
        mShareSpacePop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, height), android.view.Gravity.RIGHT);
    }

    /**
     * More-actions popup for the collection screens (2 and 11). It does not check for an empty
     * selection itself; the tv_more click already returns on an empty selection before calling it.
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
                // Rename needs exactly one item; otherwise the popup just closes.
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
        // For several items, the single-item rows are dimmed. For one item, a null entry stops
        // here before the popup is created, so nothing is shown.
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
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0) == null) {
                return;
            }
        }

        // a file directly under a space root (other than space 1) cannot be renamed, deleted, moved or copied
        boolean isRoot = false;
        for (AbsFile file : MySubjects.getInstance().getSelectFileSubject().getSelectedFiles()) {
            String[] str = file.getLocation().split("/");
            // Example: a space-2 item at "/share" has two parts and disables these actions; a
            // space-1 item at "/a" never does.
            if (file.getSpaceId() != 1 && str.length == 2) {
                isRoot = true;
                break;
            }
        }
        if (isRoot) {
            tv_rename.setClickable(false);
            tv_rename.setAlpha(0.5f);
            tv_delete.setClickable(false);
            tv_delete.setAlpha(0.5f);
            // tv_move is not looked up in this popup, so these lines change the activity's
            // bottom-bar move button.
            tv_move.setClickable(false);
            tv_move.setAlpha(0.5f);
            tv_copy.setClickable(false);
            tv_copy.setAlpha(0.5f);
        } else {
            // The not-root branch re-enables delete and move but leaves rename and copy as they
            // were.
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
        // Fixed 340 dp lift for this popup.
        mCollectPop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, 340), android.view.Gravity.RIGHT);
    }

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
                // Recent items reach this point with currentFragment 3, so the recycle-bin wording
                // (2) is the one used.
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

        if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 1) {
            tv_detail.setAlpha(0.5f);
            tv_on_detail.setAlpha(0.5f);
        } else {
            tv_detail.setAlpha(1.0f);
            tv_on_detail.setAlpha(1.0f);
        }
        // Lifted 201 dp above layout_bottom.
        mRecentlyPop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, 201), android.view.Gravity.RIGHT);
    }
    /**
     * Captures the settings and collect fragments that the FragmentManager attaches while the
     * activity is being created. Once these fields are non-null, initFragment does not create
     * second instances of those two.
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

    @Override
    protected void onDestroy() {
        // Unregisters from RxBus first, so no bus event reaches a finishing activity.
        RxBus.get().unRegister(this);

        if (this.commHandler != null) {
            // Drops every pending message and runnable: the queued 104 and 105 polls and any
            // pending back-press reset.
            this.commHandler.removeCallbacksAndMessages((Object)null);
        }
        try {
            // Stops automatic backup for types 0 to 6 on the bound service. A RemoteException is
            // only logged, and the rest of teardown still runs.
            if (LenovoUtil.backupTask != null && LenovoUtil.backupTask.getBackupService() != null) {
                LenovoUtil.backupTask.getBackupService().stopAutoBackup(0);

                LenovoUtil.backupTask.getBackupService().stopAutoBackup(1);

                LenovoUtil.backupTask.getBackupService().stopAutoBackup(3);

                LenovoUtil.backupTask.getBackupService().stopAutoBackup(2);

                LenovoUtil.backupTask.getBackupService().stopAutoBackup(4);
                LenovoUtil.backupTask.getBackupService().stopAutoBackup(5);

                LenovoUtil.backupTask.getBackupService().stopAutoBackup(6);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Unbinds the connection made in bindBackupService and clears it.
        if (backupConnection != null) {
            unbindService(backupConnection);
            backupConnection = null;
        }
        unRegisterReceivers();

        // Detaches from the same ten subjects that onCreate attached to, so they hold no reference
        // to this activity after it is gone.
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

    private void registerBroadcastReceivers() {
        this.networkConnectionReceiver = new NetworkConnectionReceiver();
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.networkConnectionReceiver, connectionFilter);

        NetworkUtil.getNetworkState(this);
    }

    /**
     * Unregisters both receivers that onCreate registered.
     */
    private void unRegisterReceivers() {
        if (networkConnectionReceiver != null) {
            this.unregisterReceiver(this.networkConnectionReceiver);
        }

        if (this.openFolderBroadcastReceiver != null) {
            this.unregisterReceiver(this.openFolderBroadcastReceiver);
        }
    }





    /**
     * Only write access is tested. When it is missing, all three permissions in
     * PERMISSIONS_STORAGE are requested with request code 1.
     */
    private void checkPermissions() {
        int permission = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //没有写的权限，去申请写的权限，会弹出对话框
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        }
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Builds both top bars into the same container: the selection bar (title, cancel, select all)
     * and the common bar (back, filter, drawer, task menu, title). Their child views are also
     * stored as tags keyed by their own ids. switchActionBar, Update and showTAskNum read them
     * back through getTag instead of holding fields.
     */
    private void initActionBar() {
        // 初始化公共导航栏
        actionBar = (RelativeLayout) findViewById(R.id.top);
        LinearLayout linearLayout = new LinearLayout(this);
        actionBar_operate = LayoutInflater.from(this).inflate(R.layout.action_bar_select_files, linearLayout, false);
        tv_title_selected = actionBar_operate.findViewById(R.id.tv_title);
        TextView tv_cancel = actionBar_operate.findViewById(R.id.tv_cancel);
        // Cancel clears the selection, flags not-all-selected, returns to mode 0 and notifies both
        // subjects, then resets the title.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
                TextView tv_title = (TextView) actionBar_operate.getTag(R.id.tv_title);
                tv_title.setText(R.string.select_files);
            }
        });
        // Select all toggles on the visible screen. When everything is already selected, it clears
        // the shared list; otherwise it replaces the list with that screen's getCurrentFiles().
        // The screen then redraws its checkmarks through refreshData. Screens without a branch,
        // such as 4, do nothing.
        tv_selectAll = (TextView) actionBar_operate.findViewById(R.id.tv_select_all);
        tv_selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 11) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentColelctSearch.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentColelctSearch.refreshData();
                }else if (currentFragment == 3){
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentRecently.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentRecently.refreshData();
                } else if (currentFragment == 2) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentCollect.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentCollect.refreshData();
                }
                else if(currentFragment == 1){
                    // mainFileFragment is used through its FragmentFiles type here.
                    FragmentFiles fragment = mainFileFragment;
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(fragment.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    fragment.refreshData();
                }
                else if (currentFragment == 14) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentCategory.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentCategory.refreshData();
                } else if (currentFragment == 8) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentCommon.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentCommon.refreshData();
                }
                else if (currentFragment == 7) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(fragmentRecycle.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    fragmentRecycle.refreshData();
                }
                else if (currentFragment == 5) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(fragmentSearch.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    fragmentSearch.refreshData();
                }
                else if (currentFragment == 10){
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentShareFile.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentShareFile.refreshData();
                }
                else if (currentFragment == 13) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentLocal.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentLocal.refreshData();
                }
            }
        });
        // The tags let other methods find these children of the selection bar by id without extra
        // fields.
        actionBar_operate.setTag(R.id.tv_select_all, tv_selectAll);
        actionBar_operate.setTag(R.id.tv_title, tv_title_selected);
        actionBar_operate.setTag(R.id.tv_cancel, tv_cancel);

        linearLayout = new LinearLayout(this);
        actionBar_Common = LayoutInflater.from(this).inflate(R.layout.action_bar_main_lenovo, linearLayout, false);
        ImageView back = actionBar_Common.findViewById(R.id.iv_back);
        // Back starts hidden; switchActionBar shows it when the current screen needs it.
        back.setVisibility(View.GONE);
        // Back in the common bar. In the recycle bin, fragmentRecycle first goes up a folder and
        // the bin stays if it did. Category, share and local screens return to the file tab.
        // Screen 11 goes to screen 2 unless mFragmentCommon handles the press. Screen 8 goes to 11
        // only when it was opened from 11, and otherwise stays. Any other screen goes to the file
        // tab and then moves the main list up one level.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCheckFileView();
                if (currentFragment == 7) {
                    boolean result = fragmentRecycle.onBackKeyPressed();
                    if (result) {
                        return;
                    }
                    rpTab.check(rb_file.getId());
                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                }
                else if (currentFragment == 14) {
                    rpTab.check(rb_file.getId());

                    if (mFragmentCategory != null) {
                        mFragmentCategory.cancleSearch();
                    }
                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                }
                else if (currentFragment == 10) {
                    rpTab.check(rb_file.getId());

                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                } else if (currentFragment == 13) {
                    rpTab.check(rb_file.getId());

                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                }
                else if (currentFragment == 11) {
                    if (mFragmentCommon.onBackKeyPressed()) {
                        return;
                    }
                    switchFragment(2);

                } else if (currentFragment == 8) {

                    if (mFragmentCommon.getFrom() == 11) {
                        switchFragment(11);
                    }
                    return;
                }
                else {
                    rpTab.check(rb_file.getId());
                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();

                    showbuttombar();
                    showaddmian();
                    // switchFragment(1) has just set the code to 1, so leftBack runs on every pass
                    // through this branch.
                    if (currentFragment == 1) {
                        mainFileFragment.leftBack();
                    }
                }

            }
        });


        // The filter icon opens the category picker, seeded with mainFileFragment's nodeType on
        // screens 1, 2 and 3.
        ImageView typefilterView = actionBar_Common.findViewById(R.id.iv_typefiltering);
        typefilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1){
                    if (mainFileFragment != null) {
                        int nodeType = mainFileFragment.getNodeType();
                        ShowCheckFileView(nodeType);
                    }
                }else if (currentFragment == 2){
                    int nodeType = mainFileFragment.getNodeType();
                    ShowCheckFileView(nodeType);
                }else if (currentFragment == 3){
                    int nodeType = mainFileFragment.getNodeType();
                    ShowCheckFileView(nodeType);
                }

            }
        } );

        ImageView drawer = actionBar_Common.findViewById(R.id.iv_drawer);
        // Opening the drawer first closes the picker and refreshes the user name shown in the
        // drawer header.
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCheckFileView();
                refreshContent();
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        LinearLayout chooseDevice = actionBar_Common.findViewById(R.id.choose_device);

        ImageView taskMenu = actionBar_Common.findViewById(R.id.task_menu);
        TextView tv_task_num = actionBar_Common.findViewById(R.id.tv_task_num);
        taskMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCheckFileView();
                Intent intent = new Intent(ActivityMain.this, ActivityTask.class);
                startActivity(intent);
            }
        });
        TextView tv_device_selected =  actionBar_Common.findViewById(R.id.tv_title);

        // The title shows CommonData.URL when it is set, and the saved device name otherwise.
        String URL1 = "";
        String name = Configurations.getDeviceName(this);
        if (!TextUtils.isEmpty(CommonData.URL)){
            URL1 = CommonData.URL;
            tv_device_selected.setText(URL1);
        }else {
            tv_device_selected.setText(name);
        }

        LT = actionBar_Common.findViewById(R.id.tool_view);
        chooseDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        actionBar_Common.setTag(R.id.tv_title, tv_device_selected);
        actionBar_Common.setTag(R.id.iv_back, back);
        actionBar_Common.setTag(R.id.task_menu, taskMenu);
        actionBar_Common.setTag(R.id.iv_drawer, drawer);
        actionBar_Common.setTag(R.id.tv_task_num, tv_task_num);
        actionBar_Common.setTag(R.id.iv_typefiltering, typefilterView);


        // Both bars are added to the container; switchActionBar then keeps exactly one of them
        // visible.
        if (actionBar != null) {
            actionBar.addView(actionBar_Common);
            actionBar.addView(actionBar_operate);

            actionBar.setOnClickListener(this);
        }
    }

    /**
     * Copies the visible screen's space into CommonData.currentSpace before actions that depend on
     * it. Screens 2 and 3 both take mFragmentRecently's space. Screens without a case, such as 10,
     * 11, 13 and 14, leave the previous value.
     */
    private void setCId() {
        switch (currentFragment) {
            case 1:
            case 4:
                CommonData.currentSpace = mainFileFragment.getSpace();
                break;
            case 2:
            case 3:
                CommonData.currentSpace = mFragmentRecently.getSpace();
                break;
            case 5:
                CommonData.currentSpace = fragmentSearch.getSpace();
                break;
            case 8:
                CommonData.currentSpace = mFragmentCommon.getSpace();
                break;
            case 7:
                CommonData.currentSpace = fragmentRecycle.getSpace();
                break;
            default:
                break;
        }
    }





    /**
     * Creates each fragment once and adds any that are not yet added to fragment_container under a
     * tag. The hides go into the same single commit, so later switches only show and hide existing
     * instances, which keep their state.
     */
    private void initFragment() {
        if (mainFileFragment == null) {
            mainFileFragment = new MainFileFragment();
        }
        if (mFragmentLocal == null) {
            mFragmentLocal = new FragmentLocal();
        }
        if (fragmentSetting == null) {
            fragmentSetting = new FragmentSettings();
        }
        if (mFragmentRecently == null) {
            mFragmentRecently = new FragmentRecently();
        }
        if (fragmentSearch == null) {
            fragmentSearch = new FragmentSearch();
        }
        if (mFragmentCommon == null) {
            mFragmentCommon = new FragmentCommonList();
        }
        if (fragmentRecycle == null) {
            fragmentRecycle = new FragmentRecycle();
        }
        if (mFragmentCollect == null) {
            mFragmentCollect = new FragmentCollect();
        }
        if (mFragmentColelctSearch == null) {
            mFragmentColelctSearch = new FragmentColelctSearch();
        }
        if (mFragmentShareFile == null) {
            mFragmentShareFile = new FragmentShareItem();
        }
        if (mFragmentCategory == null) {
            mFragmentCategory = new FragmentCategory();
        }

        // add every fragment to the container once, then hide them all
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // isAdded guards against adding a fragment twice when it was already restored or added.
        if (!mainFileFragment.isAdded()) {
            transaction.add(R.id.fragment_container, mainFileFragment, "MAIN");
        }
        if (!mFragmentLocal.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentLocal, "LOCAL");
        }
        if (!mFragmentColelctSearch.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentColelctSearch, "COLLECT_SEARCH");
        }
        if (!mFragmentCollect.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentCollect, "COMMON_UDER");
        }
        if (!mFragmentShareFile.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentShareFile, "SHARE_FILE");
        }
        if (!fragmentSetting.isAdded()) {
            transaction.add(R.id.fragment_container, fragmentSetting, "SETTINGS");
        }
        if (!mFragmentRecently.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentRecently, "HISTORY");
        }
        if (!fragmentSearch.isAdded()) {
            transaction.add(R.id.fragment_container, fragmentSearch, "SEARCH");
        }
        if (!mFragmentCommon.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentCommon, "SEARCHRESULT");
        }
        if (!fragmentRecycle.isAdded()) {
            transaction.add(R.id.fragment_container, fragmentRecycle, "SEARCHRESULT");
        }
        if (!mFragmentCategory.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentCategory, "CATEGORY");
        }
        transaction.hide(mFragmentCollect);
        transaction.hide(fragmentSetting);
        transaction.hide(mFragmentRecently);
        transaction.hide(mainFileFragment);
        transaction.hide(fragmentSearch);
        transaction.hide(mFragmentShareFile);
        transaction.hide(mFragmentCommon);
        transaction.hide(fragmentRecycle);
        transaction.hide(mFragmentColelctSearch);
        transaction.hide(mFragmentColelctSearch);
        transaction.hide(mFragmentCategory);
        // A plain commit, unlike the later switches, which use commitAllowingStateLoss; this runs
        // inside onCreate, before any state can have been saved.
        transaction.commit();
    }

    /**
     * Finds the tab bar and the three operation bars (private, recycle, share) inside
     * layout_bottom, and routes their buttons to onClick.
     */
    private void initBottomBar() {
        mTvTaskNum = findViewById(R.id.tv_task_num);
        rpTab = findViewById(R.id.bottom_bar);
        rb_file = findViewById(R.id.rb_file);
        rb_transmit = findViewById(R.id.rb_transmit);
        rb_message = findViewById(R.id.rb_message);
        rb_mine = findViewById(R.id.rb_mine);
        rb_file.setOnClickListener(this);

        // file operation bar
        private_operation = findViewById(R.id.ll_bottom_operation);
        recycle_operate = findViewById(R.id.operate_recycle);

        // share operation bar
        share_operation = findViewById(R.id.share_operation);
        mTvShareCopy=share_operation.findViewById(R.id.tv_share_copy);
        mTvShareDetail=share_operation.findViewById(R.id.tv_share_detail);
        mTvShareDeleted=share_operation.findViewById(R.id.tv_share_delete);
        mTvShareCopy.setOnClickListener(this);
        mTvShareDetail.setOnClickListener(this);
        mTvShareDeleted.setOnClickListener(this);

        tv_share = private_operation.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);
        tv_more = private_operation.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        tv_detail = private_operation.findViewById(R.id.tv_detail);
        tv_detail.setOnClickListener(this);
        tv_move = private_operation.findViewById(R.id.tv_move);
        tv_move.setOnClickListener(this);
        tv_collect = private_operation.findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(this);
        tv_download = private_operation.findViewById(R.id.tv_download);
        tv_download.setOnClickListener(this);
        tv_delete = private_operation.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tv_permissions = private_operation.findViewById(R.id.tv_permissions);
        tv_permissions.setOnClickListener(this);
        tv_rename = private_operation.findViewById(R.id.tv_rename);
        tv_rename.setOnClickListener(this);
        tv_open_folder = private_operation.findViewById(R.id.tv_open_folder);
        tv_open_folder.setOnClickListener(this);
        tv_delete_history = private_operation.findViewById(R.id.tv_delete_history);
        tv_delete_history.setOnClickListener(this);
        tv_dynamic = private_operation.findViewById(R.id.tv_dynamic);
        tv_dynamic.setOnClickListener(this);

        tv_delete_recycle = recycle_operate.findViewById(R.id.tv_delete_recycle);
        tv_delete_recycle.setOnClickListener(this);
        tv_recover_recycle = recycle_operate.findViewById(R.id.tv_recover);
        tv_recover_recycle.setOnClickListener(this);

        // Applies the current mode before the tab listener exists.
        switchBottomBar();
        rpTab.setOnCheckedChangeListener(this);
        // Checking rb_file after the listener is attached fires onCheckedChanged, which shows
        // screen 1.
        rb_file.setChecked(true);
    }

    /**
     * 根据模式改变操作栏的状态
     */
    public void switchActionBar() {
        // Shows the selection bar in mode 1 and the common bar otherwise, then configures the
        // common bar for currentFragment. Returns early when initActionBar found no top container.
        if (actionBar == null) {
            return;
        }
        int mode = MySubjects.getInstance().getModeSubject().getMode();

        // mode 1 is the edit (selection) mode
        if (mode == 1) {
            actionBar_Common.setVisibility(View.GONE);
            actionBar_operate.setVisibility(View.VISIBLE);
        } else {
            actionBar_Common.setVisibility(View.VISIBLE);
            actionBar_operate.setVisibility(View.GONE);

            switch (currentFragment) {
                case 1: {
                    // Back and drawer swap with depth. At the top of the main list, the drawer and
                    // the space tabs show; inside a folder, the back arrow shows and the tabs
                    // hide.
                    if (mainFileFragment.isInTop()) {
                        ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                        ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                        if (mainFileFragment != null)
                            mainFileFragment.setLlTabVisible(View.VISIBLE);
                    } else {
                        ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                        ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                        if (mainFileFragment != null)
                            mainFileFragment.setLlTabVisible(View.GONE);
                    }
                    ((ImageView)actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    // Fallback title built from the server address and port.
                    String serverAddress = CommonData.URL + ":" + CommonData.PORT;
                    if (!mainFileFragment.isInTop()) {
                        // show the name of the current folder as the title
                        String nodelPath = mainFileFragment.getNodelPath();
                        Log.e("ACTIVITY_MAIN", "nodePath:" + nodelPath);
                        // The title is the last path segment of the current folder. Example:
                        // "/docs/reports/" loses its trailing slash, and everything after the last
                        // slash gives "reports". A path without a slash leaves the title
                        // unchanged.
                        if (!TextUtils.isEmpty(nodelPath) && nodelPath.contains("/")) {
                            if (nodelPath.endsWith("/")) {
                                nodelPath = nodelPath.substring(0, nodelPath.length() - 1);
                            }
                            String folderName = nodelPath.substring(nodelPath.lastIndexOf("/") + 1, nodelPath.length());
                            Log.e("ACTIVITY_MAIN", "name:" + folderName);
                            if (!TextUtils.isEmpty(folderName)) {
                                ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(folderName);
                            } else {
                                ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(serverAddress);
                            }
                        }
                    } else {
                        ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(serverAddress);
                    }
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.my_collection);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    ((ImageView)actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.recently_used);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.mine);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                    break;
                }
                case 5:
                case 11: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.search);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 7: {
                    // Recycle bin title: the root shows the recycle-bin string; deeper levels show
                    // the last folder name without the recycle suffix.
                    if (fragmentRecycle.isRoot()) {
                        ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(getString(R.string.recycle_bin));
                    } else {
                        String path = fragmentRecycle.getRealPath();
                        if (!TextUtils.isEmpty(path)) {
                            if (path.contains("/")) {
                                if (path.endsWith("/")) {
                                    path = path.substring(0, path.length() - 1);
                                }
                                // Removes the 9-character "/.recycle" ending. Example:
                                // "/home/work/.recycle/" becomes "/home/work/.recycle", then
                                // "/home/work", and the title is "work".
                                if (path.endsWith("/.recycle")) {
                                    path = path.substring(0, path.length() - 9);
                                }
                                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

                                if (!TextUtils.isEmpty(fileName)) {
                                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(fileName);
                                } else {
                                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(getString(R.string.recycle_bin));
                                }
                            }
                        }
                    }
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    break;
                }
                case 8: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(mFragmentCommon.getResultTitle());
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 10: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.share_file);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 13: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.mobile_phone);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 14:{
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    // Maps nodeType to the title: 1 photos, 2 documents, 3 videos, 4 music, 5
                    // others, 6 archives. Any other value leaves the title empty.
                    String title = "";
                    if(nodeType ==1){
                        title =getString(R.string.classify_photos);
                    }else if(nodeType ==2){
                        title=getString(R.string.classify_documents);
                    }else if(nodeType ==3){
                        title=getString(R.string.classify_videos);
                    }else if(nodeType ==4){
                        title=getString(R.string.classify_musics);
                    }else if(nodeType ==5){
                        title=getString(R.string.classify_others);
                    }else if(nodeType ==6){
                        title=getString(R.string.classify_zip);
                    }   ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(title);
                    break;
                }
                default:
                    break;
            }
        }
    }






    /**
     * Shows the fragment for screen code num and hides the others in one transaction, sets
     * currentFragment, shows or hides the bottom bar and add button, then updates the top bar. The
     * selection is cleared first, so no item from the old screen stays selected. An unknown code
     * still clears the selection and commits an empty transaction.
     */
    public void switchFragment(int num) {
        clearSelectFiles();//进入底部菜单选择时，清除所有选中的文件
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (num) {
            case 1://个人
                // Returning to the main screen drops any category filter and the task-page flag.
                nodeType = 0;
                isfromtaskpage = false;
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentRecently);
                transaction.show(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);

                // The main list gets the current server on every return.
                mainFileFragment.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                currentFragment = 1;
                showbuttombar();
                showaddmian();
                break;
            case 2://收藏
                actionBar.setVisibility(View.VISIBLE);
                transaction.show(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 2;

                showbuttombar();
                showaddmian();
                break;
            case 3://最近
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSetting);
                transaction.show(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 3;
                showbuttombar();
                showaddmian();
                break;
            case 4://设置
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.show(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                transaction.hide(mFragmentLocal);
                currentFragment = 4;
                // Settings reloads its used-space figure each time it is shown.
                fragmentSetting.getSpaceTotalUsed();
                showbuttombar();
                showaddmian();
                break;

            case 5://搜索
                fragmentSearch.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                // Search inherits filter, space and folder only when opened from the main screen;
                // from elsewhere it keeps its previous values. Example: from a main-list folder
                // with nodeType 0, search receives 0, that space and that real path.
                if (currentFragment == 1) {
                    fragmentSearch.setNodeType(nodeType);
                    fragmentSearch.setSpace(mainFileFragment.getSpace());
                    fragmentSearch.setRealPath(mainFileFragment.getRealPath());
                }
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.show(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(mFragmentLocal);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 5;
                hidebuttombar();
                break;
            case 7: //回收站
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.show(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentCategory);
                // The recycle bin opens on CommonData.recycleId.
                fragmentRecycle.setSpace(CommonData.recycleId);
                currentFragment = 7;
                hidebuttombar();
                break;
            case 8://常用
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSearch);
                transaction.show(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentCategory);
                mFragmentCommon.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                // The common list takes the recent fragment's space and no category.
                mFragmentCommon.setSpace(mFragmentRecently.getSpace());
                mFragmentCommon.setNodeType(0);
                mFragmentCommon.refreshFileList();
                currentFragment = 8;
                hidebuttombar();
                break;
            case 10://分享文件
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(mFragmentCollect);
                transaction.show(mFragmentShareFile);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 10;
                hidebuttombar();
                // The share list refetches its data each time it opens.
                if(mFragmentShareFile!= null ){
                    mFragmentShareFile.refreshNewData();
                }
                break;
            case 11:
                mFragmentColelctSearch.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.show(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 11;
                hidebuttombar();
                break;
            case 13: //本地文件
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.show(mFragmentLocal);
                transaction.hide(mFragmentCategory);
                currentFragment = 13;
                hidebuttombar();
                break;
            case 14: //分类

                mFragmentCategory.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());

                // Category inherits space and folder only when coming from the main screen; its
                // nodeType is set after the show.
                if (currentFragment == 1) {
                    mFragmentCategory.setSpace(mainFileFragment.getSpace());
                    mFragmentCategory.setRealPath(mainFileFragment.getRealPath());
                }
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(mFragmentLocal);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.show(mFragmentCategory);
                currentFragment = 14;
                hidebuttombar();
                mFragmentCategory.setNodeType(nodeType);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch go through even when it is called after
        // onSaveInstanceState, for example from a broadcast or a late callback.
        transaction.commitAllowingStateLoss();
        // Runs after currentFragment changes, so the top bar matches the new screen.
        switchActionBar();
    }

    /**
     * 切换到常用界面
     *
     * @param space 空间
     * @param path  标题
     * @param from  来源
     */
    public void switchCommonFragment(int space, String path,int from) {
        // Works like switchFragment(8), but with the caller's space, title and origin; the real
        // path comes from mFragmentColelctSearch. The back button checks the from value: 11
        // returns to the collect search screen.
        clearSelectFiles();//进入底部菜单选择时，清除所有选中的文件
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        actionBar.setVisibility(View.VISIBLE);
        transaction.hide(fragmentSetting);
        transaction.hide(mFragmentRecently);
        transaction.hide(mFragmentCollect);
        transaction.hide(mainFileFragment);
        transaction.hide(mFragmentShareFile);
        transaction.hide(fragmentSearch);
        transaction.show(mFragmentCommon);
        transaction.hide(fragmentRecycle);
        transaction.hide(mFragmentCategory);
        transaction.hide(mFragmentColelctSearch);

        mFragmentCommon.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
        mFragmentCommon.setSpace(space);
        mFragmentCommon.setFrom(from);
        mFragmentCommon.setTitle(path);
        mFragmentCommon.setRealPath(mFragmentColelctSearch.getRealPath());
        mFragmentCommon.setNodeType(0);
        mFragmentCommon.refreshFileList();
        currentFragment = 8;
        hidebuttombar();

        transaction.commitAllowingStateLoss();
        switchActionBar();
    }


    /**
     * 打开文件所在的父目录
     *
     * @param file 文件
     */
    public void openCurrentFatherFolder(AbsFile file) {
        // Switches to the file tab and opens the folder that holds file in mainFileFragment. The
        // depth passed as from is the number of path segments minus two. Example: location
        // "/docs/sub/a.txt" splits into "", "docs", "sub" and "a.txt", four parts, so from is 2,
        // and location is cut before the name to "/docs/sub/".
        rpTab.check(rb_file.getId());
        switchFragment(1);
        String location = file.getLocation();
        int from = 0;
        if (!TextUtils.isEmpty(location)) {
            String[] paths = location.trim().split("/");
            if (paths != null) {
                if (paths.length > 2) {
                    from = paths.length - 2;
                }
            }
            int end = location.lastIndexOf(file.getFileName());
            if (end >= 0) {
                location = location.substring(0, end);
            }
        }
        String nodePath = file.getNodePath();
        // endPath - 1 also drops the slash before the name, so node path "/n/docs/a.txt" becomes
        // "/n/docs".
        int endPath = nodePath.lastIndexOf(file.getFileName());
        if (endPath >= 0) {
            nodePath = nodePath.substring(0, endPath - 1);
        }
        // The real path is trimmed the same way, slash included.
        String realPath = file.getRealPath();
        int endRealPath = realPath.lastIndexOf(file.getFileName());
        if (endRealPath >= 0) {
            realPath = realPath.substring(0, endRealPath - 1);
        }
        mainFileFragment.openFatherFolder(file.getSpaceId(), nodePath, realPath, from, location);
    }

    /**
     * 打开该文件夹
     *
     * @param file 文件夹
     */
    public void openCurrentFolder(AbsFile file) {
        // Shows the main screen without going through switchFragment, so the selection is not
        // cleared here, then opens file itself as a folder. The depth is segments minus one:
        // "/docs/sub" gives "", "docs" and "sub", so from is 2.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        actionBar.setVisibility(View.VISIBLE);
        rpTab.check(rb_file.getId());
        transaction.hide(fragmentSetting);
        transaction.hide(mFragmentRecently);
        transaction.show(mainFileFragment);
        transaction.hide(fragmentSearch);
        transaction.hide(mFragmentCommon);
        transaction.hide(fragmentRecycle);
        transaction.hide(mFragmentColelctSearch);
        transaction.hide(mFragmentCollect);
        transaction.hide(mFragmentShareFile);
        transaction.hide(mFragmentCategory);

        mainFileFragment.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
        currentFragment = 1;
        showbuttombar();
        showaddmian();
        transaction.commitAllowingStateLoss();
        switchActionBar();

        String location = file.getLocation();
        int from = 0;
        String[] paths;
        if (!TextUtils.isEmpty(location)) {
            paths = location.trim().split("/");
            if (paths != null && paths.length > 1) {
                from = paths.length - 1;
            }
        }
        // Opening happens after the commit and the top-bar update.
        mainFileFragment.openCurrentFolder(file.getSpaceId(), file.getNodePath(), file.getRealPath(), from, location);
    }


    /**
     * 切换底部工具栏得显示与隐藏
     */
    public void switchBottomBar() {
        // Sets up the bottom area from the mode. In modes 0 and 2, the tabs and add button show,
        // except on screens 13, 11, 7, 5, 8, 10 and 14, where the whole bottom area hides. In mode
        // 1 the add button and tabs hide, and the operation bar for the screen shows.
        int i = MySubjects.getInstance().getModeSubject().getMode();
        switch (i) {
            case 0://正常模式
            case 2:
                if ((currentFragment == 13) || (currentFragment == 11) || (currentFragment == 7) || (currentFragment == 5) || (currentFragment == 8) || (currentFragment == 10) || (currentFragment == 14)) {
                    hidebuttombar();
                    break;
                }
                showaddmian();
                rpTab.setVisibility(View.VISIBLE);
                break;
            case 1://选择模式
                // INVISIBLE keeps the add button's space in the layout.
                add_main.setVisibility(View.INVISIBLE);
                if ((currentFragment == 1) || (currentFragment == 14) || (currentFragment == 5) || (currentFragment == 8) || (currentFragment == 11)) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    recycle_operate.setVisibility(View.GONE);
                    share_operation.setVisibility(View.GONE);
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                } else if (currentFragment == 3) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);//回收站
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                } else if (currentFragment == 2) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);//回收站
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                } else if (currentFragment == 7) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    private_operation.setVisibility(View.GONE);
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.VISIBLE);
                } else if (currentFragment == 10) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    private_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);
                    share_operation.setVisibility(View.VISIBLE);
                } else if (currentFragment == 13) {//本地文件
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                }
                if (rpTab.getVisibility() != View.GONE) {
                    rpTab.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 切换底部工具栏得显示与隐藏,对底部按钮的操作
     */
    public void switchBottomMenu() {
        // Picks which buttons of the private operation bar show for the visible screen. With an
        // empty selection it returns, and the buttons keep their previous visibility. Screen 4 and
        // other unlisted codes change nothing.
        List<AbsFile> listFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (listFile == null || listFile.size() == 0) {
            return;
        }
        switch (currentFragment) {
            case 1:
            case 14:
            case 5:
                //按第一个选中文件所在的空间切换菜单
                AbsFile file = listFile.get(0);
                // On the main, category and search screens, the first selected item decides. Space
                // 3 shows delete, permissions, rename and dynamic; any other space shows share,
                // move, download and collect.
                if (file.getSpaceId() == 3) {
                    tv_share.setVisibility(View.GONE);
                    tv_move.setVisibility(View.GONE);
                    tv_download.setVisibility(View.GONE);
                    tv_collect.setVisibility(View.GONE);
                    tv_delete.setVisibility(View.VISIBLE);
                    tv_permissions.setVisibility(View.VISIBLE);
                    tv_rename.setVisibility(View.VISIBLE);
                    tv_open_folder.setVisibility(View.GONE);
                    tv_delete_history.setVisibility(View.GONE);
                    tv_dynamic.setVisibility(View.VISIBLE);
                } else {
                    tv_share.setVisibility(View.VISIBLE);
                    tv_move.setVisibility(View.VISIBLE);
                    tv_download.setVisibility(View.VISIBLE);
                    tv_collect.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                    tv_permissions.setVisibility(View.GONE);
                    tv_rename.setVisibility(View.GONE);
                    tv_open_folder.setVisibility(View.GONE);
                    tv_delete_history.setVisibility(View.GONE);
                    tv_dynamic.setVisibility(View.GONE);
                }
                tv_more.setVisibility(View.VISIBLE);
                tv_detail.setVisibility(View.GONE);
                break;
            case 2:
            case 11:
                tv_detail.setVisibility(View.GONE);
                tv_share.setVisibility(View.VISIBLE);
                tv_move.setVisibility(View.VISIBLE);
                tv_download.setVisibility(View.VISIBLE);
                tv_collect.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
                tv_permissions.setVisibility(View.GONE);
                tv_rename.setVisibility(View.GONE);
                tv_open_folder.setVisibility(View.GONE);
                tv_dynamic.setVisibility(View.GONE);
                tv_delete_history.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);

                break;
            case 3:
                tv_detail.setVisibility(View.GONE);
                tv_share.setVisibility(View.GONE);
                tv_move.setVisibility(View.GONE);
                tv_download.setVisibility(View.VISIBLE);
                tv_collect.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
                tv_permissions.setVisibility(View.GONE);
                tv_rename.setVisibility(View.GONE);
                tv_open_folder.setVisibility(View.VISIBLE);
                tv_delete_history.setVisibility(View.VISIBLE);
                tv_dynamic.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);
                break;
            // Local files get details, share, delete and rename, and no more button.
            case 13://本地文件
                tv_more.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
                tv_share.setVisibility(View.VISIBLE);
                tv_move.setVisibility(View.GONE);
                tv_download.setVisibility(View.GONE);
                tv_collect.setVisibility(View.GONE);
                tv_permissions.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
                tv_rename.setVisibility(View.VISIBLE);
                tv_open_folder.setVisibility(View.GONE);
                tv_dynamic.setVisibility(View.GONE);
                tv_delete_history.setVisibility(View.GONE);
                break;
        }
    }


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
    /**
     * Showing the bottom area also reapplies the mode through switchBottomBar.
     */
    private void showbuttombar(){
        if (layout_bottom.getVisibility() != View.VISIBLE){
            layout_bottom.setVisibility(View.VISIBLE);
        }
        switchBottomBar();
    }

    /**
     * Configures and shows the shared delete popup. Source 1 uses the recycle-file title and the
     * permanent-delete message; 2 uses the delete title with the move-to-recycle message; 3 uses
     * the delete title with the permanent-delete message. Other values keep the previous texts.
     * Confirming only notifies the delete-confirm subject; the delete itself is left to that
     * subject's observers.
     */
    private void showPopWindowDelete(int operationSource) {
        PopWindowRecycDeleted.Builder builder = new PopWindowRecycDeleted.Builder(this, getWindow().getDecorView());
        builder.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setFocusable(true);
        // The builder is made on every call but used only the first time. Later calls reuse the
        // popup built then, including the width and height it was built with.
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
        popWindowDelete.setCallback(new PopWindowRecycDeleted.ConfirmCallback() {
            @Override
            public void onConfirm() {
                MySubjects.getInstance().getDeleteConfirmSubject().Notify();
            }
        });
        popWindowDelete.show();
    }

    /**
     * Back-key handling, in this order: leave selection mode; leave the search, category, share or
     * local screen for the file tab; in the recycle bin, go up a folder or leave at its root;
     * leave collect search for the transmit tab; let the main list go up a folder; otherwise
     * require a second press within 1.5 seconds to finish. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Selection mode is left first, whatever the screen, and the key is consumed.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
            MySubjects.getInstance().getSelectFileSubject().Notify();
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            return true;
        }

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

        // The recycle bin is left only when its fragment does not consume the key (at its root);
        // otherwise the fragment went up one folder and the bin stays.
        if (currentFragment == 7 && !fragmentRecycle.onBackKeyPressed()) {
            rpTab.check(rb_file.getId());
            switchFragment(1);
            CommonData.currentSpace = mainFileFragment.getSpace();
            showbuttombar();
            showaddmian();
            return true;
        }
        if (currentFragment == 7) return true;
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
        // Screen 11 returns to the transmit tab, which shows screen 2.
        if (currentFragment==11){
            rpTab.check(rb_transmit.getId());
            switchFragment(2);
            showbuttombar();
            showaddmian();
            return true;
        }
        // The main list consumes the key while it can still go up; at its top, the exit sequence
        // below runs.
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
        // First press: toast and return false without finishing; showShutdownToast schedules the
        // flag reset. Example: a second press 1 second later finishes; at 2 seconds the flag is
        // already false and the toast shows again.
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
     * The toast uses the application context. The reset runnable is posted through commHandler, so
     * without a handler the flag stays set.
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

    /**
     * Single click handler for drawer rows, the add button and every operation-bar button, keyed
     * by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_recycler:
                switchFragment(7);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.add_main:
                add_main.startAnimation(add_rotate_showAnim);
                showaddview();
                // setCId runs after the dialog is shown. Since showaddview may switch to the file
                // tab, the space copied may be the main list's.
                setCId();
                break;
            case R.id.tv_download://下载
                fileDownload();
                break;
            case R.id.tv_delete://删除
                // On the local screen delete is permanent (source 3); elsewhere items move to the
                // recycle bin (source 2).
                if (currentFragment == 13) {
                    showPopWindowDelete(3);
                }else {
                    showPopWindowDelete(2);
                }
                break;
            case R.id.tv_move://移动
                // Move does nothing on the local screen.
                if (currentFragment == 13) {

                } else {
                    doMove();
                }
                break;
            case R.id.tv_dynamic://共享动态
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
                if (moreList == null || moreList.size() == 0) {
                    return;
                }
                // More is refused when any selected item lacks a node path.
                boolean more = true;
                for (AbsFile file : moreList){
                    if(TextUtils.isEmpty(file.getNodePath())){
                        more = false;
                        break;
                    }
                }
                if(more == false) return;
                // The popup follows the screen: collect screens get the collect popup, recent gets
                // its own popup, and the main, search and category screens choose by the first
                // item's space.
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
                // Restore and permanent delete do nothing at the recycle bin root.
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
                // Local files rename directly; remote items go through renameCheckPermisson, which
                // re-checks the count before opening the same dialog.
                if (selectedFileNumberRename == 1) {
                    if (currentFragment == 13) {
                        doRename();
                    }else {
                        renameCheckPermisson();
                    }
                }
                break;
            case R.id.tv_share://分享
                // On the local screen share needs exactly one item. A folder is opened in the
                // local list; a file is sent with ACTION_SEND through a chooser.
                if (currentFragment == 13) {
                    if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() != 1){
                        return;
                    }
                    AbsFile file = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
                    if (file.isDirectory()){
                        mFragmentLocal.openFolder(file);
                        return;
                    }else {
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
                    // Remote share links are made for exactly one item; otherwise a toast explains
                    // this.
                    List<AbsFile> shareList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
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
                // Passes the first selected item's real path with type 1.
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

    /**
     * Shows share details only for a single selected item.
     */
    private void showShareDetail() {
        List<AbsFile> selectedList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedList != null&&selectedList.size()==1){
            DialogShareDetail  dialog= new DialogShareDetail(this,selectedList.get(0));
            dialog.show();
        }
    }

    /**
     * Starts downloading the selection. It refuses items without a node path and copies the
     * screen's space into CommonData. When no download folder is set, it opens ActivityDownloadDir
     * for result 1000 instead. When a folder is set it requires a network; if transfer is not
     * allowed on the current network it asks first, and confirming turns on mobile-data permission
     * permanently before downloading.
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
        // An empty string here means unset; onActivityResult continues with download when that
        // activity returns code 699.
        if ("".equals(Configurations.getDownDefault(this))) {
            //路径未设置
            Intent intent = new Intent(this, ActivityDownloadDir.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1000);

        } else {
            if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
                Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                if (!NetworkUtil.shouldAllowTransmit()) {
                    new DialogAlert.Builder(this, R.style.customizedEditTextDialog)
                            .setTitle(R.string.network_wifi_unavailable)
                            .showSubTitle(R.string.network_allow_none_wifi)
                            .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                @Override
                                public void confirm() {
                                    Configurations.setMobileDataAllowed(true, ActivityMain.this);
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
     * Copies the first selected item's share link to the clipboard, adding its access code on a
     * second line when one exists. The address is the server URL and port followed by the item's
     * share path.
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
     * Opens the folder of the single selected item, then leaves selection mode with an empty
     * selection. Items without a node path are ignored.
     */
    private void doOpenFatherFolder(){
        int selectedFileNumberOpenFolder =MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
        if(selectedFileNumberOpenFolder != 1) return;
        List<AbsFile> list=MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if(TextUtils.isEmpty(list.get(0).getNodePath())){
            return;
        }
        // switchFragment(1), called inside openCurrentFatherFolder, already clears the selection
        // before the mode reset below.
        openCurrentFatherFolder(list.get(0));
        //go to normal
        MySubjects.getInstance().getModeSubject().setMode(0);
        MySubjects.getInstance().getModeSubject().Notify();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
        return;
    }


    /**
     * Asks for confirmation before restoring the selected recycle-bin items. The shared popup gets
     * a restore callback that calls fragmentRecycle.doRecover.
     */
    private void doRecover() {
        PopWindowRecycDeleted.Builder builder = new PopWindowRecycDeleted.Builder(this, getWindow().getDecorView());
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setFocusable(true);
        if (popWindowDelete == null) {
            popWindowDelete = new PopWindowRecycDeleted(builder);
        }
        popWindowDelete.setTitle(R.string.dorecoverconfirm);
        popWindowDelete.setMessage(R.string.out_recycle);
        popWindowDelete.setCallback(new PopWindowRecycDeleted.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (fragmentRecycle != null) {
                    fragmentRecycle.doRecover();
                }
            }
        });
        popWindowDelete.show();
    }


    /**
     * Copy, move and unzip all open ActivityFileOperation; only the MODE extra differs: 0 for
     * copy, 1 for move, 2 for unzip.
     */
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
     * Opens the rename dialog for the first selected item, with the name pre-filled and the base
     * name selected.
     */
    private void doRename(){
        AbsFile file = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
        String name = file.getFileName();
        int extPos;
        // Example: "report.pdf" selects up to index 6, giving "report". A folder, or a name like
        // ".env" whose dot is at index 0, selects the whole name.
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
                        // Blank or whitespace-only names are rejected, and this confirm ends
                        // there.
                        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())){
                            Toast.makeText(ActivityMain.this,R.string.folder_cannot_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // The limit is 235 UTF-8 bytes, not characters. Example: 80 Chinese
                            // characters take 240 bytes and are rejected, while 235 ASCII letters
                            // pass.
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
                        // The new name is handed over through the rename subject; Update case 6
                        // reads it back with getNewName.
                        MySubjects.getInstance().getRenameSubject().setNewName(content);
                        MySubjects.getInstance().getRenameSubject().Notify();
                    }
                }).show();
    }




    /**
     * Opens the move target chooser only when every selected item has a node path. isNoNode turns
     * false as soon as one item lacks it, and then nothing opens.
     */
    private void doMove() {
        List<AbsFile> absFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

        if (absFiles == null || absFiles.size() == 0) {
            return;
        }
        boolean isNoNode = true;
        for (AbsFile absFile : absFiles) {
            if (TextUtils.isEmpty(absFile.getNodePath())) {
                isNoNode = false;
                break;
            }
        }
        if (!isNoNode){
            return;
        }
        Intent intent = new Intent(ActivityMain.this, ActivityFileOperation.class);
        intent.putExtra("MODE", 1);
        startActivity(intent);
    }

    /**
     * Toggles collection for the selection. If every item is already collected, it sends an
     * uncollect request; otherwise it sends a collect request for all of them. A result of 1 shows
     * success and updates the visible list; other results show the server's message. Either way
     * the selection is cleared and mode 0 is set.
     */
    private void doCollect() {
        final List<AbsFile> absFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        boolean isShouCang = true;
        List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        // Unlike the popups' version, this loop does not stop at the first uncollected item; the
        // outcome is the same.
        for (AbsFile file : files) {
            if (!file.isCollect()) {
                isShouCang = false;
            }
        }
        if (isShouCang) {
            RequestUtils.doFileUnCollected(this,new MyObserver(this) {
                @Override
                public void onSuccess(JsonObject json) {
                    if (json.get("result").getAsInt() == 1) {
                        ToastTool.shortShow(ActivityMain.this.getString(R.string.removed_favorites), ActivityMain.this, true);
                        collectRefresh(absFiles, false);
                    } else {
                        ToastTool.shortShow(json.get("resultMessage").getAsString(), ActivityMain.this, false);
                    }
                    // Clears the shared list directly, without notifying the selection subject.
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getModeSubject().setMode(0);
                    MySubjects.getInstance().getModeSubject().Notify();
                }
                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    ToastTool.shortShow(errorMsg, ActivityMain.this, false);
                }
            },absFiles);
        } else {
            RequestUtils.doFileCollected(this,new MyObserver(this) {
                @Override
                public void onSuccess(JsonObject json) {
                    if (json.get("result").getAsInt() == 1) {
                        ToastTool.shortShow(ActivityMain.this.getString(R.string.collection_success), ActivityMain.this, true);
                        collectRefresh(absFiles, true);
                    } else {
                        ToastTool.shortShow(json.get("resultMessage").getAsString(), ActivityMain.this, false);
                    }
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getModeSubject().setMode(0);
                    MySubjects.getInstance().getModeSubject().Notify();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    ToastTool.shortShow(errorMsg, ActivityMain.this, false);
                }
            },absFiles);
        }

    }

    private void showChangeDetail() {
        startActivity(new Intent(this, ActivityChangeDetail_lenovo.class));
    }

    /**
     * 显示分享链接选择弹框
     */
    private void showShareView() {
        // Bottom dialog for choosing the kind of share link: ll_uoload requests an upload link (1)
        // and ll_download a download link (2).
        final Dialog mCameraDialog = new Dialog(this, R.style.BottomDialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sahre_view, null);
        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        root.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        root.findViewById(R.id.ll_uoload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareLink(1);
                mCameraDialog.dismiss();
            }
        });
        root.findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareLink(2);
                mCameraDialog.dismiss();
            }
        });
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /**
     * 生成分享链接
     *
     * @param type 1：上传   2：下载
     */
    private void createShareLink(final int type) {
        // Form for a share link: optional password, validity, sender and message. check_1 means no
        // time limit; it starts checked with the days field disabled, and check_2 enables the days
        // field. The two boxes behave like radio buttons: whichever is checked becomes
        // unclickable, and the other is unchecked.
        final Dialog mCameraDialog = new Dialog(this, R.style.BottomDialog);
        final View root = LayoutInflater.from(this).inflate(R.layout.dialog_create_share_link, null);
        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }

            }
        });
        root.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }

            }
        });
        final TextView tvTitle = root.findViewById(R.id.tv_title);
        final EditText mEdtPassword = root.findViewById(R.id.edt_password);
        final EditText mEdtDay = root.findViewById(R.id.edt_day);
        final EditText mEdtSend = root.findViewById(R.id.edt_send);
        final EditText mEdtMsg = root.findViewById(R.id.edt_msg);
        final TextView tvCopyLink = root.findViewById(R.id.tv_copy_link);
        final CheckBox mCheckBox1 = root.findViewById(R.id.check_1);
        final CheckBox mCheckBox2 = root.findViewById(R.id.check_2);
        mCheckBox1.setChecked(true);
        mCheckBox1.setClickable(false);
        mCheckBox2.setClickable(true);
        mEdtDay.setEnabled(false);
        mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckBox1.setClickable(false);
                    mCheckBox2.setClickable(true);
                    mCheckBox2.setChecked(false);
                    mEdtDay.setEnabled(false);
                    mEdtDay.setText("");
                }
            }
        });
        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckBox1.setChecked(false);
                    mCheckBox1.setClickable(true);
                    mCheckBox2.setClickable(false);
                }
                mEdtDay.setEnabled(true);
            }
        });
        if (type == 1) {
            tvTitle.setText(R.string.file_upload_link);
        } else {
            tvTitle.setText(R.string.file_down_link);
        }
        tvCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mEdtPassword.getText().toString().trim();
                String day = mEdtDay.getText().toString().trim();
                String send = mEdtSend.getText().toString().trim();
                String msg = mEdtMsg.getText().toString().trim();
                String time = "";
                // With a time limit, the days must be a positive whole number. Example: "7"
                // becomes time "7", while "0" or a blank field shows a hint and keeps the dialog
                // open. Without a limit, time stays empty and is left out of the request.
                if (!mCheckBox1.isChecked()) {
                    if (TextUtils.isEmpty(day) || TextUtils.isEmpty(day.trim())) {
                        ToastTool.tipsShow(getString(R.string.validity_period_hint), ActivityMain.this);
                        return;
                    }
                    int day_i = Integer.valueOf(day);
                    if (day_i <= 0) {
                        ToastTool.tipsShow(getString(R.string.validity_period_hint), ActivityMain.this);
                        return;
                    }
                    time = String.valueOf(day_i);

                }
                // The dialog closes before the request is sent, so failures are reported only by
                // toast.
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
                createLink(password, time, send, msg, type);
            }
        });
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();

    }

    /**
     * 生成分享链接
     *
     * @param password 密码
     * @param time     有效期
     * @param send     发送人
     * @param msg      备注
     * @param type     1：上传   2：下载
     */
    private void createLink(String password, String time, String send, String msg, final int type) {
        // Posts a create-link request to the share endpoint. The login name and password are
        // encrypted with TextUtil.encryptByPublicKey; if encryption throws, both are sent as empty
        // strings. The body is JSON text sent as text/plain. It holds time and password only when
        // they are non-empty, plus sender, message, the first selected item's real path, protocol
        // and platform.
        String name = "";
        String pwd = "";
        try {
            String userName= Configurations.getLoginUserName(this);
            String pass=Configurations.getLoginPassword(this);
            name = TextUtil.encryptByPublicKey(userName);
            pwd = TextUtil.encryptByPublicKey(pass);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        String url = CommonData.getShareUrl("/?controller=explorer&operate=createDownloadLinkWYCloud");
        String filepath = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0).getRealPath();
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(time)) {
                params.put("time", time);
            }
            if (!TextUtils.isEmpty(password)) {

                params.put("password", password);
            }
            params.put("sender", send);
            params.put("message", msg);
            params.put("filepath", filepath);
            params.put("username", name);
            params.put("pwd", pwd);
            params.put("protocol", "sftp");
            params.put("platform", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "SHARE" tag lets OkHttpUtils cancel these requests by tag.
        OkHttpUtils
                .postString()
                .tag("SHARE")
                .url(url)
                .mediaType(MediaType.parse("text/plain"))
                .content(params.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastTool.errorShow(getString(R.string.network_unavailable), ActivityMain.this);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject res = new JSONObject(response);
                            if (res.has("code")) {
                                int code = res.getInt("code");
                                // Only a code of 200 with a "data" object holding "result" yields
                                // a link; any other reply ends silently with the dialog already
                                // closed.
                                if (code == 200) {
                                    if (!res.has("data")) {
                                        return;
                                    }
                                    JSONObject data = res.getJSONObject("data");
                                    if (data == null) {
                                        return;
                                    }
                                    if (data.has("result") && data.has("result")) {
                                        String uuid = "";
                                        if (data.has("uuid")) {
                                            uuid = data.getString("uuid");
                                        }

                                        // Upload links use upload_base_url and download links use
                                        // down_base_url, each appended to the server URL and port.
                                        // The copied text is the link label, a colon, the address,
                                        // and then the password when one was set.
                                        String base_url = "";
                                        if (type == 1) {
                                            base_url = CommonData.getServerUrlPort() + data.getString("upload_base_url");
                                        } else {
                                            base_url = CommonData.getServerUrlPort() + data.getString("down_base_url");
                                        }
                                        String passwords = TextUtils.isEmpty(password) ? "" : " 密码：" + password;
                                        String linkurl = "" + getString(R.string.link) + "：" + base_url + passwords;
                                        TextUtil.copy(ActivityMain.this, linkurl);
                                        Toast.makeText(ActivityMain.this, getResources().getString(R.string.link_copy_success), Toast.LENGTH_LONG).show();
                                        // A successful link clears the selection and notifies
                                        // observers; the mode is left unchanged.
                                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                                        MySubjects.getInstance().getSelectFileSubject().Notify();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Bottom dialog for adding content. Every action acts only on screen 1; when another screen is
     * showing, checking rb_file first may switch to it. Uploads and new files are refused with a
     * hint at the top level of spaces 2 and 3. The codes passed to mainFileFragment.upload are:
     * folder 1, music 2, video 3, image 4, any file 5.
     */
    private void showaddview() {
        if (currentFragment != 1)
            rb_file.setChecked(true);
        final Dialog mCameraDialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_dialog_main_lenovo, null);

        root.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cancel rotates the add icon back.
                mCameraDialog.cancel();
                add_main.startAnimation(add_rotate_hideAnim);
            }
        });

        root.findViewById(R.id.upload_floder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.upload(1);
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(5);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(2);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(3);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(4);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_floder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewFolder();
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_ppt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewPPT();
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewWord();
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewExcel();
                }
                mCameraDialog.cancel();
            }
        });

        mCameraDialog.setContentView(root);
        android.view.Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        // The dialog height is the measured height minus 50 dp.
        lp.height = root.getMeasuredHeight() - ScreenUtil.dip2px(this, 50);
        Log.e("ACTIVITY_MAIN", "height:" + lp.height);
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();

    }



    /**
     * Observer callback from the attached subjects, dispatched by method code. 0 refreshes the
     * bars and the visible list; 4 restyles the buttons for the selection; 10 and 12 record
     * running-task counts; 1 reacts to a server change. 5, 6, 7, 15 and 8 run delete, rename,
     * move, unzip and copy on the selection.
     */
    @Override
    public void Update(int method) {
        switch (method) {
            case 0:
                switchActionBar();
                switchBottomBar();
                if (currentFragment == 1) {
                    mainFileFragment.refreshData();
                } else if (currentFragment == 14) {
                    mFragmentCategory.refreshData();
                } else if (currentFragment == 5) {
                    fragmentSearch.refreshData();
                } else if (currentFragment == 11) {
                    mFragmentColelctSearch.refreshData();
                } else if (currentFragment == 8) {
                    mFragmentCommon.refreshData();
                } else if (currentFragment == 3) {
                    mFragmentRecently.refreshData();
                } else if (currentFragment == 7) {
                    fragmentRecycle.refreshData();
                } else if (currentFragment == 2) {
                    mFragmentCollect.refreshData();
                } else if (currentFragment == 10) {
                    mFragmentShareFile.refreshData();
                } else if (currentFragment == 13) {
                    mFragmentLocal.refreshData();
                }

                // Outside selection mode, the shared selection is emptied after the list redraw.
                if (MySubjects.getInstance().getModeSubject().getMode() == 0 ||
                        MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }
                break;
            // Selection changed: shows the count in the title and enables or dims each action
            // according to what is selected.
            case 4:
                switchBottomMenu();
                Drawable collect = getResources().getDrawable(R.drawable.nas_filectrl_icon_collect_lenovo);
                Drawable collected = getResources().getDrawable(R.drawable.nas_filectrl_icon_collected_lenovo);

                int fileSize = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
                // An empty selection in mode 1 moves to mode 2 and notifies the mode subject; the
                // selection bar title resets to its default text.
                if (fileSize == 0) {
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getModeSubject().setMode(2);
                        // 选择文件为零， 同时点击的是编辑按钮， 所以要主动发布选择文件改变的消息
                        MySubjects.getInstance().getModeSubject().Notify();
                    }
                    ((TextView) (actionBar_operate.getTag(R.id.tv_title))).setText(R.string.select_files);
                } else {
                    // Example: 3 selected items format the title with "(3)".
                    String files_choosed = getResources().getString(R.string.select_files_choosed);
                    s_Format = String.format(files_choosed,
                            "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                    ((TextView) (actionBar_operate.getTag(R.id.tv_title))).setText(s_Format);
                }

                if (fileSize == 1) {

                    AbsFile afile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
                    // 判断是否是收藏
                    if (afile.isCollect()) {
                        tv_collect.setText(R.string.uncollection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collected, null, null);
                    } else {
                        tv_collect.setText(R.string.collection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collect, null, null);
                    }
                    tv_open_folder.setClickable(true);
                    tv_open_folder.setAlpha(1.0f);
                    tv_share.setClickable(true);
                    tv_share.setAlpha(1.0f);
                    tv_rename.setClickable(true);
                    tv_rename.setAlpha(1.0f);
                    tv_detail.setClickable(true);
                    tv_detail.setAlpha(1.0f);
                    tv_permissions.setClickable(true);
                    tv_permissions.setAlpha(1.0f);
                    tv_dynamic.setClickable(true);
                    tv_dynamic.setAlpha(1.0f);

                    //在空间根目录中不能打开，重命名，移动，删除 分类是根
                    if (currentFragment == 1 || currentFragment == 14) {
                        // At the top of a space other than 1, rename, delete, details and move are
                        // dimmed on the main and category screens.
                        boolean is = mainFileFragment.isInTop();
                        if (mainFileFragment.getSpace() != 1 && is) {
                            tv_rename.setClickable(false);
                            tv_rename.setAlpha(0.5f);
                            tv_delete.setClickable(false);
                            tv_delete.setAlpha(0.5f);
                            tv_detail.setClickable(false);
                            tv_detail.setAlpha(0.5f);
                            tv_move.setClickable(false);
                            tv_move.setAlpha(0.5f);
                        } else {
                            tv_rename.setClickable(true);
                            tv_rename.setAlpha(1.0f);
                            tv_detail.setClickable(true);
                            tv_detail.setAlpha(1.0f);
                            tv_delete.setClickable(true);
                            tv_delete.setAlpha(1.0f);
                            tv_move.setClickable(true);
                            tv_move.setAlpha(1.0f);
                        }
                    }

                    // 选中文件的资源是否可用
                    if (!TextUtils.isEmpty(afile.getNodePath())) {

                        int space = afile.getSpaceId();
                        String pLocation = afile.getLocation();
                        if (!TextUtils.isEmpty(pLocation)) {
                            String[] parts = pLocation.split("/");
                            // 但如果是公共空间，文件是顶级文件或子一级文件此功能不可用
                            if (space != 1) {
                                // Outside space 1, move needs an item at least two levels deep.
                                // "/team/a" splits into three parts and may move; "/team" splits
                                // into two and may not.
                                if (parts != null && parts.length > 2) { // 二级以后目录可移动
                                    tv_move.setClickable(true);
                                    tv_move.setAlpha(1.0f);
                                } else {
                                    tv_move.setClickable(false);
                                    tv_move.setAlpha(0.5f);
                                }
                            } else {
                                tv_move.setClickable(true);
                                tv_move.setAlpha(1.0f);
                            }
                        }

                        if (afile.getSpaceId() == 3) {
                            tv_share.setClickable(false);
                            tv_share.setAlpha(0.5f);
                        } else {
                            tv_share.setClickable(true);
                            tv_share.setAlpha(1.0f);
                        }
                        tv_download.setClickable(true);
                        tv_download.setAlpha(1.0f);
                        tv_more.setClickable(true);
                        tv_more.setAlpha(1.0f);
                    } else {
                        // Without a node path the item has no remote source, so share, move and
                        // download are dimmed; more stays clickable but looks dimmed.
                        tv_share.setClickable(false);
                        tv_share.setAlpha(0.5f);
                        tv_move.setClickable(false);
                        tv_move.setAlpha(0.5f);

                        tv_download.setClickable(false);
                        tv_download.setAlpha(0.5f);
                        //最近部分置灰，其他（如本地）展示更多里面的功能
                        tv_more.setClickable(true);
                        tv_more.setAlpha(0.5f);

                    }
                } else if (fileSize > 1) {
                    // 选择的文件中是否包含disk和nas 的根目录
                    boolean isNasRoot = false;
                    // Items without a location are skipped. Any root-level item of a space other
                    // than 1 blocks delete and move.
                    for (AbsFile file : MySubjects.getInstance().getSelectFileSubject().getSelectedFiles()) {
                        if(TextUtils.isEmpty(file.getLocation())){
                            continue;
                        }
                        String[] parts = file.getLocation().split("/");
                        if (file.getSpaceId() != 1) {
                            if (parts.length == 2) {
                                isNasRoot = true;
                                break;
                            }
                        }
                    }
                    boolean isAllHaveNodePath = true;
                    boolean isAllCollect = true;
                    for (AbsFile absFile : MySubjects.getInstance().getSelectFileSubject().getSelectedFiles()) {
                        if (TextUtils.isEmpty(absFile.getNodePath())) {
                            // 资源不可用
                            isAllHaveNodePath = false;
                        }
                        if (!absFile.isCollect()) {
                            isAllCollect = false;
                        }
                    }
                    // Collect is greyed when any item lacks a node path; the isAllCollect branch
                    // below then sets it clickable again with the normal colour.
                    if (!isAllHaveNodePath) {
                        tv_collect.setClickable(false);
                        Drawable collect_none = getResources().getDrawable(R.drawable.nas_filectrl_icon_collect_none_lenovo);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_969696));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collect_none, null, null);
                    }
                    if (isAllCollect) { // 不可用时候，只能显示 收藏
                        tv_collect.setText(R.string.uncollection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collected, null, null);
                    } else {
                        tv_collect.setText(R.string.collection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collect, null, null);
                    }

                    if (!isAllHaveNodePath) { // 资源不可用
                        tv_move.setClickable(false);
                        tv_move.setAlpha(0.5f);
                        tv_download.setClickable(false);
                        tv_download.setAlpha(0.5f);
                        tv_more.setClickable(false);
                        tv_more.setAlpha(0.5f);

                    } else {
                        tv_move.setClickable(true);
                        tv_move.setAlpha(1.0f);
                        tv_download.setClickable(true);
                        tv_download.setAlpha(1.0f);
                        tv_more.setClickable(true);
                        tv_more.setAlpha(1.0f);
                    }
                    // For several items, the single-item actions are always dimmed.
                    tv_share.setClickable(false);
                    tv_share.setAlpha(0.5f);
                    tv_open_folder.setClickable(false);
                    tv_open_folder.setAlpha(0.5f);
                    tv_rename.setClickable(false);
                    tv_rename.setAlpha(0.5f);
                    tv_detail.setClickable(false);
                    tv_detail.setAlpha(0.5f);
                    tv_permissions.setClickable(false);
                    tv_permissions.setAlpha(0.5f);
                    tv_dynamic.setClickable(false);
                    tv_dynamic.setAlpha(0.5f);

                    if (isNasRoot) {
                        tv_delete.setClickable(false);
                        tv_delete.setAlpha(0.5f);
                        tv_move.setClickable(false);
                        tv_move.setAlpha(0.5f);
                    } else {
                        tv_delete.setClickable(true);
                        tv_delete.setAlpha(1.0f);
                        tv_move.setClickable(true);
                        tv_move.setAlpha(1.0f);
                    }
                }
                // 根目录回收站的操作按钮置灰
                if (currentFragment == 7) {
                    if (fragmentRecycle != null) {
                        if (fragmentRecycle.isRoot()) {
                            tv_delete_recycle.setAlpha(0.5f);
                            tv_recover_recycle.setAlpha(0.5f);
                        } else {
                            tv_delete_recycle.setAlpha(1.0f);
                            tv_recover_recycle.setAlpha(1.0f);
                        }
                    }
                }
                //当在传输页面时不允许多选分享
                if (currentFragment == 10) {
                    // On the share screen, details and copy link need exactly one item.
                    if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 1) {
                        mTvShareDetail.setTextColor(getResources().getColor(R.color.text_color_969696));
                        Drawable unsharedetails = getResources().getDrawable(R.drawable.icon_unsharedetails);
                        mTvShareDetail.setCompoundDrawablesWithIntrinsicBounds(null, unsharedetails, null, null);
                        mTvShareDetail.setClickable(false);

                        mTvShareCopy.setTextColor(getResources().getColor(R.color.text_color_969696));
                        Drawable copy_none = getResources().getDrawable(R.drawable.nas_filectrl_icon_copy_none_lenovo);
                        mTvShareCopy.setCompoundDrawablesWithIntrinsicBounds(null, copy_none, null, null);
                        mTvShareCopy.setClickable(false);
                    } else {
                        mTvShareDetail.setTextColor(getResources().getColor(R.color.text_color_333333));
                        Drawable sharedetails = getResources().getDrawable(R.drawable.icon_sharedetails);
                        mTvShareDetail.setCompoundDrawablesWithIntrinsicBounds(null, sharedetails, null, null);
                        mTvShareDetail.setClickable(true);

                        mTvShareCopy.setTextColor(getResources().getColor(R.color.text_color_333333));
                        Drawable copy = getResources().getDrawable(R.drawable.nas_filectrl_icon_copy_lenovo);
                        mTvShareCopy.setCompoundDrawablesWithIntrinsicBounds(null, copy, null, null);
                        mTvShareCopy.setClickable(true);
                    }
                }

                // The select-all text mirrors the subject's all-selected flag.
                if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                    ((TextView) (actionBar_operate.getTag(R.id.tv_select_all))).setText(R.string.select_files_deselect_all);
                } else {
                    ((TextView) (actionBar_operate.getTag(R.id.tv_select_all))).setText(R.string.select_files_select_all);
                }
                tv_selectAll.setTextColor(getResources().getColor(R.color.text_color_333333));

                break;
            // Codes 10 and 12 store the sizes of running lists 0 and 3, which the 104 poll
            // compares against.
            case 10:
                task_running = TaskUtil.getInstance().getRunningTaskList(0).size();
                break;
            case 12:
                task_with_out_running = TaskUtil.getInstance().getRunningTaskList(3).size();
                break;
            case 1:
                changeServer();
                break;
            // Delete after confirmation: the recycle bin deletes permanently through
            // fragmentRecycle, the local screen through mFragmentLocal, and everything else
            // through deleteFiles.
            case 5:

                setCId();
                if (currentFragment == 7) {
                    if (fragmentRecycle != null) {
                        fragmentRecycle.doDelete();
                    }
                } else if (currentFragment == 13) {
                    mFragmentLocal.deleteFiles();
                } else {
                    deleteFiles();
                }
                break;
            // Rename with the name set by doRename; local files rename through mFragmentLocal.
            case 6:
                setCId();
                String newName = MySubjects.getInstance().getRenameSubject().getNewName();
                if (currentFragment == 13) {
                    mFragmentLocal.renameFile(newName);
                } else {
                    renameFile(newName);
                }
                break;
            case 7: // 移动
                // The move target's path, space, destination location and overwrite flag come from
                // the move subject.
                setCId();
                moveFiles(
                        MySubjects.getInstance().getMoveToSubject().getPath(),
                        MySubjects.getInstance().getMoveToSubject().getSpace(),
                        MySubjects.getInstance().getMoveToSubject().getDestLocation(),
                        MySubjects.getInstance().getMoveToSubject().getIsCover());
                break;
            case 15: // 解压
                SmartPath zipPath = MySubjects.getInstance().getZipToSubject().getPath();
                int zipSpace = MySubjects.getInstance().getZipToSubject().getSpace();
                String zipDest = MySubjects.getInstance().getZipToSubject().getDestLocation();
                setCId();
                unZipFiles(zipPath, zipSpace, zipDest);
                break;
            case 8: // 拷贝
                int copyCover = MySubjects.getInstance().getCopyToSubject().getIsCover();
                SmartPath copyPath = MySubjects.getInstance().getCopyToSubject().getPath();
                int copySpace = MySubjects.getInstance().getCopyToSubject().getSpace();
                String copyDest = MySubjects.getInstance().getCopyToSubject().getDestLocation();
                // A local copy passes only the path. Remote copies also use space, destination and
                // overwrite flag, and run setCId first.
                if (currentFragment == 13) {
                    mFragmentLocal.copyFile(copyPath);
                } else {
                    setCId();
                   copyFiles(copyPath, copySpace, copyDest, copyCover);
                }
                break;
            default:
                break;
        }
    }



    /**
     * Deletes the selection remotely on a worker and refreshes lists on the main thread. The
     * selection is copied first because the shared list is cleared elsewhere while the request
     * runs, for example by Update case 0 in modes 0 and 2. A result of 1 means success. On screens
     * 1, 2, 3, 5, 14 and 11, the main, recent and collect lists drop the items, plus the visible
     * search, category or collect-search list; other screens refresh nothing. Errors only close
     * the loading dialog.
     */
    private void deleteFiles() {
        List<AbsFile> files = new ArrayList<>();
        files.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (files.size() == 0) {
            return;
        }
        showLoading();
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        Observable.create((ObservableOnSubscribe<Integer>) e -> {
            e.onNext(HttpUtils.deleteFile(files));
            e.onComplete();
        }).compose(RxHelper.observableIO2Main(this))
                .subscribe(integer -> {
                    hideLoading();
                    if (integer == 1) {
                        ToastTool.shortShow(getString(R.string.delete_success), ActivityMain.this, true);
                        if (currentFragment == 1 || currentFragment == 2 || currentFragment == 3) {
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                        if (currentFragment == 5) {
                            if (fragmentSearch != null)
                                fragmentSearch.deleteRefresh(files);
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                        if (currentFragment == 14) {
                            if (mFragmentCategory != null)
                                mFragmentCategory.deleteRefresh(files);
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                        if (currentFragment == 11) {
                            if (mFragmentColelctSearch != null)
                                mFragmentColelctSearch.deleteRefresh(files);
                            if (mainFileFragment != null)
                                mainFileFragment.deleteRefresh(files);
                            if (mFragmentRecently != null)
                                mFragmentRecently.deleteRefresh(files);
                            if (mFragmentCollect != null)
                                mFragmentCollect.deleteRefresh(files);
                        }
                    } else {
                        ToastTool.shortShow(getString(R.string.delete_failed), ActivityMain.this, false);
                    }
                }, e -> {
                    hideLoading();
                });
    }


    /**
     * Renames the first selected item through the current server's protocol on a worker, then
     * updates the visible list. The success path reads the selection again before resetting the
     * mode, since leaving mode 1 can empty the shared list.
     */
    private void renameFile(final String newName) {
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        showLoading();

        Observable.create((ObservableOnSubscribe<Integer>) e -> {
            AbsFile oldfile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
            e.onNext(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().getProtocol().renameTo(oldfile, newName));
            e.onComplete();
        }).compose(RxHelper.observableIO2Main(this))
                .subscribe(integer -> {
                    hideLoading();
                    if (integer == 1) {
                        ToastTool.successShow(getString(R.string.rename_success), ActivityMain.this);
                        renameRefresh(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0), newName);
                        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                            MySubjects.getInstance().getModeSubject().setMode(0);
                            MySubjects.getInstance().getModeSubject().Notify();
                        }
                    } else {
                        ToastTool.errorShow(getString(R.string.rename_failed), ActivityMain.this);
                    }
                }, e -> {
                    // On error the mode is still reset, and then the failure toast shows.
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getModeSubject().setMode(0);
                        MySubjects.getInstance().getModeSubject().Notify();
                    }
                    hideLoading();
                    ToastTool.errorShow(getString(R.string.rename_failed), ActivityMain.this);
                });
    }

    /**
     * Passes the rename only to the visible screen's fragment; other lists keep the old name until
     * they reload.
     */
    private void renameRefresh(AbsFile file, String newName) {
        if (currentFragment == 2 && mFragmentCollect != null) {
            mFragmentCollect.renameRefresh(file, newName);
        } else if (currentFragment == 1 && mainFileFragment != null) {
            mainFileFragment.renameRefresh(file, newName);
        } else if (currentFragment == 3 && mFragmentRecently != null) {
            mFragmentRecently.renameRefresh(file, newName);
        } else if (currentFragment == 5 && fragmentSearch != null) {
            fragmentSearch.renameRefresh(file, newName);
        } else if (currentFragment == 14 && mFragmentCategory != null) {
            mFragmentCategory.renameRefresh(file, newName);
        } else if (currentFragment == 11 && mFragmentColelctSearch != null) {
            mFragmentColelctSearch.renameRefresh(file, newName);
        }
    }

    public void reflashRecent() {
        if (mFragmentRecently != null) {
            mFragmentRecently.refreshNewData();
        }
    }

    /**
     * 刷新文件收藏状态
     */
    public void collectRefresh(List<AbsFile> files, boolean collect) {
        // Only the visible screen's list updates its collect marks.
        if (currentFragment == 2 && mFragmentCollect != null) {
            mFragmentCollect.collectRefresh(files, collect);
        }
        if (currentFragment == 3 && mFragmentRecently != null) {
            mFragmentRecently.collectRefresh(files, collect);
        }
        if (currentFragment == 1 && mainFileFragment != null) {
            mainFileFragment.collectRefresh(files, collect);
        }
        if (currentFragment == 5 && fragmentSearch != null) {
            fragmentSearch.collectRefresh(files, collect);
        }
        if (currentFragment == 14 && mFragmentCategory != null) {
            mFragmentCategory.collectRefresh(files, collect);
        }
        if (currentFragment == 11 && mFragmentColelctSearch != null) {
            mFragmentColelctSearch.collectRefresh(files, collect);
        }
    }

    /**
     * On a server change: restarts the decompression poll after 5 seconds, sets the title to the
     * device name (or the app name when none is saved), then creates the backup folder and binds
     * the backup service.
     */
    private void changeServer() {
        if (commHandler != null) {
            // Removing first keeps a single 105 loop running when servers change repeatedly.
            commHandler.removeMessages(105);
            commHandler.sendEmptyMessageDelayed(105, 5000);
        }
        String deviceName = Configurations.getDeviceName(ActivityMain.this);
        if (TextUtils.isEmpty(deviceName))
            deviceName = getString(R.string.app_name);
        ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(deviceName);
        creatBackupRootFolder();
    }


    /**
     * Starts TaskIntentService with no extras.
     */
    public void fillInTasks() {
        Intent intent = new Intent(ActivityMain.this, TaskIntentService.class);
        startService(intent);
    }


    /**
     * Results handled: request 1 with OK refreshes the recent list; 1000 with code 699 starts the
     * download on a new thread; 1001 with OK reloads the visible list unless the activity is
     * finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (mFragmentRecently != null) {
                mFragmentRecently.refreshNewData();
            }
        }
        if (requestCode == 1000 && resultCode == 699) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }).start();
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (isFinishing()) {
                Log.e("ACTIVITY_MAIN", "refreshData1");
                return;
            }
            Log.e("ACTIVITY_MAIN", "refreshData");
            refreshData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebinds the backup service. Any earlier connection is unbound first; then a new BackupTask
     * is stored in the shared static holder, and its connection is bound with BIND_AUTO_CREATE.
     */
    private void bindBackupService() {
        if (backupConnection != null) {
            unbindService(backupConnection);
            backupConnection = null;
        }
        LenovoUtil.backupTask = new BackupTask(getApplicationContext());
        Intent intent = new Intent(ActivityMain.this, BackupService.class);
        backupConnection = LenovoUtil.backupTask.getmConnection();
        bindService(intent, backupConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Makes sure the per-user download folder exists, then starts UpLoadIntentService with
     * DIRECTION 1, destination space -1 and an empty location. It may run on a worker thread when
     * started from onActivityResult.
     */
    private void download() {
        String localStorageCatalog = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + BaseApplication.getThis().getPackageName() + "/"
                + Configurations.getLoginUserName(BaseApplication.getThis());
        final String downloadPath = localStorageCatalog + "/" + "download";
        File fpath = new File(downloadPath);
        if (!fpath.exists()) {
            fpath.mkdirs();
        }
        Intent intent = new Intent(this, UpLoadIntentService.class);
        intent.putExtra("DIRECTION", 1);
        intent.putExtra("DEST_SPACE", -1);
        intent.putExtra("DEST_LOCATION", "");
        startService(intent);
        // 在后台线程中调用，Toast 需要在主线程显示
        runOnUiThread(() -> Toast.makeText(this, getString(R.string.added_download_list), Toast.LENGTH_SHORT).show());
    }

    /**
     * 刷新昵称和是否会员
     */
    public void refreshContent() {
        // Fills the drawer header with the login name, or the not-set string when it is empty; the
        // badge is always hidden.
        mTvIsSuper.setVisibility(View.GONE);
        String username = Configurations.getLoginUserName(BaseApplication.getThis());
        if (TextUtils.isEmpty(username))
            mTvUserName.setText(R.string.not_set);
        else
            mTvUserName.setText(username);
    }


    /**
     * Bus event 10007 closes this activity.
     */
    @Subscribe(code = 10007, threadMode = ThreadMode.MAIN)
    public void onCloseEvent() {
        finish();
    }


    /**
     * Shows details for the single selected item. For remote folders it also starts getFileDetail,
     * which pushes polled results into the dialog.
     */
    public void showDetail() {
        final List<AbsFile> datas = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (datas.size() > 1) {
            return;
        }
        DialogFileDetail dialogFileDetail = new DialogFileDetail(ActivityMain.this, datas.get(0), R.style.customizedDialog);
        dialogFileDetail.show();
        if (datas.get(0).isFile() || datas.get(0).isLocalFile())
            return;
        getFileDetail(dialogFileDetail);
    }

    /**
     * Badge for running tasks on the common bar. It shows only on screens 1, 4 and 2, and its text
     * is capped at 99+. Example: 7 shows "7", 150 shows "99+", and 0 hides it.
     */
    public void showTAskNum(int num) {

        if (actionBar_Common == null)
            return;
        TextView tv = ((TextView) actionBar_Common.getTag(R.id.tv_task_num));
        if (tv != null) {
            if (num > 0) {
                if (currentFragment == 1 || currentFragment == 4 || currentFragment == 2) {
                    tv.setVisibility(View.VISIBLE);
                    if (num > 99) {
                        tv.setText("99+");
                    } else {
                        tv.setText(String.valueOf(num));
                    }
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public void handleMessageInfo(Message msg) {
        // 105: runs one decompression-list poll; initZipTask schedules the next one.
        if (msg.what == 105) {
            if (isFinishing())
                return;
            initZipTask();
        } else if (msg.what == 102) {
            if (isFinishing())
                return;
            String downloadpath = (String) msg.obj;
            // 102: leaves selection mode and notifies the download subject.
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
            //刷新下载列表
            MySubjects.getInstance().getDownloadTaskSubject().Notify();
        } else if (msg.what == CLOSE_LOADING) {
            if (isFinishing())
                return;
            hideLoading();
        } else if (msg.what == 106) {
            if (isFinishing())
                return;
            showUploadDialog((VersionMsg) msg.obj);
        } else if (msg.what == 104) {
            TaskUtil.getInstance().sortTasks(0);
            TaskUtil.getInstance().sortTasks(1);
            TaskUtil.getInstance().sortTasks(2);
            TaskUtil.getInstance().sortTasks(3);
            showTAskNum(TaskUtil.getInstance().getRunningTaskList(0).size()
                    + TaskUtil.getInstance().getRunningTaskList(1).size()
                    + TaskUtil.getInstance().getRunningTaskList(3).size()
                    + TaskUtil.getInstance().getRunningTaskList(2).size());
            if (task_running != TaskUtil.getInstance().getRunningTaskList(0).size() ||
                    task_with_out_running != TaskUtil.getInstance().getRunningTaskList(3).size()) {
                if (currentFragment == 1 && mainFileFragment != null) {
                    mainFileFragment.loadNewData();
                }
                task_running = TaskUtil.getInstance().getRunningTaskList(0).size();
                task_with_out_running = TaskUtil.getInstance().getRunningTaskList(3).size();
            }
            // onStop removes pending 104 messages, which ends this loop until onStart posts it
            // again.
            commHandler.sendEmptyMessageDelayed(104, 2 * 1000);

        }
    }

    /**
     * onCreate calls this before uploadApp, whose worker posts to commHandler.
     */
    protected void initHandler() {

        commHandler = new MyHandler(this);
    }


    /**
     * Update dialog showing date, size, version name and notes. Literal two-character "\n"
     * sequences in the notes become real line breaks. Confirm opens the APK URL in a browser.
     */
    private void showUploadDialog(final VersionMsg msg) {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_update_version, null);
        ((TextView) root.findViewById(R.id.dialog_version_time)).setText("更新时间：" + msg.getDate());
        ((TextView) root.findViewById(R.id.dialog_version_size)).setText("大小：" + msg.getSize());
        ((TextView) root.findViewById(R.id.dialog_version_version)).setText("版本：" + msg.getVersionName());
        ((TextView) root.findViewById(R.id.dialog_version_message)).setText(msg.getVersionMsg().replace("\\n", "\n"));

        root.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            ActivityMain.openBrowser(this, msg.getApkUrl());
        });
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * 移动所选文件到目标位置
     */
    public void moveFiles(final SmartPath path, final int type, final String destLocation, final int cover) {
        // Copies the selection, leaves selection mode, shows loading, then queues move tasks
        // through the worker doMove.
        final List<AbsFile> fileList = new ArrayList<>();
        fileList.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fileList.size() == 0) {
            return;
        }
        MySubjects.getInstance().getModeSubject().setMode(0);
        MySubjects.getInstance().getModeSubject().Notify();
        showLoading();
        doMove(path, fileList, type, destLocation, cover);
    }



    /**
     * Builds one transfer task per item, with action "1", on a new thread; folder sizes come from
     * the server by real path. Before queueing, it checks the summed size against the free space
     * for CommonData.currentDesSpace: 1 uses the private figure, 2 and 3 the team figure, and a
     * negative figure skips the check. Example: moving 150 MB to space 1 with 100 MB free emits 2,
     * and nothing is queued. Otherwise each task goes into the database and TaskUtil, and 1 is
     * emitted.
     */
    private void doMove(SmartPath smartPath, List<AbsFile> files, int desSpaceId, String destLocation,int isCover) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                List<WithOutTask> taskList = new ArrayList<>();
                AbsRemoteServer server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                long totalFileSize = 0L;
                for (AbsFile f :
                    files) {
                    long fileSize;
                    if (f.isFile()) {
                        fileSize = f.getFileSize();
                    } else {
                        fileSize = HttpUtils.getFileSize(f.getRealPath());
                    }
                    totalFileSize += fileSize;
                    WithOutTask task = WithOutTask.create(f, server, smartPath, 3, Configurations.getUploadSpeed(BaseApplication.getThis()), f.getSpaceId(), desSpaceId, "1", destLocation,isCover);
                    task.setSize(fileSize);
                    task.setIsCover(isCover);
                    task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                    taskList.add(task);
                }
                if (CommonData.currentDesSpace == 1 && CommonData.privateSurplusSpace >= 0 && totalFileSize > CommonData.privateSurplusSpace) {//个人
                    emitter.onNext(2);
                    emitter.onComplete();
                } else if ((CommonData.currentDesSpace == 3 || CommonData.currentDesSpace == 2) && CommonData.teamSurplusSpace >= 0 && totalFileSize > CommonData.teamSurplusSpace)  {//家庭、企业
                    emitter.onNext(2);
                    emitter.onComplete();
                } else {
                    for (WithOutTask task :
                                                                                                                                                taskList) {
                                                                                                                                            TaskDBHelper.getInstance(null).insertRunningTask(task);
                                                                                                                                            TaskUtil.getInstance().addTaskToList(task);
                                                                                                                                        }
                    emitter.onNext(1);
                    emitter.onComplete();
                }
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        hideLoading();
                        // Values other than 1 and 2 show the permission-denied toast; this worker
                        // emits only 1 or 2.
                        if (integer == 1) {
                            ToastUtil.showIsShort(getString(R.string.upload_file_hint_1));
                            Intent intent = new Intent(ActivityMain.this, UpLoadIntentService.class);
                            intent.putExtra("DIRECTION", 3);
                            intent.putExtra("DEST_SPACE", desSpaceId);
                            intent.putExtra("DEST_LOCATION", destLocation);
                            startService(intent);

                        } else if (integer == 2) {
                            ToastUtil.showIsShort(getString(R.string.not_enough_storage_space));
                        } else {
                            ToastUtil.showIsShort(getString(R.string.permission_denied));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                    }
                });
    }

    /**
     * Same flow as moveFiles, but for copy, and the mode is reset only when it is 1.
     */
    public void copyFiles(SmartPath smartPath, int desSpaceId, String destLocation,int isCover) {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() == 0) {
            return;
        }
        showLoading();
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        doCopy(smartPath, fs, desSpaceId, destLocation,isCover);
    }
    /**
     * Like the move worker, but with action "2", speed 0 and direction 3, and with no free-space
     * check; it emits 1 once all tasks are queued.
     */
    private void doCopy(SmartPath smartPath, List<AbsFile> files, int desSpace, String destLocation,int isCover) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
                              @Override
                              public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                  List<WithOutTask> taskList = new ArrayList<>();
                                  AbsRemoteServer server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                                  for (AbsFile f :
                                          files) {
                                      long fileSize;
                                      if (f.isFile()) {
                                          fileSize = f.getFileSize();
                                      } else {
                                          fileSize = HttpUtils.getFileSize(f.getRealPath());
                                          Log.e("ACTIVITY_MAIN",  "COPY->:"+fileSize+":"+f.getRealPath());
                                      }

                                      WithOutTask task = WithOutTask.create(f, server, smartPath, 3, 0f, f.getSpaceId(), desSpace, "2", destLocation,isCover);

                                      task.setCurrentSrcSpace(f.getSpaceId());
                                      task.setCurrentDesSpace(desSpace);
                                      task.setAction("2");
                                      task.setSize(fileSize);
                                      task.setIsCover(isCover);
                                      task.setDirection(3);
                                      task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                                      taskList.add(task);
                                  }
                                  for (WithOutTask task :
                                                                                                                                                              taskList) {
                                                                                                                                                          TaskDBHelper.getInstance(null).insertRunningTask(task);
                                                                                                                                                          TaskUtil.getInstance().addTaskToList(task);
                                                                                                                                                      }
                                  emitter.onNext(1);
                                  emitter.onComplete();
                              }
                          }
                ).compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        hideLoading();
                        if (integer == 1) {
                            ToastUtil.showIsShort(getString(R.string.upload_file_hint_1));
                            Intent intent = new Intent(ActivityMain.this, UpLoadIntentService.class);
                            intent.putExtra("DIRECTION", 3);
                            intent.putExtra("DEST_SPACE", desSpace);
                            intent.putExtra("DEST_LOCATION", destLocation);
                            startService(intent);
                        } else if (integer == 2) {
                            ToastUtil.showIsShort(getString(R.string.not_enough_storage_space));
                        } else {
                            ToastUtil.showIsShort(getString(R.string.permission_denied));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                    }
                });
    }

    /**
     * Asks the server to extract the single selected archive into smartPath's real path; any other
     * selection size does nothing.
     */
    public void unZipFiles(SmartPath smartPath, int desSpaceId, String destLocation) {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() != 1) {
            return;
        }
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }

        RequestUtils.extract(this, fs.get(0).getRealPath(), smartPath.realPath(), 1, Configurations.getUserToken(ActivityMain.this), new MyObserver(ActivityMain.this, true) {
            @Override
            public void onSuccess(JsonObject response) {
                ToastTool.successShow(getString(R.string.unzip_task_added_transfer_list), ActivityMain.this);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("ACTIVITY_MAIN","onFailure:"+e.getMessage());
                ToastTool.errorShow(getString(R.string.create_folder_failed), ActivityMain.this);
            }
        });
    }

    /**
     * Reloads the main, recent and collect lists when screen 1, 2 or 3 is visible.
     */
    public void deleteFileRefresh() {
        switch (currentFragment) {
            case 1:
            case 2:
            case 3:
                if (mainFileFragment != null) {
                    mainFileFragment.loadNewData();
                }
                if (mFragmentRecently != null) {
                    mFragmentRecently.refreshNewData();
                }
                if (mFragmentCollect != null) {
                    mFragmentCollect.refreshNewData(false);
                }
                break;
            default:
        }
    }

    /**
     * Limits rename to exactly one item before calling doRename.
     */
    private void renameCheckPermisson() {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() != 1) {
            return;
        }
        doRename();
    }

    /**
     * Shows the local screen with its bottom area visible but the tabs hidden, then asks
     * mFragmentLocal to locate the path. Only path and IDs are used; any exception is shown as a
     * toast.
     */
    private void locateFile(int type, String path, String action, String IDs, String location) {
        switchFragment(13);

        showbuttombar();
        rpTab.setVisibility(View.GONE);

        try {
            mFragmentLocal.locateFile(path,IDs);
        }catch (Exception e)
        {
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a backup folder named after the device model in the private space, but only when
     * all-auto backup or the type-5 auto backup is on. Without user configs, both paths stay
     * empty. Emitting 1 in either case means the service is bound and started and fillInTasks runs
     * even when backup is off. If createFolder throws, the error is logged and the service is
     * still bound and started and fillInTasks still runs.
     */
    private void creatBackupRootFolder() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                boolean b = Configurations.getAllAutoBackup(ActivityMain.this);
                boolean b1 = Configurations.getAutoBackup(ActivityMain.this, 5);
                if (b || b1) {
                    String backupFolderName = String.format(getString(R.string.from_backup), Build.MODEL);
                    String path = "";
                    String realPath = "";
                    if (CommonData.userConfigsData != null) {
                        path = CommonData.userConfigsData.getPrivateSpacePath();
                        realPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    }
                    SmartPath smartPath = new SmartPath(path, realPath, true);
                    MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().createFolder(smartPath, backupFolderName);

                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Intent serviceIntent = new Intent(ActivityMain.this, BackupService.class);
                        bindBackupService();
                        startService(serviceIntent);
                        Log.e("ACTIVITY_MAIN", "bindBackupService bindBackupService");
                        fillInTasks();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("ACTIVITY_MAIN", "creatBackupRootFolder error:" + throwable);
                        bindBackupService();
                        startService(new Intent(ActivityMain.this, BackupService.class));
                        fillInTasks();
                    }
                });
    }

    /**
     * Clears the shared selection and notifies observers; switchFragment and switchCommonFragment
     * both start with this.
     */
    public void clearSelectFiles() {
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
    }

    //显示文件类型界面
    public void ShowCheckFileView(int selStatus) {
        // Toggles the category picker: a call while it is visible just closes it. Row i gets title
        // i and icon i, and is marked when i equals selStatus.
        if (mLlSearchFile.getVisibility() == View.VISIBLE) {
            mLlSearchFile.setVisibility(View.GONE);
            return;
        }
        mLlSearchFile.setVisibility(View.VISIBLE);
        mLlSearchFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckFileView();
            }
        });
        Integer[] fileIcons = new Integer[]{R.drawable.icon_allfiles_type, R.drawable.icon_video_type, R.drawable.icon_music_type, R.drawable.icon_file_type, R.drawable.icon_picture_type, R.drawable.icon_compressedpackage_type, R.drawable.icon_other_type};
        final List<FileSearchBean> list = new ArrayList<>();
        for (int i = 0; i < mNodeTypeTitles.length; i++) {
            FileSearchBean bean = new FileSearchBean(mNodeTypeTitles[i], fileIcons[i], (i == selStatus));
            list.add(bean);
        }

        // A four-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerSearchFile.setLayoutManager(gridLayoutManager);
        //创建并设置Adapter
        FileSearchAdapter mAdapter = new FileSearchAdapter(list, this);
        mRecyclerSearchFile.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        //item点击事件处理
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                for (int i = 0; i < list.size(); i++) {
                    FileSearchBean bean = list.get(i);
                    bean.setSelect((i == position));
                }
                mAdapter.notifyDataSetChanged();
                hideCheckFileView();
                // When coming from the task page, only the marks change.
                if (isfromtaskpage) return;

                int nodeType = 0;
                // Maps row position to nodeType: all 0, videos 3, music 4, documents 2, photos 1,
                // archives 6, others 5. Example: tapping videos sets nodeType 3, which
                // switchActionBar titles as videos.
                switch (position) {
                    case 0:
                        nodeType = 0;
                        break;
                    case 1:
                        nodeType = 3;
                        break;
                    case 2:
                        nodeType = 4;
                        break;
                    case 3:
                        nodeType = 2;
                        break;
                    case 4:
                        nodeType = 1;
                        break;
                    case 5:
                        nodeType = 6;
                        break;
                    case 6:
                        nodeType = 5;
                        break;
                    default:
                        break;
                }

                ActivityMain.this.nodeType = nodeType;
                // On the main screen, a filter opens the category screen, and choosing "all" does
                // nothing more. On the collect screen the filter goes to mFragmentCollect. Other
                // screens only store nodeType.
                if (currentFragment == 1) {
                    if (ActivityMain.this.nodeType == 0) {
                        return;
                    }
                    switchFragment(14);
                } else if (currentFragment == 2) {
                    mFragmentCollect.setNodeType(nodeType);
                }
            }
        });
    }

    public void hideCheckFileView() {
        if (mLlSearchFile != null && mLlSearchFile.getVisibility() == View.VISIBLE) {
            mLlSearchFile.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (mCommonDialog == null)
            mCommonDialog = new CommonDialog(this);
        mCommonDialog.showLoadingDialog();
    }

    private void hideLoading() {
        if (mCommonDialog != null) {
            mCommonDialog.dismissLoadingDialog();
        }
    }

    /**
     * Removes the selection from the recent history on the server, and reloads the recent list on
     * success.
     */
    public void recentDelete() {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() == 0) {
            return;
        }
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        RequestUtils.recentDeleted(this, fs, new MyObserver(this, true) {
            @Override
            public void onSuccess(JsonObject response) {
                if (mFragmentRecently != null) {
                    mFragmentRecently.refreshNewData();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("ACTIVITY_MAIN","onFailure:"+e.getMessage());
                ToastTool.errorShow(getString(R.string.delete_failed), ActivityMain.this);
            }
        });

    }
    /**
     * Reload for the visible screen after request 1001; screen 3 reloads the recycle bin as well.
     */
    private void refreshData() {
        switch (currentFragment) {
            case 5:
                if (fragmentSearch != null)fragmentSearch.loadNewData();;
                break;
            case 14:
                if (mFragmentCategory != null) {
                    mFragmentCategory.loadNewData(false);
                }
                break;
            case 1:
                if (mainFileFragment != null) {
                    mainFileFragment.loadNewData();
                }
                break;
            case 3:
                if (mFragmentRecently != null) {
                    mFragmentRecently.refreshNewData();
                }
                if (fragmentRecycle != null) {
                    fragmentRecycle.loadNewData();
                }
                break;
            case 7:
                if (fragmentRecycle != null) {
                    fragmentRecycle.loadNewData();
                }
                break;
            case 2:
                if (mFragmentCollect != null) {
                    mFragmentCollect.refreshNewData(false);
                }
                break;
            default:
        }
    }


    /**
     * Polls a folder's detail task and pushes each result into the open dialog. The first call
     * gets the task id and status. The loop then asks for details until the status is 2, the id is
     * 0 or the dialog closes, sleeping 3 seconds between rounds. Example: with no initial task the
     * id stays 0, so the loop body runs once and stops. The subscription ends at onDestroy, and
     * errors are ignored.
     */
    public void getFileDetail(DialogFileDetail dialogFileDetail) {
        Observable.<FileDetailTask.DataBean>create(emitter -> {
            String deviceSN = Configurations.getDeviceSN(BaseApplication.getThis());
            String nodePath = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0).getRealPath();
            int pTaskID = 0;
            int taskStatus = 0;
            FileDetailTask.DataBean taskInfoBean = HttpUtils.getDetailTask(nodePath, deviceSN);
            if (taskInfoBean != null) {
                pTaskID = taskInfoBean.getPid();
                taskStatus = taskInfoBean.getStatus();
                emitter.onNext(taskInfoBean);
            }
            // poll every 3 seconds until the task is done or the dialog is closed
            do {
                if (taskStatus != 2) {
                    FileDetailTask.DataBean detailTaskInfo = HttpUtils.getFileDetail(nodePath, deviceSN, pTaskID);
                    if (detailTaskInfo != null) {
                        taskStatus = detailTaskInfo.getStatus();
                        emitter.onNext(detailTaskInfo);
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (taskStatus != 2 && pTaskID != 0 && dialogFileDetail != null && dialogFileDetail.isShowing());
            emitter.onComplete();
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(taskInfoBean -> {
            // Results are dropped once the dialog has closed.
            if (taskInfoBean == null) {
                return;
            }
            if (dialogFileDetail == null) {
                return;
            }
            if (!dialogFileDetail.isShowing()) {
                return;
            }
            dialogFileDetail.refreshData(taskInfoBean);
        }, t -> {

        });
    }

    /**
     * One round of the decompression-list poll, skipped when there is no network; a skip also ends
     * the loop until changeServer restarts it. The first fetch of up to 20 tasks is stored as is.
     * Later rounds look for stored tasks missing from the new list, and reload the main list when
     * one of them extracted into the folder it shows.
     */
    private void initZipTask() {
        if (!NetworkUtil.isNetworkConnected(BaseApplication.getThis())) {
            return;
        }
        RequestUtils.getDecompressionList(this, 1, 20, Configurations.getUserToken(BaseApplication.getThis()), new MyObserver<JsonObject>(this, false) {
            @Override
            public void onSuccess(JsonObject result) {
                if (result.has("list")) {
                    ZipTaskBean zipTaskBean = GsonUtils.getInstance().getGson().fromJson(result, ZipTaskBean.class);
                    if (zipTaskBean != null && zipTaskBean.getResult() == 1) {
                        List<ZipTaskBean.ListBean> list = zipTaskBean.getList();
                        if (zipTaskBean == null || list == null) {
                        } else {
                            boolean needRefresh = false;
                            if (TaskUtil.getInstance().getZipList().size() == 0) {
                                TaskUtil.getInstance().setZipTaskList(zipTaskBean.getList());
                            } else {
                                // a finished task that extracted into the open folder needs a reload
                                for (ZipTaskBean.ListBean listBean : TaskUtil.getInstance().getZipList()) {
                                    // A task missing from the new page is treated as finished;
                                    // matching uses list.contains on the beans.
                                    if (!list.contains(listBean)) {
                                        if (currentFragment == 1) {
                                            String realPath = mainFileFragment.getRealPath();
                                            if (listBean.getDecompressionPath().equals(realPath)) {
                                                needRefresh = true;
                                            }
                                        }
                                    }
                                }
                                if (needRefresh) {
                                    mainFileFragment.loadNewData();
                                }
                                TaskUtil.getInstance().setZipTaskList(list);
                            }
                        }
                    }
                }
                // Success resets the error count and polls again in 2 seconds.
                nasStatesError = 0;
                commHandler.sendEmptyMessageDelayed(105, 2000);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                nasStatesError++;
                // The second failure in a row opens LoginActivity and finishes this task's
                // activities with the same affinity; a single failure retries after 5 seconds.
                if (nasStatesError == 2) {
                    Intent intent = new Intent(ActivityMain.this, LoginActivity.class);
                    startActivity(intent);
                    finishAffinity();
                } else
                    commHandler.sendEmptyMessageDelayed(105, 5000);
            }
        });
    }

    /**
     * Starts the task-count poll 2 seconds after the screen becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e("ACTIVITY_MAIN", "onStart onStart");
        if (commHandler != null)
            commHandler.sendEmptyMessageDelayed(104, 2000);
    }

    /**
     * Stops the task-count poll while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.e("ACTIVITY_MAIN", "onStop onStop");
        if (commHandler != null)
            commHandler.removeMessages(104);
    }

    /**
     * Opens a location sent by an OPEN_FOLDER_ACTION broadcast.
     */
    class OpenFolderBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String nodePath = intent.getStringExtra("KEY_FOLDER_NODE_PATH");
            String realPath = intent.getStringExtra("KEY_FOLDER_REAL_PATH");
            String name = intent.getStringExtra("KEY_FILE_NAME");
            int direction = intent.getIntExtra("KEY_DIRECTION", -1);
            int space = intent.getIntExtra("KEY_SPACE", -1);
            String location = intent.getStringExtra("KEY_FILE_LOCATION");
            Log.e("ACTIVITY_MAIN", "nodePath:" + nodePath);
            Log.e("ACTIVITY_MAIN", "realPath:" + realPath);
            Log.e("ACTIVITY_MAIN", "name:" + name);
            Log.e("ACTIVITY_MAIN", "direction:" + direction);
            Log.e("ACTIVITY_MAIN", "space:" + space);
            Log.e("ACTIVITY_MAIN", "location:" + location);
            if (direction == 1) {
                isfromtaskpage = true;
                // locateFile gets the node path as its path argument and the file name as its IDs
                // argument.
                locateFile(0, nodePath, realPath, name, name);
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                actionBar.setVisibility(View.VISIBLE);
                rpTab.check(rb_file.getId());
                ft.hide(fragmentSetting);
                ft.hide(mFragmentCollect);
                ft.hide(mFragmentShareFile);
                ft.hide(mFragmentRecently);
                ft.show(mainFileFragment);
                ft.hide(fragmentSearch);
                ft.hide(mFragmentCommon);
                ft.hide(fragmentRecycle);
                ft.hide(mFragmentLocal);
                ft.hide(mFragmentColelctSearch);
                ft.hide(mFragmentCategory);

                mainFileFragment.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                currentFragment = 1;

                showbuttombar();
                showaddmian();
                ft.commitAllowingStateLoss();
                // The depth is segments minus one: "/docs/sub" gives 2.
                int index = 0;
                if (!TextUtils.isEmpty(location)) {
                    String[] split = location.trim().split("/");
                    if (split != null && split.length >= 1)
                        index = split.length - 1;
                }

                // Opens the parent folder after the commit, then refreshes the top bar.
                mainFileFragment.openFatherFolder(space, nodePath, realPath, index, location);
                switchActionBar();
            }
        }
    }


    /**
     * Pauses or resumes transfer queues on connectivity broadcasts. Wi-Fi is checked first, so
     * when both links are up it wins and all four queues resume. On mobile, queues 0, 1 and 3
     * resume only when mobile data is allowed, and queue 2, followed by the backup subject's
     * notify, only when mobile backup is allowed. With neither link, all four queues pause and a
     * toast shows.
     */
    class NetworkConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo info0 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info0 != null && info0.isConnected()) {
                Log.e("ACTIVITY_MAIN", "wifi connected");
                NetworkUtil.networkState = NetworkUtil.NETWORK_WIFI;
                //恢复
                TaskUtil.getInstance().resume(0);
                TaskUtil.getInstance().resume(1);
                TaskUtil.getInstance().resume(2);
                TaskUtil.getInstance().resume(3);
                MySubjects.getInstance().getUploadTaskSubject().Notify();
                MySubjects.getInstance().getDownloadTaskSubject().Notify();
                MySubjects.getInstance().getBackupTaskSubject().Notify();
                MySubjects.getInstance().getWithOutTaskSubject().Notify();

            } else if (info2 != null && info2.isConnected()) {
                Log.e("ACTIVITY_MAIN", "mobile connected");
                NetworkUtil.networkState = NetworkUtil.NETWORK_MOBILE;

                if (Configurations.isMobileDataAllowed()) {
                    TaskUtil.getInstance().resume(0);
                    TaskUtil.getInstance().resume(1);
                    TaskUtil.getInstance().resume(3);
                    MySubjects.getInstance().getUploadTaskSubject().Notify();
                    MySubjects.getInstance().getDownloadTaskSubject().Notify();
                    MySubjects.getInstance().getWithOutTaskSubject().Notify();
                }
                if (Configurations.isMobileDataAllowedForBackup()) {
                    TaskUtil.getInstance().resume(2);
                    MySubjects.getInstance().getBackupTaskSubject().Notify();
                }
            } else {
                Log.e("ACTIVITY_MAIN", "disconnected");
                NetworkUtil.networkState = NetworkUtil.NETWORK_NONE;
                //暂停
                TaskUtil.getInstance().pause(0);
                TaskUtil.getInstance().pause(1);
                TaskUtil.getInstance().pause(2);
                TaskUtil.getInstance().pause(3);
                ToastTool.shortShow(getString(R.string.network_disconnected), ActivityMain.this, false);
            }
        }
    }

}

package com.renlalia.wanyoucloud.renlalia.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * Main screen: it hosts the file, transmit, message and mine tabs, observes the MySubjects events
 * attached in onCreate, and receives worker results through MyHandler.
 */
public class ActivityMain extends RxFragmentActivity implements View.OnClickListener,
        IObserver, MyRadioGroup.OnCheckedChangeListener {
    // 需要进行检测的权限数组
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String OPEN_FOLDER_ACTION = "OPEN_FOLDER_ACTION";
    public static final String KEY_FOLDER_NODE_PATH = "KEY_FOLDER_NODE_PATH";
    public static final String KEY_SPACE = "KEY_SPACE";
    public static final String KEY_FOLDER_REAL_PATH = "KEY_FOLDER_REAL_PATH";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_FILE_LOCATION = "KEY_FILE_LOCATION";
    public static final String KEY_DIRECTION = "KEY_DIRECTION";

    public static String TYPE = "TYPE";
    public static String NODE_PATH = "NODE_PATH";
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String TAG = "ACTIVITY_MAIN";
    private boolean firstin = true;
    public MyHandler commHandler;

    CancelableThread cmdThread;
    public int CLOSE_LOADING = 100001;// 关闭loading

    private final int DO_DOWLOAD = 102;
    private final int REFRESH_TASK = 104;
    private final int NAS_STATE = 105;
    private final int UPLOAD_APP = 106;

    private volatile boolean isBackPressed = false;
    private static final int TV_DOMLOAD = 1000;
    // 正在后台运行的任务数
    private int task_running;
    private int task_with_out_running;
    private int nodeType = 0;
    private int zipType = 0;
    String[] mNodeTypeTitles = null;
    public static final int OPEN_IMAGE = 1001;
    // 头部的一些弹出
    PopupWindow mShareSpacePop, mPersonalSpacePop, mRecentlyPop, mCollectPop;
    FragmentSearch fragmentSearch;
    FragmentRecycle fragmentRecycle;
    private String s_Format;
    MainFileFragment mainFileFragment;
    List<UnZipFileBean> mUnZipFileBeans;
    String[] zipArr = {
            "TAR",
            "GZIP",
            "BZIP",
            "XZ",
            "ZIP",
            "RAR",
            "7Z",
    };

    private int nasStatesError = 0;
    private RelativeLayout LT;
    private LinearLayout mLlWithOut, mLlShare, mLlBack, mLlWachatBack, mLlMessage, mLlRecycler, mLlSearchFile;
    private NavigationView mNavigationView;
    private TextView mTvUserName, mTvIsSuper;
    private TextView mTvMsgNum, mTvTaskNum;
    private TextView mTvShareCopy, mTvShareDeleted, mTvShareDetail;
    private DrawerLayout mDrawerLayout;
    private PopWindowRecycDeleted popWindowDelete;
    private CommonDialog mCommonDialog;
    private NetworkConnectionReceiver networkConnectionReceiver;
    private OpenFolderBroadcastReceiver openFolderBroadcastReceiver;
    private TextView tv_collect;
    private TextView tv_share;
    private TextView tv_delete;
    private TextView tv_move;
    private TextView tv_more, tv_recover_recycle, tv_delete_recycle, tv_detail, tv_open_folder, tv_permissions, tv_title_selected, tv_selectAll, tv_dynamic, tv_download, tv_rename, tv_delete_history;
    private RecyclerView mRecyclerSearchFile;

    private RelativeLayout actionBar;
    private View layout_bottom, actionBar_operate, actionBar_Common;
    private Animation showAnim, hideAnim, add_rotate_hideAnim, add_rotate_showAnim;
    private ImageView add_main;

    private MyRadioGroup rpTab;
    private RadioButton rb_file, rb_transmit, rb_message, rb_mine;

    private LinearLayout private_operation, recycle_operate, share_operation;

    /**
     * Fragment identifiers must stay distinct; 6, 9 and 12 are not used among these values.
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
     * The activity starts on the main file fragment until a switch changes this.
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
    public boolean isfromtaskpage = false;
    FragmentShareItem mFragmentShareFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // This call already goes through the getResources override, so the forced locale and font
        // scale apply from the first resource lookup.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        getWindow();
        // 注册RxBus
        RxBus.get().register(this);

        // The title order is fixed: index 0 is the overall category title, followed by videos,
        // musics, documents, photos, zip and others.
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
        // This is set before the action bar and fragments are initialised, so they start with
        // currentSpace 1.
        CommonData.currentSpace = 1;
        // Action Bar
        initActionBar();
        // FragmentManager初始化FRAGMENT_MAIN入口Fragment
        initFragment();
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
        initBottomBar();

        // Notify runs after Attach, so this activity receives the current server state right away
        // instead of waiting for the next change.
        MySubjects.getInstance().getServerSubject().Notify();
        openFolderBroadcastReceiver = new OpenFolderBroadcastReceiver();
        // This receiver handles OPEN_FOLDER_ACTION broadcasts, whose extras use the KEY_ constants
        // declared above.
        registerReceiver(openFolderBroadcastReceiver, new IntentFilter(OPEN_FOLDER_ACTION));
        // 应用更新
        uploadApp();
    }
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
                    // getAppVersionCode returns -1 when the package lookup fails, so any server
                    // version of 0 or more then counts as newer.
                    if (versionMsg.getVersionCode() > getAppVersionCode()) {
                        // An update without a download URL is dropped silently and no message
                        // reaches the handler.
                        if (TextUtils.isEmpty(versionMsg.getApkUrl())) {
                            return;
                        }
                        // This runs on the worker thread, and the handler hands the result to the
                        // main thread. commHandler must already exist, which holds because
                        // onCreate calls initHandler before uploadApp.
                        Message message = commHandler.obtainMessage();
                        message.what = UPLOAD_APP;
                        message.obj = versionMsg;
                        message.sendToTarget();
                    }
                }


            }
        });
        // Each call starts a new thread and overwrites cmdThread, so only the most recent check
        // stays referenced.
        cmdThread.start();
    }
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Checking resolveActivity first avoids ActivityNotFoundException when no browser is
        // installed; a toast is shown instead.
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
        // The build version code from the installed package is what gets compared with the
        // server's VersionMsg.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        // -1 is returned when this package cannot be found, which makes any server version code of
        // 0 or more look newer.
        int versionCode = -1;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // The system font scale is forced back to 1 and the locale comes from Configurations, so
        // user font-size settings never enlarge this screen. The config starts from defaults, and
        // only the locale is copied in before updateConfiguration is applied.
        if (res.getConfiguration().fontScale != 1
                || !res.getConfiguration().locale.equals(Configurations.getCurLocale(this))) {
            Configuration config = new Configuration();
            // Fields other than locale stay at their defaults, so font scale becomes 1.
            config.setToDefaults();
            config.locale = Configurations.getCurLocale(this);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    private void initDownloadDir() {
        // A default download folder is stored only if the directory exists after the create
        // attempt. Otherwise the setting stays empty and the check repeats on the next launch.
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
            if (file.exists()) {
                Configurations.setDownDefault(filePath, this);
            }
        } else {
            // A saved folder that was deleted since is recreated at the same path.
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
        // mNavigationView is assigned in initView, so this must run after initView or
        // getHeaderView throws a NullPointerException.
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

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.rb_file:
                // The numbers passed here equal FRAGMENT_MAIN, FRAGMENT_COLLECT, FRAGMENT_RECENT
                // and FRAGMENT_SETTINGS.
                switchFragment(1);
                break;

            case R.id.rb_transmit:
                // Only the transmit tab sets the add button visible here; the other tabs leave its
                // visibility unchanged.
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

    private void initView() {

        showAnim = AnimationUtils.loadAnimation(this, R.anim.pop_enter_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.pop_exit_anim);

        layout_bottom = findViewById(R.id.layout_bottom);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        add_main = (ImageView) findViewById(R.id.add_main);
        add_main.setOnClickListener(this);
        mLlSearchFile = (LinearLayout) findViewById(R.id.ll_search_file);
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
         * A weak reference lets a finished activity be collected while messages for it are still
         * queued.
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
            // Messages that arrive after the activity is gone or finishing are dropped rather than
            // touching dead views.
            if (baseActivity != null && !baseActivity.isFinishing()) {
                baseActivity.handleMessageInfo(msg);
            }

        }
    }

}

/*
 * Plays a video full screen, either opening a local file path directly or asking the current
 * remote server on a worker thread for a stream address and request headers. InnerHandler is the
 * shared hub. Worker threads post fetched addresses and downloaded subtitle paths to it, and it
 * runs the 500 ms subtitle refresh, the long-press 2x speed toggle and the 1 s cast-state poll.
 * The playlist comes from the selected-file subject, and currPosition and currFile change together
 * on every navigation path. Vertical swipes set brightness or volume, and popups report choices
 * through the listener interfaces. onDestroy saves a history entry before it releases the player.
 */
package com.renlalia.wanyoucloud.renlalia.preview;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.adapters.LocalFileAdapter;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;
import cn.fentelin.unetworking.transport.model.server.TransmissionListener;
import cn.fentelin.unetworking.transport.util.SharedPreferencesUtils;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.avutil.upnp.service.manager.ClingManager;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;
import com.renlalia.wanyoucloud.renlalia.activity.DesktopContorl;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.model.VideoHistoryItem;
import com.renlalia.wanyoucloud.renlalia.popup.PopDoubleSpeed;
import com.renlalia.wanyoucloud.renlalia.popup.PopMoreSelect;
import com.renlalia.wanyoucloud.renlalia.popup.PopSelectChannel;
import com.renlalia.wanyoucloud.renlalia.popup.PopSelectPushDevice;
import com.renlalia.wanyoucloud.renlalia.popup.PopSelectSubtitle;
import com.renlalia.wanyoucloud.renlalia.popup.PopVideoList;
import com.renlalia.wanyoucloud.renlalia.preview.utils.Utils;
import com.renlalia.wanyoucloud.renlalia.preview.view.AndroidMediaController;
import com.renlalia.wanyoucloud.renlalia.preview.view.CustomVideoController;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.subtitle.entity.SubtitleLine;
import com.renlalia.wanyoucloud.renlalia.subtitle.entity.Subtitles;
import com.renlalia.wanyoucloud.renlalia.subtitle.io.reader.AssFileReader;
import com.renlalia.wanyoucloud.renlalia.subtitle.io.reader.SrtFileReader;
import com.renlalia.wanyoucloud.renlalia.subtitle.io.reader.SubtitleFileReader;
import com.renlalia.wanyoucloud.renlalia.util.VideoHistoryContainer;
import com.renlalia.wanyoucloud.renlalia.view.IjkVideoViewTexture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.meta.Device;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Implements the callbacks of five popups, so each popup reports its choice straight back to this
 * activity, which then changes the player.
 */
public class VideoPreview extends BaseActivity implements PopSelectSubtitle.onSelectSubtitleListener, PopSelectChannel.onSelectChannelListener, PopDoubleSpeed.onSelectSpeedListener, PopVideoList.OnSelectVideoListener, PopMoreSelect.onMoreSelectSpeedListener {

    private boolean isSuccess = false;
    private RelativeLayout mRlVideoBack;
    /**
     * Popups are created on first use and kept for reuse, so their listeners and backgrounds are
     * set only once.
     */
    PopVideoList mPopVideoList;
    PopDoubleSpeed mPopDoubleSpeed;
    private IjkVideoViewTexture mVideoView;
    private AndroidMediaController mMediaController;

    /**
     * These are values of the "type" extra. The value 1 hides the cast button in initIjkplayer and
     * stores no server info in the history entry in onDestroy.
     */
    public static final int TYPE_SERVICE = 0;
    public static final int TYPE_LOCAL = 1;
    /**
     * Suffix of the thumbnail files. saveImageToGallery and onDestroy build the same name with it,
     * so the history entry points at the saved frame.
     */
    public static final String PictureT = ".jpg"; //缩略图格式
    /**
     * Preference key read on completion. "0" stops and shows the replay button, "1" replays the
     * file at currPosition, and "2" moves forward and wraps from the last file to the first.
     */
    public static final String VIDEO_PLAY_TYPE = "VIDEO_PLAY_TYPE"; //视频播放类型
    public static final String TAG_HITORY = "history";
    private static final String TAG = "VideoPreview";
    public static final String TAG_TYPE = "type";
    public static final String TAG_REAL_PATH = "real_path";
    public static final String TAG_NAME = "name";
    /**
     * Keys shared by the intent, the saved instance state and the per-video map. TAG_VIDEO_KEYS
     * holds the colon-joined names of the header entries, so onCreate can restore each one.
     */
    public static final String TAG_VIDEO_URL = "tag_url";  //网络视频播放地址
    public static final String TAG_VIDEO_NAME = "tag_name";
    public static final String TAG_VIDEO_POSITION = "tag_position";
    public static final String TAG_VIDEO_KEYS = "tag_keys";
    /**
     * Message codes for InnerHandler. WHAT_GET_URL plays a fetched stream locally, WHAT_GET_URL1
     * hands the fetched address to the cast service instead, and the two SEEK codes start and end
     * the long-press speed-up.
     */
    private static final int WHAT_GET_URL = 102;
    private static final int WHAT_GET_URL1 = 211;
    private static final int WHAT_CHECK_STATE = 106;
    private static final int WHAT_SEEK_TO_RIGHT = 223;
    private static final int WHAT_SEEK_TO_RIGHT_STOP = 224;

    /**
     * Overlay shown while a long press holds playback at 2x. It is hidden again on release.
     */
    ImageView mIvSeekHint;
    //加载画面
    private ProgressBar loadingBar;
    /**
     * Text view that the subtitle loop writes the current line into as HTML.
     */
    private TextView tv_subtitle;
    private View video_black;
    private AudioManager mAudioManager;
    private ImageView controllerValueImg;
    private TextView controllerValueText;
    /**
     * Shared overlay for brightness and volume feedback. It hides 1 s after the finger lifts.
     */
    private View controllerValueView;
    private RelativeLayout main_r;
    /**
     * Read from the intent in onCreate. Only type 0 lets pushClick open the cast device popup.
     */
    private int type = 0;
    /**
     * currUrl is the "uri" entry used for casting and compared with the cast service's address.
     * currWebdaVUrl is what the local player opens. currToken is the "Authorization" entry and is
     * cleared before each remote fetch.
     */
    private String currUrl;
    private String currWebdaVUrl;
    private String currToken;
    /**
     * Start offset in milliseconds for the next play. Navigation resets it to 0, and onPause
     * refreshes it from the player.
     */
    private int saveVideoPosition;
    private int maxVolume;
    /**
     * Subfolder under getFilesDir() that holds the thumbnails.
     */
    public static final String dirName = "videohistory";
    private String root;
    /**
     * Touch-down coordinates and screen size in pixels, used to turn a drag into a fraction of the
     * screen height. screenWeight holds the width.
     */
    private float startY, startX;
    private float screenHeight, screenWeight;

    /**
     * Volume and brightness at touch-down. Each move sets an absolute value from these plus the
     * drag fraction, so repeated moves do not build up drift. prePercentage is the last fraction
     * applied.
     */
    private int startVolume, startBrightness;
    private float prePercentage;
    /**
     * Playlist copied from the selection in initData. currPosition indexes into it.
     */
    private List<AbsFile> sourceFile;
    private String currName;
    private AbsFile currFile;
    PopSelectSubtitle popSubtitle;
    PopSelectChannel popChannel;
    PopSelectPushDevice popPush;
    PopMoreSelect mPopMoreSelect;
    /**
     * Server captured in initValues. play uses it for remote files that do not come from history,
     * and pushTvPlay and initPopPush check its protocol type.
     */
    private AbsRemoteServer remoteServer;
    private int currPosition;
    /**
     * Last map passed to play(Map), or the map rebuilt from saved state. play strips the position
     * and both addresses from it in place, so afterwards only header entries remain for
     * onSaveInstanceState to persist.
     */
    private Map<String, String> currVideoMap;
    private Subtitles mSubTitles;
    /**
     * Created during field initialisation on the activity's thread, so messages that worker
     * threads post here are handled on that thread.
     */
    private Handler mHandler = new InnerHandler();
    /**
     * Index of the subtitle line last shown, or -1 before any. findSubtitleIndex tries this line
     * and the next one before doing a full search.
     */
    private int mCurSubtitleItemIndex = -1;
    private static final int WHAT_SHOW_SUBTITLE = 111;
    /**
     * Set by bindServices and read in onDestroy.
     */
    boolean initCastScreen = false;
    private static final int WHAT_FETCH_SUBTITLE = 109;
    /**
     * Folder that subtitle files are copied into, under the internal root of the local host
     * server. It is computed once, when the class loads.
     */
    private static final String SUBTITLE_FOLDER = MyLocalHostServer.getInstance().getInternalRootDir().nodePath()
            + File.separator + "subtitles";
    /**
     * Local subtitle files found so far. WHAT_FETCH_SUBTITLE fills it on the main thread, and each
     * initSubtitle clears it first.
     */
    private List<File> subTitleFiles = new ArrayList<>();
    private File curSubtitleFile;
    private ClingUpnpService.LocalBinder localBinder;
    /**
     * On connect, keeps the service binder and passes it to the controller. localBinder stays null
     * until this runs.
     */
    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localBinder = (ClingUpnpService.LocalBinder) service;
            mMediaController.setLocalBinder(localBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * isDestoried is read off the main thread, by the subtitle worker and by the transfer
     * listener, which is why it is volatile. isError is set by the player error listener; when it
     * is true, onPause and onDestroy skip the position, thumbnail and history.
     */
    private volatile boolean isDestoried = false;
    private volatile boolean isError = false;
    /**
     * Set in onResume when the cast service is already playing or paused on currUrl. While it is
     * true, buffering events stop toggling the loading bar.
     */
    private boolean bind = false;
    /**
     * Values parsed from the cast progress broadcast. NowTime keeps the last duration text, so the
     * ratio is recomputed only when that text changes.
     */
    private int allProgress = 0;
    private int nowProgress = 0;
    private boolean isUpdatePlaySeek = true;
    private String NowTime1 = "";
    private String NowTime = "";
    // 更新播放进度的广播接收者
    private BroadcastReceiver updatePlayTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zxt.droiddlna.action.play.update")) {
                if (isUpdatePlaySeek) {
                    Bundle bundle = intent.getExtras();
                    String track = bundle.getString("TrackDuration"); // 获取总时长
                    String now = bundle.getString("RelTime"); // 获取当前进度
                    // Both strings go through Utils.getRealTime, and nowProgress is passed
                    // straight to seekTo.
                    allProgress = Utils.getRealTime(track);
                    nowProgress = Utils.getRealTime(now);
                    // 当前进度不为0时跳转到该进度
                    if (nowProgress != 0) {
                        mVideoView.seekTo(nowProgress);
                    }

                    if (!NowTime.equals(track) && allProgress != 0) {
                        NowTime = track;
                        // The duration text is split on colons. Only "MM:SS" and "HH:MM:SS" are
                        // handled; any other shape leaves currTime1 unchanged. Example: "01:02:03"
                        // gives 3,723,000 ms.
                        String[] NowPlayTime = track.split(":");
                        if (NowPlayTime.length == 2) {
                            int TimeInt = 60 * 1000
                                    * Integer.valueOf(NowPlayTime[0])
                                    + Integer.valueOf(NowPlayTime[1]) * 1000;
                            // Integer division, so currTime1 is the whole-number ratio of the
                            // parsed duration to allProgress.
                            currTime1 = TimeInt / allProgress;
                        } else if (NowPlayTime.length == 3) {
                            int TimeInt = 60 * 60 * 1000
                                    * Integer.valueOf(NowPlayTime[0]) + 60
                                    * 1000 * Integer.valueOf(NowPlayTime[1])
                                    + Integer.valueOf(NowPlayTime[2]) * 1000;
                            currTime1 = TimeInt / allProgress;
                        }
                    }
                }
            }

            // A separate check from the update branch above. Either error action shows the back
            // button and a toast.
            if (intent.getAction()
                    .equals("com.zxt.droiddlna.action.video.play.error")
                    || intent.getAction()
                    .equals("com.zxt.droiddlna.action.audio.play.error")) {
                mRlVideoBack.setVisibility(View.VISIBLE);
                Toast.makeText(VideoPreview.this, R.string.media_play_err,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Last brightness written to the window, or -1 before any swipe. The next touch-down starts
     * from it, because the window override never reaches the system setting that
     * getScreenBrightness reads. It is stored before clamping, so it can fall outside 0..255.
     */
    private int tempBrightness = -1;
    private int currTime1;
    /**
     * True from touch-down until the first move that changes brightness or volume. While it is
     * true, a finger held still queues the 2x speed-up.
     */
    boolean isSpeed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which happens below, so the window is built without a
        // title.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra(TAG_TYPE, TYPE_SERVICE);

        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on during playback. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_preview);
        mRlVideoBack = (RelativeLayout) findViewById(R.id.rl_video_back);

        // When the activity is recreated, rebuilds the fetched stream map from what
        // onSaveInstanceState stored. The address is saved under tag_url but played from "uri".
        // Every header name listed in tag_keys is restored by name; split drops the trailing empty
        // piece after the last colon.
        if (savedInstanceState != null) {
            currVideoMap = new HashMap<>();
            currVideoMap.put("webdav_url", savedInstanceState.getString("webdav_url"));
            currVideoMap.put("uri", savedInstanceState.getString("tag_url"));
            currVideoMap.put("tag_position", savedInstanceState.getString("tag_position"));
            currVideoMap.put("tag_name", savedInstanceState.getString("tag_name"));
            String keys = savedInstanceState.getString("tag_keys");
            if (!TextUtils.isEmpty(keys)) {
                for (String tmp : keys.split(":")) {
                    String value = savedInstanceState.getString(tmp);
                    currVideoMap.put(tmp, value);
                }
            }
        }
        // Order matters. play, reached from initData, needs the player and controller set up by
        // initIjkplayer and the views found in initValues.
        init();

        mRlVideoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Caches views, screen size and the music stream's maximum. startBrightness here is the system
     * setting, and each touch-down replaces it.
     */
    private void initValues() {
        root = getFilesDir().getPath();
        remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        loadingBar = (ProgressBar) findViewById(R.id.video_loading);
        main_r = (RelativeLayout) findViewById(R.id.main_r);
        controllerValueView = findViewById(R.id.video_controller_value);
        controllerValueImg = (ImageView) findViewById(R.id.video_controller_image);
        controllerValueText = (TextView) findViewById(R.id.video_controller_text);
        video_black = findViewById(R.id.video_black);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWeight = getResources().getDisplayMetrics().widthPixels;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        startBrightness = getScreenBrightness();
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mIvSeekHint = (ImageView) findViewById(R.id.iv_seek_hint);
    }

    /**
     * Subtitle discovery runs only when the "history" extra is 0, its default. It must follow
     * initData, which sets currFile.
     */
    private void init() {
        initIjkplayer();
        initValues();
        bindServices();
        initData();
        int historytype = getIntent().getIntExtra("history", 0);
        if (historytype == 0) {
            initSubtitle();
        }
    }

    /**
     * On a worker thread, lists .srt, .ass and .ssa files in the playing file's folder on its
     * server. Each one is copied into SUBTITLE_FOLDER unless a copy of the same size already
     * exists. Every ready local path is posted as WHAT_FETCH_SUBTITLE, so subTitleFiles is only
     * changed on the main thread.
     */
    private void initSubtitle() {

        // Captured as a final local, so the worker keeps using this file even if navigation
        // changes currFile meanwhile.
        final AbsFile playFile = currFile;
        subTitleFiles.clear();

        if (playFile == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AbsServer attachedServer = playFile.getAttachedServer();
                List<AbsFile> files = attachedServer.listFiles(playFile.getFolder(), new AbsFileFilter() {
                    @Override
                    public boolean accept(AbsFile file) {
                        return file.getFileName().endsWith(".srt") || file.getFileName().endsWith(".ass") ||
                                file.getFileName().endsWith(".ssa");
                    }
                }, null);

                // A null listing ends the search with no subtitles.
                if (files == null) {
                    return;
                }
                for (final AbsFile subtitle : files) {
                    // Checked for each file, so a long listing stops once the activity is
                    // destroyed.
                    if (isDestoried) {
                        return;
                    }
                    File folder = new File(SUBTITLE_FOLDER);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The remote name is joined to the folder path as given. The canonical-path
                    // check below then drops any name that resolves outside SUBTITLE_FOLDER, such
                    // as one containing "../".
                    final File localSubtitle = new File(folder + File.separator + subtitle.getFileName());
                    if (!isInsideFolder(folder, localSubtitle)) {
                        continue;
                    }
                    // A local file with the same byte length is reused without downloading. Length
                    // is the only test.
                    if (localSubtitle.exists() && localSubtitle.length() == subtitle.getFileSize()) {
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_FETCH_SUBTITLE;
                        message.obj = localSubtitle.getPath();
                        message.sendToTarget();
                    } else {
                        // A finished transfer is reported only when its byte count equals the
                        // remote size, so a short transfer adds nothing. onShouldPause returns
                        // true only after the activity is destroyed.
                        TransmissionListener transmissionListener = new TransmissionListener() {
                            @Override
                            public void onBegin(long maxSize) {

                            }

                            @Override
                            public void onTransmit(long transmit, long maxSize) {

                            }

                            @Override
                            public void onFinish(long transmit) {
                                if (transmit == subtitle.getFileSize()) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = WHAT_FETCH_SUBTITLE;
                                    message.obj = localSubtitle.getPath();
                                    message.sendToTarget();
                                }
                            }

                            @Override
                            public boolean onShouldPause() {
                                return isDestoried;
                            }
                        };
                        // The copy goes to the same path on the local host server, with the remote
                        // size as the expected length.
                        AbsServer.transmitFile(attachedServer, subtitle.getFullPath(), MyLocalHostServer.getInstance(),
                                new SmartPath(localSubtitle.getPath(), localSubtitle.getPath(), true),
                                subtitle.getFileSize(), false, transmissionListener);
                    }
                }
            }

        });
        thread.start();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is added to the
     * base, so a sibling such as "subtitles2" does not count as inside "subtitles". Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }



    /**
     * Copies the shared selection into the playlist, publishes it as the user-file list and
     * empties the selection. With an empty playlist it plays the restored map, if there is one.
     * Otherwise it picks the file named by TAG_NAME, falling back to index 0, and puts that file
     * back as the only selection.
     */
    private void initData() {

        saveVideoPosition = getIntent().getIntExtra(TAG_VIDEO_POSITION, 0);

        // The copy is taken before the shared list is cleared below, so clearing it does not empty
        // the playlist.
        sourceFile = new ArrayList<>();
        List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        sourceFile.addAll(files);
        MySubjects.getInstance().getUserFileSubject().setUserFiles(sourceFile);
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();


        if (sourceFile.size() == 0) {  //从历史记录中进

            // currVideoMap is set only by onCreate after recreation at this point, so a fresh
            // start with no selection plays nothing.
            if (currVideoMap != null) {
                play(currVideoMap);
            }
        } else {  //从文件列表中进
            String fileName = getIntent().getStringExtra(TAG_NAME);
            Log.e(TAG, "initData: " + fileName);
            // The first exact name match wins. When nothing matches, currPosition keeps its
            // default 0, which agrees with the fallback to the first file.
            for (int i = 0; i < sourceFile.size(); i++) {
                if (sourceFile.get(i).getFileName().equals(fileName)) {
                    currPosition = i;
                    currFile = sourceFile.get(i);
                    break;
                }
            }
            if (currFile == null) {
                currFile = sourceFile.get(0);
            }
            // The emptied selection now holds only the current file. onDestroy clears it again.
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().add(currFile);
            play(currFile);
        }

    }




    /**
     * Loads the native player once, wires the controller's callbacks to this activity and installs
     * the player listeners. The native profile started here is ended in onDestroy.
     */
    private void initIjkplayer() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView = (IjkVideoViewTexture) findViewById(R.id.video_view);

        mMediaController = new AndroidMediaController(this, false);
        //判断是否是本地视频
        if (getIntent().getIntExtra("type", 0) == 1) {
            mMediaController.hidePushView();
        }
        mVideoView.setMediaController(mMediaController);
        mMediaController.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaController.hide();
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                onBackPressed();
            }
        });


        // The desktop button does not act at once. It starts the 1 s WHAT_CHECK_STATE poll, which
        // opens DesktopContorl once the cast service reports state 1.
        mMediaController.setGetDesktopListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);

            }
        });



        // Touches the controller receives go to handlerTouchEvent, the same handler that
        // onTouchEvent uses.
        mMediaController.setTouchEventCallback(new CustomVideoController.OnTouchEventCallback() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                handlerTouchEvent(event);
            }
        });


        // Every action except start and onLock hides video_black, the cover that completion shows
        // in mode "0".
        mMediaController.setMediaPlayerControl(new CustomVideoController.MediaPlayerControl() {
            @Override
            public void start() {
                Log.e("VideoPreview", "start start");
            }

            @Override
            public void pause() {
                Log.e("VideoPreview", "pause pause");
                video_black.setVisibility(View.GONE);
                mMediaController.pause();
            }

            @Override
            public void previousVideo() {
                Log.e("VideoPreview", "previousVideo previousVideo");
                video_black.setVisibility(View.GONE);
                pre();
                Log.e("TAGG", "currPosition:" + currPosition);
            }

            @Override
            public void nextVideo() {
                Log.e("VideoPreview", "nextVideo nextVideo");
                video_black.setVisibility(View.GONE);
                next();
                Log.e("TAGG", "currPosition:" + currPosition);
            }

            @Override
            public void pushClick() {
                Log.e("VideoPreview", "pushClick pushClick pushClick");
                video_black.setVisibility(View.GONE);
                // Casting is offered only for type 0.
                if (type == 0) {
                    initPopPush();
                }

            }

            @Override
            public void setSubtitle() {
                video_black.setVisibility(View.GONE);
                initPopSubtitle();
            }

            @Override
            public void setChannel() {
                video_black.setVisibility(View.GONE);
                initPopChannel();
            }

            @Override
            public void VideoList() {
                Log.e("VideoPreview", "VideoList VideoList");
                video_black.setVisibility(View.GONE);
                initPopVideoList();
            }

            @Override
            public void doubleSpeed() {
                video_black.setVisibility(View.GONE);
                initPopDoubleSpeed();
            }

            @Override
            public void showMore() {
                video_black.setVisibility(View.GONE);
                initMore();
            }

            @Override
            public void onLock() {
                Log.e("VideoPreview", "onLock onLock");
                showLockHint();
            }

            @Override
            public void againPlay() {
                Log.e("VideoPreview", "againPlay againPlay");
                video_black.setVisibility(View.GONE);
                mMediaController.againPlay();
            }

        });

        // Sets isError, so onPause and onDestroy neither read the position nor write a thumbnail
        // or history entry for a failed stream.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                loadingBar.setVisibility(View.GONE);
                video_black.setVisibility(View.GONE);
                mMediaController.showBackView();
                isError = true;
                return false;
            }
        });

        // Starts the subtitle loop once the player is prepared. The loop stops by itself if no
        // subtitles are loaded.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                loadingBar.setVisibility(View.GONE);
                video_black.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(WHAT_SHOW_SUBTITLE);
            }
        });

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                // Buffering events toggle the spinner only when the activity is not bound to an
                // active cast session.
                if (!bind) {
                    switch (i) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            loadingBar.setVisibility(View.VISIBLE);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            loadingBar.setVisibility(View.GONE);
                            break;
                    }

                }

                return false;

            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

                Log.e("TAGG", "onCompletion onCompletion onCompletion");
                //如果是顺序播放 并且已经是最后一个了 会跳转到第一个文件
                String play_type = SharedPreferencesUtils.getinstance(VideoPreview.this).getStringValue(VIDEO_PLAY_TYPE, "0");
                // Stops the subtitle loop. The next play restarts it from onPrepared.
                mHandler.removeMessages(WHAT_SHOW_SUBTITLE);
                if ("0".equals(play_type)) {
                    video_black.setVisibility(View.VISIBLE);
                    mMediaController.setAgainBtnShow(true);
                    mMediaController.setComplete();
                } else if ("1".equals(play_type) && currPosition < sourceFile.size()) {
                    play(sourceFile.get(currPosition));
                } else if ("2".equals(play_type)) {
                    // Mode "2" loops. From the last file it restarts at index 0 from the
                    // beginning; otherwise next() moves one step. Example with 3 files: index 2
                    // goes to 0, and index 1 goes to 2.
                    if (currPosition == sourceFile.size() - 1) {
                        currPosition = 0;
                        currFile = sourceFile.get(0);
                        saveVideoPosition = 0;
                        play(currFile);
                    } else {
                        next();
                    }
                }
            }
        });
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitles);
    }


    /**
     * Builds the popup once and refreshes it with the current list and selected file each time it
     * opens. WHAT_FETCH_SUBTITLE also refreshes it as downloads arrive.
     */
    private void initPopSubtitle() {
        if (popSubtitle == null) {
            popSubtitle = new PopSelectSubtitle(this);
            popSubtitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_play_right_bg));
            popSubtitle.setOnSelectSubtitleListener(this);
        }
        popSubtitle.setSubTitles(subTitleFiles, curSubtitleFile);
        popSubtitle.show();
    }

    /**
     * The chosen speed comes back through onSelectSpeed, which also closes this popup.
     */
    private void initPopDoubleSpeed() {
        if (mPopDoubleSpeed == null) {
            mPopDoubleSpeed = new PopDoubleSpeed(this);
            mPopDoubleSpeed.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_play_right_bg));
            mPopDoubleSpeed.setOnSelectSpeedListener(this);
        }

        mPopDoubleSpeed.show();

    }


    /**
     * Marks only the entry at currPosition as selected in the shared user-file list and notifies
     * that subject's observers before the popup is shown.
     */
    private void initPopVideoList() {
        List<AbsFile> temp = MySubjects.getInstance().getUserFileSubject().getUserFiles();
        if (temp != null && temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                temp.get(i).setSelect(i == currPosition);
            }
        }
        MySubjects.getInstance().getUserFileSubject().Notify();
        if (mPopVideoList == null) {
            mPopVideoList = new PopVideoList(VideoPreview.this);
            mPopVideoList.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_play_right_bg));
            mPopVideoList.setOnSelectVideoListener(this);
            mPopVideoList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        mPopVideoList.show();
    }


    /**
     * Created once and reused. Its speed choice comes back through onMoreSelectSpeed.
     */
    private void initMore() {
        if (mPopMoreSelect == null) {
            mPopMoreSelect = new PopMoreSelect(this);
            mPopMoreSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_play_right_bg));
            mPopMoreSelect.setOnMoreSelectSpeedListener(this);
            mPopMoreSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        mPopMoreSelect.show();
    }



    /**
     * Applies the chosen rate to the player and to the controller's label. Float.valueOf throws if
     * the string is not a number.
     */
    @Override
    public void onSelectSpeed(String speed) {
        if (mVideoView != null){
            mVideoView.setSpeed(Float.valueOf(speed));
        }
        if (mMediaController != null){
            mMediaController.setSpeed(speed);
        }

        if (mPopDoubleSpeed != null){
            mPopDoubleSpeed.dismiss();
        }


    }

    /**
     * Same effect as onSelectSpeed, for a choice made in the more-options popup, which it then
     * closes.
     */
    @Override
    public void onMoreSelectSpeed(String speed) {
        if (mVideoView != null){
            mVideoView.setSpeed(Float.valueOf(speed));
        }
        if (mMediaController != null){
            mMediaController.setSpeed(speed);
        }
        if (mPopMoreSelect != null){
            mPopMoreSelect.dismiss();
        }

    }

    /**
     * Lists audio tracks by language and works out which of them is selected. getSelectedTrack
     * returns an index into the full track array, so curIndex counts the audio tracks before it.
     * Example: tracks [video, audio, audio] with selected index 2 give two channels and curIndex
     * 1.
     */
    private void initPopChannel() {
        if (popChannel == null) {
            popChannel = new PopSelectChannel(this);
            popChannel.setOnSelectChannelListener(this);
        }
        int selectIndex = mVideoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        IjkTrackInfo[] trackInfos = (IjkTrackInfo[]) mVideoView.getTrackInfo();
        int index = 0;
        int curIndex = 0;
        List<String> channels = new ArrayList<>();
        for (IjkTrackInfo trackInfo : trackInfos) {
            if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                channels.add(trackInfo.getLanguage());
                if (index < selectIndex) {
                    curIndex++;
                }
            }
            index++;
        }
        popChannel.setData(channels, curIndex);
        popChannel.show();
    }

    /**
     * Whenever a token is set, casting needs a server of protocol type 1400. On API 23 and above
     * it also needs overlay permission; without it the settings screen opens and no popup is
     * shown. The popup is built once, and an active cast device is marked as current.
     */
    private void initPopPush() {
        if (!TextUtils.isEmpty(currToken)) {
            if (remoteServer == null || remoteServer.getProtocol().getType() != 1400) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_cast_screen),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= 23) { //6.0以上版本
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                //启动Activity让用户授权
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_permission_window),
                        Toast.LENGTH_SHORT).show();
                startActivity(intent);
                return;
            }
        }
        if (popPush == null) {
            popPush = new PopSelectPushDevice(this, 1111);
            popPush.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_play_right_bg));
            // The device list is filled only when the popup is first built. Later openings pass
            // the binder to show instead.
            if (localBinder != null) {
                List<ClingDevice> devices = localBinder.getDevices();
                popPush.addDevices(devices);
            }
            popPush.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMediaController.setShowing(false);
                }
            });
            if (localBinder != null) {
                if (localBinder.getSelectedDevice() != null) {
                    int playState = localBinder.getState();
                    // 1：播放中，2：已暂停
                    if (playState == 1 || playState == 2) {
                        popPush.nowDevice(localBinder.getSelectedDevice());
                    }
                }
            }

            // Stores the chosen device in ClingManager and in the binder, closes the popup and
            // starts the cast. A device with no underlying Cling device stops after the
            // ClingManager step.
            popPush.setOnDeviceSelectListener(new PopSelectPushDevice.OnDeviceSelectListener() {
                @Override
                public void select(ClingDevice device) {
                    if (com.renlalia.wanyoucloud.avutil.upnp.util.Utils.isNull(device)) {
                        return;
                    }
                    ClingManager.getInstance().setSelectedDevice(device);
                    Device d = device.getDevice();
                    if (com.renlalia.wanyoucloud.avutil.upnp.util.Utils.isNull(d)) {
                        return;
                    }
                    localBinder.setSelectedDevice(d);
                    Log.e(TAG, "select: " + d.getDisplayString() + "||" + d.getDetails().getBaseURL());
                    popPush.dismiss();
                    pushTvPlay();
                }
            });
        }
        // Marks the controller as showing while the popup is open. The dismiss listener clears the
        // mark.
        mMediaController.setShowing(true);
        popPush.show(localBinder);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later, in
     * onServiceConnected.
     */
    private void bindServices() {
        Intent intent = new Intent(this, ClingUpnpService.class);
        bindService(intent, mUpnpServiceConnection, BIND_AUTO_CREATE);
        initCastScreen = true;
    }

    /**
     * If the cast service is playing or paused on the same address, the controller switches to
     * remote control and bind suppresses the local buffering spinner. Otherwise the local player
     * resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (localBinder != null && (localBinder.getState() == 1
                || localBinder.getState() == 2) && localBinder.getUrl().equals(currUrl)) {
            mMediaController.showControl(localBinder);
            bind = true;
        } else {
            mVideoView.start();
        }
    }

    /**
     * Unless playback failed, saves a thumbnail of the current frame and the current position, so
     * a later play or the history entry can use them, then pauses.
     */
    @Override
    protected void onPause() {
        if (!isError) {
            getCurrentFrame();
            saveVideoPosition = mVideoView.getCurrentPosition();
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resets the speed that the end of a long press restores, flags destruction for the worker
     * threads and records a history entry. It then stops the player, its messages and the service
     * binding.
     */
    @Override
    protected void onDestroy() {
        SharedPreferencesUtils.getinstance(this).setStringValue("SPEED_KEP","1.0");
        isDestoried = true;
        if (!isError && currFile != null) {
            // Same name derivation as saveImageToGallery, so the entry points at the thumbnail
            // written in onPause.
            String img = root + "/" + dirName + "/" + getCurrName(currFile.getFullPath().nameString()) + PictureT;
            String s = null;
            // Local files store no server info. Remote ones store the server's saved string, a
            // node path and a real path, separated by spaces.
            if (getIntent().getIntExtra(TAG_TYPE, TYPE_SERVICE) == TYPE_LOCAL) {
                s = null;
            } else {
                // save server info needed
                StringBuilder result = new StringBuilder(remoteServer.saveToString()).append(" ");
                SmartPath path = new SmartPath();
                s = result.append(path.nodePath()).append(" ").append(path.realPath()).toString();
            }
            // Progress is stored as position over duration as a float string; 30000 of 120000 ms
            // gives "0.25". The raw position in ms is stored alongside it.
            VideoHistoryItem item = new VideoHistoryItem(currFile.getFullPath().nameString(),
                    img, String.valueOf(((float) mVideoView.getCurrentPosition()) / mVideoView.getDuration()),
                    String.valueOf(mVideoView.getCurrentPosition()), currFile.getFileName(), false,
                    currFile.getFileName(), mVideoView.getCurrentPosition(), getIntent().getIntExtra(TAG_TYPE, TYPE_SERVICE),
                    s, System.currentTimeMillis(), currFile.getFileSize());

            Log.e(TAG, "onDestroy: " +item.toString());
            VideoHistoryContainer.getInstance().addVideoHistoryItem(item, this);

        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removed before release, so the poll and the hide runnable do not touch a released player
        // or destroyed views.
        mHandler.removeMessages(WHAT_CHECK_STATE);
        controllerValueView.removeCallbacks(hideControllerView);
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
        IjkMediaPlayer.native_profileEnd();
        // Drops every remaining message, including the subtitle loop and speed messages, so none
        // of them runs against the released player.
        mHandler.removeCallbacksAndMessages(null);
        // Unbinds when bindServices has set the flag.
        if (initCastScreen) {
            unbindService(mUpnpServiceConnection);
        }
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().Notify();
        super.onDestroy();
    }


    /**
     * Grabs the displayed frame and writes it as the thumbnail. Nothing is saved when there is no
     * current file.
     */
    private void getCurrentFrame() {
        Bitmap bitmap = mVideoView != null ? mVideoView.getCurrentFrame() : null;
        if (bitmap != null && currFile != null) {
            saveImageToGallery(bitmap);
        }

    }

    /**
     * Removes every character in the bracketed set, ASCII and full-width punctuation, newline and
     * space, then trims, so the path can serve as a file name. Example: "a/b (1).mp4" becomes
     * "ab1mp4".
     */
    String getCurrName(String name) {
        String str = "[\n`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？]";
        Pattern pat = Pattern.compile(str);
        Matcher mat = pat.matcher(name);
        return mat.replaceAll("").trim();
    }

    //将截图缩略图保存到本地
    public int saveImageToGallery(Bitmap bmp) {
        File folder = new File(root, dirName);
        if (!folder.exists()) {
            folder.mkdirs();//判断缓存目录是否存在
        }
        String name = getCurrName(currFile.getFullPath().nameString()) + PictureT;
        File files = new File(folder, name);
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(files);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return 2;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handlerTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Vertical drags change brightness on the left half and volume on the right. Each move applies
     * the start value minus the drag fraction times the full range. A move of under 2% queues the
     * 2x speed-up after 1 s. Up or cancel restores the speed and hides the overlay after 1 s.
     */
    private void handlerTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isSpeed = true;
                Log.e("TAGG", "ACTION_DOWN ACTION_DOWN ACTION_DOWN");
                startX = event.getX();
                startY = event.getY();
                // The maximum is read again on every touch, so setVolume clamps against the
                // current stream range.
                maxVolume = getMaxVolume();
                startVolume = getCurrVolume();
                if (tempBrightness != -1) {
                    startBrightness = tempBrightness;
                } else {
                    startBrightness = getScreenBrightness();
                }
                prePercentage = 0;
                controllerValueView.removeCallbacks(hideControllerView);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // moveX holds the vertical distance and moveY the horizontal one.
                float moveX = y - startY;
                float moveY = x - startX;
                // 按竖直方向的滑动距离计算比例
                float percentage = moveX / (screenHeight);
                // Only a change of at least 2% from the last applied fraction counts as a swipe.
                // Smaller movement leaves isSpeed as it is.
                if (Math.abs(percentage - prePercentage) >= 0.02) {
                    isSpeed = false;
                    prePercentage = percentage;
                    // The side is decided by where the touch started, not where the finger is now.
                    if (startX < screenWeight / 2) {
                        setScreenBrightness((int) (startBrightness - percentage * 255));
                    } else {
                        setVolume((int) (startVolume - percentage * maxVolume));
                    }
                    mHandler.removeMessages(WHAT_SEEK_TO_RIGHT);
                    Log.e("TAGG", "speed:1::" + isSpeed);
                } else {
                    Log.e("TAGG", "speed:2::" + isSpeed + ":" + Math.abs(moveY) + ":" + Math.abs(moveX));
                    if (isSpeed) {
                        // Every still move queues another delayed message. A later swipe or a
                        // release removes all of them at once.
                        mHandler.sendEmptyMessageDelayed(WHAT_SEEK_TO_RIGHT, 1000);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSpeed = true;
                Log.e("TAGG", "ACTION_UP ACTION_UP ACTION_UP");
                controllerValueView.postDelayed(hideControllerView, 1000);
                mHandler.removeMessages(WHAT_SEEK_TO_RIGHT);
                // Restores the speed stored under SPEED_KEP, not the speed the player had before
                // the press.
                mHandler.sendEmptyMessage(WHAT_SEEK_TO_RIGHT_STOP);
                if (mIvSeekHint != null) {
                    if (mIvSeekHint.getVisibility() == View.VISIBLE) {
                        mIvSeekHint.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }

    /**
     * Skips the view change once the activity is finishing or destroyed.
     */
    private Runnable hideControllerView = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && !isDestroyed()) {
                controllerValueView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reads the system brightness setting and falls back to 255 if it cannot be read.
     */
    private int getScreenBrightness() {
        int value = 255;
        try {
            value = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Keeps the raw value for the next touch-down, clamps it to 0..255 for the label and the
     * window, and sets only this window's brightness. Example: 128 shows 50% and sets about 0.502.
     */
    private void setScreenBrightness(int value) {
        tempBrightness = value;
        controllerValueImg.setImageResource(R.drawable.controller_value_brightness);
        if (value < 0) {
            value = 0;
        }
        if (value > 255) {
            value = 255;
        }
        int re = value * 100 / 255;
        controllerValueText.setText(re + "%");
        if (controllerValueView.getVisibility() == View.GONE) {
            controllerValueView.setVisibility(View.VISIBLE);
        }
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float f = (float) value / 255;
        lp.screenBrightness = f;
        window.setAttributes(lp);
    }

    private int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Clamps to 0..maxVolume, shows an integer percentage and sets the music stream with no flags,
     * so no system volume panel appears. Example: 8 of 15 shows 53%.
     */
    private void setVolume(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > maxVolume) {
            value = maxVolume;
        }
        controllerValueImg.setImageResource(R.drawable.controller_value_volume);
        int re = value * 100 / maxVolume;
        controllerValueText.setText(re + "%");
        if (controllerValueView.getVisibility() == View.GONE) {
            controllerValueView.setVisibility(View.VISIBLE);
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    private int getCurrVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Choosing the entry that is already playing does nothing. Otherwise the file is taken from
     * sourceFile by position, not from the passed file, and played from the start.
     */
    @Override
    public void onSelectVideo(AbsFile file, int position) {
        //切换视频
        if (currPosition == position) {
            return;
        }
        currPosition = position;
        currFile = sourceFile.get(currPosition);
        mVideoView.pause();
        mVideoView.reset();
        saveVideoPosition = 0;
        play(currFile);
        if (mPopVideoList != null) {
            mPopVideoList.dismiss();
        }

    }

    /**
     * Lets the list popup move currPosition without starting playback.
     */
    @Override
    public void setCurrentPosition(int position) {
        currPosition = position;
    }

    /**
     * A null set, or a set without lines, clears the text and stops the loop. Otherwise prepare()
     * runs before the first lookup, and then the 500 ms loop starts.
     */
    public void setSubtitles(Subtitles subtitles) {
        mSubTitles = subtitles;
        if (mSubTitles == null || mSubTitles.getSubtitleLines() == null) {
            hideSubtitle();
            mHandler.removeMessages(WHAT_SHOW_SUBTITLE);
        } else {
            mSubTitles.prepare();
            mHandler.sendEmptyMessage(WHAT_SHOW_SUBTITLE);
        }

    }

    private void hideSubtitle() {
        tv_subtitle.setText("");
    }

    /**
     * Both -2, a gap before the next line, and -1, from the cached path past the last line, blank
     * the text. The cached index changes only when a line is shown.
     */
    private void showSubtitle(int currTime) {
        int index = findSubtitleIndex(currTime);
        if (index == -2)
            tv_subtitle.setText("");
        else if (index == -1) {
            tv_subtitle.setText("");
        } else {
            tv_subtitle.setText(Html.fromHtml(mSubTitles.getSubtitleLines().get(index).getSubtitleHtml()));
            mCurSubtitleItemIndex = index;
        }

    }

    private int findSubtitleIndex(int currTime) {
        if (mCurSubtitleItemIndex >= 0 && mCurSubtitleItemIndex < mSubTitles.getSubtitleLines().size()) {
            SubtitleLine curItem = mSubTitles.getSubtitleLines().get(mCurSubtitleItemIndex);
            if (curItem.getStartTime() <= currTime && curItem.getEndTime() >= currTime) {
                return mCurSubtitleItemIndex;
            } else if (curItem.getEndTime() < currTime) {
                if (mCurSubtitleItemIndex == mSubTitles.getSubtitleLines().size() - 1)
                    return -1;
                if (mSubTitles.getSubtitleLines().get(mCurSubtitleItemIndex + 1).getStartTime() > currTime)
                    return -2;
                if (mSubTitles.getSubtitleLines().get(mCurSubtitleItemIndex + 1).getStartTime() <= currTime && mSubTitles.getSubtitleLines().get(mCurSubtitleItemIndex + 1).getEndTime() >= currTime)
                    return mCurSubtitleItemIndex + 1;
                else {
                    return findAndShowSubtitle(currTime);
                }
            } else {
                return findAndShowSubtitle(currTime);
            }

        } else {
            return findAndShowSubtitle(currTime);
        }
    }

    /**
     * Full lookup over every line, used after a seek or any jump past the next line.
     */
    private int findAndShowSubtitle(int currTime) {
        return mSubTitles.locateSubtitleIndex(currTime);
    }


    /**
     * Stores position, addresses and name under their own keys, then each map entry under its own
     * name. TAG_VIDEO_KEYS lists those names as "k1:k2:", which onCreate splits; a map holding
     * only Authorization gives "Authorization:".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString(TAG_VIDEO_POSITION, String.valueOf(saveVideoPosition));
        outState.putString(TAG_VIDEO_URL, currUrl);
        outState.putString("webdav_url", currWebdaVUrl);
        outState.putString(TAG_VIDEO_NAME, currName);
        StringBuilder sb = new StringBuilder();
        if (currVideoMap != null) {
            Iterator<String> iterator = currVideoMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.e(TAG, "onSaveInstanceState: " + key);
                outState.putString(key, currVideoMap.get(key));
                sb.append(key + ":");
            }
        }
        if (sb.length() != 0) {
            outState.putString(TAG_VIDEO_KEYS, sb.toString());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Stops at the first file. Otherwise it steps back, resets the player and plays from 0.
     */
    private void pre() {
        if (currPosition == 0) {
            return;
        }
        currPosition--;
        currFile = sourceFile.get(currPosition);
        mVideoView.pause();
        mVideoView.reset();
        saveVideoPosition = 0;
        play(currFile);
    }

    /**
     * Stops at the last file. An empty playlist also returns here, since size() - 1 is -1.
     */
    private void next() {
        if (currPosition >= sourceFile.size() - 1) {
            return;
        }
        currPosition++;
        currFile = sourceFile.get(currPosition);
        mVideoView.pause();
        mVideoView.reset();
        saveVideoPosition = 0;

        play(currFile);
    }

    /**
     * Clears the end-of-video state and the error flag, shows the spinner, then opens a local path
     * directly or fetches a remote stream that comes back as WHAT_GET_URL. With "history" 1, the
     * "type" extra chooses local or remote and the server is read again; otherwise the file's
     * class chooses, using the server from initValues.
     */
    private void play(AbsFile file) {
        video_black.setVisibility(View.GONE);
        mMediaController.setAgainBtnShow(false);
        isError = false;
        loadingBar.setVisibility(View.VISIBLE);

        int historytype = getIntent().getIntExtra("history", 0);

        if (historytype == 1) {
            int type = getIntent().getIntExtra("type", 0);
            if (type == 1) {
                mMediaController.setTitleText(file.getFileName());
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                // Seeks before start, so playback begins at the saved offset.
                mVideoView.setVideoPath(file.getFullPath().nodePath());
                mVideoView.seekTo(saveVideoPosition);
                mVideoView.start();
            } else {
                // Cleared before the fetch. WHAT_GET_URL sets it from the new map.
                currToken = null;
                remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                if (remoteServer == null) {
                    mRlVideoBack.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.unsupported_video_preview),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> map = new HashMap<>();
                        int retCode = remoteServer.initVideoMessage(map, file);
                        // The position is added after the fetch, so play(Map) can seek to it.
                        map.put(TAG_VIDEO_POSITION, String.valueOf(saveVideoPosition));
                        Message message = Message.obtain();
                        message.what = WHAT_GET_URL;
                        message.arg1 = retCode;
                        message.obj = map;
                        mHandler.sendMessage(message);
                    }
                }).start();
            }
            return;
        }


        // LocalFileAdapter files open by their node path with no headers.
        if (file instanceof LocalFileAdapter) {
            try {
                mMediaController.setTitleText(file.getFileName());
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                mVideoView.setVideoPath(file.getFullPath().nodePath());
                mVideoView.seekTo(saveVideoPosition);
                mVideoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            currToken = null;
            if (remoteServer == null) {
                mRlVideoBack.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.unsupported_video_preview),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    int retCode = remoteServer.initVideoMessage(map, file);
                    map.put(TAG_VIDEO_POSITION, String.valueOf(saveVideoPosition));
                    Message message = Message.obtain();
                    message.what = WHAT_GET_URL;
                    message.arg1 = retCode;
                    message.obj = map;
                    mHandler.sendMessage(message);
                }
            }).start();
        }
    }


    /**
     * Fetches the stream for a file and sends it to the cast service through WHAT_GET_URL1 instead
     * of playing it locally. currFile and currName switch to that file first.
     */
    public void playNew(final AbsFile file) {
        currFile = file;
        currName = file.getFileName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                int retCode = remoteServer.initVideoMessage(map, currFile);
                Message message = Message.obtain();
                message.what = WHAT_GET_URL1;
                message.arg1 = retCode;
                message.obj = map;
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Takes a fetched map. "uri" becomes currUrl for casting, "webdav_url" is the address the
     * player opens, and the position drives the seek. The map is changed in place and kept as
     * currVideoMap.
     */
    private void play(Map<String, String> args) {
        video_black.setVisibility(View.GONE);
        mMediaController.setAgainBtnShow(false);
        // Prefers the playing file's name. After recreation there is no currFile, so the saved
        // name is used.
        if (currFile != null) {
            currName = currFile.getFileName();
        } else {
            currName = args.get(TAG_VIDEO_NAME);
        }
        mMediaController.setTitleText(currName);
        currUrl = args.get("uri");
        currWebdaVUrl = args.get("webdav_url");
        currVideoMap = args;

        String position = args.get(TAG_VIDEO_POSITION);
        args.remove(TAG_VIDEO_POSITION);
        args.remove("uri");
        args.remove("webdav_url");

        // 其余键值作为请求头
        Map<String, String> realArgs = new HashMap<>();
        // Copied into a new map, so the player gets its own map, separate from currVideoMap.
        for (String s : args.keySet()) {
            realArgs.put(s, args.get(s));
        }


        try {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            mVideoView.setVideoPath(currWebdaVUrl, realArgs);
            // The position is parsed as milliseconds; an empty or missing value starts from the
            // beginning. A non-numeric value throws and is caught below, so start is never
            // reached.
            if (!TextUtils.isEmpty(position)) {
                mVideoView.seekTo(Integer.parseInt(position));
                mVideoView.start();
            } else {
                mVideoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a reader by extension, with .ass and .ssa sharing one, parses the file on the calling
     * thread and installs the result. A null file turns subtitles off. A read failure or an
     * unknown extension leaves the previous subtitles in place.
     */
    @Override
    public void onSelectSubtitle(File file) {
        Subtitles subtitles = null;
        curSubtitleFile = file;
        if (file != null) {
            SubtitleFileReader subtitleFileReader = null;
            if (file.getName().endsWith(".srt")) {
                subtitleFileReader = new SrtFileReader();
            } else if (file.getName().endsWith(".ass")) {
                subtitleFileReader = new AssFileReader();
            } else if (file.getName().endsWith(".ssa")) {
                subtitleFileReader = new AssFileReader();
            }
            if (subtitleFileReader != null) {
                try {
                    subtitles = subtitleFileReader.readFile(file);
                    setSubtitles(subtitles);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else {
            setSubtitles(null);
        }
    }

    /**
     * Runs the search again, which first clears the list.
     */
    @Override
    public void onReloadSubtitle() {
        initSubtitle();
    }

    /**
     * Maps the popup's position among the audio tracks back to an index in the full track array,
     * the reverse of initPopChannel. Example: tracks [video, audio, audio] with position 1 give
     * index 2. The old track is deselected before the new one is selected.
     */
    @Override
    public void onSelectChannel(int position) {
        int index = 0;
        IjkTrackInfo[] trackInfos = (IjkTrackInfo[]) mVideoView.getTrackInfo();
        for (IjkTrackInfo trackInfo : trackInfos) {

            if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                if (position == 0) {
                    break;
                }
                position--;
            }
            index++;
        }
        int oldIndex = mVideoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        mVideoView.deselectTrack(oldIndex);
        mVideoView.selectTrack(index);
        mMediaController.setChannel(mVideoView);
    }


    /**
     * Needs a fetched address. If the cast service is already playing or paused on this address,
     * it only resumes polling. Otherwise it asks the service to play the address, then polls the
     * state every second.
     */
    private void pushTvPlay() {
        if (currUrl == null) {
            return;
        }
        if (currToken != null) {
            if (remoteServer != null && remoteServer.getProtocol().getType() != 1400) {
                Toast.makeText(VideoPreview.this, R.string.not_support_cast_screen, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (localBinder != null) {
            if (localBinder.getUrl().equals(currUrl) &&
                    (localBinder.getState() == 1 || localBinder.getState() == 2)) {
                mHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
                return;
            }
            Log.e(TAG, "pushTvPlay:222 :" + currUrl);
            localBinder.playNew(currUrl, currFile.getFileName(), 1);
        }

        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
    }


    /**
     * Runs on the activity's thread. Every message that touches views, the player or subTitleFiles
     * goes through here.
     */
    private final class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_URL:
                    // arg1 0 means success. Any other code shows the back button, a toast and the
                    // controller's back view instead.
                    if (msg.arg1 == 0) {
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        VideoPreview.this.currUrl = map.get("uri");
                        VideoPreview.this.currWebdaVUrl = map.get("webdav_url");
                        Log.e(TAG, "currUrl: " + VideoPreview.this.currUrl);
                        Log.e(TAG, "currPushUrl: " + VideoPreview.this.currWebdaVUrl);
                        VideoPreview.this.currToken = map.get("Authorization");
                        VideoPreview.this.play(map);
                    } else {
                        mRlVideoBack.setVisibility(View.VISIBLE);
                        Toast.makeText(VideoPreview.this, R.string.unsupported_video_preview,
                                Toast.LENGTH_SHORT).show();
                        loadingBar.setVisibility(View.GONE);
                        if (mMediaController != null) {
                            mMediaController.showBackView();
                        }
                    }
                    break;
                case WHAT_GET_URL1:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    VideoPreview.this.currUrl = map.get("uri");
                    VideoPreview.this.currWebdaVUrl = map.get("webdav_url");
                    VideoPreview.this.currToken = map.get("Authorization");
                    // Hands the fetched address to the cast service without touching the local
                    // player.
                    localBinder.playNew(VideoPreview.this.currUrl, currFile.getFileName(), 1);
                    break;
                case WHAT_SEEK_TO_RIGHT:
                    // 长按时以2倍速播放
                    if (mVideoView != null) {
                        if (mVideoView.isPlaying()) {
                            if (mIvSeekHint != null) {
                                if (mIvSeekHint.getVisibility() == View.GONE) {
                                    mIvSeekHint.setVisibility(View.VISIBLE);
                                }
                            }
                            // The speed is truncated, so any rate from 2.0 up to just under 3.0 is
                            // left as it is. A rate of 1.5 reads as 1 and is replaced by 2.
                            int speed = (int) mVideoView.getSpeed();
                            if (speed != 2) {
                                mVideoView.setSpeed(2f);
                            }
                        }
                    }
                    break;
                case WHAT_SEEK_TO_RIGHT_STOP:
                    // Reads SPEED_KEP, which onDestroy resets to 1.0.
                    final String speed_kep = SharedPreferencesUtils.getinstance(BaseApplication.getThis()).getStringValue("SPEED_KEP", "1.0");
                    mVideoView.setSpeed(Float.valueOf(speed_kep));
                    break;
                // State 1 pauses local playback and opens DesktopContorl with the file's folder
                // and server. State 5 ends the poll, and any other state checks again after 1 s.
                // The poll also ends while localBinder is null.
                case WHAT_CHECK_STATE:
                    if (localBinder != null) {
                        int state = localBinder.getState();
                        if (state == 1) {
                            mMediaController.hide();
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            startActivity(new Intent(VideoPreview.this, DesktopContorl.class)
                                    .putExtra("TYPE", 1)
                                    .putExtra("fileName", currName)
                                    .putExtra("nowFilePath", currFile.getFolder().nodePath())
                                    .putExtra("server", currFile.getAttachedServer().saveToString()));
                        } else if (state != 5) {
                            mHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
                        }
                    }
                    break;
                // Reschedules itself every 500 ms while subtitles are loaded. Clearing the
                // subtitles or removing the message ends the loop.
                case WHAT_SHOW_SUBTITLE:
                    if (mSubTitles == null || mSubTitles.getSubtitleLines() == null) {
                        hideSubtitle();
                    } else {
                        showSubtitle(mVideoView.getCurrentPosition());
                        sendEmptyMessageDelayed(WHAT_SHOW_SUBTITLE, 500);
                    }
                    break;
                // Adds the downloaded file and refreshes the subtitle popup if it has been
                // created.
                case WHAT_FETCH_SUBTITLE:
                    String path = (String) msg.obj;
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        subTitleFiles.add(file);
                        if (popSubtitle != null) {
                            popSubtitle.setSubTitles(subTitleFiles, curSubtitleFile);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Back finishes the activity directly without calling super. Every key, back included, is
     * reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }

    /**
     * Looked up in initValues. It can still be null before that runs, which is why showLockHint
     * checks it.
     */
    private TextView mTvHint;

    /**
     * Skips the view change once the activity is finishing or destroyed.
     */
    private Runnable lockHint = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && !isDestroyed())
                mTvHint.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the lock hint and restarts its 2 s hide timer, so repeated taps keep it visible.
     */
    private void showLockHint() {
        if (mTvHint != null) {
            mTvHint.removeCallbacks(lockHint);
            mTvHint.setVisibility(View.VISIBLE);
            mTvHint.postDelayed(lockHint, 2 * 1000);
        }
    }


}

/*
 * Plays a list of audio files picked elsewhere in the app and can cast the current track to a UPnP
 * device. The selection is filtered to audio names and turned into one ExoPlayer media source per
 * file. That list goes to the shared MediaManager singleton, whose progress, play-state and track
 * callbacks drive the seek bar, labels and a bottom playlist panel. Casting fetches a play URL on
 * a worker thread and posts it to mHandler, which sends it to the bound ClingUpnpService binder
 * and then polls the binder state until control moves to DesktopContorl. onCreate must build views
 * and the adapter before listeners and data are wired, and onDestroy undoes each registration.
 */
package com.renlalia.wanyoucloud.renlalia.preview;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.lib_exoplayer.audio.MediaPlayStateListaner;
import com.renlalia.lib_exoplayer.audio.MediaPlayerService;
import com.renlalia.lib_exoplayer.audio.MediaProgressListener;
import com.renlalia.lib_exoplayer.audio.MediaSwitchTrackChange;
import com.renlalia.lib_exoplayer.audio.manager.MediaManager;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;
import com.renlalia.wanyoucloud.avutil.upnp.entity.IDevice;
import com.renlalia.wanyoucloud.avutil.upnp.listener.BrowseRegistryListener;
import com.renlalia.wanyoucloud.avutil.upnp.listener.DeviceListChangedListener;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.avutil.upnp.service.manager.ClingManager;
import com.renlalia.wanyoucloud.avutil.upnp.util.Utils;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;
import com.renlalia.wanyoucloud.renlalia.activity.DesktopContorl;
import com.renlalia.wanyoucloud.renlalia.adapter.AudioListBottomAdapter;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.exoplayer.ExoMediaSourceHelper;
import com.renlalia.wanyoucloud.renlalia.popup.PopSelectPushDevice;
import com.renlalia.wanyoucloud.renlalia.service.DefaultNotification2;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlayActivity extends BaseActivity implements MediaProgressListener, MediaPlayStateListaner, MediaSwitchTrackChange {


    /**
     * View references filled in by initValues; listeners and data loading read them, so initValues
     * must run before initListener, initVolumeProgressBar and initData.
     */
    private ImageView albumImg,nextImg,preImg,playImg,mIvList,mIvSequent,mIvSequent2;
    private TextView timeText,durationText,nameText,titleText,albumText,mTvAudioNum,tv_play_type;
    private SeekBar mSeekBar,volumeBar;
    /**
     * startItemIndex first holds the playlist start index computed in initData, and later the
     * index of the playing track as set by onTracksChange. The click and delete guards compare
     * against it.
     */
    private int type,maxVolume, currVolume,startItemIndex;
    private AudioManager mAudioManager;
    private static final String TAG = "AudioPreview";
    /**
     * Values for the TAG_TYPE intent extra; TYPE_LOCAL hides the cast button in initActionBar, and
     * TYPE_SERVICE is the default when the extra is absent.
     */
    public static final int TYPE_SERVICE =0;
    public static final int TYPE_LOCAL =1;
    public static final String TAG_TYPE="type";
    public static final String TAG_NAME ="name";
    /**
     * Start offset passed to MediaManager.playlist; nothing in this class changes it from 0, so
     * the first track starts from its beginning.
     */
    private long startPosition = 0L;
    /**
     * Audio files in playlist order; index i here, in the adapter and in the player's media items
     * all refer to the same track, which the delete handler keeps aligned.
     */
    private List<AbsFile> sourceFile;
    private String lastFileRealPath;
    PopSelectPushDevice pop;
    private LinearLayout mLlClose,mLlBottomView;
    private View mBottomView;
    private AbsRemoteServer remoteServer;
    private BrowseRegistryListener mBrowseRegistryListener = new BrowseRegistryListener();
    /**
     * Built in initData in the same order as sourceFile, one source per file.
     */
    List<MediaSource> mediaSources = new ArrayList<>();
    private RecyclerView mRecyclerview;
    private AudioListBottomAdapter madapter;
    /**
     * Set once the UPnP service is bound, so that onDestroy only unbinds a connection it made.
     */
    boolean initCastScreen = false;
    private ImageView audio_iv_volume;

    /**
     * Null until the UPnP service connects; every use checks it first except the WHAT_CONTROL
     * branch of mHandler.
     */
    private ClingUpnpService.LocalBinder localBinder;
    /**
     * 多媒体 start
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order below matters: initValues creates the views and adapter used by
        // initListener, initVolumeProgressBar and initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.text_color_2c2c2c),false);
        initMediaPlayerService();
        initActionBar();
        initValues();
        initListener();
        bindServices();
        registerReceivers();
        initVolumeProgressBar();
        initData();
    }

    /**
     * Copies the audio files out of the shared selection, builds their media sources and starts
     * playback at the file whose real path matches the "real_path" intent extra.
     */
    private void initData() {
        // Files whose names fail FileUtil_lenovo.checkAudioName are skipped.
        sourceFile = new ArrayList<>();
        List<AbsFile> userFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (userFiles!=null){
            for (int j = 0; j <userFiles.size() ; j++) {
                if(FileUtil_lenovo.checkAudioName(userFiles.get(j).getFileName())){
                    sourceFile.add(userFiles.get(j));
                }
            }
        }
        // With no audio files the method returns before the player gets a playlist and before the
        // list adapter is attached to the RecyclerView.
        if(sourceFile.size()==0){
            return;
        }
        MySubjects.getInstance().getUserFileSubject().setUserFiles(sourceFile);
        // Clears the shared selection after the files have been copied, so a later screen starts
        // with nothing selected.
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        Intent intent = getIntent();
        if (intent != null) {
            lastFileRealPath = intent.getStringExtra("real_path");
        }
        boolean hasRealPath=false;
        // The same header map, including the Authorization value from getAuthorization, is passed
        // for every source.
        HashMap<String, String> headers =new HashMap<>();
        headers.put("allowCrossProtocolRedirects", "true");
        headers.put("Authorization",getAuthorization());
        for (AbsFile absFile :sourceFile) {

            // Local files are opened by node path alone; remote files are prefixed with
            // CommonData.getServerUrlPort().
            mediaSources.add(
                    ExoMediaSourceHelper.getInstance(BaseApplication.getThis()).getMediaSource(
                            absFile.isLocalFile() ? absFile.getNodePath(): CommonData.getServerUrlPort() + absFile.getNodePath(),headers,false));
            // Counts the files before the first real-path match. Example: with files A, B, C and
            // real_path matching B, A increments the index to 1, B sets hasRealPath, and C adds
            // nothing, so playback starts at 1.
            if (!hasRealPath&&absFile.getRealPath().equals(lastFileRealPath)){
                hasRealPath =true;
            }
            if (!hasRealPath){
                startItemIndex++;
            }
        }
        // If nothing matched, the counter has reached sourceFile.size(), so it is reset to play
        // from the first file.
        if (!hasRealPath){
            startItemIndex = 0;
        }
        MediaManager.INSTANCE.playlist(mediaSources,startItemIndex,startPosition);

        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.setAdapter(madapter);
        // The highlighted file has to be the one the player starts on, which is why startItemIndex
        // is computed before this point.
        madapter.setCurrentFile(sourceFile.get(startItemIndex));
        madapter.setList(sourceFile);

        mTvAudioNum.setText(String.format(getString(R.string.currently_playing),String.valueOf(sourceFile.size())));
        // List loop is the starting mode; the icons and label below must match it, because the
        // repeat-mode toggle reads the player's mode, not the UI.
        MediaManager.INSTANCE.getSimpleExoPlayer().setRepeatMode(MediaManager.INSTANCE.getSimpleExoPlayer().REPEAT_MODE_ALL);
        mIvSequent.setImageResource(R.drawable.icon_sequentialplay);          mIvSequent2.setImageResource(R.drawable.icon_sequentialplay);
        tv_play_type.setText(this.getString(R.string.list_loop));
    }



    private void initListener() {
        MediaManager.INSTANCE.addProgressListener(this);
        MediaManager.INSTANCE.addMediaPlayerStateListener(this);
        MediaManager.INSTANCE.addMediaSwitchChange(this);
        // Toggles between repeat-all and repeat-one; any mode other than repeat-all, including
        // repeat-off, switches to repeat-all.
        mIvSequent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int  currentMode = MediaManager.INSTANCE.getSimpleExoPlayer().getRepeatMode();
                Log.e(TAG, "currentMode:" + currentMode);
                if (currentMode == MediaManager.INSTANCE.getSimpleExoPlayer().REPEAT_MODE_ALL){
                    MediaManager.INSTANCE.getSimpleExoPlayer().setRepeatMode(MediaManager.INSTANCE.getSimpleExoPlayer().REPEAT_MODE_ONE);
                    mIvSequent.setImageResource(R.drawable.icon_singletunecirculation);
                    mIvSequent2.setImageResource(R.drawable.icon_singletunecirculation);
                    tv_play_type.setText(AudioPlayActivity.this.getString(R.string.single_episode_cycle));
                }else {
                    MediaManager.INSTANCE.getSimpleExoPlayer().setRepeatMode(MediaManager.INSTANCE.getSimpleExoPlayer().REPEAT_MODE_ALL);
                    mIvSequent.setImageResource(R.drawable.icon_sequentialplay);          mIvSequent2.setImageResource(R.drawable.icon_sequentialplay);
                    tv_play_type.setText(AudioPlayActivity.this.getString(R.string.list_loop));
                }
            }
        });
        mIvList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-syncs the highlighted row to the track the player is on before showing the
                // panel; the bounds check guards against an index outside sourceFile.
                int currentIndex = MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex();
                if (currentIndex >= 0 && currentIndex < sourceFile.size()) {
                    madapter.setCurrentFile(sourceFile.get(currentIndex));
                }
                madapter.notifyDataSetChanged();
                if (mLlBottomView.getVisibility()==View.VISIBLE){
                    mLlBottomView.setVisibility(View.GONE);
                }else{
                    mLlBottomView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Play/pause and previous/next are delegated to MediaManager; the icon and title updates
        // arrive later through onMediaPlayState and onTracksChange.
        playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaManager.INSTANCE.playOrPause();
            }
        });
        preImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaManager.INSTANCE.playLast();
            }
        });
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaManager.INSTANCE.playNext();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, isTouch stops onProgressChange from moving the thumb under
                // their finger.
                isTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is read on the 0–100 scale that onProgressChange writes. Example:
                // progress 25 with a 200000 ms duration seeks to 50000 ms.
                float percent = mSeekBar.getProgress() * 1.0f / 100;
                MediaManager.INSTANCE.getSimpleExoPlayer().seekTo((long) (MediaManager.INSTANCE.getCurrentDuration() * percent));
                isTouch = false;
            }
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are recorded; the volume is applied once, when the drag ends.
                if (fromUser)
                    trackingAudioProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVolume(trackingAudioProgress);
            }
        });

        mBrowseRegistryListener.setOnDeviceListChangedListener(new DeviceListChangedListener() {
            @Override
            public void onDeviceAdded(IDevice device) {

            }

            @Override
            public void onDeviceRemoved(IDevice device) {

            }
        });
        // Tapping the track that is already playing does nothing; any other row jumps to that item
        // from its start and closes the panel.
        madapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (sourceFile==null||sourceFile.size()==0){
                    return;
                }
                if (startItemIndex==position){
                    return;
                }
                MediaManager.INSTANCE.seekToPositionIndex(position, 0L);
                if (mLlBottomView!=null){
                    mLlBottomView.setVisibility(View.GONE);
                }
            }
        });
        madapter. addChildClickViewIds(R.id.music_delete_iv);
        madapter. setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick( BaseQuickAdapter adapter, View view, int position) {
                // The playing track cannot be deleted. Otherwise the same position is removed from
                // sourceFile, from the adapter and from the player, so the three lists stay
                // index-aligned.
                if (view.getId()==R.id.music_delete_iv){
                    if (sourceFile==null||sourceFile.size()==0){
                        return;
                    }
                    if (startItemIndex==position){
                        return;
                    }

                    // Removing from sourceFile must come before the adapter removal; afterwards
                    // getItem(position) would return the next file.
                    sourceFile.remove(madapter.getItem(position));
                    madapter.remove(madapter.getItem(position));
                    MediaManager.INSTANCE.getSimpleExoPlayer().removeMediaItem(position);
                }

            }
        });
        mBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlBottomView.setVisibility(View.GONE);
            }
        });

        mLlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlBottomView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch of the progress bar.
     */
    private boolean isTouch = false;

    /**
     * Last volume step chosen by the user; the volume bar's max is the stream maximum, so this
     * value is used directly as a stream volume.
     */
    private int trackingAudioProgress = 0;


    /**
     * Stores the UPnP binder when the service connects; on disconnect the stored binder is left
     * unchanged.
     */
    private ServiceConnection mUpnpServiceConnection =
            new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log.e(TAG, "mUpnpServiceConnection onServiceConnected");
                    localBinder = (ClingUpnpService.LocalBinder) service;


                }

                public void onServiceDisconnected(ComponentName className) {
                    Log.e(TAG, "mUpnpServiceConnection onServiceDisconnected");

                }
            };


    private void bindServices() {
        bindService(
                new Intent(this, ClingUpnpService.class),
                mUpnpServiceConnection,
                Context.BIND_AUTO_CREATE);
        initCastScreen = true;

    }

    /**
     * Reads the current remote server once; the cast button and pushTvPlay both check its protocol
     * type.
     */
    private void initValues() {
        remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        audio_iv_volume=(ImageView) findViewById(R.id.audio_iv_volume);
        mLlClose=(LinearLayout) findViewById(R.id.ll_close);
        albumImg=(ImageView) findViewById(R.id.iv_album);
        timeText=(TextView) findViewById(R.id.audio_tv_progress);
        durationText=(TextView) findViewById(R.id.audio_tv_duration);
        mSeekBar=(SeekBar) findViewById(R.id.audio_seekBar_progress);
        volumeBar=(SeekBar) findViewById(R.id.audio_seekBar_volume);
        nameText=(TextView) findViewById(R.id.audio_tv_name);
        albumText=(TextView) findViewById(R.id.audio_tv_artist);
        playImg=(ImageView) findViewById(R.id.audio_iv_play);
        volumeBar=(SeekBar) findViewById(R.id.audio_seekBar_volume);
        nextImg=(ImageView) findViewById(R.id.audio_iv_next);
        preImg=(ImageView) findViewById(R.id.audio_iv_previous);
        mIvSequent=(ImageView) findViewById(R.id.audio_iv_sequentialplay);
        mIvSequent2=(ImageView) findViewById(R.id.iv_paly_type);
        mIvList=(ImageView) findViewById(R.id.audio_iv_list);
        tv_play_type = findViewById(R.id.tv_play_type);
        mLlBottomView = findViewById(R.id.ll_bottom_view);
        mRecyclerview = findViewById(R.id.recyclerview);
        mBottomView =  findViewById(R.id.view_bottom);
        mTvAudioNum = findViewById(R.id.tv_audio_num);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        madapter = new AudioListBottomAdapter(R.layout.item_audio_view);
    }

    /**
     * Reads the source type from the intent and sets up the back and cast buttons; remoteServer is
     * read only inside the click handler, after initValues has run.
     */
    private void initActionBar() {
        Intent intent = getIntent();
        if (intent != null) {
            type=intent.getIntExtra(TAG_TYPE,TYPE_SERVICE);
        }
        findViewById(R.id.audio_preview_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText=(TextView) findViewById(R.id.audio_preview_tv_title);
        titleText.setText(getString(R.string.image_display_play));
        View  pushTv = findViewById(R.id.audio_push_tv);
        if (type==TYPE_LOCAL){
            pushTv.setVisibility(View.GONE);
        }
        pushTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting is refused unless the current server's protocol type is 1400.
                if (remoteServer==null|| remoteServer.getProtocol().getType()!=1400){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_cast_screen), Toast.LENGTH_SHORT).show();
                    return;
                }
                /**投屏*/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//检查权限
                    // Without the overlay permission the user is sent to the system settings and
                    // the tap ends there; casting needs a second tap once permission is granted.
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_permission_window), Toast.LENGTH_SHORT).show();
                        startActivity(i);
                        return;
                    }
                }
                // The popup lists the devices the binder already knows; if the service has not
                // connected yet, the list starts empty.
                pop = new PopSelectPushDevice(AudioPlayActivity.this,2222);
                if (localBinder != null) {
                    List<ClingDevice> ads = localBinder.getDevices();
                    for (int k = 0;k<ads.size();k++) {
                        pop.addDevice(ads.get(k));
                    }
                }
               pop.setOnDeviceSelectListener(new PopSelectPushDevice.OnDeviceSelectListener() {
                    @Override
                    public void select(ClingDevice device) {
                        if(Utils.isNull(device)){ return;}
                        // The device is stored in ClingManager before its inner device is checked,
                        // so a device with no inner device is still recorded as selected.
                        ClingManager.getInstance().setSelectedDevice(device);
                        if(Utils.isNull(device.getDevice())){
                            return;}
                        pop.dismiss();
                        // Progress messages are dropped before casting starts, and the track
                        // currently playing locally is the one sent to the device.
                        mHandler.removeMessages(WHAT_PROGRESS);
                        int currentIndex = MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex();
                        if (currentIndex >= 0 && currentIndex < sourceFile.size()) {
                            playNew(sourceFile.get(currentIndex));
                        }
                    }
                });
                Log.e(TAG, "555");
                pop.show(localBinder);
            }
        });
    }


    /**
     * Runs remoteServer.initVideoMessage on a new thread. It fills a map and returns a status
     * code, and the result is posted to mHandler as WHAT_GET_URL with the code in arg1 and the map
     * in obj, so the UI work runs on the main thread.
     */
    public void playNew(AbsFile absFile){

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<>();
                int type = remoteServer.initVideoMessage(data,absFile);
                Message msg = Message.obtain();
                msg.what = WHAT_GET_URL;
                msg.arg1 = type;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }

        }).start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are removed so the handler does not act on this activity after it is
        // destroyed.
        mHandler.removeMessages(WHAT_CHECK_STATE);
        mHandler.removeMessages(WHAT_PROGRESS);
        unregisterReceiver(volumeReceiver);
        // Unbinds while the flag is set.
        if(initCastScreen) {
            unbindService(mUpnpServiceConnection);
        }
        // Playback stops when the screen closes, and the listeners are removed from the
        // MediaManager singleton so it no longer calls back into this activity.
        MediaPlayerService.INSTANCE.stop(AudioPlayActivity.this);
        MediaManager.INSTANCE.removeProgressListener(this);
        MediaManager.INSTANCE.removeMediaSwitchChange(this);
        MediaManager.INSTANCE.removeMediaPlayerStateListener(this);
    }

    /**
     * Formats milliseconds as zero-padded mm:ss; minutes are not capped. Example: 125000 ms gives
     * 125 s, so "02:05"; 3725000 ms gives "62:05".
     */
    private String duration2time(long duration){
        duration/=1000;
        int minute = (int)(duration/60);
        int second = (int)(duration%60);
        StringBuilder sb = new StringBuilder();
        if(minute < 10)
            sb.append("0");
        sb.append(minute);
        sb.append(":");
        if(second < 10)
            sb.append("0");
        sb.append(second);
        return sb.toString();
    }
    /**
     * Sets the music stream volume with no flags, so no system volume UI is shown. The icon is
     * mute at 0, full at maxVolume and the partial icon in between.
     */
    private void setVolume(int volume) {
        currVolume = volume;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
        if (currVolume == 0) {
            audio_iv_volume.setImageResource(R.drawable.icon_mute);
        }else if (currVolume == maxVolume) {
            audio_iv_volume.setImageResource(R.drawable.icon_volume02);
        }else {
            audio_iv_volume.setImageResource(R.drawable.icon_volume01);
        }
    }
    /**
     * Re-reads the stream volume on each volume-change broadcast, which keeps the bar and icon in
     * step when the volume changes outside this screen as well as after setVolume.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            initVolumeProgressBar();
        }
    };
    private void registerReceivers() {
        IntentFilter volumeIntentFilter = new IntentFilter();
        volumeIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, volumeIntentFilter);
    }

    /**
     * Message codes handled by mHandler.
     */
    private static final int WHAT_GET_URL = 102;
    private static final int WHAT_PROGRESS = 101;


    private static final int WHAT_CHECK_STATE = 106;
    private static final int WHAT_CONTROL = 110;

    /**
     * Created as a field initializer, so it is bound to the thread that builds the activity; the
     * results of playNew and all polling are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PROGRESS:
                    break;

                case WHAT_GET_URL:
                    // A non-zero status from initVideoMessage means no play URL was produced; the
                    // user is told, and nothing is cast.
                    if (msg.arg1!=0){//获取播放url失败
                        Toast.makeText(AudioPlayActivity.this, R.string.unsupported_audio_preview, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    String url= ((Map<String,String>)msg.obj).get("uri");
                    pushTvPlay(url);
                    break;
                case WHAT_CHECK_STATE:
                    // Polls the binder state every second. On 1 it hands off to DesktopContorl; on
                    // 5 it stops silently; any other state polls again. A null binder also ends
                    // polling.
                    if (localBinder==null){
                        return;
                    }
                    int type = localBinder.getState();
                    // On state 1 local playback is paused and control passes to DesktopContorl.
                    if(type == 1){
                        if (MediaManager.INSTANCE.isPlaying()){
                            MediaManager.INSTANCE.playOrPause();
                        }
                        // DesktopContorl receives the playing file's name, its folder's node path
                        // and its server serialized with saveToString.
                        startActivity(new Intent(AudioPlayActivity.this, DesktopContorl.class)
                                .putExtra("TYPE",1)
                                .putExtra("fileName",  sourceFile.get(MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex()).getFileName())
                                .putExtra("nowFilePath",  sourceFile.get(MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex()).getFolder().nodePath())
                                .putExtra("server",sourceFile.get(MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex()).getAttachedServer().saveToString()));
                    }else if (type != 5) {
                        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
                    }
                    break;
                case WHAT_CONTROL:
                    Log.e(TAG, "handleMessage: "+localBinder.getState() );
                    // States 0, 3 and 4 poll again after 500 ms; 1 and 2 fall through to open
                    // DesktopContorl; any other state ends this loop.
                    switch (localBinder.getState()) {
                        case 0:
                            mHandler.sendEmptyMessageDelayed(WHAT_CONTROL, 500);
                            break;
                        case 3:
                        case 4:
                            mHandler.sendEmptyMessageDelayed(WHAT_CONTROL, 500);
                            break;
                        case 1:

                        case 2:
                            startActivity(new Intent(AudioPlayActivity.this, DesktopContorl.class)
                                    .putExtra("TYPE", 1)
                                    .putExtra("fileName",  sourceFile.get(MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex()).getFileName())
                                    .putExtra("nowFilePath",  sourceFile.get(MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex()).getFolder().nodePath())
                                    .putExtra("server",sourceFile.get(MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex()).getAttachedServer().saveToString()));

                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sends a URL to the UPnP binder and starts the state polling handled by WHAT_CHECK_STATE.
     * Unlike the cast button, a null remoteServer passes the protocol check here.
     */
    private void pushTvPlay(String url) {
        if (url==null){
            return;
        }
        if (remoteServer!=null&& remoteServer.getProtocol().getType()!=1400){
            Toast.makeText(AudioPlayActivity.this, R.string.not_support_cast_screen, Toast.LENGTH_SHORT).show();
            return;
        }
        if (localBinder!=null){
            // If the binder already has this URL in state 1 or 2, it is not restarted and only the
            // polling begins.
            if (localBinder.getUrl().equals(url)&&(localBinder.getState()==1||localBinder.getState()==2)){
                mHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
                return;
            }
            // The device receives the URL together with the name of the track the local player is
            // on.
            localBinder.playNew(url,sourceFile.get(MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex()).getFileName(),1);
        }
        // Polling is scheduled even when the binder is null; the first poll then ends it.
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
    }
    private void initVolumeProgressBar() {
        // The bar's max is set to the stream's maximum step count, so bar progress and stream
        // volume are the same number. This runs at start-up and on every volume broadcast.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currVolume);
        // The mute icon is shown only at exactly 0, as in setVolume.
        if (currVolume == 0) {
            audio_iv_volume.setImageResource(R.drawable.icon_mute);
        }else if (currVolume < maxVolume) {
            audio_iv_volume.setImageResource(R.drawable.icon_volume01);
        }else {
            audio_iv_volume.setImageResource(R.drawable.icon_volume02);
        }
    }



    /**
     * Static, and called first in onCreate so the media service has its notification before
     * MediaManager is given a playlist. The notification can start either ActivityMain or
     * AudioPlayActivity.
     */
    public static void initMediaPlayerService() {

        Notification notification = new DefaultNotification2.Builder(BaseApplication.getThis())
                .setStartActivityClassArray(new Class[]{ActivityMain.class, AudioPlayActivity.class})
                .build();

        MediaPlayerService.INSTANCE.init(BaseApplication.getThis(), 100001, notification);
    }
    /**
     * 多媒体 end
     */


    @Override
    public void onProgressChange(long current, long duration) {
        // Progress is shown as a 0–100 percentage. Example: 30000 ms of 120000 ms gives 25. The
        // thumb is left alone while isTouch is set.
        timeText.setText(duration2time(current));
        if (!isTouch) {
            mSeekBar.setProgress((int) (100 * current * 1f / duration));
        }
        durationText.setText(duration2time(duration));

    }

    @Override
    public void onMediaPlayState(int playState) {
//        playstate 开始并播放是3 结束是4
        if (playState == 3) {
//            播放
            playImg.setImageResource(R.drawable.icon_suspend_1);
        }else {
//          暂停
            playImg.setImageResource(R.drawable.icon_play);
        }
    }

    @Override
    public void onTracksChange(MediaSource currentTrack) {
        startItemIndex =  MediaManager.INSTANCE.getSimpleExoPlayer().getCurrentMediaItemIndex();
        if (sourceFile!=null&&sourceFile.size()>startItemIndex){
            nameText.setText(sourceFile.get(startItemIndex).getFileName());
        }

    }
}

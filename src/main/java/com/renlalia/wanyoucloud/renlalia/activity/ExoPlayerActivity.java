/*
 * Plays the selected files as one looping ExoPlayer playlist and can hand the current file to a
 * UPnP renderer. The player is built in initializePlayer and torn down in releasePlayer. Above API
 * 23 that happens in onStart and onStop; at or below it, in onResume and onPause. Releasing copies
 * play-when-ready, item index, position and track parameters into fields, which
 * onSaveInstanceState also stores and onCreate restores, so the next player resumes where the last
 * one stopped. Casting runs from the push button through initPopPush, playNew on a worker thread,
 * WHAT_GET_URL, pushTvPlay and WHAT_CHECK_STATE polling on commHandler, using localBinder once the
 * bound ClingUpnpService connects.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import a_vcard.android.text.TextUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.avutil.upnp.service.manager.ClingManager;
import com.renlalia.wanyoucloud.avutil.upnp.util.Utils;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.exoplayer.ExoMediaSourceHelper;
import com.renlalia.wanyoucloud.renlalia.exoplayer.StyledPlayerControlView2;
import com.renlalia.wanyoucloud.renlalia.exoplayer.StyledPlayerView2;
import com.renlalia.wanyoucloud.renlalia.popup.PopSelectPushDevice;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fourthline.cling.model.meta.Device;

/**
 * 视频播放页
 */
public class ExoPlayerActivity extends BaseActivity implements StyledPlayerControlView2.VisibilityListener{

    /**
     * Keys under which onSaveInstanceState stores the resume state that onCreate reads back after
     * recreation.
     */
    private static final String KEY_TRACK_SELECTION_PARAMETERS = "track_selection_parameters";
    private static final String KEY_SERVER_SIDE_ADS_LOADER_STATE = "server_side_ads_loader_state";
    private static final String KEY_ITEM_INDEX = "item_index";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";

    /**
     * Message codes handled in handleMessageInfo: WHAT_GET_URL carries the result of playNew's
     * background lookup, and WHAT_CHECK_STATE drives the once-per-second polling of the cast
     * state.
     */
    private static final int WHAT_GET_URL = 102;
    private static final int WHAT_CHECK_STATE = 106;

    private SimpleExoPlayer mPlayer;
    private StyledPlayerView2 mPlayerView;
    /**
     * Resume state: copied from the live player by updateTrackSelectorParameters and
     * updateStartPosition before release and on save, then fed to the next player built in
     * initializePlayer.
     */
    private TrackSelectionParameters trackSelectionParameters;
    private boolean startAutoPlay;
    private int startItemIndex;
    private long startPosition;
    private AbsRemoteServer remoteServer;
    private String currUrl;

    /**
     * Real path of the file the activity was opened for, read from the real_path intent extra and
     * matched against the selected files to choose the first item.
     */
    private String lastFileRealPath;
    /**
     * True once startItemIndex comes from a saved bundle or a previous player; while false,
     * initializePlayer derives the index from lastFileRealPath instead.
     */
    private boolean startItemIndexKnown;

    /**
     * Set only when the bound UPnP service connects, so it is null until then.
     */
    private ClingUpnpService.LocalBinder localBinder;
    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localBinder = (ClingUpnpService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the matching unbind is in
     * onDestroy.
     */
    private void bindServices() {
        Intent upnpServiceIntent = new Intent(this, ClingUpnpService.class);
        bindService(upnpServiceIntent, mUpnpServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);

        //隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //屏幕亮度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fixes this window's brightness at 90% of maximum while the activity is shown.
        lp.screenBrightness = 0.9f;
        getWindow().setAttributes(lp);

        // Read once here; its protocol type decides in initPopPush and pushTvPlay whether casting
        // is offered, and playNew uses it to resolve the cast URL.
        remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();

        bindServices();

        // After recreation the saved resume state is used and startItemIndexKnown is set, so the
        // index is not recomputed from the intent path; a fresh start autoplays from item 0 at
        // position 0.
        if (savedInstanceState != null) {
            trackSelectionParameters =
                    TrackSelectionParameters.fromBundle(savedInstanceState.getBundle(KEY_TRACK_SELECTION_PARAMETERS));
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            startItemIndex = savedInstanceState.getInt(KEY_ITEM_INDEX);
            startItemIndexKnown = true;
            startPosition = savedInstanceState.getLong(KEY_POSITION);
        } else {
            trackSelectionParameters = new TrackSelectionParameters.Builder(/* context= */ this).build();
            clearStartPosition();
        }
        // Must run before the click listeners below, which dereference mPlayerView.
        initView();


        mPlayerView.getCloseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPlayerView.getTvPush().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopPush();
            }
        });


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pulls fresh values only if a player still exists; after a release the fields already
        // hold what was copied then.
        updateTrackSelectorParameters();
        updateStartPosition();
        outState.putBundle(KEY_TRACK_SELECTION_PARAMETERS, trackSelectionParameters.toBundle());
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay);
        outState.putInt(KEY_ITEM_INDEX, startItemIndex);
        outState.putLong(KEY_POSITION, startPosition);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Drops the current player and resume state so the next initializePlayer, run from onStart
        // or onResume, builds a new playlist from the new real_path.
        releasePlayer();
        clearStartPosition();
        setIntent(intent);
    }

    // Internal methods

    protected void releasePlayer() {
        // Does nothing when no player exists. The resume fields are copied before release so the
        // next player can continue from them.
        if (mPlayer != null) {
            updateTrackSelectorParameters();
            updateStartPosition();
            mPlayer.release();
            mPlayer = null;
            mPlayerView.setPlayer(/* player= */ null);
        }
    }

    private void updateTrackSelectorParameters() {
        if (mPlayer != null) {
            trackSelectionParameters = mPlayer.getTrackSelectionParameters();
        }
    }

    private void updateStartPosition() {
        if (mPlayer != null) {
            startAutoPlay = mPlayer.getPlayWhenReady();
            startItemIndex = mPlayer.getCurrentMediaItemIndex();
            startItemIndexKnown = true;
            // Clamped at 0 so the stored start position is never negative.
            startPosition = Math.max(0, mPlayer.getContentPosition());
        }
        Log.e("BaseActivity","updateStartPosition-->"+startAutoPlay+":"+startItemIndex+":"+startPosition);
    }

    protected void clearStartPosition() {
        // Autoplay from the first item at 0 ms, with startItemIndexKnown cleared so
        // initializePlayer picks the index from the intent path.
        startAutoPlay = true;
        startItemIndex = 0;
        startItemIndexKnown = false;
        startPosition = 0L;
    }


    private void initView(){
        mPlayerView = findViewById(R.id.player_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // At or below API 23 the player is created here and released in onPause. Above it onStart
        // normally builds it, and this branch runs only if no player exists; initializePlayer also
        // does nothing when a player exists.
        if (Build.VERSION.SDK_INT <= 23 ||  mPlayer == null) {
            initializePlayer();
            if (mPlayerView != null) {
                mPlayerView.onResume();
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT > 23) {
            initializePlayer();
            if (mPlayerView != null) {
                mPlayerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // At or below API 23 the player is released on pause, matching its creation in onResume.
        if (Build.VERSION.SDK_INT <= 23) {
            if (mPlayerView != null) {
                mPlayerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Above API 23 the player is released on stop, matching its creation in onStart.
        if (Build.VERSION.SDK_INT > 23) {
            if (mPlayerView != null) {
                mPlayerView.onPause();
            }
            releasePlayer();
        }
    }

    protected boolean initializePlayer() {
        // Re-read on every call, even when a player already exists and nothing else happens.
        lastFileRealPath = getIntent().getStringExtra("real_path");
        Log.e("BaseActivity","lastFileRealPath:"+lastFileRealPath);
        if (mPlayer == null) {

            mPlayer = new SimpleExoPlayer.Builder(ExoPlayerActivity.this)
                    .setSeekBackIncrementMs(15000)
                    .setSeekForwardIncrementMs(15000)
                    .build();
            // Options passed with every media source: cross-protocol redirects allowed, and an
            // Authorization value from getAuthorization().
            Map<String,String> map = new HashMap<>();
            map.put("allowCrossProtocolRedirects","true");
            map.put("Authorization",getAuthorization());
            List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
            // A copy of the selection is published as the user-file list, so later changes to that
            // list do not alter the selected list.
            MySubjects.getInstance().getUserFileSubject().setUserFiles(new ArrayList<>(files));

            List<MediaSource> mediaSources = new ArrayList<>();
            // 记录上次播放文件在列表中的位置
            int len = 0;
            boolean flag = true;
            // One source per selected file, in selection order, so playlist indexes match
            // selection indexes; local files use their node path, remote ones prefix it with the
            // server URL and port. len counts files before the first whose real path equals
            // lastFileRealPath: for paths A, B, C with B opened, len ends at 1.
            for(AbsFile file : files){
                mediaSources.add(ExoMediaSourceHelper.getInstance(BaseApplication.getThis()).getMediaSource(file.isLocalFile()?file.getNodePath():CommonData.getServerUrlPort()+file.getNodePath(),map,false));
                if(flag&&file.getRealPath().equals(lastFileRealPath)){
                    flag = false;
                }
                if(flag) {
                    len++;
                }
            }
            // A restored or saved index wins; otherwise playback starts at the file that was
            // opened.
            if(!startItemIndexKnown&&!TextUtils.isEmpty(lastFileRealPath)) {
                startItemIndex = len;
            }
            mPlayer.setTrackSelectionParameters(trackSelectionParameters);
            Log.e("BaseActivity","updateStartPosition-->"+startAutoPlay+":"+startItemIndex+":"+startPosition+"::"+mediaSources.size());
            // Index and position, in milliseconds within that item, are applied together here.
            mPlayer.setMediaSources(mediaSources,startItemIndex,startPosition);
            // Repeat-all wraps from the last item back to the first.
            mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            mPlayer.addListener(new Player.Listener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.e("BaseActivity",playWhenReady+":"+playbackState);
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e("BaseActivity","onPlayerError");
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                    if(mPlayer != null){
                        // Keeps startItemIndex on the current item as playback advances or seeks,
                        // and retitles the view when the index is inside the selected list.
                        startItemIndex = mPlayer.getCurrentMediaItemIndex();
                    }
                    List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                    if(files!=null&&files.size()>startItemIndex&&mPlayerView!=null){
                        mPlayerView.setPlayerTitle(files.get(startItemIndex).getFileName());
                    }

                }
            });
            mPlayer.setPlayWhenReady(startAutoPlay);
            mPlayerView.setPlayer(mPlayer);
            mPlayer.prepare();
            // Titles the start item; later title changes come from onMediaItemTransition.
            mPlayerView.setPlayerTitle(files.get(startItemIndex).getFileName());
        }
        // Always true, whether or not a new player was built.
        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with bindServices in onCreate.
        unbindService(mUpnpServiceConnection);
    }
    /**
     * Created on the first push click and reused afterwards, so its device list, listeners and
     * current device are set only once.
     */
    PopSelectPushDevice popPush;
    private void initPopPush() {
        // Casting is offered only when the current server's protocol type is 1400; any other
        // server, or none, gets a not-supported toast.
        if(remoteServer!=null&&remoteServer.getProtocol().getType() == 1400) {
            // From API 23 the overlay permission is required; without it the settings screen opens
            // and this click ends, so the user taps push again after granting it.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_permission_window), Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                    return;
                }
            }
            if (popPush == null) {
                popPush = new PopSelectPushDevice(this, 1111);
                popPush.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_play_right_bg));
                if (localBinder != null) {
                    List<ClingDevice> clingDeviceList = localBinder.getDevices();
                    popPush.addDevices(clingDeviceList);
                }

                popPush.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                // Marks the binder's selected device as current in the popup only while the binder
                // state is 1 or 2.
                if (localBinder != null && localBinder.getSelectedDevice() != null) {
                    int state = localBinder.getState();
                    if (state == 1 || state == 2) {
                        popPush.nowDevice(localBinder.getSelectedDevice());
                    }
                }
                popPush.setOnDeviceSelectListener(new PopSelectPushDevice.OnDeviceSelectListener() {
                    @Override
                    public void select(ClingDevice device) {
                        // Records the device in ClingManager and the binder, closes the popup,
                        // then resolves a URL for the file at the player's current index through
                        // playNew.
                        if (Utils.isNull(device)) {
                            return;
                        }
                        ClingManager.getInstance().setSelectedDevice(device);
                        Device dv = device.getDevice();
                        if (Utils.isNull(dv)) {
                            return;
                        }
                        localBinder.setSelectedDevice(dv);
                        Log.e("BaseActivity","select: "+dv.getDisplayString() +"||"+dv.getDetails().getBaseURL());
                        popPush.dismiss();
                        AbsFile playFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(mPlayer.getCurrentMediaItemIndex());
                        playNew(playFile);
                    }
                });
            }

            popPush.show(localBinder);
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_cast_screen), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs on the handler once playNew has set currUrl. It stops with a toast when the server type
     * is not 1400, pushes to the renderer unless the condition below holds, and starts state
     * polling one second later.
     */
    private void pushTvPlay() {
        if(currUrl==null) return;
        if (remoteServer!= null&&remoteServer.getProtocol().getType() != 1400) {
            Toast.makeText(this, R.string.not_support_cast_screen, Toast.LENGTH_SHORT).show();
            return;
        }
        if (localBinder != null){
            // 同一地址正在投屏时不再重新推送
            if (!localBinder.getUrl().equals(currUrl) || (localBinder.getState() != 1 && localBinder.getState() != 2)) {

                Log.e("BaseActivity","pushTvPlay:222 :"+currUrl);
                AbsFile playFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(mPlayer.getCurrentMediaItemIndex());
                localBinder.playNew(currUrl, playFile.getFileName(), 1);
            }
        }
        // Scheduled even when localBinder is null; WHAT_CHECK_STATE then does nothing and polling
        // stops.
        commHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
    }
    @Override
    public void handleMessageInfo(Message msg) {
        super.handleMessageInfo(msg);
        switch (msg.what)
        {
            case WHAT_GET_URL:{
                // A nonzero result from initVideoMessage means no usable URL, so a toast is shown
                // and nothing is pushed; otherwise the uri entry of the params map it filled
                // becomes currUrl.
                if(msg.arg1 != 0){
                    Toast.makeText(this,R.string.unsupported_video_preview,Toast.LENGTH_SHORT).show();
                    return;
                }
                currUrl = (String) ((Map)msg.obj).get("uri");
                pushTvPlay();
                break;
            }

            // Reposts itself every second until the state is 1 or 5. State 5 ends polling
            // silently; state 1 pauses local playback and opens DesktopContorl with the current
            // file's name, folder path and server. A null binder also ends polling.
            case WHAT_CHECK_STATE: {
                if (localBinder != null) {
                    int state = localBinder.getState();
                    if (state != 1) {
                        if (state != 5) {
                            commHandler.sendEmptyMessageDelayed(WHAT_CHECK_STATE, 1000);
                        }
                    } else {
                        if(mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.pause();
                        }
                        // Falls back to startItemIndex when the player has been released, as
                        // onStop does above API 23.
                        AbsFile playFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(mPlayer != null ? mPlayer.getCurrentMediaItemIndex() : startItemIndex);
                        startActivity(new Intent(this, DesktopContorl.class).putExtra("TYPE", 1).putExtra("fileName",playFile.getFileName()).putExtra("nowFilePath",playFile.getFolder().nodePath()).putExtra("server",playFile.getAttachedServer().saveToString()));
                    }
                }
                break;
            }
        }

    }
    public void playNew(final AbsFile absFile) {

        // initVideoMessage runs on a new thread and fills params; the result and map return
        // through commHandler as WHAT_GET_URL, so currUrl and pushTvPlay are handled there rather
        // than on the worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();

                int result = remoteServer.initVideoMessage(params, absFile);

                Message msg = Message.obtain();
                msg.what = WHAT_GET_URL;
                msg.arg1 = result;
                msg.obj = params;
                commHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}

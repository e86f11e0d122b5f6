/*
 * Plays one stream in a looping ExoPlayer as soon as the activity is created, with 15-second seek
 * steps. An EventLogger attached to its track selector writes playback events to the log. The
 * stream URL comes from the system property wanyoucloud.explayer_url, with a built-in fallback.
 * The player lives from onCreate until onDestroy releases it, and pause and resume leave it
 * unchanged.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.EventLogger;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.exoplayer.ExoMediaSourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放页
 */
public class Explayer2Activity extends BaseActivity {
    private SimpleExoPlayer mPlayer;
    private StyledPlayerView mPlayerView;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DefaultTrackSelector trackSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explayer2);

        //隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //屏幕亮度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 0.9f;
        getWindow().setAttributes(lp);
        initView();
        initPlayer();
    }
    private void initView() {
        mPlayerView = findViewById(R.id.palyer_view);
    }
    private void initPlayer(){

        // Parameters built from this context are applied to the selector before the player exists,
        // so the first track selection already uses them.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(this).build();
        trackSelector = new DefaultTrackSelector(this);
        trackSelector.setParameters(trackSelectorParameters);
        mPlayer = new SimpleExoPlayer.Builder(Explayer2Activity.this)
                .setTrackSelector(trackSelector)
                .setSeekBackIncrementMs(15000)
                .setSeekForwardIncrementMs(15000)
                .build();
        // Options handed to ExoMediaSourceHelper with the URL: cross-protocol redirects allowed
        // and an Authorization header value.
        Map<String,String> map = new HashMap<>();
        map.put("allowCrossProtocolRedirects","true");
        map.put("Authorization","Basic <BASIC_AUTH_CREDENTIALS>");
        getIntent().getStringExtra("real_path");
        mPlayer.addMediaSource(ExoMediaSourceHelper.getInstance(getApplicationContext()).getMediaSource(System.getProperty("wanyoucloud.explayer_url", "https://<USER>:<PASSWORD>@192.168.0.225:441/apps/wanyoucloud/index.php/admin/来自21091116AC的备份/疯狂动物城-中国公映版国语配音2160p.BluRay.REMUX.HEVC.TrueHD.7.1.Atmos-FGT.mkv"),map,false));
        mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

        // Given the track selector, EventLogger can include track details in its log lines.
        mPlayer.addAnalyticsListener(new EventLogger(trackSelector));

        // Set before prepare, so playback starts as soon as enough data is buffered.
        mPlayer.setPlayWhenReady(true);
        mPlayerView.setPlayer(mPlayer);
        mPlayer.prepare();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The only release point; pause and stop leave the player as it is.
        if(mPlayer != null){
            mPlayer.release();
        }
    }
}

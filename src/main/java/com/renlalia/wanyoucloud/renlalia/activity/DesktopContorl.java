/*
 * Remote-control screen for media cast to a UPnP renderer. It builds a playlist of the user's
 * video and audio files, finds the one named by the fileName extra, and drives playback through
 * the ClingUpnpService binder. On a track change, a worker thread resolves a playable URI through
 * the current remote server. The result goes to mHandler on the main thread, which calls the
 * binder's playNew. A broadcast receiver feeds progress, duration and play-state updates back into
 * the seek bar, time text and play button, and moves to the next track at the end. onDestroy
 * undoes the service binding and receiver registration made in onCreate.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.avutil.upnp.service.manager.ClingManager;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogControlDeviceList;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogControlVideo;
import com.renlalia.wanyoucloud.renlalia.preview.utils.Utils;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.SeekBarAndText;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.fourthline.cling.model.meta.Device;

public class DesktopContorl extends AppCompatActivity {
    private static String TAG = "DesktopContorl";
    private ImageView iv_back;
    private ImageView iv_silence;
    private SeekBarAndText seekBarAndText;
    private ImageView control_play, control_last, control_next, control_volumup, control_volumdown, control_menu;
    private String currUrl;
    private TextView control_name;
    AbsServer server;
    private List<AbsFile> list = new ArrayList<>();
    private String NowTime = "";

    public String name;
    private String path;
    private String fileName;

    /**
     * Milliseconds per seek-bar unit, computed from the duration text; getDrawText multiplies it
     * by nowProgress to show the elapsed time.
     */
    private int currTime1;
    /**
     * Index into list of the selected track; Last and Next wrap it around both ends.
     */
    private int nowPosition;
    private AbsFile currFile;
    SmartPath filePath = new SmartPath();

    /**
     * Same value as the 102 literals used in playNew and playNewDevice.
     */
    private static final int WHAT_GET_URL = 102;
    private AbsRemoteServer remoteServer;

    public static final String TYPE = "TYPE";

    private int type = 0;

    /**
     * Runs on the main thread. msg.obj is the map filled by initVideoMessage, and its "uri" entry
     * is the address sent to the renderer. Video and audio names start playback the same way; any
     * other name only updates the title.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_GET_URL) {
                control_name.setText(currFile.getFileName());
                Map map = (Map) msg.obj;
                currUrl = (String) map.get("uri");
                //调用播放
                if (FileUtil_lenovo.checkVideoName(currFile.getFileName())) {
                    localBinder.playNew(currUrl, currFile.getFileName(), 1);
                } else if (FileUtil_lenovo.checkAudioName(currFile.getFileName())) {
                    localBinder.playNew(currUrl, currFile.getFileName(), 1);
                }
            }
        }
    };
    private boolean mute = false; //true 为静音了 false 为有声音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black_desktop), false);
        setContentView(R.layout.desktop_contorl);
        fileName = getIntent().getStringExtra("fileName");
        // Defaults to 2 when the extra is absent.
        type = getIntent().getIntExtra(TYPE, 2);
        //存放列表
        List<AbsFile> filesAndFolders = MySubjects.getInstance().getUserFileSubject().getUserFiles();
        // Keeps only names recognised as video or audio, in the subject's order, so list positions
        // are what Last and Next step through.
        for (AbsFile file : filesAndFolders) {
            if (FileUtil_lenovo.checkVideoName(file.getFileName()) || FileUtil_lenovo.checkAudioName(file.getFileName())) {
                list.add(file);
            }
        }
        //先取出当前播放文件信息
        for (int i = 0; i < list.size(); i++) {
            // When several files share the name, the last match wins; if none matches, nowPosition
            // keeps 0 and currFile stays null.
            if (fileName.equals(list.get(i).getFileName())) {
                nowPosition = i;
                currFile = list.get(nowPosition);
            }
        }
        //获取当前服务器
        remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        initActionBar();
        // Binding completes asynchronously, so localBinder stays null until onServiceConnected;
        // the button handlers check for that.
        bindServices();

        initView();
        initReceiver();

    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zxt.droiddlna.action.play.update");
        intentFilter.addAction("com.zxt.droiddlna.action.pause");
        intentFilter.addAction("com.zxt.droiddlna.action.play");
        intentFilter.addAction("com.zxt.droiddlna.action.stop");
        intentFilter.addAction("com.video.play.error");
        intentFilter.addAction("com.connection.failed");
        intentFilter.addAction("com.transport.info");
        intentFilter.addAction("com.zxt.droiddlna.action.video.play.error");
        intentFilter.addAction("com.zxt.droiddlna.action.audio.play.error");
        // Registered here and unregistered in onDestroy; updatePlayTime dispatches on every action
        // listed above.
        registerReceiver(updatePlayTime, intentFilter);
    }

    private void initView() {
        control_name = (TextView) findViewById(R.id.control_name);
        control_name.setText(fileName);
        control_play = (ImageView) findViewById(R.id.control_play);
        control_play.setOnClickListener(v -> {
            Play();
        });
        control_last = (ImageView) findViewById(R.id.control_last);
        control_last.setOnClickListener(v -> {
            Last();
        });
        control_next = (ImageView) findViewById(R.id.control_next);
        control_next.setOnClickListener(v -> {
            Next();
        });
        control_volumup = (ImageView) findViewById(R.id.control_volumup);
        control_volumup.setOnClickListener(v -> {
            VolumUp();
        });
        control_volumdown = (ImageView) findViewById(R.id.control_volumdown);
        control_volumdown.setOnClickListener(v -> {
            VolumDown();
        });
        seekBarAndText = (SeekBarAndText) findViewById(R.id.seekBarAndText);
        seekBarAndText.setOnSeekBarChangeListener(new PlaySeekBarListener());
        // getDrawText builds the elapsed/total text, e.g. currTime1 1000 and nowProgress 50 give
        // makeTimeString(50000), shown as 00:00:50 followed by NowTime.
        seekBarAndText.setSongTimeCallBack(new SeekBarAndText.SongTimeCallBack() {
            @Override
            public String getSongTime(int progress) {
                return "" + nowProgress;
            }

            @Override
            public String getDrawText() {

                return makeTimeString(currTime1 * nowProgress) + "/" + NowTime;
            }
        });
        control_menu = (ImageView) findViewById(R.id.control_menu);
        control_menu.setOnClickListener(v -> {
            Menu();
        });
    }

    private void Last() {
        if (nowPosition == 0) {
            // From the first track it wraps to the last, e.g. with 5 entries position 0 goes to
            // index 4; playNew runs before nowPosition is updated.
            playNew(list.get(list.size() - 1));
            nowPosition = list.size() - 1;
        } else {
            playNew(list.get(nowPosition - 1));
            nowPosition = nowPosition - 1;
        }
    }

    private void Next() {
        // From the last track it wraps to index 0, e.g. with 5 entries position 4 goes to 0;
        // otherwise the index grows by one.
        if (nowPosition == list.size() - 1 && list.size() > 0) {
            playNew(list.get(0));
            nowPosition = 0;
        } else {
            playNew(list.get(nowPosition + 1));
            nowPosition = nowPosition + 1;
        }
    }

    private void Play() {
        if (localBinder != null) {
            localBinder.play();
        }
    }

    private void VolumUp() {
        if (localBinder != null) {
            localBinder.addVolume();
        }
    }

    private void VolumDown() {
        if (localBinder != null) {
            localBinder.subVolume();
        }
    }

    private void Mutu() {
        if (localBinder != null) {
            // The state flips before the binder call, and the icon then shows the new state.
            mute = !mute;
            localBinder.mute(mute);
            if (mute) {
                iv_silence.setImageResource(R.drawable.ufile_icon_mute_blue);
            } else {
                iv_silence.setImageResource(R.drawable.ufile_icon_mute);
            }
        }

    }

    private void Menu() {
        new DialogControlVideo.Builder(this)
                .setNowFilePath(fileName)
                .setDesktopContorl(this)
                .setLocalBinder(localBinder)
                .show();
    }

    private void initActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // Without an action bar the method returns before the title, mute, back or close buttons
        // are wired.
        if (null == actionBar) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_contorl, new LinearLayout(this), false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
        TextView title = (TextView) view.findViewById(R.id.action_bar_title);
        String name = null;
        Device device = ClingManager.getInstance().getSelectedDevice().getDevice();
        // The title prefers the device's friendly name and falls back to its display string when
        // details or the name are missing.
        if (device.getDetails() != null) {
            name = device.getDetails().getFriendlyName();
        }
        if (name == null) {
            title.setText(device.getDisplayString());
        } else {
            title.setText(name);
        }
        title.setOnClickListener(v -> {
            new DialogControlDeviceList.Builder(this)
                    .setLocalBinder(localBinder)
                    .setDesktopContorl(this)
                    .show();
        });

        iv_silence = findViewById(R.id.iv_silence);
        //静音键
        iv_silence.setOnClickListener(v -> {
            Mutu();

        });

        iv_back = (ImageView) view.findViewById(R.id.iv_action);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(v -> {

            if (localBinder != null) {
                localBinder.setState(3); //如果点了关闭的话则设置状态为3
                localBinder.stop();
            }
            finish();
        });
    }

    //自动播放
    public void playNew(AbsFile file) {
        // currFile and fileName change together, so the title and later playNewDevice calls use
        // the new track.
        currFile = file;
        fileName = currFile.getFileName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                // Blocking lookup done off the main thread; it fills map and returns a code that
                // is stored in arg1.
                int ret = remoteServer.initVideoMessage(map, file);

                Message msg = Message.obtain();
                msg.what = 102;
                msg.arg1 = ret;
                msg.obj = map;
                mHandler.post(() -> {
                    // Drops stale results: if another track was chosen while this one was
                    // resolving, currFile no longer matches and nothing plays, e.g. tapping Next
                    // twice quickly plays only the second file.
                    if (file == currFile) {
                        mHandler.handleMessage(msg);
                    }
                });

            }
        }).start();

    }

    public void playNewDevice(Device device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                // Resolves the current file again so it can be restarted, e.g. after another
                // renderer is picked; unlike playNew, the result is delivered without a staleness
                // check.
                int ret = remoteServer.initVideoMessage(map, currFile);

                Message msg = Message.obtain();
                msg.what = 102;
                msg.arg1 = ret;
                msg.obj = map;
                mHandler.sendMessage(msg);

            }
        }).start();

    }

    private ClingUpnpService.LocalBinder localBinder;
    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set once the service binds; playback calls made before this find it null.
            localBinder = (ClingUpnpService.LocalBinder) service;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    //绑定服务
    private void bindServices() {
        Intent controlIntent = new Intent(this, ClingUpnpService.class);
        bindService(controlIntent, mUpnpServiceConnection, Context.BIND_AUTO_CREATE);

    }

    private boolean isUpdatePlaySeek = true;

    private int allProgress = 0;


    private int nowProgress = 0;

    private BroadcastReceiver updatePlayTime = new BroadcastReceiver() {


        @Override
        public void onReceive(Context ccontext, Intent intent) {
            //进度更新
            if (intent.getAction().equals("com.zxt.droiddlna.action.play.update")) {
                if (isUpdatePlaySeek) {
                    Bundle bundle = intent.getExtras();
                    String TrackDuration = bundle.getString("TrackDuration");
                    String currTime = bundle.getString("RelTime");
                    String nowUrl = bundle.getString("NowUrl");
                    // Both times go through Utils.getRealTime, so the seek-bar max, the progress
                    // and the binder seek values share one unit.
                    allProgress = Utils.getRealTime(TrackDuration);
                    nowProgress = Utils.getRealTime(currTime);
                    // Reaching the full duration moves to the next track; a zero duration is
                    // excluded, so an unknown length does not trigger it.
                    if (allProgress == nowProgress && allProgress != 0) {
                        Next();
                    }
                    // While the user is dragging the thumb, incoming positions do not move it.
                    if (!isTouchSeeked && nowProgress != 0) {
                        seekBarAndText.setProgress(nowProgress);
                    }

                    // Runs once for each new duration string: it sets the max, shows the pause
                    // icon and recomputes currTime1.
                    if (!NowTime.equals(TrackDuration) && allProgress != 0) {
                        control_play.setImageResource(R.drawable.control_pause);
                        seekBarAndText.setMax(allProgress);
                        NowTime = TrackDuration;
                        String[] split = TrackDuration.split(":");
                        if (split.length == 2) {
                            // E.g. "03:20" with allProgress 200 gives (180000 + 20000) / 200 =
                            // 1000 ms per unit; three fields add hours in front.
                            currTime1 = (Integer.valueOf(split[0]) * 60 * 1000 + Integer.valueOf(split[1]) * 1000) / allProgress;
                        } else if (split.length == 3) {
                            currTime1 = (Integer.valueOf(split[0]) * 60 * 60 * 1000 + Integer.valueOf(split[1]) * 60 * 1000 + Integer.valueOf(split[2]) * 1000) / allProgress;
                        }
                    }

                }

            }

            if (intent.getAction().equals("com.zxt.droiddlna.action.pause")) {
                control_play.setImageResource(R.drawable.control_play);
            }
            if (intent.getAction().equals("com.zxt.droiddlna.action.stop")) {
                control_play.setImageResource(R.drawable.control_play);
            }
            if (intent.getAction().equals("com.zxt.droiddlna.action.play")) {
                control_play.setImageResource(R.drawable.control_pause);
            }


            if (intent.getAction().equals("com.transport.info")) {
                initData(intent);

            }
            if (intent.getAction().equals("com.zxt.droiddlna.action.video.play.error")
                    || intent.getAction().equals("com.zxt.droiddlna.action.audio.play.error")) {
                Toast.makeText(DesktopContorl.this, R.string.media_play_err, Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindServices and initReceiver in onCreate.
        unbindService(mUpnpServiceConnection);
        unregisterReceiver(updatePlayTime);
    }

    /**
     * 初始化播放的内容
     */
    private void initData(Intent intent) {

        if (intent == null) {
            Toast.makeText(this, getString(R.string.not_select_dev), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the title text is applied on screen; path and name are just kept in fields.
        this.path = intent.getStringExtra("playURI");
        this.name = intent.getStringExtra("name");
        control_name.setText(name);
    }


    private StringBuilder sFormatBuilder = new StringBuilder();
    private Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private final Object[] sTimeArgs = new Object[3];


    /**
     * <p>Description: 时间格式化<p>
     *
     * @param timeMs 多少毫秒
     * @return 转成后的时间, hh:mm:ss
     */
    private String makeTimeString(int timeMs) {
        // Clears the shared formatter buffer; the result itself is built in a new StringBuilder.
        sFormatBuilder.setLength(0);
        final int totalSeconds = timeMs / 1000;

        // E.g. 3725000 ms gives 3725 seconds, so hours 1, minutes 2, seconds 5 and the result
        // 01:02:05; hours of 10 or more are printed without padding.
        final int seconds = totalSeconds % 3600 % 60;
        final int minutes = (totalSeconds % 3600) / 60;
        final int hours = totalSeconds / 3600;
        sTimeArgs[0] = hours;
        sTimeArgs[1] = minutes;
        sTimeArgs[2] = seconds;
        StringBuilder sb = new StringBuilder();

        // Each field below 10 is zero-padded to two digits, and a zero field is written as 00.
        if ((int) sTimeArgs[0] > 0) {

            //1位数
            if ( (int)sTimeArgs[0]<10){
                sb.append("0" +  (int)sTimeArgs[0]+":");
            }else {
                sb.append(  (int)sTimeArgs[0]+":");
            }
        } else {
            sb.append("00:");
        }
        if ((int) sTimeArgs[1] > 0) {

            //1位数
            if ( (int)sTimeArgs[1]<10){
                sb.append("0" +  (int)sTimeArgs[1]+":");
            }else {
                sb.append(  (int)sTimeArgs[1]+":");
            }

        } else {
            sb.append("00:");
        }
        if ((int) sTimeArgs[2] > 0) {

            //1位数
            if ( (int)sTimeArgs[2]<10){
                sb.append("0" +  (int)sTimeArgs[2]);
            }else {
                sb.append(  (int)sTimeArgs[2]);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();

    }

    /**
     * Set while the thumb is held, so update broadcasts do not fight the drag.
     */
    private boolean isTouchSeeked = false;

    class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Fires for user drags and for setProgress calls from the receiver, so nowProgress
            // follows the bar and the drawn time follows nowProgress.
            nowProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouchSeeked = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only once, on release, using the bar's value in the same unit as the received
            // progress; clearing the flag then lets updates move the bar again.
            int progress = seekBar.getProgress();
            if (localBinder != null) {
                localBinder.seek(progress);
            }
            isTouchSeeked = false;
        }

    }
}

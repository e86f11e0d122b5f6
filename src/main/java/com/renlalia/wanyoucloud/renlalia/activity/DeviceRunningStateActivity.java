/*
 * Shows a device's live status (CPU and memory gauges, uptime, network speeds, system state, fan,
 * up to five disks and other online users) by fetching it from the server and polling every five
 * seconds. onCreate builds the action bar, binds the views, then starts the first fetch with a
 * loading indicator and schedules the poll. Each successful response repopulates every widget and
 * restarts a local once-a-second uptime tick, so the uptime keeps counting between polls and is
 * corrected by each new response. Polling and ticking both run as delayed messages on one Handler
 * and are cancelled in onDestroy.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.bean.DeviceOtherInfoBean;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.widgets.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class DeviceRunningStateActivity extends BaseActivity {
    /**
     * Message codes for mHandler: REFRESH_DEVICE_INFO starts a new fetch,
     * REFRESH_DEVICE_RUNING_TIME advances the shown uptime by one second.
     */
    public static final int REFRESH_DEVICE_INFO=1;//刷新信息
    public static final int REFRESH_DEVICE_RUNING_TIME=2;//刷新运行时间
    private ProgressView mProCpu;
    private ProgressView mProMemory;
    private  TextView mTvUpTime;
    private ImageView mfanStatus;
    private  TextView mTvOutSpeed;
    private  TextView mTvOutSpeedUnit;
    private  TextView mTvInputSpeed;
    private  TextView mTvInputSpeedUnit;
    private TextView mTvSystemState;
    private TextView mTvOnline;
    private RelativeLayout mRlDisk1;
    private RelativeLayout mRlDisk2;
    private RelativeLayout mRlDisk3;
    private RelativeLayout mRlDisk4;
    private RelativeLayout mRlDisk5;
    private TextView mTvDiskTemp1;
    private TextView mTvDiskTemp2;
    private TextView mTvDiskTemp3;
    private TextView mTvDiskTemp4;
    private TextView mTvDiskTemp5;
    private TextView mTvDiskName1;
    private TextView mTvDiskName2;
    private TextView mTvDiskName3;
    private TextView mTvDiskName4;
    private TextView mTvDiskName5;
    /**
     * initView fills these three lists in the same order, disk 1 to disk 5, so index i points at
     * the row, temperature and name views of the same disk slot.
     */
    private List<View>mDiskView=new ArrayList<>();
    private List<TextView>mDiskTemps=new ArrayList<>();
    private List<TextView>mDiskNames=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_running_state);
        initActionbar();
        initView();
        initData();
    }

    private void initView() {
        mProCpu = findViewById(R.id.pro_cpu);
        mProMemory = findViewById(R.id.pro_memroy);
        mTvUpTime = findViewById(R.id.tv_run_time);
        mfanStatus = findViewById(R.id.iv_fan_status);
        mTvOutSpeed = findViewById(R.id.tv_out_speed);
        mTvOutSpeedUnit = findViewById(R.id.tv_out_speed_unit);
        mTvInputSpeed = findViewById(R.id.tv_input_speed);
        mTvInputSpeedUnit = findViewById(R.id.tv_input_speed_unit);
        mTvSystemState=findViewById(R.id.tv_system_state);
        mTvOnline=findViewById(R.id.tv_online);
        mRlDisk1=findViewById(R.id.rl_disk1);
        mRlDisk2=findViewById(R.id.rl_disk2);
        mRlDisk3=findViewById(R.id.rl_disk3);
        mRlDisk4=findViewById(R.id.rl_disk4);
        mRlDisk5=findViewById(R.id.rl_disk5);
        mTvDiskName1=findViewById(R.id.tv_disk_name1);
        mTvDiskName2=findViewById(R.id.tv_disk_name2);
        mTvDiskName3=findViewById(R.id.tv_disk_name3);
        mTvDiskName4=findViewById(R.id.tv_disk_name4);
        mTvDiskName5=findViewById(R.id.tv_disk_name5);
        mTvDiskTemp1=findViewById(R.id.tv_disk_temp1);
        mTvDiskTemp2=findViewById(R.id.tv_disk_temp2);
        mTvDiskTemp3=findViewById(R.id.tv_disk_temp3);
        mTvDiskTemp4=findViewById(R.id.tv_disk_temp4);
        mTvDiskTemp5=findViewById(R.id.tv_disk_temp5);
        // Clearing before adding keeps each list at exactly five entries even if initView runs
        // again.
        mDiskView.clear();
        mDiskView.add(mRlDisk1);
        mDiskView.add(mRlDisk2);
        mDiskView.add(mRlDisk3);
        mDiskView.add(mRlDisk4);
        mDiskView.add(mRlDisk5);
        mDiskTemps.clear();
        mDiskTemps.add(mTvDiskTemp1);
        mDiskTemps.add(mTvDiskTemp2);
        mDiskTemps.add(mTvDiskTemp3);
        mDiskTemps.add(mTvDiskTemp4);
        mDiskTemps.add(mTvDiskTemp5);
        mDiskNames.clear();
        mDiskNames.add(mTvDiskName1);
        mDiskNames.add(mTvDiskName2);
        mDiskNames.add(mTvDiskName3);
        mDiskNames.add(mTvDiskName4);
        mDiskNames.add(mTvDiskName5);
    }

    /**
     * The first fetch shows the loading indicator; the poll message fires five seconds later and
     * from then on reposts itself.
     */
    private void initData() {
        getDeviceOtherInfo(true);
        mHandler.sendEmptyMessageDelayed(REFRESH_DEVICE_INFO,5000);
    }

    private void initActionbar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The throwaway LinearLayout parent with attachToRoot false lets the inflater build
            // layout params for the root without attaching it anywhere; the action bar then hosts
            // it as its custom view.
            View contentView = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(contentView);
            ImageView ivAction = (ImageView) contentView.findViewById(R.id.iv_action);
            ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView textView = (TextView) contentView.findViewById(R.id.title);
            TextView tvRight = (TextView) contentView.findViewById(R.id.tv_right);
            // Only the back icon stays visible; the shared layout's title and right-hand text are
            // hidden on this screen.
            textView.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);
        }
    }
    /**
     * Holds the last parsed response and the uptime counters; the counters are seeded from each
     * response and then advanced by the REFRESH_DEVICE_RUNING_TIME tick.
     */
    DeviceOtherInfoBean deviceOtherInfoBean;
    private int day;
    int hours;
    int minutes;
    int seconds;
    /**
     * isShowLoading is handed to MyObserver: true for the first call from initData, false for the
     * silent polls from mHandler.
     */
    public void getDeviceOtherInfo(boolean isShowLoading){
        RequestUtils.getDeviceOtherInfo(this, Configurations.getUserToken(this),
                new MyObserver(this,isShowLoading) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // A poll's response can arrive after the user has left the screen, so it
                        // stops here before touching the views of a finishing activity.
                        if(isFinishing()){
                            return;
                        }
                        deviceOtherInfoBean= new Gson().fromJson(jsonObject, DeviceOtherInfoBean.class);
                        if(deviceOtherInfoBean==null){
                            return;
                        }
                        mProCpu.setProgress(deviceOtherInfoBean.getCpu());
                        mProMemory.setProgress(deviceOtherInfoBean.getMemory());
                        day=deviceOtherInfoBean.getUptime().getDays();
                        hours=deviceOtherInfoBean.getUptime().getHours();
                        minutes=deviceOtherInfoBean.getUptime().getMinutes();
                        // The cast narrows getSeconds to int so the tick arithmetic in mHandler
                        // works on plain ints.
                        seconds=(int)deviceOtherInfoBean.getUptime().getSeconds();
                        mTvUpTime.setText(day+"天"+":"+hours+"小时"+":"+minutes+"分"+":"+seconds+"秒");
                        // Removing the pending tick before posting a new one matters: otherwise
                        // each poll would start another self-reposting chain and the clock would
                        // advance several seconds per tick.
                        mHandler.removeMessages(REFRESH_DEVICE_RUNING_TIME);
                        mHandler.sendEmptyMessageDelayed(REFRESH_DEVICE_RUNING_TIME,1050);
                        mTvOutSpeed.setText(deviceOtherInfoBean.getNetwork().getOutSpeedVal());
                        mTvOutSpeedUnit.setText(deviceOtherInfoBean.getNetwork().getOutSpeedUnit());
                        mTvInputSpeed.setText(deviceOtherInfoBean.getNetwork().getInputSpeedVal());
                        mTvInputSpeedUnit.setText(deviceOtherInfoBean.getNetwork().getInputSpeedUnit());
                        mTvSystemState.setText(deviceOtherInfoBean.getLabelSystemStatus());
                        // An empty status hides the icon, and INVISIBLE keeps its layout space. A
                        // status equal to the not-running literal dims it to half opacity. Any
                        // other value shows it fully.
                        if(TextUtils.isEmpty(deviceOtherInfoBean.getFanStatus())){
                            mfanStatus.setVisibility(View.INVISIBLE);
                        }else{
                            mfanStatus.setVisibility(View.VISIBLE);
                            if("未运行".equals(deviceOtherInfoBean.getFanStatus())){
                                Log.e(BaseActivity.class.getSimpleName(),"未运行");
                                mfanStatus.setAlpha(0.5f);
                            }else{
                                mfanStatus.setAlpha(1f);
                                Log.e(BaseActivity.class.getSimpleName(),"运行");
                            }
                        }
                        // All five rows are hidden first so that slots left over from an earlier
                        // response with more disks disappear. Then one row per reported disk is
                        // shown and filled by index, which assumes at most five disks.
                        for(int i=0;i<mDiskView.size();i++){
                            mDiskView.get(i).setVisibility(View.GONE);
                        }
                        for(int i=0;i<deviceOtherInfoBean.getDiskInfo().size();i++){
                            mDiskView.get(i).setVisibility(View.VISIBLE);
                            mDiskTemps.get(i).setText(deviceOtherInfoBean.getDiskInfo().get(i).getTemp());
                            mDiskNames.get(i).setText(deviceOtherInfoBean.getDiskInfo().get(i).getName());
                        }
                        // Users are joined as name-mobile, one per line, so users (a, 111) and (b,
                        // 222) give "a-111\nb-222". A null or empty list shows the fixed
                        // no-other-users text instead.
                        if(deviceOtherInfoBean.getOnlineuser()!=null&&deviceOtherInfoBean.getOnlineuser().size()>0){
                            String online="";
                            for (int j=0;j<deviceOtherInfoBean.getOnlineuser().size();j++){
                                if(j==0){
                                    online=deviceOtherInfoBean.getOnlineuser().get(j).getUsername()+"-"+deviceOtherInfoBean.getOnlineuser().get(j).getMobile();
                                }else{
                                    online=online+"\n"+deviceOtherInfoBean.getOnlineuser().get(j).getUsername()+"-"+deviceOtherInfoBean.getOnlineuser().get(j).getMobile();
                                }
                            }
                            mTvOnline.setText(online);
                        }else{
                            mTvOnline.setText("暂无其他用户在线");
                        }
                    }

                    // A failure changes nothing on screen: the previous values stay, and polling
                    // continues because REFRESH_DEVICE_INFO is reposted before each fetch.
                    @Override
                    public void onFailure(Throwable e, String errorMsg) {

                    }
                });
    }
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it
     * processes messages on the main thread, where the views may be updated.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_DEVICE_INFO:
                    // Reposting before fetching keeps the five-second poll going whether or not
                    // the request succeeds.
                    mHandler.sendEmptyMessageDelayed(REFRESH_DEVICE_INFO,5000);
                    getDeviceOtherInfo(false);//刷新信息
                    break;
                case REFRESH_DEVICE_RUNING_TIME:
                    // Seconds carry into minutes, minutes into hours and hours into days, and each
                    // later check sees the value the earlier one just carried. Example: day 0, 23
                    // h 59 min 59 s. Seconds resets to 0 and minutes reaches 60, which resets it
                    // and makes hours 24, which resets hours and makes day 1.
                    if(seconds<59){
                        seconds++;
                    }else{
                        seconds=0;
                        minutes++;
                    }
                    if(minutes==60){
                        minutes=0;
                        hours++;
                    }
                    if(hours==24){
                        day++;
                        hours=0;
                    }
                    mTvUpTime.setText(day+"天"+":"+hours+"小时"+":"+minutes+"分"+":"+seconds+"秒");
                    // Reposting every 1050 ms keeps the clock running until the next response
                    // restarts it or onDestroy removes it.
                    mHandler.sendEmptyMessageDelayed(REFRESH_DEVICE_RUNING_TIME,1050);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both pending messages ends the poll and tick chains, so this handler runs no
        // more fetches or view updates for the destroyed activity.
        if (mHandler!=null){
            mHandler.removeMessages(REFRESH_DEVICE_INFO);
            mHandler.removeMessages(REFRESH_DEVICE_RUNING_TIME);
        }
    }
}

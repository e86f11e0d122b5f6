/*
 * Splash screen that decides where the app goes at start. With a gesture or fingerprint lock it
 * opens the login screen in lock mode. With remembered credentials it signs in in the background
 * and opens the main screen. Otherwise it opens the login screen after a short pause. Navigation
 * is driven by delayed messages that MyHandler passes back to handleMessageInfo, while autoLogin
 * fills the shared CommonData connection fields that userLogin then reads to run the version
 * check, sign-in and user-config fetch as one Observable emitting a single result code.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ActivityLauncher extends BaseActivity {

    /**
     * Message codes handled in handleMessageInfo: LAUNCH_MSG opens the login screen with TYPE 0,
     * LAUNCH_AUTO_LOGIN opens it with TYPE 4, and LAUNCH_FINISH only closes this screen.
     */
    private static final int LAUNCH_MSG = 10001;
    private static final int LAUNCH_AUTO_LOGIN = 10002;
    private static final int LAUNCH_FINISH = 10003;

    private static final int LAUNCH_DELAY = 2000;

    /**
     * Prefixes that autoLogin stores into CommonData.HTTP, picked by the saved HTTPS setting that
     * ActivityLoginSet toggles.
     */
    private static final String PROTOCOL_HTTP = "http://";
    private static final String PROTOCOL_HTTPS = "https://";

    /**
     * Created by initHandler in onCreate; every delayed send depends on it being set first, and
     * onDestroy drains it.
     */
    public MyHandler commHandler;//用于处理消息传递

    // debug tag
    private static final String TAG = "LAUNCHER";
    private CommonDialog mCommonDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch intent only brings an existing task to the front, this extra instance
        // closes at once, so the screens already running stay as they were.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_launcher);

        initHandler();
        // Either lock skips the background sign-in: after 1.5 s, LAUNCH_AUTO_LOGIN opens the login
        // screen with TYPE 4.
        if (Configurations.getGestureLock(this))
        {
            commHandler.sendEmptyMessageDelayed(LAUNCH_AUTO_LOGIN, 1500);
            return;
        }
        if (Configurations.getFingerLock(this))
        {
            commHandler.sendEmptyMessageDelayed(LAUNCH_AUTO_LOGIN, 1500);
            return;
        }
        // The 10 s LAUNCH_MSG is a fallback that opens the login screen if sign-in has not left
        // this screen by then; MyHandler drops messages that arrive once the activity is
        // finishing.
        if (Configurations.getRememberLogin(this)) {
            commHandler.sendEmptyMessageDelayed(LAUNCH_MSG, 10000);
            autoLogin();
        } else {
            commHandler.sendEmptyMessageDelayed(LAUNCH_MSG, 1500);
        }
    }



    /**
     * Checks that IP, port, user name and password are all saved. The first empty one schedules
     * LAUNCH_MSG after 1 s, which fires before the 10 s fallback already queued, so the user lands
     * on the login screen.
     */
    private void autoLogin(){
        String ip = Configurations.getLoginIp(this);
        if(TextUtils.isEmpty(ip)){
            commHandler.sendEmptyMessageDelayed(LAUNCH_MSG, 1000);
            return ;
        }
        String port = Configurations.getLoginPort(this);
        if(TextUtils.isEmpty(port)){
            commHandler.sendEmptyMessageDelayed(LAUNCH_MSG, 1000);
            return ;
        }
        String name = Configurations.getLoginUserName(this);
        if(TextUtils.isEmpty(name)){
            commHandler.sendEmptyMessageDelayed(LAUNCH_MSG, 1000);
            return ;
        }
        String pwd = Configurations.getLoginPassword(this);
        if(TextUtils.isEmpty(pwd)){
            commHandler.sendEmptyMessageDelayed(LAUNCH_MSG, 1000);
            return ;
        }
        // The shared connection fields are set here, before userLogin builds its request URLs from
        // CommonData.
        CommonData.URL = ip;
        CommonData.PORT = port;

        String deviceSN = Configurations.getDeviceSN(BaseApplication.getThis());
        // A device serial is generated once as a random UUID and persisted, so later launches
        // reuse the same value.
        if (TextUtils.isEmpty(deviceSN)) {
            UUID uuid = UUID.randomUUID();
            deviceSN = uuid.toString();
            Configurations.setDeviceSN(BaseApplication.getThis(), deviceSN);
        }
        if (Configurations.getLoginCheckHttps(this)) {
            CommonData.HTTP = PROTOCOL_HTTPS;
        } else {
            CommonData.HTTP = PROTOCOL_HTTP;
        }

        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.showLoadingDialog();
        userLogin(name,pwd);
    }

    /**
     * Each emitter branch emits exactly one code and completes: -4 for an empty version reply,
     * -1/-2/-3 echoed from the version check, -3 for an empty token or missing user configs, 24
     * for that token reply, and 1 only after every step passes. Only 1 reaches the main screen;
     * every other code reopens the login screen with TYPE 0.
     */
    public void userLogin(String name,String pwd){
        RequestUtils.reset();
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.showLoadDialog(getString(R.string.logging_in), false);
        Observable.create((ObservableOnSubscribe<Integer>) e -> {
            //检测版本号
            String apiVersionStr = HttpUtils.checkApi(CommonData.getServerUrlPort() + "/wanyoucloud/index.php/?controller=deviceBaseinfo&operate=getSupportApiVerList");

            if(TextUtils.isEmpty(apiVersionStr)) {
                e.onNext(-4);
                e.onComplete();
                return;
            }
            if("-1".equals(apiVersionStr)){
                e.onNext(-1);
                e.onComplete();
                return;
            }
            if("-2".equals(apiVersionStr)){
                e.onNext(-2);
                e.onComplete();
                return;
            }
            if("-3".equals(apiVersionStr)){
                e.onNext(-3);
                e.onComplete();
                return;
            }
            //登录
            CommonData.commonUrlPart1 = "/wanyoucloud/" + CommonData.COMMON_API_VERSION + "/index.php/";
            String loginToken = HttpUtils.getLoginToken(name, pwd,
                    CommonData.getServerAddress() + "?controller=user&operate=signin");
            if (TextUtils.isEmpty(loginToken)) {
                e.onNext(-3);
                e.onComplete();
                return;
            }
            if("24".equals(loginToken)){
                e.onNext(24);
                e.onComplete();
                return;
            }

            // 登录成功 创建server服务
            MySubjects.getInstance().getServerSubject().setCurrentServer(
                    new CommonProtocolServer.Builder(getApplicationContext())
                            .setHost(CommonData.getServerUrl())
                            .setAlias("webdavserver").setType(1400)
                            .setPort(CommonData.PORT)
                            .setUser(name)
                            .setPS(pwd)
                            .setAnonymous(false)
                            .build());

            //登录验证成功后 获取回收站地址 和个人保险箱路径和真实路径
            CommonData.userConfigsData = HttpUtils.getUserConfigs();
            // Missing user configs end the attempt with -3, just like an empty token.
            if (CommonData.userConfigsData == null) {
                e.onNext(-3);
                e.onComplete();
                return;
            }
            // The recycle path is passed as both path arguments of the SmartPath.
            CommonData.recycleDir = new SmartPath(CommonData.userConfigsData.getRecycleSpacePath(), CommonData.userConfigsData.getRecycleSpacePath(), true);
            // 将配置的保险箱存入本地
            String userUrl = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString();
            // The current server set above must already exist, because its saveToString value
            // fills both URL fields of the saved entry; the private space path and its real path
            // come from the fetched configs.
            Configurations.setBackupPathEntity(new BackupPathEntity(userUrl, userUrl,"","","","", CommonData.userConfigsData.getPrivateSpacePath(), CommonData.userConfigsData.getPrivateSpaceRealPath()), ActivityLauncher.this);
            e.onNext(1);//登录成功
            e.onComplete();
        }).compose(RxHelper.observableIO2Main(this)).subscribe(code -> {
            if (mCommonDialog != null) {
                mCommonDialog.dismissLoadingDialog();
            }
            if (code == 1) {//登录成功
                startActivity(new Intent(this, ActivityMain.class));
                overridePendingTransition(R.anim.fade_in_lenovo, R.anim.fade_out_lenovo);
                // finishAffinity closes this screen and the rest of its task below the main
                // screen, so Back from the main screen does not return here.
                finishAffinity();
            } else {//登录失败
                toLogin(0);
            }
        }, e -> {
            if (mCommonDialog != null) {
                mCommonDialog.dismissLoadingDialog();
            }
            ToastTool.errorShow(getString(R.string.login_failed), this);
        });


    }


    /**
     * NEW_TASK with CLEAR_TASK makes the login screen the only activity in a fresh task; TYPE
     * carries 0 from the timeout or a failed sign-in and 4 from the lock paths.
     */
    private void toLogin(int status){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("TYPE",status);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_lenovo, R.anim.fade_out_lenovo);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash can't be left in the middle of launching.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all queued messages keeps a delayed LAUNCH_* from acting on a destroyed
        // activity.
        if (null != commHandler) {//若commHandler不为空
            commHandler.removeCallbacksAndMessages(null);//将commHandler中的消息清空，还可以防止内存泄漏
        }
    }


    //通过弱引用方式定义一个Handler内部类
    public static class MyHandler extends Handler{
        //定义弱引用实例
        private WeakReference<ActivityLauncher> mBaseActivityWeakReference;

        /**
         * Holds the activity only weakly, so messages delayed by up to 10 s don't keep a closed
         * activity alive.
         */
        public MyHandler(ActivityLauncher baseActivity){
            mBaseActivityWeakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns null once the activity has been collected, and such messages are then
            // ignored.
            ActivityLauncher baseActivity = mBaseActivityWeakReference.get();
            super.handleMessage(msg);
            if (null != baseActivity && !baseActivity.isFinishing()){//若baseActivity不为空，并且baseActivity不是正在finish都要执行handleMessageInfo方法的实现
                baseActivity.handleMessageInfo(msg);
            }
        }
    }

    @Override
    public void handleMessageInfo(Message msg) {

        switch (msg.what) {
            case LAUNCH_MSG:
                Log.e(TAG, "LAUNCH_MSG");
                toLogin(0);
                break;
            case LAUNCH_AUTO_LOGIN:
                toLogin(4);
                break;
            case LAUNCH_FINISH:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initHandler() {
        // Must run before any delayed send in onCreate, since those calls use commHandler.
        commHandler = new MyHandler(ActivityLauncher.this);
    }


}

/*
 * Base for fragment activities that, on creation, loads app configuration, paints the status bar
 * white and registers with RxBus, and on destruction clears queued handler messages and
 * unregisters. Resources are reset to the default font scale and the app-chosen locale whenever
 * either has drifted. A subclass that calls initHandler gets a MyHandler that routes messages back
 * through handleMessageInfo, where CLOSE_LOADING dismisses the lazily created loading dialog.
 * getAuthorization builds a Basic authorization value from the account of the current remote
 * server.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.rxbus.RxBus;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import java.lang.ref.WeakReference;

import jcifs.util.Base64;

public abstract class BaseFragmentActivity extends RxFragmentActivity {

    public static final String TAG = "BaseFragmentActivity";
    /**
     * Message code handled by handleMessageInfo; it is an instance field, so subclasses can send
     * it through commHandler.
     */
    public int CLOSE_LOADING = 100001;
    /**
     * Stays null until initHandler is called, which is why onDestroy checks it before clearing.
     */
    public MyHandler commHandler;
    private CommonDialog mCommonDialog;

    public static final String CLOSE_ALL = "CLOSE_ALL\n";

    public static final String ACTION_CLOSE = "ACTION_CLOSE" ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加载数据
        Configurations.loadData(this, true);

        //状态栏颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        RxBus.get().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(commHandler != null) {
            // Dropping every queued message and callback stops MyHandler from delivering to a
            // destroyed activity.
            commHandler.removeCallbacksAndMessages(null);
        }
        RxBus.get().unRegister(this);
    }

    /**
     * 固定字体大小为默认值，并使用应用设定的语言
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        // Resets only when something differs, e.g. a system font scale of 1.15 or a locale other
        // than Configurations.getCurLocale, so an unchanged configuration is not rebuilt on every
        // resource read.
        if ((res.getConfiguration().fontScale != 1 || !res.getConfiguration().locale.equals(Configurations.getCurLocale(BaseFragmentActivity.this)))) {
            // 非默认值
            Configuration config = new Configuration();
            // setToDefaults brings fontScale back to 1 before the app locale is applied on top.
            config.setToDefaults();
            config.locale = Configurations.getCurLocale(BaseFragmentActivity.this);
            res.updateConfiguration(config, res.getDisplayMetrics());

        }
        return res;
    }


    /**
     * handler信息接收
     */
    public void handleMessageInfo(Message msg) {
        if(msg.what == CLOSE_LOADING) {
            closeLoading();
        }
    }

    /**
     * 初始化handler
     */
    protected void initHandler() {
        commHandler = new MyHandler(this);
    }


    /**
     * 显示加载对话框
     */
    private void showLoading() {
        // The dialog is created on first use and reused afterwards.
        if(mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.showLoadingDialog();
    }

    /**
     * 隐藏加载对话框
     */
    public void closeLoading() {
        // Nothing to dismiss if showLoading never ran.
        if(mCommonDialog == null) {
            return;
        }
        mCommonDialog.dismissLoadingDialog();
    }


    /**
     * 给出AUTHOR KEY
     */
    public String getAuthorization() {
        AbsRemoteServer remoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        if(remoteServer instanceof  CommonProtocolServer) {
            CommonProtocolServer cps = (CommonProtocolServer) remoteServer;
            // A null or anonymous account, or a server that is not a CommonProtocolServer, falls
            // through to the empty string below.
            if(cps.getAccountInfo() != null && !cps.getAccountInfo().isAnonymous()){
                return "Basic "+ basicAuth(cps.getAccountInfo().getUser(),cps.getAccountInfo().getPassword());
            }
        }
        // anonymous
        return "";
    }

    private String basicAuth(String user, String password){
        // Joins the credentials as user:password before encoding, e.g. user a and password b give
        // the bytes of "a:b"; getBytes uses the platform default charset.
        String auth = user + ":" + password;
        String encoded = Base64.encode(auth.getBytes());
        return encoded;
    }

    /**
     * 定义handler
     */
    public static class MyHandler extends Handler {
        /**
         * A weak reference lets a finished activity be collected while messages are still queued.
         */
        private WeakReference<BaseFragmentActivity> mBaseActivityWeakReference;

        public MyHandler(BaseFragmentActivity activity) {
            mBaseActivityWeakReference = new WeakReference<BaseFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseFragmentActivity baseActivity = mBaseActivityWeakReference.get();
            // Messages that arrive after the activity is gone or finishing are ignored.
            if(baseActivity != null) {
                if(!baseActivity.isFinishing()) {
                    baseActivity.handleMessageInfo(msg);
                }
            }

        }

    }
}

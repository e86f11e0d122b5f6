/*
 * Base activity that loads Configurations, colours the status bar white and forces the app's
 * locale onto its resources. It offers showLoading and closeLoading around one lazily created
 * CommonDialog. A weak-referenced MyHandler, recreated in each onStart, passes messages to
 * handleMessageInfo, where CLOSE_LOADING closes that dialog. It also builds a Basic authorization
 * header from the current server's account.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import com.trello.rxlifecycle2.components.RxActivity;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import java.lang.ref.WeakReference;

import jcifs.util.Base64;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends RxActivity {
    public static final String TAG = "BaseActivity";

    protected View statusBarView;
    protected boolean isinitStatusBar = true;

    protected RxActivity mcontext;

    private CommonDialog mCommonDialog;

    /**
     * Message code 100001, which handleMessageInfo treats as a request to close the loading
     * dialog.
     */
    public int CLOSE_LOADING = 1000 * 100 + 1;

    /**
     * Recreated in every onStart; onDestroy clears its queue.
     */
    public MyHandler commHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configurations.loadData(this, true);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        mcontext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none reach the activity after it is destroyed; the loading
        // dialog is then closed.
        if (commHandler != null) {
            commHandler.removeCallbacksAndMessages(null);
        }
        closeLoading();
    }

    /**
     * Holds the activity weakly, so queued messages do not keep it alive. A message is dropped if
     * the activity was collected or is finishing.
     */
    public static class MyHandler extends Handler {

        private WeakReference<BaseActivity> mBaseActivityWeakReference;

        public MyHandler(BaseActivity baseActivity) {
            this.mBaseActivityWeakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = mBaseActivityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.handleMessageInfo(msg);
            }

        }
    }

    /**
     * 根据软件当前的语言和默认字体缩放来调整资源配置.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Resets the configuration when the font scale is not 1.0 or the locale differs from the
        // app's choice. setToDefaults also puts fontScale back to 1, so the system font size is
        // ignored.
        if (resources.getConfiguration().fontScale != 1.0f || !resources.getConfiguration().locale.equals(Configurations.getCurLocale(this))) {
            Configuration c = new Configuration();
            c.setToDefaults();
            c.locale = Configurations.getCurLocale(this);
            resources.updateConfiguration(c, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHandler();
    }

    /**
     * Subclasses can override this to handle their own codes; the base only handles CLOSE_LOADING.
     */
    public void handleMessageInfo(Message msg) {
        if (msg.what == CLOSE_LOADING) {
            if (mCommonDialog != null) {
                mCommonDialog.dismissLoadingDialog();
            }
        }
    }


    /**
     * 初始化handle,主要用于加载,关闭dialog
     */
    protected void initHandler() {
        commHandler = new BaseActivity.MyHandler(this);
    }

    public void showLoading() {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.showLoadingDialog();
    }

    public void closeLoading() {
        if (mCommonDialog == null) {
            return;
        }
        mCommonDialog.dismissLoadingDialog();
    }

    /**
     * 获取Basic认证头.
     */
    public String getAuthorization() {
        // Returns "" when the server is not a CommonProtocolServer, has no account info, or the
        // account is anonymous.
        AbsRemoteServer mCurrentRemoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        if (mCurrentRemoteServer instanceof CommonProtocolServer) {
            CommonProtocolServer mCurrentCommonProtocolServer = (CommonProtocolServer) mCurrentRemoteServer;
            if (mCurrentCommonProtocolServer.getAccountInfo() == null
                    || mCurrentCommonProtocolServer.getAccountInfo().isAnonymous()) {
                return "";
            }
            String authentications = "Basic " + basicAuth(mCurrentCommonProtocolServer.getAccountInfo().getUser(),
                    mCurrentCommonProtocolServer.getAccountInfo().getPassword());
            return authentications;
        }
        return "";

    }

    /**
     * Joins user and password with ":" and Base64-encodes the bytes in the platform's default
     * charset; for example, user "a" and password "b" give "YTpi".
     */
    private String basicAuth(String username, String password) {
        String str = username + ":" + password;
        return Base64.encode(str.getBytes());
    }
}

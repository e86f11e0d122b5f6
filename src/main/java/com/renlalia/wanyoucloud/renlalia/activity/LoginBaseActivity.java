/*
 * Base activity that gives subclasses a Handler holding only a weak reference to the activity, so
 * queued messages do not keep the activity reachable.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.os.Handler;
import android.os.Message;

import com.trello.rxlifecycle2.components.RxActivity;

import java.lang.ref.WeakReference;

class LoginBaseActivity extends RxActivity {

    public MyHandler commHandler;
    public static final int REFRESH_VPN_TOKEN = 2001;

    /**
     * commHandler stays null until this is called.
     */
    protected void initHandler() {
        commHandler = new MyHandler(this);
    }

    /**
     * Override point for handled messages. Here REFRESH_VPN_TOKEN and every other code do nothing.
     */
    public void handleMessageInfo(Message msg) {
        int what = msg.what;
        switch (what) {
            case REFRESH_VPN_TOKEN:
                break;
        }
    }

    public static class MyHandler extends Handler {
        private WeakReference<LoginBaseActivity> mBaseActivityWeakReference;

        public MyHandler(LoginBaseActivity baseActivity) {
            mBaseActivityWeakReference = new
                    WeakReference<LoginBaseActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped if the activity has been collected or is finishing.
            LoginBaseActivity baseActivity = mBaseActivityWeakReference.get();
            if (baseActivity != null) {
                if (!baseActivity.isFinishing()) {
                    baseActivity.handleMessageInfo(msg);

                }
            }
        }
    }

}

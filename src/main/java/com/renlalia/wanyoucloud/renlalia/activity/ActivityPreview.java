/*
 * Opens the upload-server layout with a custom action-bar title and keeps the current remote
 * server, taken from the shared server subject, in mServer.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

public class ActivityPreview extends BaseActivity {

    /**
     * initData reads this extra, but mServer comes from the server subject, not from the extra's
     * value.
     */
    public static final String KEY_SERVER_STR = "KEY_SERVER_STR";

    private AbsRemoteServer mServer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_server);
        initData();
        initActionBar();
        initView();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View actionView  = LayoutInflater.from(this).inflate(R.layout.action_bar_title_navi, new LinearLayout(this), false);
            // DISPLAY_SHOW_CUSTOM leaves only the custom view shown in the action bar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(actionView);
            TextView tvTitle = actionView.findViewById(R.id.tv_title);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // With no intent, mServer stays null.
        if (intent != null) {
            String server = intent.getStringExtra(KEY_SERVER_STR);
            mServer =  MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();

        }
    }

    private void initView() {

    }
}

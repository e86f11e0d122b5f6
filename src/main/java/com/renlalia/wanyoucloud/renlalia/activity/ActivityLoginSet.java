/*
 * Login settings screen with three toggles (HTTPS, remembering IP and account, identity checking),
 * each saved to Configurations as soon as it changes. The identity check depends on HTTPS:
 * switching HTTPS off also forces the check off and reconfigures the HTTP client, and switching
 * the check on while HTTPS is off is undone. Leaving by the Back key or by the action-bar icon
 * returns RESULT_OK.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

public class ActivityLoginSet extends BaseActivity implements ViewSettingItemToggle.OnToggleListener {


    ViewSettingItemToggle vt_https;
    ViewSettingItemToggle vt_ip;
    ViewSettingItemToggle vt_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_set);

        initActionBar();
        initView();

    }

    /**
     * The toggles show the stored values; ActivityLauncher reads the HTTPS one to choose the
     * protocol prefix for auto sign-in.
     */
    private void initView()
    {
        vt_https = findViewById(R.id.vt_https);
        vt_ip = findViewById(R.id.vt_ip);
        vt_check = findViewById(R.id.vt_check);

        vt_https.setOnToggleListener(this);
        vt_ip.setOnToggleListener(this);
        vt_check.setOnToggleListener(this);
        vt_ip.setValue(Configurations.getRememberIpAccount(this));
        vt_check.setValue(Configurations.getCheckIdentify(this));
        vt_https.setValue(Configurations.getLoginCheckHttps(this));

    }

    /**
     * Without an action bar nothing is set up here, leaving only the Back key as a way out.
     */
    private void initActionBar()
    {
        ActionBar ab = getActionBar();
        if(null == ab)
        {
            return;
        }
        View   view= LayoutInflater.from(this).inflate(R.layout.action_bar_title_navi, new LinearLayout(this), false);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(view);
        ImageView iv_act = view.findViewById(R.id.iv_action);
        iv_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        TextView  tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.login_set);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onToggle(View view, boolean y) {
        switch (view.getId()){
            // Turning HTTPS on only stores the flag; the HTTP client is reconfigured in this
            // branch only when HTTPS goes off, together with clearing the identity check.
            case R.id.vt_https:
                Configurations.setLoginCheckHttps(this, y);
                if (!y) {
                    vt_check.setValue(false);
                    Configurations.setCheckIdentify(this, false);
                    BaseApplication.getThis().okhttpSet(y);
                }
                break;
            case R.id.vt_ip:
                Configurations.setRememberIpAccount(this, y);
                break;
            // The check can only be on together with HTTPS, so otherwise the toggle is reset and
            // false is saved. When it is allowed, okhttpSet gets the new value before the value is
            // stored.
            case R.id.vt_check:
                Log.e("TAGG", "vt_check:" + vt_https.getValue());
                if (!vt_https.getValue()) {
                    vt_check.setValue(false);
                    Configurations.setCheckIdentify(this, false);
                    return;
                }
                BaseApplication.getThis().okhttpSet(y);
                Configurations.setCheckIdentify(this, y);
                break;

        }

    }
}

/*
 * Shows an about screen with the app's version and three rows that open web pages. onCreate
 * replaces the action bar with a custom view whose back icon closes the screen. It then looks up
 * the views and registers this activity as their click listener. Finally it writes the installed
 * package's version name, prefixed with "v", into the version text. Each row's click opens
 * ShowWebActivity with a "url" and a "title" extra. initView must run before initData, because
 * initData writes into tv_version, which initView looks up.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemNavigation;

import java.util.HashMap;

/**
 * 关于界面
 *
 */
public class ActivityAbout extends BaseActivity implements ViewSettingItemNavigation.OnNavigatedListener, View.OnClickListener {
    public static final String TAG = "ActivityAbout";
    TextView tv_version;
    private ViewSettingItemNavigation mViewSetPrivacy;
    private ViewSettingItemNavigation mViewSetService;
    private ViewSettingItemNavigation mViewSetVisitUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, or every findViewById there would return
        // null.
        setContentView(R.layout.activity_about);
        initActionbar();
        initView();
        initData();
    }


    private void initActionbar() {
        // getActionBar returns null when the theme has no action bar; the custom title and back
        // button are then skipped and only the layout shows.
        ActionBar ab = getActionBar();
        if (ab != null) {
            // The throwaway LinearLayout, with attachToRoot false, only supplies layout params for
            // the inflated root; nothing is attached to it before the view goes to the action bar.
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            // Passing only DISPLAY_SHOW_CUSTOM clears the other display options, so the default
            // title and home views give way to the custom view.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(view);
            ImageView iconBack = (ImageView) view.findViewById(R.id.iv_action);
            iconBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView tv_right = view.findViewById(R.id.tv_right);
            title.setText(R.string.about_me);
            tv_right.setVisibility(View.GONE);

        }

    }

    private void initView() {
        tv_version = findViewById(R.id.tv_version);
        mViewSetPrivacy = findViewById(R.id.view_set_privacy);
        mViewSetService = findViewById(R.id.view_set_service);
        mViewSetVisitUs = findViewById(R.id.view_visit_us);
        // All three rows go to the one onClick below, which tells them apart by view id.
        mViewSetPrivacy.setOnClickListener(this);
        mViewSetService.setOnClickListener(this);
        mViewSetVisitUs.setOnClickListener(this);
    }

    private void initData() {
        String versionName = getAppVersionName();
        // For a version name of "1.2.0" the text reads "v1.2.0"; if the lookup failed, the empty
        // default gives just "v".
        tv_version.setText("v" + versionName);
    }


    /**
     * Asks the package manager about this app's own package, with flags 0 for no extra info;
     * NameNotFoundException is logged and the empty string is returned.
     */
    public String getAppVersionName() {
        String versionName = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onNavigated(View v) {
    }


    //----------------------------------内置工具类-----------------------------------------

    //判断当前应用程序是否处于调试状态
    private boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The masked flag is non-zero only when the app is marked debuggable; any exception
            // while reading it is reported as false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses CRLF-separated "key=value" lines; a line is kept only if it splits into exactly two
     * parts, so "a=1\r\nb\r\nc=2=3" yields just {a=1}, and a repeated key keeps its last value.
     * Null or empty content gives an empty map.
     */
    private HashMap<String, String> splitIntoHash(String content) {
        HashMap<String, String> res = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            String[] keyValues = content.split("\r\n");
            for (String entry : keyValues) {
                String[] keyValue = entry.split("=");
                if (keyValue.length == 2) {
                    res.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // Each case builds an explicit intent for ShowWebActivity and puts the page address and a
        // localized title into a bundle under the keys "url" and "title"; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.view_set_privacy: {
                Intent intent = new Intent(this, ShowWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "file:///android_asset/wanyoucloud_user_agreement.html");
                bundle.putString("title", getString(R.string.userp_u));

                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            case R.id.view_set_service: {
                Intent intent = new Intent(this, ShowWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "file:///android_asset/wanyoucloud_privacy.html");
                bundle.putString("title", getString(R.string.privacy_agreement));

                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            case R.id.view_visit_us: {
                Intent intent = new Intent(this, ShowWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.vendor.example");
                bundle.putString("title", getString(R.string.visit_us));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }
}

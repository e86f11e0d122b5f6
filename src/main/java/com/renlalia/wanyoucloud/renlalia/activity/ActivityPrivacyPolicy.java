/*
 * Shows the privacy agreement page in a WebView above Cancel and Confirm buttons and a checkbox.
 * Confirm does nothing but show a toast until the box is ticked. It then calls
 * Configurations.setLaunched and opens LoginActivity as the root of a new task, closing this
 * screen. Cancel and the action-bar arrow only finish the activity. The WebView is set up entirely
 * in onCreate, after the buttons are bound, and its cache is cleared in onDestroy.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.trello.rxlifecycle2.components.RxActivity;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

public class ActivityPrivacyPolicy extends RxActivity implements View.OnClickListener {

    public static final String TAG = "ShowWebActivity";
    private WebView webView;
    private Button mBtnCancle;
    private Button mBtnConfirm;
    private AppCompatCheckBox mAppCompatCheckBox;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // The status bar is colored white to match the page.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        initActionbar();
        initView();
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new ExampleWebViewClient());
        webView.setWebChromeClient(new ExampleWebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); //开启DOM缓存，关闭的话H5自身的一些操作是无效的
        // 1024*1024*8 is 8,388,608 bytes, an 8 MB application cache limit.
        webSettings.setAppCacheMaxSize(1024*1024*8);
        // The application cache is kept under the app's own cache directory.
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(false);//不支持页面缩放
        webSettings.setBuiltInZoomControls(false);//不支持控件进行缩放
        webView.loadUrl("https://cloud.example/v1/statics/privacy/index.html");
    }

    /**
     * Only onReceivedSslError and shouldOverrideUrlLoading change behaviour. The other overrides
     * call super and log.
     */
    private class ExampleWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书校验失败时中止加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //在当前WebView中打开跳转链接
            view.loadUrl(url);
            // Returning true tells the WebView the link was handled, since it was just loaded into
            // this same view.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG,"onPageStarted onPageStarted");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.e(TAG,"onLoadResource onLoadResource");
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Log.e(TAG,"onPageCommitVisible onPageCommitVisible");
        }

    }


    private class ExampleWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private void initView() {
        mBtnCancle = findViewById(R.id.btn_cancel);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mAppCompatCheckBox = findViewById(R.id.check_box);
        mBtnCancle.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Inflating against a throwaway LinearLayout with attach set to false resolves layout
            // params without attaching the view.
            View contextView = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(contextView);
            ImageView ivAction = contextView.findViewById(R.id.iv_action);
            ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = contextView.findViewById(R.id.title);
            TextView right = contextView.findViewById(R.id.tv_right);
            // The title is a fixed literal, not a string resource.
            title.setText("协议条款");

            right.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm: {
                // An unticked box stops here, so setLaunched and the login screen are reached only
                // after the agreement is ticked.
                if (!mAppCompatCheckBox.isChecked()) {
                    ToastTool.shortShow("请阅读，勾选用户隐私协议", this,false);
                    return;
                }
                Configurations.setLaunched(BaseApplication.getThis());
                toLogin();
                break;
            }
            default:break;
        }
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so LoginActivity becomes its root
        // and Back cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Must follow startActivity to apply the fade pair to this transition.
        overridePendingTransition(R.anim.fade_in_lenovo, R.anim.fade_out_lenovo);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also removes disk-cached files, not just memory.
        webView.clearCache(true);
    }
}

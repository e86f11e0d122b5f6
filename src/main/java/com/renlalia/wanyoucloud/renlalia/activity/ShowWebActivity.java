/*
 * Reads the optional "url" and "title" extras, puts the title in a custom action bar and sets up
 * the WebView. Its WebViewClient keeps every link inside this view, and its WebChromeClient drives
 * the progress bar. onKeyDown turns the back key into history navigation while there is history,
 * and onDestroy releases the WebView before the activity ends. With no "url" extra the view stays
 * blank.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

/**
 * Shows a web page or a page of the app's assets in a WebView. Extras: "url" (for example
 * file:///android_asset/...) and "title" (shown in the action bar). Links open in the same view;
 * back goes back through the visited pages first.
 */
public class ShowWebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h8_activity_show_web);
        Bundle extras = getIntent().getExtras();
        // With no extras at all, both values stay null. A null title shows empty text and a null
        // url loads nothing.
        String url = extras != null ? extras.getString("url") : null;
        String title = extras != null ? extras.getString("title") : null;
        initActionBar(title);
        progressBar = findViewById(R.id.h8_web_progress);
        webView = findViewById(R.id.h8_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100. At 40 the bar shows 40% and stays visible; at
                // 100 it is hidden, and it reappears when the next page starts reporting progress.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void initActionBar(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
        ((TextView) view.findViewById(R.id.title)).setText(title == null ? "" : title);
        view.findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.iv_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while the WebView has history to go back to. Otherwise it
        // falls through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy so its resources are released while
            // the activity still exists.
            webView.destroy();
        }
        super.onDestroy();
    }
}

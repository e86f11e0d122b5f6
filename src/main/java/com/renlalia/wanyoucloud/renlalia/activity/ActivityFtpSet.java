/*
 * Edits three FTP settings held as strings: the service mode and SSL as "on" or "off", and the
 * port as text, all received in the intent extras "MODE", "SSL" and "PORT". initData copies the
 * extras into the fields and displays them, and onClick toggles the two fields and their check
 * icons. Leaving by the back icon or the back key writes the current values onto the launching
 * intent and returns them with RESULT_OK. Both exit paths build the same result, so any change to
 * the returned extras has to be made in both places.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

public class ActivityFtpSet extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLlFtpSet1;
    private LinearLayout mLlFtpSet2;
    private ImageView mIvFtpSet1;
    private ImageView mIvFtpSet2;
    private EditText mTvPort;

    /**
     * These defaults apply only when no extras bundle is present; with a bundle, any missing key
     * leaves its field null.
     */
    private String mode = "off";//on-开启
    private String ssl = "off";
    private String port = "21";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_set);

        initView();
        initActionbar();
        initData();
    }

    private void initView() {
        mLlFtpSet1 = findViewById(R.id.ll_select_1);
        mLlFtpSet2 = findViewById(R.id.ll_select_2);
        mIvFtpSet1 = findViewById(R.id.iv_select_1);
        mIvFtpSet2 = findViewById(R.id.iv_select_2);
        mTvPort = findViewById(R.id.edt_port);

        mIvFtpSet1.setVisibility(View.GONE);
        mIvFtpSet1.setVisibility(View.GONE);

        mLlFtpSet1.setOnClickListener(this);
        mLlFtpSet2.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mode = bundle.getString("MODE");
            ssl = bundle.getString("SSL");
            port = bundle.getString("PORT");
        }
        // An empty or missing port shows "21", and since the result is read back from this field,
        // "21" is what gets returned in that case.
        if (TextUtils.isEmpty(port)) {
            mTvPort.setText("21");//默认21
        } else {
            mTvPort.setText(port);
        }

        // Any value other than "off", including null, shows the check icon. The first tap on that
        // row then takes the else branch in onClick and sets the field to "off".
        if ("off".equals(mode)) {
            mIvFtpSet1.setVisibility(View.GONE);
        } else {
            mIvFtpSet1.setVisibility(View.VISIBLE);
        }
        if ("off".equals(ssl)) {
            mIvFtpSet2.setVisibility(View.GONE);
        } else {
            mIvFtpSet2.setVisibility(View.VISIBLE);
        }

    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View v = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(v);

            //title
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView rightTV = (TextView) v.findViewById(R.id.tv_right);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_action);
            rightTV.setVisibility(View.GONE);
            title.setText("FTP服务使用说明");

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The port is returned as the raw text of the field, so a cleared field comes
                    // back as an empty string.
                    String port = mTvPort.getText().toString();
                    // The launching intent is reused as the result intent, so it also carries any
                    // other extras it arrived with.
                    Intent intent = getIntent();
                    intent.putExtra("PORT", port);
                    intent.putExtra("MODE", mode);
                    intent.putExtra("SSL", ssl);
                    ActivityFtpSet.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Each row flips its field between "off" and "on", and shows the check icon exactly when the
     * field is not "off".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_1:
                if ("off".equals(mode)) {
                    mIvFtpSet1.setVisibility(View.VISIBLE);
                    mode = "on";
                } else {
                    mIvFtpSet1.setVisibility(View.GONE);
                    mode = "off";
                }
                break;
            case R.id.ll_select_2:
                if ("off".equals(ssl)) {
                    mIvFtpSet2.setVisibility(View.VISIBLE);
                    ssl = "on";
                } else {
                    mIvFtpSet2.setVisibility(View.GONE);
                    ssl = "off";
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key to deliver the same result as the back icon; without this the
        // default back handling would close the screen with no result set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String port = mTvPort.getText().toString();
            Intent intent = getIntent();
            intent.putExtra("PORT", port);
            intent.putExtra("MODE", mode);
            intent.putExtra("SSL", ssl);
            ActivityFtpSet.this.setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

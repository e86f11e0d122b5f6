/*
 * Edits the upload and download speed limits, where a stored value of 0 shows an off label instead
 * of an editable number row. Tapping the label reveals the row, but nothing is stored until save.
 * The action-bar save button validates both fields first, then writes changed values through
 * Configurations. It then pushes the stored limits to TaskUtil's tasks and closes. The back icon
 * closes the screen without saving.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;

public class ActivitySetSpeed extends BaseActivity implements View.OnClickListener {

    /**
     * For each direction, either the row holding the number field or the off label is visible,
     * never both; initview sets which one, and onClick only switches from label to row.
     */
    LinearLayout download_set;
    TextView download_set_off;
    LinearLayout upload_set;
    TextView upload_set_off;
    EditText upload_set_number;
    EditText download_set_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_speed);
        initActionBar();
        initview();
    }

    private void initview() {

        //download
        download_set = (LinearLayout) findViewById(R.id.download_set);
        download_set_off = (TextView) findViewById(R.id.download_set_off);
        download_set_number = (EditText) findViewById(R.id.download_set_number);
        // INVISIBLE keeps the hidden view's space in the layout, so swapping the row and the label
        // does not shift the layout.
        if (Configurations.getDownloadSpeed(this) == 0) {
            download_set.setVisibility(View.INVISIBLE);
            download_set_off.setVisibility(View.VISIBLE);
        } else {
            download_set.setVisibility(View.VISIBLE);
            download_set_off.setVisibility(View.INVISIBLE);
            // The field is filled from getDownloadSpeedShow, while save compares the typed text
            // with getDownloadSpeed.
            download_set_number.setText(String.valueOf(Configurations.getDownloadSpeedShow(this)));
        }
        download_set_off.setOnClickListener(this);
        //upload
        upload_set = (LinearLayout) findViewById(R.id.upload_set);
        upload_set_off = (TextView) findViewById(R.id.upload_set_off);
        upload_set_number = (EditText) findViewById(R.id.upload_set_number);
        if (Configurations.getUploadSpeed(this) == 0) {
            upload_set.setVisibility(View.INVISIBLE);
            upload_set_off.setVisibility(View.VISIBLE);
        } else {
            upload_set.setVisibility(View.VISIBLE);
            upload_set_off.setVisibility(View.INVISIBLE);
            upload_set_number.setText(String.valueOf(Configurations.getUploadSpeedShow(this)));
        }
        upload_set_off.setOnClickListener(this);
    }

    private void initActionBar() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The FrameLayout only supplies layout params for inflation; the view is attached by
            // setCustomView.
            View localNetIvIcon = inflater.inflate(R.layout.action_bar_settings_language, new FrameLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(localNetIvIcon);
            TextView tv_title = (TextView) localNetIvIcon.findViewById(R.id.tv_title);
            tv_title.setText(R.string.speed_transport);
            // The same variable now holds the save view, not the title.
            tv_title = (TextView) localNetIvIcon.findViewById(R.id.tv_save);
            tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Non-empty text must parse as a float; if either field does not, nothing is
                    // saved and the screen stays open.
                    try {
                        // Both fields are parsed before anything is written, so "abc" in upload
                        // blocks saving a valid download value too.
                        if (upload_set_number.getText().length() > 0) {
                            Float.parseFloat(upload_set_number.getText().toString());
                        }
                        if (download_set_number.getText().length() > 0) {
                            Float.parseFloat(download_set_number.getText().toString());
                        }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The value is written only when it differs from the stored one.
                    if (upload_set_number.getText().length() > 0) {
                        // Example: stored 0 and typed "2.5" give 2.5 != 0, so 2.5 is stored;
                        // typing the stored value again skips the write.
                        if (Float.parseFloat(upload_set_number.getText().toString()) != Configurations.getUploadSpeed(ActivitySetSpeed.this)) {
                            Configurations.setUploadSpeed(Float.parseFloat(upload_set_number.getText().toString()), ActivitySetSpeed.this);
                        }
                    } else {
                        // An emptied field whose row is showing stores 0; if the row is still
                        // hidden, the stored value is left untouched.
                        if (upload_set.getVisibility() == View.VISIBLE) {
                            Configurations.setUploadSpeed(0, ActivitySetSpeed.this);
                        }
                    }
                    if (download_set_number.getText().length() > 0) {
                        if (Float.parseFloat(download_set_number.getText().toString()) != Configurations.getDownloadSpeed(ActivitySetSpeed.this)) {
                            Configurations.setDownloadSpeed(Float.parseFloat(download_set_number.getText().toString()), ActivitySetSpeed.this);
                        }
                    } else {
                        if (download_set.getVisibility() == View.VISIBLE) {
                            Configurations.setDownloadSpeed(0, ActivitySetSpeed.this);
                        }
                    }

                    // The limits are re-applied to tasks on every save, even when nothing changed,
                    // and read back from Configurations so tasks get the stored values.
                    TaskUtil.getInstance().setUploadTasksSpeedLimited(Configurations.getUploadSpeed(ActivitySetSpeed.this));
                    TaskUtil.getInstance().setDownloadTasksSpeedLimited(Configurations.getDownloadSpeed(ActivitySetSpeed.this));
                    finish();
                }
            });
            ImageView tv_back = (ImageView) localNetIvIcon.findViewById(R.id.action_bar_language_iv_back);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back discards unsaved edits, including rows revealed by tapping the off
                    // labels.
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Revealing a row changes only visibility; the stored speed stays as it was until save.
        switch (view.getId()) {
            case R.id.download_set_off:
                download_set_off.setVisibility(View.INVISIBLE);
                download_set.setVisibility(View.VISIBLE);
                break;
            case R.id.upload_set_off:
                upload_set_off.setVisibility(View.INVISIBLE);
                upload_set.setVisibility(View.VISIBLE);
                break;
        }
    }
}

/*
 * Shows the gesture login layout and nothing more; onCreate only inflates that layout.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renlalia.wanyoucloud.R;

public class LoginByGestureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_gesture);
    }
}

/*
 * Hosts a ViewGroupLauncher and, when that view calls onLaunch, replaces the whole task with
 * LoginActivity.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.widgets.viewgroups.ViewGroupLauncher;

public class ActivityGuide extends BaseActivity implements ViewGroupLauncher.onLaunchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that it already holds false while the base class's
		// onCreate runs; the white status bar is then set here.
		this.isinitStatusBar = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), false);
		ViewGroupLauncher vg = (ViewGroupLauncher)this.findViewById(R.id.vgl);
		vg.setOnLaunchListener(this);
	}

	@Override
	public void onLaunch() {
		Intent in = new Intent(this, com.renlalia.wanyoucloud.renlalia.activity.LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK drops this screen from the back stack, so pressing
		// back from the login screen does not return here.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
		overridePendingTransition(R.anim.fade_in_lenovo, R.anim.fade_out_lenovo);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed, so this screen can only be left through onLaunch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

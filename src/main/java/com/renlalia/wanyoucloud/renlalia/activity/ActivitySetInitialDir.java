/*
 * Shows the initial-directory screen with a back-button action bar and scrolls its horizontal
 * directory strip to the far right once it has been laid out.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlalia.wanyoucloud.R;

public class ActivitySetInitialDir extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_initial_dir);
		initActionBar();
		initView();
	}

	private void initActionBar() {
		ActionBar bar = getActionBar();
		if (null != bar) {
			// The throwaway parent lets inflate apply the layout's root parameters without
			// attaching the view to it.
			LinearLayout ll_bar = new LinearLayout(this);
			View cv = LayoutInflater.from(this).inflate(
					R.layout.action_bar_common_lenovo, ll_bar, false);
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setCustomView(cv);

			ImageView iv_back = (ImageView) cv.findViewById(R.id.iv_action);
			iv_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivitySetInitialDir.this.finish();
				}
			});
		}
	}

	private void initView() {
		final HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.hs_dir);
		// Posting delays the scroll until after layout, when the scroll view knows its content
		// width.
		hs.post(new Runnable() {
			@Override
			public void run() {
				hs.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}
}

/*
 * Offers three languages, stored through Configurations as 0 (English), 1 (simplified Chinese) and
 * 2 (traditional Chinese). Taps only update newLanguage and the check marks. The save button
 * compares newLanguage with the stored language. If it differs and Configurations accepts it, the
 * button pauses and clears both running task lists and restarts the app from ActivityMain in a
 * fresh task. The back icon leaves without saving.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemSelection;

public class ActivityLanguage extends BaseActivity implements ViewSettingItemSelection.OnSelectedListener{

	private ViewSettingItemSelection item_english, item_simple_chinese, item_traditional_chinese;
	/**
	 * Pending selection; initViews sets it to the stored language, and it is written out only when
	 * save is pressed.
	 */
	private int newLanguage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		initActionBar();
		initViews();
	}
	
	private void initActionBar()
	{ActionBar actionBar = this.getActionBar();
	if(actionBar != null)
	{View v = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new FrameLayout(this), false);
	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	actionBar.setCustomView(v);
	
	TextView title = (TextView)v.findViewById(R.id.title);
	title.setText(R.string.settings_language_title);
	
	TextView right_btn = (TextView)v.findViewById(R.id.tv_right);
	right_btn.setVisibility(View.VISIBLE);
	right_btn.setText(this.getString(R.string.save));
	right_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An unchanged selection just closes the screen. If setLanguage returns false, the
			// screen stays open and nothing restarts.
			if(newLanguage != Configurations.getLanguage())
			{if(Configurations.setLanguage(newLanguage, ActivityLanguage.this))
				reStart();}
			else
				finish();
		}
	});
	
	ImageView back_btn = (ImageView)v.findViewById(R.id.iv_action);
	back_btn.setOnClickListener(new View.OnClickListener()
	{	
		@Override
		public void onClick(View v) {
			finish();
		}
	});}}
	
	private void initViews()
	{Log.e("BaseActivity", "LANGUAGE:" + Configurations.getLanguage());
	item_english = (ViewSettingItemSelection)findViewById(R.id.setting_item_english);
	item_simple_chinese = (ViewSettingItemSelection)findViewById(R.id.setting_item_simple_chinese);
	item_traditional_chinese = (ViewSettingItemSelection)findViewById(R.id.setting_item_traditional_chinese);
	// 0 checks English, 1 checks simplified Chinese, and any other value checks traditional
	// Chinese.
	if(Configurations.getLanguage() == 0)
	{item_english.setItemSelected(true);
	item_simple_chinese.setItemSelected(false);
	item_traditional_chinese.setItemSelected(false);}
	else if(Configurations.getLanguage() == 1)
	{item_english.setItemSelected(false);
	item_simple_chinese.setItemSelected(true);
	item_traditional_chinese.setItemSelected(false);}
	else
	{item_english.setItemSelected(false);
	item_simple_chinese.setItemSelected(false);
	item_traditional_chinese.setItemSelected(true);}
	item_english.setOnSelectedListener(this);
	item_simple_chinese.setOnSelectedListener(this);
	item_traditional_chinese.setOnSelectedListener(this);
	this.newLanguage = Configurations.getLanguage();}
	
	/**
	 * Pauses the task lists at indices 0 and 1 before clearing them. It then starts ActivityMain
	 * with NEW_TASK and CLEAR_TASK and calls finishAffinity, so no activity opened under the old
	 * language stays on the back stack.
	 */
	private void reStart()
	{TaskUtil.getInstance().pause(0);
	TaskUtil.getInstance().pause(1);
	TaskUtil.getInstance().getRunningTaskList(0).clear();
	TaskUtil.getInstance().getRunningTaskList(1).clear();
	Intent intent = new Intent(this, ActivityMain.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	this.startActivity(intent);
	finishAffinity();}
	
	/**
	 * Keeps exactly one item checked and records its number in newLanguage; nothing is saved until
	 * the save button is pressed.
	 */
	@Override
	public void onSelected(View v) {
		switch(v.getId())
		{case R.id.setting_item_english:
		{item_english.setItemSelected(true);
		item_simple_chinese.setItemSelected(false);
		item_traditional_chinese.setItemSelected(false);
		this.newLanguage = 0;}
		break;
		case R.id.setting_item_simple_chinese:
		{item_english.setItemSelected(false);
		item_simple_chinese.setItemSelected(true);
		item_traditional_chinese.setItemSelected(false);
		this.newLanguage = 1;}
		break;
		case R.id.setting_item_traditional_chinese:
		{item_english.setItemSelected(false);
		item_simple_chinese.setItemSelected(false);
		item_traditional_chinese.setItemSelected(true);
		this.newLanguage = 2;}
		break;}}
}

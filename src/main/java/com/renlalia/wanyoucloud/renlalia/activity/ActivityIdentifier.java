/*
 * Lets the user pick whether the server is identified by IP (value 0) or by alias (value 1),
 * reading and storing the choice through Configurations. initViews marks the current choice, and
 * onSelected saves a new one as soon as an item is selected, with no separate save step.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemSelection;

public class ActivityIdentifier extends BaseActivity implements ViewSettingItemSelection.OnSelectedListener{

	private ViewSettingItemSelection item_ip;
	private ViewSettingItemSelection item_alias;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identifier);
		initActionBar();
		initViews();
	}
	/**
	 * Sets a custom action bar with a back icon that finishes the activity and with the server
	 * identifier title.
	 */
	private void initActionBar()
	{ActionBar actionBar = this.getActionBar();
	if(actionBar != null)
	{View v = LayoutInflater.from(this).inflate(R.layout.action_bar_title_navi, new FrameLayout(this), false);
	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	actionBar.setCustomView(v);	
	ImageView back_btn = (ImageView)v.findViewById(R.id.iv_action);
	back_btn.setOnClickListener(new View.OnClickListener()
	{	
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	TextView title = (TextView)v.findViewById(R.id.tv_title);
	title.setText(R.string.settings_server_identifier);}}
	private void initViews()
	{item_ip = (ViewSettingItemSelection)this.findViewById(R.id.setting_item_ip);
	item_alias = (ViewSettingItemSelection)this.findViewById(R.id.setting_item_alias);
	// Only 0 selects the IP item; any other stored value shows the alias item as selected.
	if(Configurations.getServerIdentifier() == 0)
	{item_ip.setItemSelected(true);
	item_alias.setItemSelected(false);}
	else
	{item_ip.setItemSelected(false);
	item_alias.setItemSelected(true);}
	item_ip.setOnSelectedListener(this);
	item_alias.setOnSelectedListener(this);}
	/**
	 * Clears only the other item, which keeps the two items mutually exclusive, and writes the
	 * matching value straight to Configurations.
	 */
	@Override
	public void onSelected(View v) {
		switch(v.getId())
		{case R.id.setting_item_ip:
		{item_alias.setItemSelected(false);
		Configurations.setServerIdentifier(0, this);}
		break;
		case R.id.setting_item_alias:
		{item_ip.setItemSelected(false);
		Configurations.setServerIdentifier(1, this);}
		break;}}
}

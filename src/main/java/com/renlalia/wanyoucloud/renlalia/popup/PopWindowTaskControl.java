/*
 * A dropdown menu of three task actions (clear failed, clear running, retry failed) shown below an
 * anchor view. Each tap closes the popup and then calls the matching PopTaskCallback method, if a
 * callback was given. show dims the host Activity window and dismiss restores it, so the context
 * must be an Activity.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

public class PopWindowTaskControl extends PopupWindow implements View.OnClickListener{

	private Context context;
	private View anchorView;
	private View contentView;

	private PopTaskCallback callback;

	private TextView clear_fail;
	private TextView clear_run;
	private TextView retry_fail;

	/**
	 * The callback may be null. Each click then only closes the popup.
	 */
	public PopWindowTaskControl(Context context, View anchorView, View contentView, int width, int height, boolean focusable, PopTaskCallback callback) {
		super(contentView,width,height,focusable);
		this.context = context;
		this.anchorView = anchorView;
		this.contentView = contentView;
		this.callback = callback;
		this.setTouchable(true);
		this.setFocusable(true);

		//放置点击事件
		clear_fail = contentView.findViewById(R.id.clear_fail);
		clear_fail.setOnClickListener(this);

		clear_run = contentView.findViewById(R.id.clear_run);
		clear_run.setOnClickListener(this);

		retry_fail = contentView.findViewById(R.id.retry_fail);
		retry_fail.setOnClickListener(this);


	}

	//设置显示
	public void show(){
		WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
		wl.alpha = 0.5f;
		((Activity) context).getWindow().setAttributes(wl);

		// Opens the popup directly below the anchor view.
		showAsDropDown(anchorView);
	}

	@Override
	public void dismiss(){
		WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
		wl.alpha = 1f;
		((Activity) context).getWindow().setAttributes(wl);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// dismiss runs before the callback, so the window is back at full opacity when the
		// callback runs. Taps on other ids do nothing.
		switch (v.getId()){
			case R.id.clear_fail:
				dismiss();
				if(callback != null){
					callback.clear_fail();
				}
				break;

			case R.id.clear_run:
				dismiss();
				if (callback != null){
					callback.clear_run();
				}
				break;

			case R.id.retry_fail:
				dismiss();
				if (callback != null){
					callback.retry_fail();
				}
				break;
		}
	}

	/**
	 * One method per menu row, each called at most once per tap.
	 */
	public interface PopTaskCallback{
		void clear_fail();

		void clear_run();

		void retry_fail();

	}
}

/*
 * A bottom-anchored picker popup that inflates its own layout, shows a title and fills a ListView
 * from the given strings through AdapterSelector. Tapping a row reports that row's position to the
 * listener and closes the popup, and the cancel button just closes it. show dims the host Activity
 * window and places the popup at the bottom-left, and dismiss restores full opacity.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterSelector;

import java.util.List;

public class PopWindowSelector extends PopupWindow implements View.OnClickListener{
	private Context context;
	private View contentView;
	private View anchorView;
	private TextView tv_title;
	private ListView lv_items;
	private Button btn_cancel;

	public PopWindowSelector(Context context,List<String> listItems,String title, View anchorView, int width , int height, boolean focutable, final popSelectorListener listener){
		// The popup is created without content. The content view is inflated and attached on the
		// next lines.
		super(width,height);
		this.context = context;
		this.anchorView = anchorView;
		this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_security_protocol_type, null);
		this.setContentView(contentView);
		// The popup is later set focusable anyway, so the value of focutable has no lasting
		// effect.
		this.setFocusable(focutable);

		this.tv_title = contentView.findViewById(R.id.tv_title);
		tv_title.setText(title);
		this.lv_items = contentView.findViewById(R.id.lv_items);
		this.lv_items.setAdapter(new AdapterSelector(listItems, context));
		// With a null listener, no row click handler is set and only the cancel button closes the
		// popup.
		if(listener != null){
			lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position is the row's index in listItems, for example 0 for the first
					// string.
					listener.onSelected(position);
					dismiss();
				}
			});
		}

		this.btn_cancel = contentView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		//设置PopupWindow的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		//设置PopupWindow可响应触摸事件
		this.setTouchable(true);
		//设置PopupWindow可获取焦点
		this.setFocusable(true);

		this.setAnimationStyle(R.style.AnimBottom);
	}


	//设置显示
	public void show(){
		WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
		wl.alpha = 0.5f;
		((Activity) context).getWindow().setAttributes(wl);

		// Places the popup at the bottom-left of the window that holds anchorView, with no offset.
		showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT,0,0);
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
		if (v.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}

	public interface popSelectorListener{
		void onSelected(int position);
	}
}

/*
 * A centered popup with a title, a message and a single confirm button, built from a Builder that
 * inflates pop_window_share_link. The setters adjust text before show; the CharSequence title and
 * message setters also hide their view when the text is empty. show dims the host Activity window
 * and centers the popup, and dismiss restores full opacity. Confirm runs the optional callback and
 * then dismisses.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

public class ShareLinkPopWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View anchorView;
    private View contentView;

    private TextView tv_title;
    private TextView tv_message;
    private TextView btn_confirm;

    private ConfirmCallback callback;


    public ShareLinkPopWindow(Builder builder) {
        // Passes a null label, so the confirm button keeps the text from the layout.
        this(builder, null);
    }

    public ShareLinkPopWindow(Builder builder, String confirm) {

        super(builder.contentView, builder.width, builder.height, builder.focusable);

        this.context = builder.context;
        this.anchorView = builder.anchorView;
        this.contentView = builder.contentView;

        tv_title = contentView.findViewById(R.id.tv_title);
        tv_message = contentView.findViewById(R.id.tv_message);

        btn_confirm = contentView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        // A null or empty label leaves the layout text unchanged.
        if(!TextUtils.isEmpty(confirm)){
            btn_confirm.setText(confirm);
        }


        //设置PopupWindow的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow可响应触摸事件
        this.setTouchable(true);
        //设置PopupWindow可获取焦点
        this.setFocusable(true);

        this.setAnimationStyle(R.style.AnimBottom);
    }


    public void setTitle(CharSequence text){
        // For example, setTitle("") hides the title and setTitle("Link") shows it. The resource
        // overload does not change visibility.
        if(TextUtils.isEmpty(text)){
            tv_title.setVisibility(View.GONE);
        }else {
            tv_title.setVisibility(View.VISIBLE);
        }
        tv_title.setText(text);
    }

    public void setTitle(int resId){
        tv_title.setText(resId);
    }

    public void setMessage(int resId){
        // Always makes the message visible, even if a CharSequence overload hid it before.
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(resId);
    }

    public void setMessage(CharSequence text){
        // An empty or null text hides the message row rather than leaving a blank line.
        if(TextUtils.isEmpty(text)){
            tv_message.setVisibility(View.GONE);
        }else {
            tv_message.setVisibility(View.VISIBLE);
        }
        tv_message.setText(text);
    }

    public void setConfirmPrompt(CharSequence text){
        btn_confirm.setText(text);
    }

    public void setConfirmPrompt(int resId){
        btn_confirm.setText(resId);
    }


    /**
     * May stay null. onClick checks for this before calling it.
     */
    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    //设置显示
    public void show(){
        WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
        wl.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(wl);

        // Centers the popup in the window of the anchor view, with no offset.
        showAtLocation(anchorView, Gravity.CENTER,0,0);
    }

    @Override
    public void dismiss() {
        WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
        wl.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(wl);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button has a listener. The callback runs before the popup closes.
        switch (v.getId()){
            case R.id.btn_confirm:
                if(callback != null){
                    callback.onConfirm();
                }
                dismiss();
                break;
        }
    }

    /**
     * Carries the context, the inflated share-link layout, the anchor and the size and focus
     * values. The popup constructor reads its fields directly.
     */
    public static class Builder {

        Context context;
        View contentView;
        View anchorView;

        /**
         * Defaults to full width and content height. Only the height can be changed.
         */
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        /**
         * Passed to the PopupWindow constructor, but the popup constructor calls
         * setFocusable(true) afterwards regardless.
         */
        boolean focusable = false;

        public Builder(Context context, View anchorView) {
            this.context = context;
            this.contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_share_link, null);
            this.anchorView = anchorView;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        // 宽度固定为铺满,参数被忽略
        public Builder setWidth(int width) {
            return this;
        }
    }

    /**
     * Called only when the confirm button is tapped.
     */
    public interface ConfirmCallback{
        void onConfirm();
    }
}

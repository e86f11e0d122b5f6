/*
 * A centered confirm/cancel popup whose layout, size and focus settings come from a Builder that
 * inflates popup_recyc_deleted. The constructor wires both buttons and optionally replaces the
 * confirm label. The setters then change the title, message and button labels before show is
 * called. show dims the host Activity window and centers the popup over the anchor, and dismiss
 * restores full opacity. Confirm runs the optional callback and then dismisses; cancel only
 * dismisses.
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

public class PopWindowRecycDeleted extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View anchorView;
    private View contentView;

    private TextView tv_title;
    private TextView tv_message;
    private TextView btn_confirm;
    private TextView btn_cancel;

    private ConfirmCallback callback;


    public PopWindowRecycDeleted(Builder builder) {
        // Passes a null label, so the confirm button keeps the text from the layout.
        this(builder, null);
    }

    public PopWindowRecycDeleted(Builder builder, String confirm) {

        // Width stays MATCH_PARENT, because the Builder never changes it.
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

        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);


        //设置PopupWindow的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow可响应触摸事件
        this.setTouchable(true);
        //设置PopupWindow可获取焦点
        this.setFocusable(true);

        // Uses the AnimBottom style for the show and hide animation.
        this.setAnimationStyle(R.style.AnimBottom);
    }


    public void setTitle(CharSequence text){
        tv_title.setText(text);
    }

    public void setTitle(int resId){
        tv_title.setText(resId);
    }

    public void setMessage(int resId){
        // Both setMessage overloads make the message visible before setting its text. Nothing in
        // this class hides it again.
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(resId);
    }

    public void setMessage(CharSequence text){
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(text);
    }

    public void setConfirmPrompt(CharSequence text){
        btn_confirm.setText(text);
    }

    public void setConfirmPrompt(int resId){
        btn_confirm.setText(resId);
    }

    public void setCancelPrompt(CharSequence text){
        btn_cancel.setText(text);
    }

    public void setCancelPrompt(int resId){
        btn_cancel.setText(resId);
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
        // On confirm, the callback runs while the popup is still showing and the window still
        // dimmed. dismiss follows.
        switch (v.getId()){
            case R.id.btn_confirm:
                if(callback != null){
                    callback.onConfirm();
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Holds the context, the inflated content view, the anchor and the size and focus values. The
     * popup constructor reads its fields directly.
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
            this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_recyc_deleted, null);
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
     * Called only when the confirm button is tapped, never on cancel.
     */
    public interface ConfirmCallback{
        void onConfirm();
    }
}

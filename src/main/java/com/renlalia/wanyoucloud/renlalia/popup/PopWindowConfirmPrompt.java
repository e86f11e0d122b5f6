/*
 * Shows a centered confirm dialog on the popup_delete layout, made from a Builder that holds the
 * context, the anchor, the sizes and the focus flag. The constructor finds the title, message and
 * button views and routes both button taps to onClick. show() dims the hosting activity to half
 * opacity and dismiss() restores it. Only the confirm button calls back, through
 * ConfirmCallback.onConfirm, while cancel just closes the popup.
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

public class PopWindowConfirmPrompt extends PopupWindow implements View.OnClickListener {
    private View anchorView;
    private Context context;
    private View contentView;
    private ConfirmCallback callback;
    private TextView tv_title;
    private TextView tv_message;
    private TextView btn_confirm;
    private TextView btn_cancel;

    /**
     * A non-empty confirm_prompt replaces the confirm label. setFocusable(true) runs after the
     * superclass constructor and so replaces the builder's focusable flag.
     */
    public PopWindowConfirmPrompt(Builder builder, String confirm_prompt) {
        super(builder.contentView, builder.width, builder.height, builder.focusable);

        this.context = builder.context;
        this.anchorView = builder.anchorView;
        this.contentView = builder.contentView;

        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_message = (TextView) contentView.findViewById(R.id.tv_message);
        btn_confirm = (TextView) contentView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        if(!TextUtils.isEmpty(confirm_prompt))btn_confirm.setText(confirm_prompt);

        btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
    }

    public PopWindowConfirmPrompt(Builder builder) {
        this(builder, null);
    }

    /**
     * Sets the text only, with no change to visibility, whether the title is empty or not.
     */
    public void setTitle(CharSequence title){

        tv_title.setText(title);
    }

    public void setTitle(int resId){

        tv_title.setText(resId);
    }

    /**
     * The message view is made visible whenever a message is set.
     */
    public void setMessage(int resId){
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(resId);
    }

    public void setMessage(CharSequence msg){
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(msg);
    }

    public void setConfirmPrompt(CharSequence prompt){

        btn_confirm.setText(prompt);
    }

    public void setConfirmPrompt(int resId){

        btn_confirm.setText(resId);
    }

    public void setCancelPrompt(CharSequence prompt){

        btn_cancel.setText(prompt);
    }

    public void setCancelPrompt(int resId){

        btn_cancel.setText(resId);
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * The Builder's context must be an Activity for this cast. The activity window's alpha is set
     * to 0.5 before the popup is centered on the anchor view.
     */
    public void show() {

        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity)context).getWindow().setAttributes(params);
        this.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

    }

    /**
     * Restores alpha 1.0 on every dismissal, so a dimmed screen does not stay dimmed after the
     * popup closes.
     */
    @Override
    public void dismiss() {

        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = 1.0f;
        ((Activity)context).getWindow().setAttributes(params);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_confirm:
                // onConfirm runs before the popup is dismissed; with no callback set, confirm just
                // closes the popup.
                if (callback != null) callback.onConfirm();

                this.dismiss();
                break;

            case R.id.btn_cancel:

                // Cancel reports nothing and only dismisses.
                this.dismiss();
                break;
        }
    }

    public interface ConfirmCallback{

        void onConfirm();
    }

    /**
     * Defaults are full width, wrapped height and not focusable. The setters return the builder so
     * calls can be chained.
     */
    public static class Builder{

        Context context;
        View anchorView;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = false;
        View contentView;

        public Builder(Context context, View anchorView) {
            super();

            this.context = context;
            // The delete-prompt layout is inflated here, at builder creation, and handed to the
            // popup as its content.
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_delete, null);
            this.anchorView = anchorView;

        }

        public Builder setWidth(int width){
            this.width = width;

            return this;
        }

        public Builder setHeight(int height){
            this.height = height;

            return this;
        }

        public Builder setFocusable(boolean focusable){
            this.focusable = focusable;

            return this;
        }

    }
}

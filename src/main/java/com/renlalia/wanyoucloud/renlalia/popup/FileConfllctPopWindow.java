/*
 * A centred confirm dialog that offers two choices, the add row (select = 1, the default) and the
 * conflict row (select = 0). Confirm passes the current select to the callback, cancel passes -1,
 * and both then dismiss. show() dims the host window to alpha 0.5 and dismiss() restores it to 1.
 * Both methods cast the context to Activity, so the Builder must be given one.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

public class FileConfllctPopWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View anchorView;
    private View contentView;
    private TextView tv_title;
    private TextView btn_cancel;
    private TextView btn_confirm;
    private ConfirmCallback callback;

    private LinearLayout mLlAddFile,mLlConfllctFile;
    private TextView mTvAdd,mTvConfllct;
    private ImageView mIv1,mIv2;
    /**
     * 1 when the add row is chosen, 0 for the conflict row. This value is what confirm reports.
     */
    private int select=1;

    public FileConfllctPopWindow(Builder builder) {
        this(builder, null);
    }

    /**
     * A non-empty s replaces the confirm label. A null or empty s keeps the layout's text.
     */
    public FileConfllctPopWindow(Builder builder, String s) {
        // 参数依次是：PopWindow的布局View、宽度、高度和是否有焦点
        super(builder.contentView, builder.width, builder.height, builder.focusable);
        // 获取必要的参数
        context = builder.context;
        anchorView = builder.anchorView;
        contentView = builder.contentView;
        // 初始化控件
        tv_title = contentView.findViewById(R.id.tv_title);
        btn_confirm = contentView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        if (!TextUtils.isEmpty(s)) {
            btn_confirm.setText(s);
        }
        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        mLlAddFile=contentView.findViewById(R.id.ll_add_file);
        mLlAddFile.setOnClickListener(this);
        mLlConfllctFile=contentView.findViewById(R.id.ll_confllect_file);
        mLlConfllctFile.setOnClickListener(this);
        mTvAdd=contentView.findViewById(R.id.tv_add);
        mTvConfllct=contentView.findViewById(R.id.tv_confllct);
        mIv1=contentView.findViewById(R.id.iv1);
        mIv2=contentView.findViewById(R.id.iv2);

        setBackgroundDrawable(new BitmapDrawable()); // 注释掉就无法点击PopWindow之外的地方被取消了
        setTouchable(true); // 设置PopupWindow可触摸
        // This call runs after the super constructor, so the window ends up focusable whatever the
        // Builder's focusable flag held.
        setFocusable(true); // 注释掉返回键就不被PopupWindow拦截了
        // 设置PopupWindow的退出动画
        setAnimationStyle(R.style.AnimBottom);
    }

    /**
     * 设置对话框标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    public void setTitle(int res) {
        tv_title.setText(res);
    }

    /**
     * 设置确认键提示
     *
     * @param prompt 确认键提示
     */
    public void setConfirmPrompt(CharSequence prompt) {
        btn_confirm.setText(prompt);
    }

    public void setConfirmPrompt(int res) {
        btn_confirm.setText(res);
    }

    /**
     * 设置取消键提示
     *
     * @param prompt 取消键提示
     */
    public void setCancelPrompt(CharSequence prompt) {
        btn_cancel.setText(prompt);
    }

    public void setCancelPrompt(int res) {
        btn_cancel.setText(res);
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * 展示PopWindow
     */
    public void show() {
        // 设置背景透明
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(lp);
        // 居中弹出
        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * 设置弹出窗口消失时的动作
     */
    @Override
    public void dismiss() {
        // 背景不透明
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(lp);

        // Every dismissal that goes through this override restores the window alpha first.
        super.dismiss();
    }

    /**
     * 取消键、确认键及选项点击监听
     *
     * @param view 按键
     */
    @Override
    public void onClick(View view) {
        // The callback may be unset. Either button still dismisses the dialog.
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (callback != null) {
                    callback.onConfirm(-1);
                }
                dismiss();
                break;
            case R.id.btn_confirm:
                if (callback != null) {
                    callback.onConfirm(select);
                }
                dismiss();
                break;
            case R.id.ll_add_file:
                // Besides setting select, each row click swaps the backgrounds, text colours and
                // check icons so that only the chosen row looks selected.
                select=1;
                mLlAddFile.setBackgroundResource(R.drawable.confllct_flie_select_bg);
                mLlConfllctFile.setBackgroundResource(R.drawable.confllct_flie_unselect_bg);
                mTvAdd.setTextColor(context.getResources().getColor(R.color.text_color_07317a));
                mTvConfllct.setTextColor(context.getResources().getColor(R.color.text_color_999999));
                mIv1.setVisibility(View.VISIBLE);
                mIv2.setVisibility(View.INVISIBLE);
                break;

            case R.id.ll_confllect_file:
                select=0;
                mLlAddFile.setBackgroundResource(R.drawable.confllct_flie_unselect_bg);
                mLlConfllctFile.setBackgroundResource(R.drawable.confllct_flie_select_bg);
                mTvAdd.setTextColor(context.getResources().getColor(R.color.text_color_999999));
                mTvConfllct.setTextColor(context.getResources().getColor(R.color.text_color_07317a));
                mIv1.setVisibility(View.INVISIBLE);
                mIv2.setVisibility(View.VISIBLE);
                break;
        }
    }

    public static class Builder {

        Context context;
        View anchorView;
        View contentView;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Passed to the super constructor but overridden by setFocusable(true) in the window's
         * constructor.
         */
        boolean focusable = false;

        public Builder(Context context, View anchorView) {
            this.context = context;
            // Inflates the fixed dialog layout, so the window's constructor can look up all its
            // view ids in it.
            this.contentView = LayoutInflater.from(context).inflate(R.layout.file_confllct_dialog, null);
            this.anchorView = anchorView;
        }

        // 宽度固定为MATCH_PARENT，传入值被忽略
        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

    }

    public interface ConfirmCallback {

        /**
         * Receives 1 or 0 from confirm, or -1 from cancel.
         */
        void onConfirm(int select);
    }
}

/*
 * A dialog is only made through Builder.show, which builds a new DialogAlert each time; the
 * constructor copies the builder's values and onCreate, run on first show, puts them into the
 * views. Unset title and button texts keep what the dialog_alert layout defines, while an empty
 * subtitle hides its line. After showing, the window is resized to wrap its content.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

/**
 * Confirmation dialog built only through Builder: a title, an optional subtitle, and cancel and
 * confirm buttons whose texts can be changed. Either button closes the dialog before its callback
 * runs.
 */
public class DialogAlert extends Dialog implements View.OnClickListener {

    private CharSequence title;
    private CharSequence subtitle;
    private boolean showBoldText;
    private CharSequence confirmPrompt;
    private CharSequence cancelPrompt;

    private ConfirmCallback confirmCallback;
    private CancelCallback cancelCallback;

    private DialogAlert(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        // The builder values must be copied here, before onCreate, because initView reads these
        // fields.
        readValueFromBuilder(builder);
    }

    /**
     * Without a positive theme id the platform's default dialog theme is used.
     */
    private DialogAlert(Context context, Builder builder) {
        super(context);
        readValueFromBuilder(builder);
    }

    private void readValueFromBuilder(Builder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.showBoldText = builder.showBoldText;
        this.confirmPrompt = builder.confirmPrompt;
        this.cancelPrompt = builder.cancelPrompt;
        this.confirmCallback = builder.confirmCallback;
        this.cancelCallback = builder.cancelCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; it removes the platform title bar so only the layout's
        // own title shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        initView();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        // A null title keeps whatever text the layout gives tv_title.
        if (title != null) {
            tv_title.setText(title);
        }
        // The typeface is set either way, so a false flag actively sets normal weight rather than
        // leaving the layout's style.
        tv_title.setTypeface(Typeface.defaultFromStyle(showBoldText ? Typeface.BOLD : Typeface.NORMAL));

        TextView tv_subtitle = findViewById(R.id.tv_subtitle_switch);
        // TextUtils.isEmpty treats null and "" alike, so both remove the subtitle line from the
        // layout.
        if (TextUtils.isEmpty(subtitle)) {
            tv_subtitle.setVisibility(View.GONE);
        } else {
            tv_subtitle.setText(subtitle);
            tv_subtitle.setVisibility(View.VISIBLE);
        }

        TextView btn_cancel = findViewById(R.id.btn_cancel);
        if (cancelPrompt != null) {
            btn_cancel.setText(cancelPrompt);
        }
        btn_cancel.setOnClickListener(this);
        TextView btn_confirm = findViewById(R.id.btn_confirm);
        if (confirmPrompt != null) {
            btn_confirm.setText(confirmPrompt);
        }
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing comes first, so each callback runs with the dialog already dismissed; either
        // callback may be absent, and then the tap only closes it.
        dismiss();
        if (v.getId() == R.id.btn_cancel) {
            if (cancelCallback != null) {
                cancelCallback.cancel();
            }
        } else if (v.getId() == R.id.btn_confirm) {
            if (confirmCallback != null) {
                confirmCallback.confirm();
            }
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the size applies to the built window.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // WRAP_CONTENT both ways sizes the window to its layout instead of the theme's default
        // width.
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    public static class Builder {
        private Context context;

        /**
         * -1 means no theme; Builder.show uses the themed constructor only for a positive id, so 0
         * also gets the default theme.
         */
        private int themeResId = -1;
        private CharSequence title;
        private CharSequence subtitle;
        /**
         * Starts true, so titles are bold unless showBoldText(false) is called.
         */
        private boolean showBoldText = true;
        private CharSequence confirmPrompt;
        private CharSequence cancelPrompt;

        private ConfirmCallback confirmCallback;
        private CancelCallback cancelCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * This variant keeps the CharSequence as given; the resource variant stores a plain String
         * from getString.
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Resource variants resolve the string immediately with the Builder's context.
         */
        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        /**
         * This only stores the text; the subtitle line becomes visible when the dialog builds its
         * views and the text is not empty.
         */
        public Builder showSubTitle(int resId) {
            this.subtitle = context.getString(resId);
            return this;
        }

        public Builder showBoldText(boolean isBold) {
            this.showBoldText = isBold;
            return this;
        }

        /** Text of the confirm button instead of the default. */
        public Builder setConfirmPrompt(int resId) {
            this.confirmPrompt = context.getString(resId);
            return this;
        }

        /** Text of the cancel button instead of the default. */
        public Builder setCancelPrompt(int resId) {
            this.cancelPrompt = context.getString(resId);
            return this;
        }

        /**
         * Optional; with no callback, confirm only dismisses.
         */
        public Builder setConfirmCallback(ConfirmCallback confirmCallback) {
            this.confirmCallback = confirmCallback;
            return this;
        }

        public Builder setCancelCallback(CancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        /**
         * Each call builds and shows a new dialog. A themeResId above zero selects the themed
         * constructor; the default -1 does not.
         */
        public void show() {
            if (themeResId > 0) {
                new DialogAlert(context, themeResId, this).show();
            } else {
                new DialogAlert(context, this).show();
            }
        }
    }

    /**
     * Called after the confirm button has dismissed the dialog.
     */
    public interface ConfirmCallback {
        void confirm();
    }

    /**
     * Called after the cancel button has dismissed the dialog.
     */
    public interface CancelCallback {
        void cancel();
    }
}

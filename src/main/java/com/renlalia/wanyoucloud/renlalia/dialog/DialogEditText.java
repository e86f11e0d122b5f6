/*
 * Shows a dialog with a title, an optional subtitle and one text field, and returns the typed text
 * through ConfirmCallback when confirm is pressed with non-blank input. A Builder gathers the
 * title, subtitle, initial text, hint, preselection length, focus choice, size and callbacks. The
 * private constructors copy these through readValueFromBuilder, onCreate inflates the layout and
 * fills the views, and show() sizes the window and asks for the soft keyboard to stay visible.
 * Cancel dismisses the dialog before calling CancelCallback. Confirm with empty or whitespace-only
 * text shows an error toast and leaves the dialog open.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.wanyoucloud.R;

public class DialogEditText extends Dialog implements View.OnClickListener {

    private Context context;

    private CharSequence title;
    private CharSequence subtitle;
    /**
     * When true it overrides subtitle: the subtitle view is hidden even if text was supplied.
     */
    private boolean hideSubTitle = false;
    private boolean showBoldText = true;
    private CharSequence contentTxt;
    /**
     * Count of leading characters selected in the field; 0 or below means no selection. It must
     * not exceed the initial text length, since EditText.setSelection throws when the end lies
     * past the text.
     */
    private int selectTextWidth = -1;
    private CharSequence hinttxt;
    /**
     * True gives focus to the text field on creation; false gives it to the outer layout, so the
     * field starts unfocused.
     */
    private boolean requestFocus = false;
    /**
     * Window size in pixels or a LayoutParams constant, applied in show(); both default to
     * WRAP_CONTENT in the builder.
     */
    private int width;
    private int height;

    private ConfirmCallback confirmCallback;
    private CancelCallback cancelCallback;

    private LinearLayout layout_dialog;
    private TextView tv_title;
    private TextView tv_subtitle;
    private EditText edt_content;
    private TextView btn_cancel;
    private TextView btn_confirm;

    /**
     * Private, so dialogs are only created through Builder.show.
     */
    private DialogEditText(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        readValueFromBuilder(builder);
    }

    /**
     * Uses the platform's default dialog theme because no theme id was given.
     */
    private DialogEditText(Context context, Builder builder) {
        super(context);
        readValueFromBuilder(builder);
    }

    private void readValueFromBuilder(Builder builder) {
        this.context = builder.context;

        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.hideSubTitle = builder.hideSubTitle;
        this.showBoldText = builder.showBoldText;
        this.contentTxt = builder.contentTxt;
        this.selectTextWidth = builder.selectTextWidth;
        this.hinttxt = builder.hinttxt;
        this.requestFocus = builder.requestFocus;

        this.height = builder.height;
        this.width = builder.width;

        this.confirmCallback = builder.confirmCallback;
        this.cancelCallback = builder.cancelCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edittext);
        initView();
    }


    @Override
    public void onAttachedToWindow() {
    }

    private void initView() {
        layout_dialog = findViewById(R.id.layout_dialog);

        tv_title = findViewById(R.id.tv_title);
        // With no title set, the layout's own text for tv_title stays in place.
        if (title != null) {
            tv_title.setText(title);
        }
        if (showBoldText) {
            tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        tv_subtitle = findViewById(R.id.tv_subtitle_switch);
        // Null or empty subtitle hides the view. hideSubTitle is checked afterwards, so it wins
        // over a non-empty subtitle.
        if (TextUtils.isEmpty(subtitle)) {
            tv_subtitle.setVisibility(View.GONE);
        } else {
            tv_subtitle.setText(subtitle);
            tv_subtitle.setVisibility(View.VISIBLE);
        }
        if (hideSubTitle) {
            tv_subtitle.setVisibility(View.GONE);
        }

        edt_content = findViewById(R.id.edt_text);
        edt_content.setText(contentTxt);
        // Example: initial text "New folder" with selectTextWidth 3 selects "New", so typing
        // replaces just that word.
        if (selectTextWidth > 0) {
            edt_content.setSelection(0, selectTextWidth);
        }
        if (hinttxt != null) {
            edt_content.setHint(hinttxt);
        }
        // Exactly one view requests focus. Focusing the layout when requestFocus is false keeps
        // the cursor out of the field.
        if (requestFocus) {
            edt_content.setFocusable(true);
            edt_content.setFocusableInTouchMode(true);
            edt_content.requestFocus();
        } else {
            layout_dialog.setFocusable(true);
            layout_dialog.setFocusableInTouchMode(true);
            layout_dialog.requestFocus();
        }

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The dialog is closed before the callback runs, so the callback sees it already
                // dismissed.
                dismiss();
                if (cancelCallback != null) {
                    cancelCallback.cancel();
                }
                break;
            case R.id.btn_confirm:
                // With no ConfirmCallback set, the confirm button does nothing and the dialog
                // stays open.
                if (confirmCallback != null) {
                    String string = "";
                    if (edt_content != null) {
                        string = edt_content.getText().toString();
                    }
                    // "" and "   " both fail here, so the toast appears and the dialog remains for
                    // correction. Accepted text is passed on untrimmed, so " a " reaches the
                    // callback as " a ".
                    if (TextUtils.isEmpty(string) || TextUtils.isEmpty(string.trim())) {
                        Toast.makeText(context, R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dismiss();
                    // Runs after dismiss(), matching the order used for cancel.
                    confirmCallback.confirm(string);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = this.height;
        attributes.width = this.width;
        getWindow().setAttributes(attributes);
        // Requests that the soft keyboard be shown whenever this window gets focus, so the user
        // can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Resource-id setters resolve strings with the builder's context at call time, so the context
     * must be set by the constructor first.
     */
    public static class Builder {
        private Context context;

        /**
         * -1 means the default theme; only a value above zero selects the themed constructor in
         * show().
         */
        private int themeResId = -1;
        private CharSequence title;
        private CharSequence subtitle;
        private boolean hideSubTitle = false;
        private boolean showBoldText = true;
        private CharSequence contentTxt;
        private int selectTextWidth = -1;
        private CharSequence hinttxt;
        private boolean requestFocus = false;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;

        private ConfirmCallback confirmCallback;
        private CancelCallback cancelCallback;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        public Builder hideSubTitle() {
            this.hideSubTitle = true;
            return this;
        }

        public Builder showBoldText(boolean isBold) {
            this.showBoldText = isBold;
            return this;
        }

        public Builder showSubTitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder showSubTitle(int resId) {
            this.subtitle = context.getString(resId);
            return this;
        }

        public Builder setContentText(CharSequence txt) {
            this.contentTxt = txt;
            return this;
        }

        public Builder setContentText(int resId) {
            this.contentTxt = context.getString(resId);
            return this;
        }

        public Builder setSelectTextWidth(int selectTextWidth) {
            this.selectTextWidth = selectTextWidth;
            return this;
        }

        public Builder setHint(CharSequence txt) {
            this.hinttxt = txt;
            return this;
        }

        public Builder setHintRes(int resId) {
            this.hinttxt = context.getString(resId);
            return this;
        }

        public Builder setRequestFocus() {
            this.requestFocus = true;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setConfirmCallback(ConfirmCallback confirmCallback) {
            this.confirmCallback = confirmCallback;
            return this;
        }

        public Builder setCancelCallback(CancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * Each call creates a new dialog, so calling it twice opens two dialogs.
         */
        public void show() {
            if (themeResId > 0) {
                Dialog dialog = new DialogEditText(context, themeResId, this);
                ((DialogEditText) dialog).show();
            } else {
                new DialogEditText(context, this).show();
            }
        }
    }

    public interface ConfirmCallback {
        void confirm(String content);
    }

    public interface CancelCallback {
        void cancel();
    }
}

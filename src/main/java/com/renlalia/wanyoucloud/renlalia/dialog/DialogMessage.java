/*
 * Shows a one-button message by reusing the dialog_alert layout: onCreate sets the title and hides
 * the subtitle, the cancel button and the button divider, leaving only confirm, which just
 * dismisses. Each Builder.show builds a new instance, and its window is then resized to wrap its
 * content.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

/**
 * A message with a single confirm button that closes it. Built through Builder.
 */
public class DialogMessage extends Dialog {

    private final CharSequence title;

    private DialogMessage(Context context, Builder builder) {
        super(context);
        this.title = builder.title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        TextView tv_title = findViewById(R.id.tv_title);
        // When setTitle was never called the title is null and the layout's own text stays.
        if (title != null) {
            tv_title.setText(title);
        }
        findViewById(R.id.tv_subtitle_switch).setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.dialog_alert_button_divider).setVisibility(View.GONE);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // On first call super.show runs onCreate and builds the window, so the attributes set next
        // apply to that window.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string is resolved at once with the builder's context; there is no variant that
         * takes text directly.
         */
        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        /** Builds and shows a new dialog on each call. */
        public void show() {
            new DialogMessage(context, this).show();
        }
    }
}

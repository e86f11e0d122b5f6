/*
 * Shows one modal loading dialog with an animated spinner and an optional message, built from a
 * layout and a style resource. The message and cancelable flag live in fields, set by the
 * three-argument constructor or by showLoadDialog, and are read when the dialog is built. Each
 * show call builds a new Dialog unless the current one is still showing, and dismissLoadingDialog
 * hides it.
 */
package com.renlalia.wanyoucloud.renlalia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

public class CommonDialog {
    private static final String TAG = "UCommonDialog";
    private Dialog loadingDialog;
    private Context mContext;

    private boolean cancelable;
    private String msg;

    /**
     * Leaves msg null and cancelable false, so the layout's own text stays and the back key does
     * not close the dialog.
     */
    public CommonDialog(Context context) {
        mContext = context;
    }

    public CommonDialog(Context context, String msg, boolean cancelable) {
        this.msg = msg;
        this.cancelable = cancelable;
        this.mContext = context;
    }

    public void showLoadDialog(String message, boolean cancelableTouch) {
        msg = message;
        cancelable = cancelableTouch;
        showLoadingDialog();
    }

    public void showLoadingDialog() {
        // Returns early while a dialog is up so repeated calls do not stack dialogs; a dismissed
        // one is simply replaced below.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                return;
            }
        }
        View view = View.inflate(mContext, R.layout.udialog_progress_hud, null);
        ImageView spinnerImageView = (ImageView) view.findViewById(R.id.spinnerImageView);
        TextView message = (TextView) view.findViewById(R.id.message);
        if (!TextUtils.isEmpty(msg)) {
            message.setText(msg);
        }
        // The layout's spinner drawable must be an AnimationDrawable or this cast throws.
        AnimationDrawable spinner = (AnimationDrawable) spinnerImageView.getDrawable();
        spinner.start();
        loadingDialog = new Dialog(mContext, R.style.dialog_loading);
        // cancelable governs the back key only; touches outside never close the dialog.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(view);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Same steps as the no-argument version, but inflates and builds the dialog with the given
     * context; the stored context is left unchanged.
     */
    public void showLoadingDialog(Context mContext) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                return;
            }
        }
        View view = View.inflate(mContext, R.layout.udialog_progress_hud, null);
        ImageView spinnerImageView = (ImageView) view.findViewById(R.id.spinnerImageView);
        TextView message = (TextView) view.findViewById(R.id.message);
        if (!TextUtils.isEmpty(msg)) {
            message.setText(msg);
        }
        AnimationDrawable spinner = (AnimationDrawable) spinnerImageView.getDrawable();
        spinner.start();
        loadingDialog = new Dialog(mContext, R.style.dialog_loading);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(view);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}

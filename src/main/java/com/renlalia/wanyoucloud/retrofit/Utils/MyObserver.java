package com.renlalia.wanyoucloud.retrofit.Utils;

import android.app.Activity;
import android.content.Context;

import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.disposables.Disposable;

/**
 * Observer of one API call. With showLoading it shows the loading dialog from subscription until
 * the call ends, with an answer or an error.
 */
public abstract class MyObserver<T> extends BaseObserver {

    private final Context mContext;
    private final boolean mShowLoading;
    private CommonDialog mLoadingDialog;

    public MyObserver(Context context) {
        this(context, false);
    }

    public MyObserver(Context context, boolean showLoading) {
        mContext = context;
        mShowLoading = showLoading;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        if (mShowLoading && mContext != null
                && !(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            mLoadingDialog = new CommonDialog(mContext);
            mLoadingDialog.showLoadingDialog();
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        super.onError(e);
    }

    @Override
    public void onComplete() {
        dismissLoading();
        super.onComplete();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
            mLoadingDialog = null;
        }
    }
}

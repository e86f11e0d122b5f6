/*
 * Partial TransmitCallback that only logs connection, success and the integer error code at debug
 * level under its tag constant; subclasses must still supply progressUpdate and may override the
 * others.
 */
package cn.fentelin.unetworking.transport.callback;

import android.util.Log;

public abstract class UploadCallback extends TransmitCallback{
    private static final String TAG = "UploadCallback";

    @Override
    public void connected() {
        Log.d(TAG, "connected");
    }

    @Override
    public void success() {
        Log.d(TAG, "success");
    }

    @Override
    public void error(int errorCode) {
        Log.d(TAG, "error type: " + String.valueOf(errorCode));
    }
}

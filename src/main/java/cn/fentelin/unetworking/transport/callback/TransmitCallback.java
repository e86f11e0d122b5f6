/*
 * Abstract base for transfer listeners: progress as an int, a connected notice, success, and an
 * integer error code.
 */
package cn.fentelin.unetworking.transport.callback;

public abstract class TransmitCallback {
    public abstract void progressUpdate(int progress);
    public abstract void connected();
    public abstract void success();
    public abstract void error(int errorCode);
}

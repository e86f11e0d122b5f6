/*
 * Receives a message string when logout succeeds, or a failure with no detail.
 */
package cn.fentelin.unetworking.transport.callback;

public interface LogoutCallback {
    void onSuccess(String msg);
    void onFail();
}

/*
 * Receives a token string when login succeeds, or a failure with no detail.
 */
package cn.fentelin.unetworking.transport.callback;

public interface LoginCallback {
    void onSuccess(String token);
    void onFail();
}

/*
 * Returns a listing as an array of path strings, or a bare failure.
 */
package cn.fentelin.unetworking.transport.callback;

public interface ListStringCallback {
	void onSuccess(String[] paths);
	void onFailed();
}

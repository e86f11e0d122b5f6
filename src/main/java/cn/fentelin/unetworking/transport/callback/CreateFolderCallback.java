/*
 * Receives the outcome of creating a folder: success, folder already present, or failure by path
 * or by message.
 */
package cn.fentelin.unetworking.transport.callback;

import cn.fentelin.unetworking.transport.data.SmartPath;

public interface CreateFolderCallback {
	void onSuccess(SmartPath path);
	void onFolderExists(SmartPath path);
	void onFailed(SmartPath path);
	void onFailed(String err);
}

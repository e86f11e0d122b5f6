/*
 * Reports whether deleting a given AbsFile succeeded or failed, handing that file back.
 */
package cn.fentelin.unetworking.transport.callback;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

public interface DeleteCallback {
	void onSuccess(AbsFile file);
	void onFailed(AbsFile file);
}

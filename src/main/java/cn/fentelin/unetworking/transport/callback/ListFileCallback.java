/*
 * Returns a listing as a list of AbsFile entries, or signals failure without any detail.
 */
package cn.fentelin.unetworking.transport.callback;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import java.util.List;

public interface ListFileCallback {
	void onSuccess(List<AbsFile> paths);
	void onFailed();
}

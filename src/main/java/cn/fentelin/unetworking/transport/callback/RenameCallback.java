/*
 * Reports a rename outcome, passing back both the source AbsFile and the target name.
 */
package cn.fentelin.unetworking.transport.callback;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

public interface RenameCallback {
	void onSuccess(AbsFile source,String target);
	void onFailed(AbsFile source,String target);
}

/*
 * Delivers one result telling whether a file exists, together with the related AbsFile.
 */
package cn.fentelin.unetworking.transport.callback;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

public interface FileExistsCallback {
    void onResult(boolean isFileExists,AbsFile absFile);
}

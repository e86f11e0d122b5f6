/*
 * Receives search events: a begin notice, each found AbsFile one at a time, and an end notice.
 */
package cn.fentelin.unetworking.transport.callback;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

public interface SearchCallback {
    void onSearchBegin();
    void onFindAbsFile(AbsFile absFile);
    void onSearchEnd();
}

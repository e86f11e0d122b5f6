/*
 * Receives traversal events: a begin notice, each visited AbsFile one at a time, and an end
 * notice.
 */
package cn.fentelin.unetworking.transport.callback;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

public interface TraverseCallback {
    void onTraverseBegin();
    void onTraversedAbsFile(AbsFile absFile);
    void onTraverseEnd();
}

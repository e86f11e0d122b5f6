/*
 * Copies a remote path by handing the verb COPY to the shared sender in MoveRemoteFileOperation.
 * URL building, headers, status mapping and connection release all happen there.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

/**
 * Copies a file or folder on the server with COPY; 201 or 204 is success.
 */
public class CopyRemoteFileOperation extends RemoteOperation {

    private final String mSrcRemotePath;
    private final String mTargetRemotePath;
    /**
     * Sent as the Overwrite header, T or F; with F the server is asked not to replace an existing
     * target.
     */
    private final boolean mOverwrite;

    public CopyRemoteFileOperation(String srcRemotePath, String targetRemotePath, boolean overwrite) {
        mSrcRemotePath = srcRemotePath;
        mTargetRemotePath = targetRemotePath;
        mOverwrite = overwrite;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        return MoveRemoteFileOperation.sendWithDestination(client, "COPY", mSrcRemotePath, mTargetRemotePath, mOverwrite);
    }
}

/*
 * Moves a remote path, and holds the request builder that COPY and rename also use. The builder
 * puts source and destination under the same user files WebDAV root and sends the Overwrite flag.
 * It maps 201 or 204 to success and any other status or thrown error to a failure, releasing the
 * connection of any method it created.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.HttpBaseMethod;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.net.URL;

/**
 * Moves a file or folder on the server with MOVE; 201 or 204 is success.
 */
public class MoveRemoteFileOperation extends RemoteOperation {

    private final String mSrcRemotePath;
    private final String mTargetRemotePath;
    private final boolean mOverwrite;

    public MoveRemoteFileOperation(String srcRemotePath, String targetRemotePath, boolean overwrite) {
        mSrcRemotePath = srcRemotePath;
        mTargetRemotePath = targetRemotePath;
        mOverwrite = overwrite;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        return sendWithDestination(client, "MOVE", mSrcRemotePath, mTargetRemotePath, mOverwrite);
    }

    /**
     * Sends MOVE or COPY from one path to another; the Destination header is a full URL built
     * like the request URL.
     */
    static RemoteOperationResult sendWithDestination(OwnCloudClient client, String methodName,
                                                     String srcRemotePath, String targetRemotePath,
                                                     boolean overwrite) {
        HttpBaseMethod method = null;
        try {
            String root = client.getUserFilesWebDavUri().toString();
            method = new HttpBaseMethod(methodName, new URL(root + WebdavUtils.encodePath(srcRemotePath)));
            // Destination must be an absolute URL, so the root is prepended just as for the
            // request URL; target "/b c" becomes root + "/b%20c".
            method.addRequestHeader("Destination", root + WebdavUtils.encodePath(targetRemotePath));
            method.addRequestHeader("Overwrite", overwrite ? "T" : "F");
            // In WebDAV, 201 means a new resource was created and 204 that an existing one was
            // replaced. A 412, returned when Overwrite is F and the target exists, maps to
            // UNHANDLED_HTTP_CODE.
            int status = client.executeHttpMethod(method);
            return new RemoteOperationResult(status == 201 || status == 204, method);
        } catch (Exception e) {
            // A malformed URL or an I/O failure gives UNKNOWN_ERROR with HTTP code -1.
            return new RemoteOperationResult(e);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }
}

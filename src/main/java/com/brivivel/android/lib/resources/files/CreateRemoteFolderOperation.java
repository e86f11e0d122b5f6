/*
 * Sends MKCOL for one folder. When asked to build the full path, a 409 answer makes it create the
 * parent through a new instance of itself, which may recurse further up, and then retry the
 * original MKCOL once.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.HttpBaseMethod;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.net.URL;

/**
 * Creates a folder with MKCOL; 201 is success. With createFullPath a missing parent (409) is
 * created first and the MKCOL sent again.
 */
public class CreateRemoteFolderOperation extends RemoteOperation {

    private final String mRemotePath;
    private final boolean mCreateFullPath;

    public CreateRemoteFolderOperation(String remotePath, boolean createFullPath) {
        mRemotePath = remotePath;
        mCreateFullPath = createFullPath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        RemoteOperationResult result = createFolder(client);
        // Recovery happens only for 409. Example: for "/a/b/c" with only "/a" present, the 409
        // triggers creating "/a/b", and then "/a/b/c" is sent again.
        if (!result.isSuccess() && mCreateFullPath && result.getHttpCode() == 409) {
            String parent = parentPath(mRemotePath);
            // A top-level path has no parent to create, so its 409 failure is returned unchanged.
            if (parent.length() > 0) {
                RemoteOperationResult parentResult = new CreateRemoteFolderOperation(parent, true).execute(client);
                if (!parentResult.isSuccess()) {
                    // The parent's failure replaces the original 409, so the caller sees where the
                    // chain stopped.
                    return parentResult;
                }
                result = createFolder(client);
            }
        }
        return result;
    }

    private RemoteOperationResult createFolder(OwnCloudClient client) {
        HttpBaseMethod mkcol = null;
        try {
            mkcol = new HttpBaseMethod("MKCOL",
                    new URL(client.getUserFilesWebDavUri() + WebdavUtils.encodePath(mRemotePath)));
            int status = client.executeHttpMethod(mkcol);
            // Only 201 counts; any other status is a failure.
            return new RemoteOperationResult(status == 201, mkcol);
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        } finally {
            if (mkcol != null) {
                mkcol.releaseConnection();
            }
        }
    }

    /**
     * "/a/b/c" and "/a/b/c/" give "/a/b"; a top-level path gives "".
     */
    private static String parentPath(String path) {
        // The trailing slash is removed first, so "a/b/" gives "a". An index of 0 (as in "/a") or
        // -1 (no slash) yields "".
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int index = trimmed.lastIndexOf('/');
        return index > 0 ? trimmed.substring(0, index) : "";
    }
}

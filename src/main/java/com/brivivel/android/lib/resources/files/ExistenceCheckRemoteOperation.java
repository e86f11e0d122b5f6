package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.HttpBaseMethod;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.net.URL;

/**
 * Checks with PROPFIND Depth 0 whether a path exists: 207 or 200 means it does, 404 that it does
 * not.
 */
public class ExistenceCheckRemoteOperation extends RemoteOperation {

    private final String mPath;
    private final boolean mSuccessIfAbsent;
    private final boolean mIsLogin;

    /**
     * @param remotePath      path to check
     * @param successIfAbsent when true the result is a success if the path does not exist
     * @param isLogin         when true the path is looked up under the base WebDAV URI instead of
     *                        the user files URI
     */
    public ExistenceCheckRemoteOperation(String remotePath, boolean successIfAbsent, boolean isLogin) {
        mPath = remotePath;
        mSuccessIfAbsent = successIfAbsent;
        mIsLogin = isLogin;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        HttpBaseMethod propfind = null;
        try {
            String root = mIsLogin ? client.getBaseFilesWebDavUri().toString()
                    : client.getUserFilesWebDavUri().toString();
            propfind = ReadRemoteFolderOperation.newPropfindMethod(new URL(root + WebdavUtils.encodePath(mPath)), 0);
            int status = client.executeHttpMethod(propfind);
            boolean exists = status == 207 || status == 200;
            boolean success = mSuccessIfAbsent ? status == 404 : exists;
            return new RemoteOperationResult(success, propfind);
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        } finally {
            if (propfind != null) {
                propfind.releaseConnection();
            }
        }
    }
}

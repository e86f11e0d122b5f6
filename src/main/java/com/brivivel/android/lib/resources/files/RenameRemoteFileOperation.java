package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

/**
 * Renames an entry inside its folder: MOVE to the same folder under the new name, without
 * overwriting. An existing entry with the new name makes it fail with INVALID_OVERWRITE.
 */
public class RenameRemoteFileOperation extends RemoteOperation {

    private final String mOldName;
    private final String mOldRemotePath;
    private final String mNewName;
    private final String mNewRemotePath;

    /**
     * @param oldRemotePath current path; a folder's path may end with "/"
     */
    public RenameRemoteFileOperation(String oldName, String oldRemotePath, String newName, boolean isFolder) {
        mOldName = oldName;
        mOldRemotePath = oldRemotePath;
        mNewName = newName;

        String trimmed = oldRemotePath.endsWith("/")
                ? oldRemotePath.substring(0, oldRemotePath.length() - 1) : oldRemotePath;
        String parent = trimmed.substring(0, trimmed.lastIndexOf('/') + 1);
        mNewRemotePath = parent + newName + (isFolder ? "/" : "");
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        if (mNewName.equals(mOldName)) {
            return new RemoteOperationResult(RemoteOperationResult.ResultCode.OK);
        }
        RemoteOperationResult exists = new ExistenceCheckRemoteOperation(mNewRemotePath, false, false).execute(client);
        if (exists.isSuccess()) {
            return new RemoteOperationResult(RemoteOperationResult.ResultCode.INVALID_OVERWRITE);
        }
        return MoveRemoteFileOperation.sendWithDestination(client, "MOVE", mOldRemotePath, mNewRemotePath, false);
    }
}

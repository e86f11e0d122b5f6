package com.brivivel.android.lib.common.operations;

import com.brivivel.android.lib.common.OwnCloudClient;

/**
 * A request (or a few) against the server, run synchronously on the calling thread.
 */
public abstract class RemoteOperation<T> {

    protected abstract RemoteOperationResult<T> run(OwnCloudClient client);

    public RemoteOperationResult<T> execute(OwnCloudClient client) {
        if (client == null) {
            throw new IllegalArgumentException("Trying to execute a remote operation with a NULL OwnCloudClient");
        }
        return run(client);
    }
}

/*
 * Sends a file's bytes from memory in a single PUT, with the request body built from the array,
 * the full size and the start offset. Listeners added before run() are handed to the body when it
 * is created, and later ones go to it directly, both under the listener set's lock. A status of
 * 200, 201 or 204 is success. Any other status is a failure, and exceptions become a failed result
 * through the exception constructor.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.methods.webdav.PutMethod;
import com.brivivel.android.lib.common.network.FileRequestBody2;
import com.brivivel.android.lib.common.network.OnDatatransferProgressListener;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;

/**
 * Uploads bytes held in memory with one PUT, starting at the given offset; 200, 201 and 204 are
 * success.
 */
public class UploadRemoteFileOperation2 extends RemoteOperation {

    private final byte[] mData;
    private final String mRemotePath;
    private final String mMimeType;
    private final String mFileLastModifTimestamp;
    private final long mFileSize;
    private final long mSeekTo;

    private final Set<OnDatatransferProgressListener> mDataTransferListeners = new HashSet<>();
    /**
     * Null until run() creates it; addDatatransferProgressListener reads it to forward late
     * listeners.
     */
    private FileRequestBody2 mFileRequestBody;

    public UploadRemoteFileOperation2(byte[] data, String remotePath, String mimeType,
                                      String fileLastModifTimestamp, long fileSize, long seekTo) {
        mData = data;
        mRemotePath = remotePath;
        mMimeType = mimeType;
        mFileLastModifTimestamp = fileLastModifTimestamp;
        mFileSize = fileSize;
        mSeekTo = seekTo;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        PutMethod put = null;
        try {
            put = new PutMethod(new URL(client.getUserFilesWebDavUri() + WebdavUtils.encodePath(mRemotePath)));
            // The body is created and handed the existing listeners under the same lock
            // addDatatransferProgressListener takes. A listener added concurrently therefore lands
            // either in the set before the copy or directly on the new body.
            synchronized (mDataTransferListeners) {
                mFileRequestBody = new FileRequestBody2(mData, MediaType.parse(mMimeType), mFileSize, mSeekTo);
                mFileRequestBody.addDatatransferProgressListeners(mDataTransferListeners);
            }
            // The header carries the whole file size, not only the part from mSeekTo onward.
            put.addRequestHeader("OC-Total-Length", String.valueOf(mFileSize));
            // The modification time string is sent as given, with no conversion.
            put.addRequestHeader("X-OC-Mtime", mFileLastModifTimestamp);
            put.setRequestBody(mFileRequestBody);
            int status = client.executeHttpMethod(put);
            return new RemoteOperationResult(status == 200 || status == 201 || status == 204, put);
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        } finally {
            if (put != null) {
                put.releaseConnection();
            }
        }
    }

    public void addDatatransferProgressListener(OnDatatransferProgressListener listener) {
        synchronized (mDataTransferListeners) {
            mDataTransferListeners.add(listener);
            // Before run() creates the body, the set alone keeps the listener.
            if (mFileRequestBody != null) {
                mFileRequestBody.addDatatransferProgressListener(listener);
            }
        }
    }
}

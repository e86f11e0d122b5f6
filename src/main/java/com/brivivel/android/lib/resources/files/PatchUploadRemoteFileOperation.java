/*
 * Uploads part of a local file to a WebDAV path with a PATCH request, starting at a byte offset.
 * run builds the PatchMethod from the client's files URI and the encoded remote path. uploadFile
 * then wraps the file in a FileRequestBody2, copies the registered listeners into it, sets the
 * headers and executes the request. Adding or removing a listener updates both the operation's set
 * and, once it exists, the body's set, so changes made during an upload reach the progress loop.
 * cancel sets a flag that run checks before uploading and aborts the method so that a request in
 * progress fails.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.methods.webdav.PatchMethod;
import com.brivivel.android.lib.common.network.FileRequestBody2;
import com.brivivel.android.lib.common.network.OnDatatransferProgressListener;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.OperationCancelledException;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;

/**
 * Uploads a local file with a PATCH request, starting at the given offset.
 */
public class PatchUploadRemoteFileOperation extends RemoteOperation {
    private static final String TAG = PatchUploadRemoteFileOperation.class.getSimpleName();

    /**
     * Also used as a lock in cancel, so setting the flag and aborting happen as one step.
     */
    protected final AtomicBoolean mCancellationRequested = new AtomicBoolean(false);

    protected String mLocalPath;
    protected String mRemotePath;
    protected String mMimeType;
    protected String mFileLastModifTimestamp;
    protected long mFileSize;
    protected long mSeekTo;

    protected String mRequiredEtag = null;

    protected PatchMethod mPatchMethod;

    protected Set<OnDatatransferProgressListener> mDataTransferListeners = new HashSet<>();

    protected FileRequestBody2 mFileRequestBody = null;


    public PatchUploadRemoteFileOperation(String localPath, String remotePath, String mimeType,
                                          String fileLastModifTimestamp, long fileSize, long seekTo) {
        mLocalPath = localPath;
        mRemotePath = remotePath;
        mMimeType = mimeType;
        mFileLastModifTimestamp = fileLastModifTimestamp;
        mFileSize = fileSize;
        mSeekTo = seekTo;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        RemoteOperationResult result;
        try {
            URL url = new URL(client.getUserFilesWebDavUri() + WebdavUtils.encodePath(mRemotePath));
            mPatchMethod = new PatchMethod(url);
            mPatchMethod.setRetryOnConnectionFailure(false);

            // A cancel that came before this point returns a cancelled result without sending
            // anything.
            if (mCancellationRequested.get()) {
                // the operation was cancelled before getting the connection
                result = new RemoteOperationResult(new OperationCancelledException());
            } else {
                result = uploadFile(client);
            }

        } catch (Exception e) {
            // An abort from cancel surfaces as an exception; checking isAborted turns it into a
            // cancelled result instead of a generic error.
            if (mPatchMethod != null && mPatchMethod.isAborted()) {
                result = new RemoteOperationResult(new OperationCancelledException());
            } else {
                result = new RemoteOperationResult(e);
            }
        }
        return result;
    }

    protected RemoteOperationResult<? extends Object> uploadFile(OwnCloudClient client)
            throws Exception {
        File f = new File(mLocalPath);
        MediaType mediaType = MediaType.parse(mMimeType);
        // The body sends the bytes from mSeekTo up to mFileSize; for example, size 10000 with
        // seekTo 3000 sends 7000.
        mFileRequestBody = new FileRequestBody2(f, mediaType, mFileSize, mSeekTo);

        synchronized (mDataTransferListeners) {
            // Copies the current listeners; listeners added later reach the body through
            // addDatatransferProgressListener.
            mFileRequestBody.addDatatransferProgressListeners(mDataTransferListeners);
        }

        // An empty etag counts as no precondition.
        if (mRequiredEtag != null && mRequiredEtag.length() > 0) {
            mPatchMethod.addRequestHeader("If-Match", mRequiredEtag);
        }
        // The total length comes from the file on disk, while Content-Length comes from the given
        // size and offset.
        mPatchMethod.addRequestHeader("OC-Total-Length", String.valueOf(f.length()));
        mPatchMethod.addRequestHeader("X-OC-Mtime", mFileLastModifTimestamp);
        mPatchMethod.addRequestHeader("Content-Length", String.valueOf(mFileSize - mSeekTo));
        mPatchMethod.setRequestBody(mFileRequestBody);

        int status = client.executeHttpMethod(mPatchMethod);

        // Only 200, 201 and 204 count as success; for any other status the result is built from
        // the method and its response.
        if (isSuccess(status)) {
            return new RemoteOperationResult(RemoteOperationResult.ResultCode.OK);
        } else {
            return new RemoteOperationResult(mPatchMethod);
        }
    }

    public Set<OnDatatransferProgressListener> getDataTransferListeners() {
        // Returns the set itself, which this class guards by locking on it.
        return mDataTransferListeners;
    }


    public void addDatatransferProgressListener(OnDatatransferProgressListener listener) {
        synchronized (mDataTransferListeners) {
            mDataTransferListeners.add(listener);
        }

        // mFileRequestBody stays null until uploadFile runs; listeners added before then are
        // picked up by the copy made there.
        if (mFileRequestBody != null) {
            mFileRequestBody.addDatatransferProgressListener(listener);
        }
    }

    public void removeDatatransferProgressListener(OnDatatransferProgressListener listener) {
        synchronized (mDataTransferListeners) {
            mDataTransferListeners.remove(listener);
        }

        if (mFileRequestBody != null) {
            mFileRequestBody.removeDatatransferProgressListener(listener);
        }
    }


    public void cancel() {
        synchronized (mCancellationRequested) {
            mCancellationRequested.set(true);
            // mPatchMethod is null until run creates it; in that case the flag alone stops the
            // upload at the check in run.
            if (mPatchMethod != null) {
                mPatchMethod.abort();
            }
        }
    }


    public boolean isSuccess(int status) {
        return (status == 200 || status == 201 || status == 204);
    }

}

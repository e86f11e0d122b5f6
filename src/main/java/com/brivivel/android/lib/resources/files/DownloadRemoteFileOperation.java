/*
 * Streams a GET response body into a local file in 4096-byte chunks, notifying listeners after
 * each chunk and honouring cancel() from another thread. The cancellation flag and the request
 * field share one lock, so cancel() either aborts a request already created or makes run() stop
 * before creating one. A partial download is appended only when the server answers 206 to the
 * Range request. Errors, aborts and cancellation all end in a result rather than a thrown
 * exception.
 */
package com.brivivel.android.lib.resources.files;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.methods.nonwebdav.GetMethod;
import com.brivivel.android.lib.common.network.OnDatatransferProgressListener;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.OperationCancelledException;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads a remote file with GET into a local file. With an offset above 0 only the bytes from
 * the offset are asked for (Range) and appended to the local file; a server that answers 200
 * instead of 206 sends the whole file, which then replaces the local one.
 */
public class DownloadRemoteFileOperation extends RemoteOperation {

    private static final int BUFFER_SIZE = 4096;

    private final String mRemotePath;
    private final String mLocalPath;
    private final long mOffset;

    /**
     * Set by cancel() and polled by run(); its monitor also orders the creation of mGet against
     * cancel().
     */
    private final AtomicBoolean mCancellationRequested = new AtomicBoolean(false);
    /**
     * Guarded by its own monitor because listeners may be added while run() is iterating over it.
     */
    private final Set<OnDatatransferProgressListener> mDataTransferListeners = new HashSet<>();
    private GetMethod mGet;

    /**
     * @param remotePath path of the file on the server
     * @param localPath  path of the local file to write
     * @param offset     bytes already in the local file
     */
    public DownloadRemoteFileOperation(String remotePath, String localPath, long offset) {
        mRemotePath = remotePath;
        mLocalPath = localPath;
        mOffset = offset;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        try {
            synchronized (mCancellationRequested) {
                if (mCancellationRequested.get()) {
                    return new RemoteOperationResult(new OperationCancelledException());
                }
                // Created inside the lock, so a concurrent cancel() sees either no request yet
                // (and the flag stops run) or this request, which it aborts.
                mGet = new GetMethod(new URL(client.getUserFilesWebDavUri() + WebdavUtils.encodePath(mRemotePath)));
            }
            if (mOffset > 0) {
                mGet.addRequestHeader("Range", "bytes=" + mOffset + "-");
            }
            int status = client.executeHttpMethod(mGet);
            if (status != 200 && status != 206) {
                return new RemoteOperationResult(false, mGet);
            }
            // With offset 1000, a 206 and Content-Length 500, append is true, transferred starts
            // at 1000 and totalToTransfer is 1500. A 200 means the full body, so the file is
            // truncated and counting starts at 0.
            boolean append = status == 206 && mOffset > 0;
            long contentLength = mGet.getResponseContentLength();
            long transferred = append ? mOffset : 0;
            // An unknown length (-1) reaches listeners as a total of -1 and skips the completeness
            // check below.
            long totalToTransfer = contentLength >= 0 ? transferred + contentLength : -1;

            File localFile = new File(mLocalPath);
            File parent = localFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long received = 0;
            InputStream in = mGet.getResponseBodyAsStream();
            try (FileOutputStream out = new FileOutputStream(localFile, append)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read, so the chunk just read is dropped; the file keeps
                    // only the bytes written before the cancel.
                    if (mCancellationRequested.get()) {
                        throw new OperationCancelledException();
                    }
                    out.write(buffer, 0, read);
                    received += read;
                    transferred += read;
                    synchronized (mDataTransferListeners) {
                        for (OnDatatransferProgressListener listener : mDataTransferListeners) {
                            // The callback runs on this thread while the listener lock is held,
                            // with the chunk size as the rate and a total that includes the
                            // resumed offset.
                            listener.onTransferProgress(read, transferred, totalToTransfer, mLocalPath);
                        }
                    }
                }
            }
            // Complete only when the whole body announced by the server arrived.
            boolean complete = contentLength < 0 || received == contentLength;
            return new RemoteOperationResult(complete, mGet);
        } catch (Exception e) {
            // An abort from cancel() usually surfaces as an I/O error from the read, and it is
            // reported as a cancellation rather than UNKNOWN_ERROR.
            if (mCancellationRequested.get() || (mGet != null && mGet.isAborted())) {
                return new RemoteOperationResult(new OperationCancelledException());
            }
            return new RemoteOperationResult(e);
        } finally {
            if (mGet != null) {
                mGet.releaseConnection();
            }
        }
    }

    public void addDatatransferProgressListener(OnDatatransferProgressListener listener) {
        synchronized (mDataTransferListeners) {
            mDataTransferListeners.add(listener);
        }
    }

    /**
     * run() notices the cancel at its start, after the next read, or when the aborted stream
     * throws.
     */
    public void cancel() {
        synchronized (mCancellationRequested) {
            mCancellationRequested.set(true);
            if (mGet != null) {
                mGet.abort();
            }
        }
    }
}

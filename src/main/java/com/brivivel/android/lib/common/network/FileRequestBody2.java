/*
 * Streams a file, or a byte array when no file is given, as an OkHttp request body that starts at
 * a byte offset, and reports progress after each chunk. The four-argument constructors set the
 * window: mSeekTo bytes are skipped and mFileSize minus mSeekTo bytes are sent. writeTo opens a
 * fresh stream on each call and copies it to the sink in chunks. After each chunk it notifies the
 * registered listeners while holding the listener set's lock, the same lock the add and remove
 * methods take.
 */
package com.brivivel.android.lib.common.network;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody2 extends RequestBody implements ProgressiveDataTransferer {

    private static final String TAG = FileRequestBody2.class.getSimpleName();

    /**
     * When null, writeTo reads from data instead.
     */
    protected File mFile; // nullable
    long mSeekTo = 0;
    long mFileSize = 0;

    /**
     * Every access locks this set, so listener changes cannot interleave with the progress loop in
     * writeTo.
     */
    Set<OnDatatransferProgressListener> mDataTransferListeners = new HashSet<>();
    private MediaType mContentType;
    /**
     * Number of bytes writeTo copies; only the four-argument constructors set it, so it is
     * otherwise zero.
     */
    private long currentFileSize;
    private byte[] data;

    public FileRequestBody2(File file, MediaType contentType) {
        mFile = file;
        mContentType = contentType;
    }

    public FileRequestBody2(File file, MediaType contentType, long fileSize, long seekTo) {
        mFile = file;
        mContentType = contentType;
        mFileSize = fileSize;
        mSeekTo = seekTo;
        currentFileSize = mFileSize - mSeekTo;
    }

    public FileRequestBody2(byte[] data, MediaType contentType) {
        this.data = data;
        mContentType = contentType;
    }

    public FileRequestBody2(byte[] data, MediaType contentType, long fileSize, long seekTo) {
        this.data = data;
        mContentType = contentType;
        mFileSize = fileSize;
        mSeekTo = seekTo;
        currentFileSize = mFileSize - mSeekTo;
    }

    @Override public MediaType contentType() {
        return mContentType;
    }

    @Override public long contentLength() {
        // Bytes remaining after the offset; for example, size 10000 with seekTo 3000 gives 7000.
        return mFileSize - mSeekTo;
    }

    @Override public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        InputStream inputStream = null;
        try {
            if (mFile != null) {
                inputStream = new FileInputStream(mFile);
            } else {
                inputStream = new ByteArrayInputStream(data);
            }
            // skip may return fewer bytes than asked for, which would shift the uploaded window,
            // so a short skip is rejected with IllegalArgumentException.
            if (mSeekTo > 0) {
                long skipped = inputStream.skip(mSeekTo);
                if (skipped != mSeekTo) {
                    throw new IllegalArgumentException("Expected to skip " + mSeekTo
                            + " bytes, actually skipped " + skipped + " bytes");
                }
            }

            source = Okio.source(inputStream);
            long readSoFar = 0;
            long read;
            // Each pass reads at most 4096 bytes and never goes past the budget: with 7000 bytes
            // left it reads 4096, then 2904, and stops. A -1 ends the loop early if the source
            // runs out.
            while(readSoFar < currentFileSize
                    && (read = source.read(sink.buffer(), Math.min(4096, currentFileSize - readSoFar))) != -1) {
                readSoFar += read;
                // Flushing after every chunk pushes the data out, so progress counts bytes handed
                // on rather than bytes still buffered.
                sink.flush();

                synchronized (mDataTransferListeners) {
                    String filePath;
                    if (this.mFile != null) {
                        filePath = this.mFile.getAbsolutePath();
                    } else {
                        // Byte-array bodies report an empty path.
                        filePath = "";
                    }
                    for (OnDatatransferProgressListener dataTransferListener : this.mDataTransferListeners) {
                        // Passes the chunk size, the running count and mFileSize, which is the
                        // full size rather than the remaining window; for example 4096, 4096,
                        // 10000 and then 2904, 7000, 10000.
                        dataTransferListener.onTransferProgress(read, readSoFar, mFileSize, filePath);
                    }
                }
            }

        } finally {
            // Closes both the Okio source and the underlying stream, whether or not copying
            // failed.
            OkHttpCompat.closeQuietly(source, inputStream);
        }
    }


    @Override
    public void addDatatransferProgressListener (OnDatatransferProgressListener listener) {
        synchronized (mDataTransferListeners) {
            mDataTransferListeners.add(listener);
        }
    }

    @Override
    public void addDatatransferProgressListeners(Collection<OnDatatransferProgressListener> listeners) {
        synchronized (mDataTransferListeners) {
            mDataTransferListeners.addAll(listeners);
        }
    }


    /**
     * Removes a listener interested in the progress of the data transference
     *
     * @param   listener    Object to notify about progress of transference.
     */
    @Override
    public void removeDatatransferProgressListener(OnDatatransferProgressListener listener) {
        synchronized (mDataTransferListeners) {
            mDataTransferListeners.remove(listener);
        }
    }

}

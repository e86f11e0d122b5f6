package cn.fentelin.unetworking.transport.model.reader;

import java.io.IOException;

/**
 * Source of a file's bytes for a transfer.
 */
public abstract class BytesReader {

    /**
     * Reads into buffer and returns the count, or -1 at the end of the file.
     */
    public abstract int read(byte[] buffer) throws IOException;

    /**
     * False when the source could not be opened.
     */
    public abstract boolean isValid();

    /**
     * Releases the source; failures are ignored.
     */
    public abstract void closeFileConnection();
}

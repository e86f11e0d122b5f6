package cn.fentelin.unetworking.transport.model.writer;

import java.io.IOException;

/**
 * Destination of a transfer's bytes.
 */
public abstract class BytesWriter {

    /**
     * Bytes the destination already holds; the transfer reads the source from this offset.
     */
    public long skippedBytes;

    public abstract void write(byte[] buffer, int offset, int count) throws IOException;

    /**
     * False when the destination could not be opened.
     */
    public abstract boolean isValid();

    /**
     * Finishes and releases the destination; failures are ignored.
     */
    public abstract void closeFileConnection();
}

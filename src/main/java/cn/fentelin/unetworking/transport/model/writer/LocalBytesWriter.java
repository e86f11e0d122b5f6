/*
 * Writes a transfer's bytes into a local file through a stream set by whoever opens it; a null
 * stream marks the destination invalid.
 */
package cn.fentelin.unetworking.transport.model.writer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a local file through outputStream; null means the file could not be opened.
 */
public class LocalBytesWriter extends BytesWriter {

    public OutputStream outputStream;

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        outputStream.write(buffer, offset, count);
    }

    @Override
    public boolean isValid() {
        return outputStream != null;
    }

    @Override
    public void closeFileConnection() {
        // Flush and close are tried separately, so a failed flush still lets the stream close;
        // neither failure reaches the caller.
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

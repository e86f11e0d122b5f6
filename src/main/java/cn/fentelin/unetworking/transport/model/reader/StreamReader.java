package cn.fentelin.unetworking.transport.model.reader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from an input stream set by whoever opens the source; null means it could not be opened.
 */
public class StreamReader extends BytesReader {

    public InputStream inputStream;

    @Override
    public int read(byte[] buffer) throws IOException {
        return inputStream.read(buffer);
    }

    @Override
    public boolean isValid() {
        return inputStream != null;
    }

    @Override
    public void closeFileConnection() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

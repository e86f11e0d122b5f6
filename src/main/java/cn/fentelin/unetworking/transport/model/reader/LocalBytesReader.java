package cn.fentelin.unetworking.transport.model.reader;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a local file from the position raf was moved to; null raf means the file could not be
 * opened.
 */
public class LocalBytesReader extends BytesReader {

    public RandomAccessFile raf;

    @Override
    public int read(byte[] buffer) throws IOException {
        return raf.read(buffer);
    }

    @Override
    public boolean isValid() {
        return raf != null;
    }

    @Override
    public void closeFileConnection() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Streams a request body of fixed length whose bytes arrive while OkHttp sends the request: a
 * producer puts byte arrays on blockingQueue, and writeTo takes them in order, writing and
 * flushing each to the sink until contentLength bytes have gone out.
 */
package cn.fentelin.unetworking.transport.model.writer.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Request body of a known length whose bytes arrive as chunks on blockingQueue while the request
 * is sent. Sending ends once contentLength bytes have been taken from the queue.
 */
public class TestRequestEntity extends RequestBody {

    private static final int QUEUE_CAPACITY = 16;

    /**
     * With room for 16 chunks, a producer calling put waits whenever the sender falls that far
     * behind.
     */
    public final BlockingQueue<byte[]> blockingQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);

    private final long contentLength;

    public TestRequestEntity(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long written = 0;
        while (written < contentLength) {
            byte[] chunk;
            try {
                chunk = blockingQueue.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while waiting for data");
            }
            // Bytes beyond contentLength are dropped: with 10 bytes left and a 4096-byte chunk,
            // only 10 are written and the loop ends.
            int count = (int) Math.min(chunk.length, contentLength - written);
            sink.write(chunk, 0, count);
            sink.flush();
            written += count;
        }
    }
}

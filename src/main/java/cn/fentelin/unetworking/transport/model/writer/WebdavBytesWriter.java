/*
 * Passes written bytes to a WebDAV PUT request by placing each chunk on the blocking queue of a
 * TestRequestEntity, and counts the bytes passed on. The client, method and entity are public
 * fields set from outside. isValid needs all three, and closeFileConnection then drains the PUT
 * response through the client.
 */
package cn.fentelin.unetworking.transport.model.writer;

import cn.fentelin.unetworking.transport.model.writer.util.TestRequestEntity;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.methods.webdav.PutMethod;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class WebdavBytesWriter extends BytesWriter {
    public OwnCloudClient client;
    public TestRequestEntity entity;
    public PutMethod method;
    private static final String TAG = "WebdavBytesWriter";
    public volatile boolean OutputStreamEnd = false;
    public long transmittedBytes = 0L;
    public volatile boolean OutputStreamEndresult = false;

    public void write(byte[] bArr, int i, int i2) throws IOException {
        // The slice is copied because the queue holds the array itself; without the copy, a caller
        // that reuses its buffer would change chunks still waiting in the queue.
        dooffer(Arrays.copyOfRange(bArr, i, i + i2));
        this.transmittedBytes += (long) i2;
        long contentLength = this.entity.getContentLength();
        long transmitted = this.transmittedBytes;
        boolean belowLength = transmitted < contentLength;
    }

    // Keeps offering the chunk to the entity queue until accepted or the stream has ended
    private void dooffer(byte[] bArr) {
        Boolean offered = Boolean.valueOf(false);
        // Each offer waits up to one second, and the loop retries until the chunk is accepted or
        // another thread sets the volatile OutputStreamEnd; in that case the chunk is dropped,
        // though write still adds its length to transmittedBytes.
        while (!offered.booleanValue() && !this.OutputStreamEnd) {
            try {
                offered = Boolean.valueOf(this.entity.blockingQueue.offer(bArr, 1000, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (offered.booleanValue()) {
                return;
            }
        }
    }

    public boolean isValid() {
        return (this.client == null || this.method == null || this.entity == null) ? false : true;
    }

    public void closeFileConnection() {
        if (isValid()) {
            this.client.exhaustResponse(this.method.getResponseBodyAsStream());
        }
    }
}

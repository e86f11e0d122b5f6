/*
 * A StreamReader that exposes an OwnCloudClient and GetMethod as public fields; closing simply
 * defers to the parent.
 */
package cn.fentelin.unetworking.transport.model.reader;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.methods.nonwebdav.GetMethod;

public class WebdavBytesReader extends StreamReader {
    public OwnCloudClient client;
    public GetMethod mGet;

    @Override
    public void closeFileConnection() {
        super.closeFileConnection();
    }

}

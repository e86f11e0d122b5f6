package com.brivivel.android.lib.common;

import android.net.Uri;

import com.brivivel.android.lib.common.authentication.OwnCloudCredentials;
import com.brivivel.android.lib.common.http.HttpBaseMethod;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * HTTP client of one server. WebDAV paths are node paths from the host root, so both WebDAV URIs
 * are the server's base URI.
 */
public class OwnCloudClient {

    private final Uri mBaseUri;
    private final OkHttpClient mHttpClient;
    private volatile OwnCloudCredentials mCredentials;

    public OwnCloudClient(Uri baseUri, OkHttpClient httpClient) {
        mBaseUri = baseUri;
        mHttpClient = httpClient;
    }

    /**
     * Null sends requests without authentication.
     */
    public void setCredentials(OwnCloudCredentials credentials) {
        mCredentials = credentials;
    }

    public Uri getUserFilesWebDavUri() {
        return mBaseUri;
    }

    public Uri getBaseFilesWebDavUri() {
        return mBaseUri;
    }

    /**
     * Sends the method with the client's credentials and user agent, and returns the HTTP status.
     * The response stays open for reading its body.
     */
    public int executeHttpMethod(HttpBaseMethod method) throws IOException {
        OwnCloudCredentials credentials = mCredentials;
        if (credentials != null) {
            method.setRequestHeader("Authorization", credentials.getHeaderAuth());
        }
        String userAgent = OwnCloudClientManagerFactory.getUserAgent();
        if (userAgent != null) {
            method.setRequestHeader("User-Agent", userAgent);
        }
        return method.execute(mHttpClient);
    }

    /**
     * Reads what is left of a response body and closes it, so the connection can be reused.
     */
    public void exhaustResponse(InputStream responseBodyAsStream) {
        if (responseBodyAsStream == null) {
            return;
        }
        try {
            byte[] buffer = new byte[8192];
            while (responseBodyAsStream.read(buffer) != -1) {
                // discard
            }
        } catch (IOException e) {
            // the connection is dropped instead of reused
        } finally {
            try {
                responseBodyAsStream.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}

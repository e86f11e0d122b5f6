package com.brivivel.android.lib.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request sent through OkHttp: method name, URL, headers and body, then the response.
 */
public class HttpBaseMethod {

    private final String mMethod;
    private final URL mUrl;
    private final Headers.Builder mHeaders = new Headers.Builder();
    private RequestBody mRequestBody;
    private boolean mRetryOnConnectionFailure = true;

    private Call mCall;
    private Response mResponse;
    private volatile boolean mAborted = false;

    public HttpBaseMethod(String method, URL url) {
        mMethod = method;
        mUrl = url;
    }

    public void addRequestHeader(String name, String value) {
        mHeaders.add(name, value);
    }

    public void setRequestHeader(String name, String value) {
        mHeaders.set(name, value);
    }

    public void setRequestBody(RequestBody requestBody) {
        mRequestBody = requestBody;
    }

    public void setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
        mRetryOnConnectionFailure = retryOnConnectionFailure;
    }

    /**
     * Methods that must carry a body get an empty one when none was set.
     */
    private RequestBody bodyForRequest() {
        if (mRequestBody != null) {
            return mRequestBody;
        }
        if ("PUT".equals(mMethod) || "PATCH".equals(mMethod) || "POST".equals(mMethod)) {
            return RequestBody.create((MediaType) null, new byte[0]);
        }
        return null;
    }

    public int execute(OkHttpClient httpClient) throws IOException {
        if (!mRetryOnConnectionFailure) {
            httpClient = httpClient.newBuilder().retryOnConnectionFailure(false).build();
        }
        Request request = new Request.Builder()
                .url(mUrl)
                .headers(mHeaders.build())
                .method(mMethod, bodyForRequest())
                .build();
        synchronized (this) {
            if (mAborted) {
                throw new IOException("Canceled");
            }
            mCall = httpClient.newCall(request);
        }
        Response received = mCall.execute();
        Response response = received;
        if (!"GET".equals(mMethod) && received.body() != null) {
            // Only GET bodies are streamed; other answers are small, so they are read at once and
            // the connection goes back to the pool even when the caller never reads them.
            try {
                ResponseBody body = received.body();
                byte[] bytes = body.bytes();
                response = received.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
            } finally {
                received.close();
            }
        }
        mResponse = response;
        return mResponse.code();
    }

    public int getStatusCode() {
        return mResponse != null ? mResponse.code() : -1;
    }

    public InputStream getResponseBodyAsStream() {
        if (mResponse == null || mResponse.body() == null) {
            return null;
        }
        return mResponse.body().byteStream();
    }

    public long getResponseContentLength() {
        if (mResponse == null || mResponse.body() == null) {
            return -1;
        }
        return mResponse.body().contentLength();
    }

    /**
     * Cancels the call; a call still to be sent fails at once, and a running one fails with an
     * IOException.
     */
    public void abort() {
        synchronized (this) {
            mAborted = true;
            if (mCall != null) {
                mCall.cancel();
            }
        }
    }

    public boolean isAborted() {
        return mAborted;
    }

    public void releaseConnection() {
        if (mResponse != null) {
            mResponse.close();
        }
    }
}

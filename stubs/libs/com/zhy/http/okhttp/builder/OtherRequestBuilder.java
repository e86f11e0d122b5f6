/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which is not served here. It hands
 * each request on to OkHttp 3 (served); callbacks are delivered on the main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.RequestBody;

/** PUT or DELETE url with the given body (DELETE may have none). */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {

    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        if (requestBody == null && "PUT".equals(method)) {
            throw new IllegalArgumentException("requestBody can not be null in method:" + method);
        }
        return new RequestCall(requestBuilder().method(method, requestBody).build());
    }
}

/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which is not served here. It hands
 * each request on to OkHttp 3 (served); callbacks are delivered on the main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/** GET url. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(requestBuilder().get().build());
    }
}

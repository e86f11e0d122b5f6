/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which is not served here. It hands
 * each request on to OkHttp 3 (served); callbacks are delivered on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** The body as text. */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}

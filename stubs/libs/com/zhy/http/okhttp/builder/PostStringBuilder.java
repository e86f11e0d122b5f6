/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which is not served here. It hands
 * each request on to OkHttp 3 (served); callbacks are delivered on the main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** POST url with a text body (text/plain; charset=utf-8 unless another type is given). */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        if (content == null) {
            throw new IllegalArgumentException("the content can not be null !");
        }
        RequestBody body = RequestBody.create(mediaType != null ? mediaType : TEXT_PLAIN, content);
        return new RequestCall(requestBuilder().post(body).build());
    }
}

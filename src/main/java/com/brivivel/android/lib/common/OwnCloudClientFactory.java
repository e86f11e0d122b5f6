package com.brivivel.android.lib.common;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OwnCloudClientFactory {

    /**
     * Every client is derived from this one, so they share its connection pool and threads.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Creates a client for the server at uri (scheme, host and port). The context is not needed
     * by this implementation.
     */
    public static OwnCloudClient createOwnCloudClient(Uri uri, Context context, boolean followRedirects) {
        OkHttpClient httpClient = BASE_CLIENT.newBuilder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .build();
        return new OwnCloudClient(uri, httpClient);
    }
}

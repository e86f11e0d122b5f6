package com.brivivel.android.lib.common.network;

import java.io.Closeable;

public class OkHttpCompat {

    /**
     * Closes each non-null argument and ignores failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing more to release
            }
        }
    }
}

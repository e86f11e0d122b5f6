/*
 * Holds the user agent each client adds to its requests; while null, none is sent.
 */
package com.brivivel.android.lib.common;

/**
 * Settings shared by every client.
 */
public class OwnCloudClientManagerFactory {

    private static volatile String sUserAgent;

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    public static String getUserAgent() {
        return sUserAgent;
    }
}

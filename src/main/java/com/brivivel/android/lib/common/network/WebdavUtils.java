package com.brivivel.android.lib.common.network;

import android.net.Uri;

public class WebdavUtils {

    /**
     * Percent-encodes every path segment and keeps the "/" separators, so
     * "/a b/c#1.txt" gives "/a%20b/c%231.txt".
     */
    public static String encodePath(String remoteFilePath) {
        String encodedPath = Uri.encode(remoteFilePath, "/");
        if (encodedPath == null) {
            return "";
        }
        if (!encodedPath.startsWith("/")) {
            encodedPath = "/" + encodedPath;
        }
        return encodedPath;
    }
}

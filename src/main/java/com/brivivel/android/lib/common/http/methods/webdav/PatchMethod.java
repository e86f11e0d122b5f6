package com.brivivel.android.lib.common.http.methods.webdav;

import com.brivivel.android.lib.common.http.HttpBaseMethod;

import java.net.URL;

/**
 * PATCH used for partial uploads: the body holds the bytes from the resume offset to the end.
 */
public class PatchMethod extends HttpBaseMethod {

    public PatchMethod(URL url) {
        super("PATCH", url);
    }
}

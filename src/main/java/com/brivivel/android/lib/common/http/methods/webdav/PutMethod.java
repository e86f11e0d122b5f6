/*
 * HttpBaseMethod preset to the PUT verb; UploadRemoteFileOperation2 sends its whole request body
 * with it.
 */
package com.brivivel.android.lib.common.http.methods.webdav;

import com.brivivel.android.lib.common.http.HttpBaseMethod;

import java.net.URL;

public class PutMethod extends HttpBaseMethod {

    public PutMethod(URL url) {
        super("PUT", url);
    }
}

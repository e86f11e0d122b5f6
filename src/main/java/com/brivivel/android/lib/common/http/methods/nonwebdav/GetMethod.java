/*
 * HttpBaseMethod preset to the GET verb; DownloadRemoteFileOperation fetches file bodies through
 * it.
 */
package com.brivivel.android.lib.common.http.methods.nonwebdav;

import com.brivivel.android.lib.common.http.HttpBaseMethod;

import java.net.URL;

public class GetMethod extends HttpBaseMethod {

    public GetMethod(URL url) {
        super("GET", url);
    }
}

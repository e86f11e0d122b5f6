/*
 * Fetches the update description over HTTP and turns it into a VersionMsg. getVersionMsg builds a
 * client with 10-second connect and read timeouts and runs the request on the calling thread. It
 * then hands the body stream to parse, which walks the XML with a pull parser. Only a readable
 * versionCode makes the result non-null.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.util.Xml;

import com.renlalia.wanyoucloud.renlalia.model.VersionMsg;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the update file, an XML document whose elements versionCode, versionName, apkUrl, date,
 * size and versionMsg describe the newest version. Its address is the system property
 * "wanyoucloud.version_url", Configurations.VERSION_URL when that is not set.
 */
public class UpgradeUtils {

    /**
     * Blocks until the file is read; null when it cannot be fetched or parsed.
     */
    public static VersionMsg getVersionMsg() {
        // A value set for the system property overrides the configured address, so the source can
        // be switched without rebuilding.
        String url = System.getProperty("wanyoucloud.version_url", Configurations.VERSION_URL);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // try-with-resources closes the response, and with it the body stream, after parse returns
        // or throws.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return parse(response.body().byteStream());
        } catch (Exception e) {
            // Network, XML and number-format failures all end here and turn into null.
            e.printStackTrace();
            return null;
        }
    }

    private static VersionMsg parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int versionCode = -1;
        String versionName = "";
        String apkUrl = "";
        String date = "";
        String size = "";
        String versionMsg = "";
        // Elements are matched by name at any depth and in any order; a repeated element
        // overwrites the earlier value.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if ("versionCode".equals(name)) {
                // nextText returns the element's text; text that is not an integer throws
                // NumberFormatException, which getVersionMsg catches.
                versionCode = Integer.parseInt(parser.nextText().trim());
            } else if ("versionName".equals(name)) {
                versionName = parser.nextText().trim();
            } else if ("apkUrl".equals(name)) {
                apkUrl = parser.nextText().trim();
            } else if ("date".equals(name)) {
                date = parser.nextText().trim();
            } else if ("size".equals(name)) {
                size = parser.nextText().trim();
            } else if ("versionMsg".equals(name)) {
                versionMsg = parser.nextText().trim();
            }
        }
        // versionCode is the only required element; missing text fields stay empty strings.
        if (versionCode < 0) {
            return null;
        }
        return new VersionMsg(versionCode, versionName, apkUrl, date, size, versionMsg);
    }
}

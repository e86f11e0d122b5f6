/*
 * Lists a remote folder. It sends PROPFIND with Depth 1, requires a 207 multistatus answer, and
 * parses the XML with a namespace-aware DOM parser into RemoteFile entries. Each response element
 * becomes one entry, whose href is turned into a decoded path relative to the user files root. The
 * PROPFIND builder is shared with the existence check, which uses Depth 0.
 */
package com.brivivel.android.lib.resources.files;

import android.net.Uri;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.http.HttpBaseMethod;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lists a folder with PROPFIND Depth 1. The data holds the folder itself first, then its children,
 * in the order the server sent them.
 */
public class ReadRemoteFolderOperation extends RemoteOperation<ArrayList<RemoteFile>> {

    /**
     * Elements are matched by this namespace URI rather than by prefix, so d:, D: or a default
     * namespace all work.
     */
    private static final String DAV_NS = "DAV:";

    /**
     * Asks only for the four properties parseMultistatus reads.
     */
    private static final String PROPFIND_BODY =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<d:propfind xmlns:d=\"DAV:\">"
                    + "<d:prop>"
                    + "<d:resourcetype/>"
                    + "<d:getcontenttype/>"
                    + "<d:getcontentlength/>"
                    + "<d:getlastmodified/>"
                    + "</d:prop>"
                    + "</d:propfind>";

    private final String mRemotePath;

    public ReadRemoteFolderOperation(String remotePath) {
        mRemotePath = remotePath;
    }

    /**
     * A PROPFIND of the given depth asking for the properties RemoteFile reads.
     */
    static HttpBaseMethod newPropfindMethod(URL url, int depth) {
        // Depth 0 covers the resource alone; Depth 1 adds its direct children.
        HttpBaseMethod propfind = new HttpBaseMethod("PROPFIND", url);
        propfind.addRequestHeader("Depth", String.valueOf(depth));
        propfind.setRequestBody(RequestBody.create(
                MediaType.parse("application/xml; charset=utf-8"), PROPFIND_BODY));
        return propfind;
    }

    @Override
    protected RemoteOperationResult<ArrayList<RemoteFile>> run(OwnCloudClient client) {
        HttpBaseMethod propfind = null;
        try {
            propfind = newPropfindMethod(
                    new URL(client.getUserFilesWebDavUri() + WebdavUtils.encodePath(mRemotePath)), 1);
            int status = client.executeHttpMethod(propfind);
            // Even a 200 is a failure here, since only a multistatus body is parsed; it maps to
            // UNHANDLED_HTTP_CODE.
            if (status != 207) {
                return new RemoteOperationResult<>(false, propfind);
            }
            InputStream body = propfind.getResponseBodyAsStream();
            // The root's path part is stripped from each href; an href that does not begin with it
            // keeps its full path.
            ArrayList<RemoteFile> files = parseMultistatus(body, client.getUserFilesWebDavUri().getPath());
            RemoteOperationResult<ArrayList<RemoteFile>> result = new RemoteOperationResult<>(true, propfind);
            result.setData(files);
            return result;
        } catch (Exception e) {
            return new RemoteOperationResult<>(e);
        } finally {
            if (propfind != null) {
                propfind.releaseConnection();
            }
        }
    }

    private static ArrayList<RemoteFile> parseMultistatus(InputStream body, String basePath) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS and getLocalName would not match the
        // DAV: elements.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(body);

        ArrayList<RemoteFile> files = new ArrayList<>();
        // Response elements are taken in document order, so the list follows the server's order.
        NodeList responses = document.getElementsByTagNameNS(DAV_NS, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = childText(response, "href");
            // A response with no direct href child has no path and is skipped.
            if (href == null) {
                continue;
            }
            String remotePath = toRemotePath(href.trim(), basePath);

            boolean folder = false;
            String mimeType = null;
            long length = 0;
            // When properties are missing, the defaults give a file with no type, length 0 and
            // timestamp 0.
            long modified = 0;
            // Only properties found (status 200) are read; a propstat with another status lists
            // properties the server does not have.
            NodeList propstats = response.getElementsByTagNameNS(DAV_NS, "propstat");
            for (int j = 0; j < propstats.getLength(); j++) {
                Element propstat = (Element) propstats.item(j);
                String status = childText(propstat, "status");
                // A line such as "HTTP/1.1 404 Not Found" skips this propstat; a propstat with no
                // status element is still read.
                if (status != null && !status.contains(" 200")) {
                    continue;
                }
                NodeList props = propstat.getElementsByTagNameNS(DAV_NS, "prop");
                if (props.getLength() == 0) {
                    continue;
                }
                Element prop = (Element) props.item(0);
                NodeList resourceTypes = prop.getElementsByTagNameNS(DAV_NS, "resourcetype");
                if (resourceTypes.getLength() > 0
                        && ((Element) resourceTypes.item(0)).getElementsByTagNameNS(DAV_NS, "collection").getLength() > 0) {
                    folder = true;
                }
                String contentType = childText(prop, "getcontenttype");
                if (contentType != null) {
                    mimeType = contentType.trim();
                }
                String contentLength = childText(prop, "getcontentlength");
                // A blank value keeps the earlier length; non-numeric text sets it to 0.
                if (contentLength != null && contentLength.trim().length() > 0) {
                    try {
                        length = Long.parseLong(contentLength.trim());
                    } catch (NumberFormatException e) {
                        length = 0;
                    }
                }
                // If several accepted propstats carry the same property, the last one wins; folder
                // can only turn true.
                String lastModified = childText(prop, "getlastmodified");
                if (lastModified != null) {
                    modified = parseHttpDate(lastModified.trim());
                }
            }
            // This MIME type marks a folder even without a collection resourcetype.
            if ("httpd/unix-directory".equals(mimeType)) {
                folder = true;
            }
            files.add(new RemoteFile(remotePath, mimeType, folder, length, modified));
        }
        return files;
    }

    /**
     * Text of the first DAV: child element with the given name, or null.
     */
    private static String childText(Element parent, String localName) {
        // Only direct children are scanned, unlike getElementsByTagNameNS, so a same-named element
        // deeper down is not picked.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && DAV_NS.equals(child.getNamespaceURI())
                    && localName.equals(child.getLocalName())) {
                return child.getTextContent();
            }
        }
        return null;
    }

    /**
     * The href may be a full URL or a path; it is decoded and the WebDAV root's own path is
     * removed from its start.
     */
    private static String toRemotePath(String href, String basePath) throws Exception {
        String path = href;
        if (href.startsWith("http://") || href.startsWith("https://")) {
            // A full URL is reduced to its path; scheme, host, port and query are dropped.
            path = new URL(href).getPath();
        }
        path = Uri.decode(path);
        // With base "/webdav", "/webdav/docs/a%20b.txt" decodes to "/webdav/docs/a b.txt" and
        // becomes "/docs/a b.txt". A base of "/" or "" strips nothing.
        if (basePath != null && basePath.length() > 1) {
            String base = basePath.endsWith("/") ? basePath.substring(0, basePath.length() - 1) : basePath;
            // Matching base plus "/" keeps a sibling such as "/webdav2/x" from being cut.
            if (path.startsWith(base + "/")) {
                path = path.substring(base.length());
            }
        }
        return path;
    }

    /**
     * getlastmodified is an RFC 1123 date; returns milliseconds, or 0 when it does not parse.
     */
    private static long parseHttpDate(String value) {
        // Locale.US lets English day and month names parse whatever the device locale is. A new
        // formatter per call means no SimpleDateFormat state is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = format.parse(value);
            return date.getTime();
        } catch (ParseException e) {
            // An unparsable date gives 0, the same as a missing one.
            return 0;
        }
    }
}

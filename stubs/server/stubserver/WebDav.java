/*
 * Maps each request path through davPath to a Store path, checks Basic credentials through user,
 * and then dispatches on the HTTP method in handle. MKCOL, MOVE, COPY and DELETE change the store
 * while holding its lock, then call save. PUT first writes to a temporary file and then moves it
 * into place. PATCH writes at an offset into the existing file. For ".patchfile" targets, PATCH
 * keeps the X-OC-Mtime in patchMtimes rather than applying it.
 */
package stubserver;

/*
 * Part of a stand-in for the storage device's server, which can't be had here (see DeviceServer).
 * WebDAV over the folder (api.md §7) with HTTP Basic auth: the tree is at /dav/<realPath> from the
 * host root, and the same tree under /remote.php/dav/files[/<user>] and /remote.php/webdav (PROPFIND
 * hrefs start with the request's own path). PROPFIND (depth 0/1), GET/HEAD with Range, PUT, PATCH
 * (partial upload into "<name>.patchfile", §7.4), MKCOL, MOVE, COPY, DELETE (to the recycle bin),
 * OPTIONS. Also thumbnails (/thumb/<realPath>, Basic auth) and DLNA stream URLs (/stream/<key>/<name>,
 * no auth).
 */

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class WebDav {
    static final String[] PREFIXES = {"/remote.php/dav/files", "/remote.php/webdav"};

    final DeviceServer server;
    final Store store;
    /** realPath of a ".patchfile" → mtime (ms) its PATCH carried in X-OC-Mtime, applied by noticePatchSuccess. */
    final Map<String, Long> patchMtimes = new ConcurrentHashMap<>();

    WebDav(DeviceServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** The "/dav..." part of a decoded URL path, "" for a bare WebDAV root, null when outside WebDAV. */
    static String davPath(String path) {
        String p = path.replaceAll("/{2,}", "/");
        for (String pre : PREFIXES) {
            if (p.equals(pre) || p.startsWith(pre + "/")) {
                p = p.substring(pre.length());
                String rest = p.startsWith("/") ? p.substring(1) : p;
                int i = rest.indexOf('/');
                String first = i < 0 ? rest : rest.substring(0, i);
                if (!first.isEmpty() && !first.equals("dav")) p = i < 0 ? "" : rest.substring(i);
                break;
            }
        }
        if (p.isEmpty() || p.equals("/")) return "";
        if (p.equals(Store.DAV) || p.startsWith(Store.DAV + "/")) return p;
        return null;
    }

    /** The signed-in user of a Basic Authorization header, or null. */
    String user(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            return i > 0 && store.checkPassword(s.substring(0, i), s.substring(i + 1)) ? s.substring(0, i) : null;
        } catch (IllegalArgumentException badBase64) {
            return null;
        }
    }

    static void status(HttpExchange ex, int code) throws IOException {
        if (code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"device\"");
        DeviceServer.send(ex, code, "text/plain; charset=utf-8", code == 201 || code == 204 ? "" : "HTTP " + code);
    }

    static boolean virtual(String real) {
        return real.isEmpty() || real.equals("/home") || real.equals("/.recycle");
    }

    void handle(HttpExchange ex) throws IOException {
        String sp = davPath(DeviceServer.decodePath(ex.getRequestURI().getRawPath()));
        String method = ex.getRequestMethod();
        if (sp == null) {
            status(ex, 404);
            return;
        }
        if (method.equals("OPTIONS")) {
            ex.getResponseHeaders().set("DAV", "1, 2");
            ex.getResponseHeaders().set("Allow", "OPTIONS, PROPFIND, GET, HEAD, PUT, PATCH, MKCOL, MOVE, COPY, DELETE");
            status(ex, 200);
            return;
        }
        String user = user(ex);
        if (user == null) {
            DeviceServer.body(ex);
            status(ex, 401);
            return;
        }
        boolean bare = sp.isEmpty();
        String real = bare ? "" : Store.norm(sp.substring(Store.DAV.length()));
        switch (method) {
            case "PROPFIND":
                propfind(ex, user, bare, real);
                return;
            case "GET":
            case "HEAD": {
                File f = store.file(real);
                if (bare || virtual(real) || f.isDirectory()) status(ex, 405);
                else if (!f.exists() || !store.can(user, real, false)) status(ex, f.exists() ? 403 : 404);
                else if (sendFile(ex, f) == 0 && Store.space(real) != 0) store.read(user, real);
                return;
            }
            case "PUT":
            case "PATCH":
                write(ex, user, bare, real, method.equals("PATCH"));
                return;
            case "MKCOL": {
                DeviceServer.body(ex);
                File f = store.file(real);
                if (bare || virtual(real) || f.exists()) status(ex, 405);
                else if (!f.getParentFile().isDirectory()) status(ex, 409);
                else if (!store.can(user, Store.parent(real), true) || !f.mkdir()) status(ex, 403);
                else {
                    synchronized (store) {
                        store.touch(user, real, true);
                        store.log(user, real, 2, null);
                        store.save();
                    }
                    status(ex, 201);
                }
                return;
            }
            case "MOVE":
            case "COPY":
                moveOrCopy(ex, user, bare ? null : real, method.equals("MOVE"));
                return;
            case "DELETE":
                delete(ex, user, bare ? null : real);
                return;
            default:
                status(ex, 405);
        }
    }

    // ---------------------------------------------------------------- PROPFIND

    private void propfind(HttpExchange ex, String user, boolean bare, String real) throws IOException {
        DeviceServer.body(ex);
        boolean depth1 = !"0".equals(ex.getRequestHeaders().getFirst("Depth"));
        File f = store.file(real);
        if (!bare && !virtual(real) && (!f.exists() || !store.can(user, real, false))) {
            status(ex, f.exists() ? 403 : 404);
            return;
        }
        // the collection's own href is the request path, so the client finds it first whatever prefix it used
        String self = ex.getRequestURI().getRawPath();
        boolean dir = bare || virtual(real) || f.isDirectory();
        if (dir && !self.endsWith("/")) self += "/";
        List<String> kids = !depth1 || !dir ? Collections.emptyList() : bare ? Collections.singletonList("")
                : real.isEmpty() ? Arrays.asList("/bulletin", "/home", "/share")
                : virtual(real) ? Collections.singletonList(real + "/" + user) : store.children(user, real);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<d:multistatus xmlns:d=\"DAV:\" xmlns:oc=\"http://owncloud.org/ns\">\n");
        entry(x, user, self, bare ? null : real, bare ? "" : real.isEmpty() ? "dav" : Store.name(real));
        for (String k : kids) {
            String name = bare ? "dav" : Store.name(k);
            entry(x, user, self + DeviceServer.encodePath(name) + (store.file(k).isDirectory() ? "/" : ""), k, name);
        }
        x.append("</d:multistatus>\n");
        DeviceServer.send(ex, 207, "application/xml; charset=utf-8", x.toString());
    }

    static String httpDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    static String etag(File f) {
        return "\"" + Long.toHexString(f.lastModified()) + "-" + Long.toHexString(f.length()) + "\"";
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One d:response; real == null for the bare root. */
    private void entry(StringBuilder x, String user, String href, String real, String name) {
        File f = real == null ? store.root : store.file(real);
        boolean dir = f.isDirectory(), write = real != null && store.can(user, real, true);
        x.append("<d:response><d:href>").append(xml(href)).append("</d:href><d:propstat><d:prop>");
        x.append("<d:displayname>").append(xml(name)).append("</d:displayname>");
        x.append(dir ? "<d:resourcetype><d:collection/></d:resourcetype>" : "<d:resourcetype/>");
        x.append("<d:getcontenttype>").append(dir ? "httpd/unix-directory" : xml(mime(name))).append("</d:getcontenttype>");
        long size = dir ? Store.size(f) : f.length();
        if (!dir) x.append("<d:getcontentlength>").append(size).append("</d:getcontentlength>");
        x.append("<d:getlastmodified>").append(httpDate(f.lastModified())).append("</d:getlastmodified>");
        x.append("<d:getetag>").append(xml(etag(f))).append("</d:getetag>");
        x.append("<oc:id>").append(String.format("%08x", (real == null ? "" : real).hashCode())).append("</oc:id>");
        x.append("<oc:size>").append(size).append("</oc:size>");
        x.append("<oc:permissions>").append(write ? (dir ? "RDNVCK" : "RDNVW") : "").append("</oc:permissions>");
        if (dir) {
            x.append("<d:quota-used-bytes>").append(size).append("</d:quota-used-bytes>");
            x.append("<d:quota-available-bytes>").append(store.root.getUsableSpace()).append("</d:quota-available-bytes>");
        }
        x.append("<oc:share-types/>");
        x.append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>\n");
    }

    // ---------------------------------------------------------------- GET with Range

    static String mime(String name) {
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": case "m4v": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "mov": return "video/quicktime";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "flac": return "audio/flac";
            case "ogg": return "audio/ogg";
            case "vcf": return "text/vcard";
            case "webp": return "image/webp";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            default:
                String t = URLConnection.guessContentTypeFromName(name);
                return t != null ? t : "application/octet-stream";
        }
    }

    /** Sends f (200, or 206 for a Range); returns the first byte sent, -1 when nothing was. */
    long sendFile(HttpExchange ex, File f) throws IOException {
        DeviceServer.body(ex);
        long len = f.length(), start = 0, end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String r = range.substring(6).trim();
            int dash = r.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, len - Long.parseLong(r.substring(1)));
                } else if (dash > 0) {
                    start = Long.parseLong(r.substring(0, dash));
                    if (dash < r.length() - 1) end = Math.min(len - 1, Long.parseLong(r.substring(dash + 1)));
                }
                if (len == 0) {
                    start = 0;
                } else if (start >= len || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    status(ex, 416);
                    return -1;
                } else {
                    code = 206;
                }
            } catch (NumberFormatException badRange) {
                start = 0;
                end = len - 1;
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Last-Modified", httpDate(f.lastModified()));
        ex.getResponseHeaders().set("ETag", etag(f));
        ex.getResponseHeaders().set("Content-Type", mime(f.getName()));
        if (code == 206) ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        long n = Math.max(0, end - start + 1);
        if (ex.getRequestMethod().equals("HEAD") || n == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(code, -1);
            return start;
        }
        ex.sendResponseHeaders(code, n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (n > 0) {
                int k = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (k < 0) break;
                out.write(buf, 0, k);
                server.bytesOut.addAndGet(k);
                n -= k;
            }
        } catch (IOException clientGone) {
            // the client stopped reading (seek, pause, closed player)
        }
        return start;
    }

    // ---------------------------------------------------------------- PUT and PATCH

    /** X-OC-Mtime in seconds (PATCH) or milliseconds (contact PUT), as milliseconds; null if absent. */
    static Long mtime(HttpExchange ex) {
        try {
            long t = Long.parseLong(ex.getRequestHeaders().getFirst("X-OC-Mtime").trim());
            return t > 100_000_000_000L ? t : t * 1000;
        } catch (RuntimeException absent) {
            return null;
        }
    }

    private long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        long total = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            server.bytesIn.addAndGet(n);
            total += n;
        }
        return total;
    }

    private void write(HttpExchange ex, String user, boolean bare, String real, boolean patch) throws IOException {
        File f = store.file(real);
        int refuse = bare || virtual(real) || f.isDirectory() ? 405 : !f.getParentFile().isDirectory() ? 409
                : Store.isProtected(real) || !store.can(user, f.exists() ? real : Store.parent(real), true) ? 403 : 0;
        if (refuse != 0) {
            DeviceServer.body(ex);
            status(ex, refuse);
            return;
        }
        boolean existed = f.exists();
        Long mtime = mtime(ex);
        if (patch) {
            long size = f.length(), offset = size;
            String ur = ex.getRequestHeaders().getFirst("X-Update-Range");
            if (ur != null && ur.startsWith("bytes=") && ur.indexOf('-') > 6) offset = Long.parseLong(ur.substring(6, ur.indexOf('-')).trim());
            if (offset > size) {
                DeviceServer.body(ex);
                status(ex, 416);
                return;
            }
            // bytes are written as they arrive, so an upload cut off half way keeps what came
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.seek(offset);
                copy(ex.getRequestBody(), new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        raf.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        raf.write(b, off, len);
                    }
                });
            }
            if (real.endsWith(".patchfile")) {
                if (mtime != null) patchMtimes.put(real, mtime);
            } else {
                if (mtime != null) f.setLastModified(mtime);
                store.written(user, real, existed, 3);
            }
            status(ex, 204);
            return;
        }
        File tmp = new File(store.root, ".stubserver/tmp/put-" + UUID.randomUUID());
        try (OutputStream out = new FileOutputStream(tmp)) {
            copy(ex.getRequestBody(), out);
        } catch (IOException cut) {
            tmp.delete();
            throw cut;
        }
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (mtime != null) f.setLastModified(mtime);
        store.written(user, real, existed, 3);
        status(ex, existed ? 204 : 201);
    }

    // ---------------------------------------------------------------- MOVE, COPY, DELETE

    private void moveOrCopy(HttpExchange ex, String user, String real, boolean move) throws IOException {
        DeviceServer.body(ex);
        String dest = ex.getRequestHeaders().getFirst("Destination");
        if (dest == null || real == null) {
            status(ex, dest == null ? 400 : 403);
            return;
        }
        int i = dest.indexOf("://");
        if (i >= 0) dest = dest.indexOf('/', i + 3) < 0 ? "/" : dest.substring(dest.indexOf('/', i + 3));
        if (dest.indexOf('?') >= 0) dest = dest.substring(0, dest.indexOf('?'));
        String ds = davPath(DeviceServer.decodePath(dest));
        if (ds == null || ds.isEmpty()) {
            status(ex, 403);
            return;
        }
        String to = Store.norm(ds.substring(Store.DAV.length()));
        boolean overwrite = !"F".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Overwrite"));
        File src = store.file(real), dst = store.file(to);
        synchronized (store) {
            int refuse = !src.exists() ? 404
                    : (move && Store.isProtected(real)) || Store.isProtected(to) || to.equals(real) ? 403
                    : Store.under(to, real) || !dst.getParentFile().isDirectory() ? 409
                    : !store.can(user, real, move) || (move && !store.can(user, Store.parent(real), true))
                    || !store.can(user, Store.parent(to), true) ? 403
                    : dst.exists() && !overwrite ? 412 : 0;
            if (refuse != 0) {
                status(ex, refuse);
                return;
            }
            if (move && Store.parent(to).equals("/.recycle/" + user)) {
                store.recycle(user, real);
                store.save();
                status(ex, 201);
                return;
            }
            boolean existed = dst.exists();
            if (existed) {
                Store.deleteTree(dst);
                store.dropped(to);
            }
            boolean dir = src.isDirectory();
            if (move) {
                Files.move(src.toPath(), dst.toPath());
                store.moved(real, to);
                store.log(user, to, dir ? 7 : 6, store.location(to)).fileName = Store.name(real);
            } else {
                Store.copyTree(src, dst);
                store.touch(user, to, true);
                store.log(user, to, dir ? 5 : 4, store.location(to)).fileName = Store.name(real);
            }
            store.save();
            status(ex, existed ? 204 : 201);
        }
    }

    private void delete(HttpExchange ex, String user, String real) throws IOException {
        DeviceServer.body(ex);
        synchronized (store) {
            if (real == null || Store.isProtected(real)) {
                status(ex, 403);
            } else if (!store.file(real).exists()) {
                status(ex, 404);
            } else if (Store.space(real) == 0) {
                Store.RecycleEntry e = store.recycleEntry(real);
                if (e == null || !e.user.equals(user) || !Store.under(real, Store.binTop(e))) {
                    status(ex, 403);
                    return;
                }
                store.purge(real);
                store.save();
                status(ex, 204);
            } else if (!store.can(user, real, true) || !store.can(user, Store.parent(real), true)) {
                status(ex, 403);
            } else {
                store.recycle(user, real);
                store.save();
                status(ex, 204);
            }
        }
    }

    // ---------------------------------------------------------------- thumbnails and stream URLs

    void media(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        if (raw.startsWith("/stream/")) {
            String key = raw.substring(8).split("/")[0];
            String real = store.st.streams.get(key);
            if (real == null || !store.file(real).isFile()) status(ex, 404);
            else sendFile(ex, store.file(real));
            return;
        }
        String user = user(ex);
        String real = Store.norm(DeviceServer.decodePath(raw.substring("/thumb".length())));
        File f = store.file(real);
        if (user == null) {
            status(ex, 401);
        } else if (!f.isFile() || !store.can(user, real, false)) {
            status(ex, f.isFile() ? 403 : 404);
        } else {
            BufferedImage img = null;
            try {
                img = ImageIO.read(f);
            } catch (IOException | RuntimeException notAnImage) {
                // sent as it is
            }
            if (img == null) {
                sendFile(ex, f);
                return;
            }
            double s = Math.min(1.0, 256.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * s)), h = Math.max(1, (int) (img.getHeight() * s));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, "jpg", out);
            DeviceServer.send(ex, 200, "image/jpeg", out.toByteArray());
        }
    }
}

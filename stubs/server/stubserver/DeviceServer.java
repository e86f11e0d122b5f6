package stubserver;

/*
 * A stand-in for the storage device's server, which can't be had here. It serves, over a real
 * folder on disk, what the app expects of the device (see /work/shared/notes/api.md):
 *  - the JSON API        POST /wanyoucloud/index.php/?controller=deviceBaseinfo&operate=getSupportApiVerList
 *                        POST /wanyoucloud/v3/index.php/?controller=C&operate=O&ver=1&token=T   (JsonApi)
 *  - the share API       POST /apps/ufileexplorer/interfaces/?controller=explorer&operate=O     (ShareApi)
 *                        and the share links it makes, GET /s/<uuid>, PUT /u/<uuid>/<name>
 *  - WebDAV              /dav/<realPath>, also under /remote.php/dav/files[/<user>] (WebDav)
 *  - thumbnails /thumb/<realPath>, DLNA stream URLs /stream/<key>/<name>
 *  - the update manifest GET /upgrade/android/wanyoucloud/wanyoucloud_version.xml, and the package
 *                        it names, GET /upgrade/android/wanyoucloud/<name> (<folder>/.stubserver/upgrade/<name>)
 *  - the LAN discovery answer on UDP 127.0.0.1:6001.
 * Accounts come from users.properties beside this source (stubs/server/); state is kept in the
 * folder (.stubserver/state.json). It binds 127.0.0.1 only.
 */

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class DeviceServer {
    public static final int DISCOVERY_PORT = 6001;
    public static final int DISCOVERY_REPLY_PORT = 6000;
    public static final String UPDATE_PATH = "/upgrade/android/wanyoucloud/wanyoucloud_version.xml";
    static final boolean LOG = Boolean.getBoolean("stubserver.log");

    final Store store;
    final File settingsDir;
    final HttpServer http;
    final ExecutorService pool;
    final JsonApi api;
    final WebDav dav;
    final ShareApi share;
    final AtomicLong bytesIn = new AtomicLong(), bytesOut = new AtomicLong();
    final long started = System.currentTimeMillis();
    private DatagramSocket udp;

    private DeviceServer(int port, File folder) throws IOException {
        folder.mkdirs();
        settingsDir = findSettings(folder);
        store = new Store(folder, new File(settingsDir, "users.properties"));
        api = new JsonApi(this);
        dav = new WebDav(this);
        share = new ShareApi(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::route);
        http.start();
        startDiscovery();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) over folder. */
    public static DeviceServer start(int port, File folder) throws IOException {
        return new DeviceServer(port, folder);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** True when this server holds UDP 6001 (only one of several servers running at once can). */
    public boolean answersDiscovery() {
        return udp != null;
    }

    public void stop() {
        if (udp != null) udp.close();
        http.stop(0);
        pool.shutdownNow();
        store.save();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubserver.DeviceServer <port> <folder>");
            System.exit(2);
        }
        DeviceServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Device stand-in on http://127.0.0.1:" + s.getPort() + " over " + s.store.root
                + " (accounts: " + new File(s.settingsDir, "users.properties") + ", discovery "
                + (s.answersDiscovery() ? "on" : "off: UDP " + DISCOVERY_PORT + " in use") + ")");
    }

    /** users.properties (and the update manifest): -Dstubserver.settings, the folder, or stubs/server above the working folder. */
    static File findSettings(File folder) throws IOException {
        String p = System.getProperty("stubserver.settings");
        if (p != null) return new File(p);
        if (new File(folder, "users.properties").isFile()) return folder;
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File c = new File(d, "stubs/server");
            if (new File(c, "users.properties").isFile()) return c;
        }
        throw new IOException("users.properties not found (set -Dstubserver.settings=<folder holding it>)");
    }

    // ---------------------------------------------------------------- HTTP

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (LOG) System.err.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            if (path.startsWith("/apps/ufileexplorer/interfaces")) {
                share.api(ex);
            } else if ((path.startsWith("/wanyoucloud/") || path.startsWith("/apps/wanyoucloud/"))
                    && (path.endsWith("/index.php") || path.endsWith("/index.php/"))) {
                api.handle(ex);
            } else if (path.startsWith("/s/") || path.startsWith("/u/")) {
                share.link(ex);
            } else if (path.startsWith("/stream/") || path.startsWith("/thumb/")) {
                dav.media(ex);
            } else if (path.equals(UPDATE_PATH)) {
                String xml = new String(Files.readAllBytes(new File(settingsDir, "wanyoucloud_version.xml").toPath()), StandardCharsets.UTF_8);
                // The manifest is read from the settings folder on every request, and ${server} is
                // replaced by this server's own address and port, so the package it names is
                // fetched from this same server.
                send(ex, 200, "text/xml; charset=utf-8", xml.replace("${server}", "http://127.0.0.1:" + getPort()));
            } else if (path.startsWith("/upgrade/android/wanyoucloud/")) {
                // the package the manifest names, kept in the folder as .stubserver/upgrade/<name>
                File f = new File(store.root, ".stubserver/upgrade/" + new File(DeviceServer.decodePath(path)).getName());
                if (f.isFile()) dav.sendFile(ex, f);
                else send(ex, 404, "text/plain", "no such update package");
            } else {
                dav.handle(ex);
            }
        } catch (Throwable t) {
            if (LOG || !(t instanceof IOException)) System.err.println("stubserver: " + ex.getRequestMethod() + " " + path + ": " + t);
            if (LOG) t.printStackTrace();
            try {
                send(ex, t instanceof IllegalArgumentException ? 400 : 500, "text/plain", String.valueOf(t.getMessage()));
            } catch (IOException ignored) {
                // response already started
            }
        } finally {
            ex.close();
        }
    }

    static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        ex.sendResponseHeaders(code, head || b.length == 0 || code == 204 ? -1 : b.length);
        if (!head && b.length > 0 && code != 204) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
    }

    static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString());
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
                // malformed pair: skipped
            }
        }
        return q;
    }

    /** Percent-decoding of a URL path ("+" stays "+"). */
    static String decodePath(String raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length() && Character.digit(raw.charAt(i + 1), 16) >= 0
                    && Character.digit(raw.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < raw.length() ? i + 2 : i + 1;
                byte[] b = raw.substring(i, end).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i = end - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Percent-encoding of a path the way the client's encodePath does it (unreserved and "/" kept). */
    static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "/_-!.~'()*".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- LAN discovery (§9.2)

    private void startDiscovery() {
        try {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
        } catch (SocketException inUse) {
            udp = null;
            return;
        }
        final DatagramSocket socket = udp;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String probe = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    // A probe is answered only when its trimmed text is exactly this message; any
                    // other datagram is read and dropped.
                    if (!probe.trim().equals("Message UNAS_Finding:")) continue;
                    byte[] answer = discoveryAnswer().getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(answer, answer.length, p.getAddress(), DISCOVERY_REPLY_PORT));
                } catch (IOException closed) {
                    // socket closed by stop(), or a reply that could not be sent
                }
            }
        }, "stubserver-discovery");
        t.setDaemon(true);
        t.start();
    }

    /** Lines: host name, HTTP port (the app's login port), MAC, device id, HTTP port, product, unused, SDK version. */
    String discoveryAnswer() {
        // The MAC is built from the device id's hash, so it stays the same for the same id: a hash
        // of 0x12345678 gives 02:00:12:34:56:78.
        int h = store.st.deviceId.hashCode();
        String mac = String.format("02:00:%02x:%02x:%02x:%02x", (h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
        return store.deviceName + "\n" + getPort() + "\n" + mac + "\n" + store.st.deviceId + "\n" + getPort()
                + "\nStandIn\n0\n1";
    }
}

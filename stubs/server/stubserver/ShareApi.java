package stubserver;

/*
 * Part of a stand-in for the storage device's server, which can't be had here (see DeviceServer).
 * The share-link API (api.md §6): POST /apps/ufileexplorer/interfaces/?controller=explorer&operate=O
 * with the user name and password RSA-encrypted by the app (RSA/ECB/PKCS1Padding, base64) with the
 * project's test public key; the private half is below. Also serves the links it makes:
 * GET /s/<uuid> downloads the shared file (a shared folder comes as a ZIP, /s/<uuid>/<path> one file
 * in it), PUT or POST /u/<uuid>/<name> uploads into a shared folder; a link with a password wants
 * ?pwd=<password>.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ShareApi {
    /** PKCS#8 private half of the project's test key pair (the public half is in the app's TextUtil). */
    static final String PRIVATE_KEY = ""
            + "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAKippqap3uP2I0/fVOJ8Iw7PiP/VOBbKhLHBeJR4LbYtCu15"
            + "4XyvqvZZ2LtK5GZ8EiHxjR4CODxJl+hcaDOv49DuBqF8wFt+t70zEucxyApRFWxd4QoQmEh942rxzoQs8f5JH/Q4SKNLAc8U"
            + "Vhj8ZZHwq8P8CmWisOsGJikmYe0NAgMBAAECgYEAj9CpI2+xeNwGXDLopH6JPjXEcbETtItW/mMkOCUJhU9/A+NrW/BGbO1L"
            + "mthPTPv6Uisv0yi9Xtq5xw4UZA5UyA3RDme2i7gfyLiVQOta59+jZUX/7EW8UFy8JKVf0Y7KWEYNSvWK9XCZ0lnx9JpdKsCW"
            + "IS6GKtK6c3PpKfWU89kCQQDVXRkg4h0u2fC6HtDicP7/Dt083rkySZxvIUCio9QhjotXtxFW0oqfTPgUqter2l/sH94Ubekp"
            + "iOx9BM3uluP7AkEAyl3QxegawCROjiCZZjywLo/usW0/ClaGDFZbX/V4NR0IbABea2OOi0HlaW+Bk5pHxRXV4uL27j4qd3HK"
            + "orYclwJAJhS8tGrHDKKnXYC8hX3ndTyA7ilOYpRS0F7d+2lEJk0bv6cT+CwRw8boDEBFyA1sy2cQqxLG57vhgZrG6ouR2wJA"
            + "Nu6sg2x0BoBUiqQyv9vtf1Y21xbuq+G81ZCDkVLS5KgS5y5acxA9W3Px0GMia2zP2qIIw2QU36skX/QVq4F/1QJBAL5mnO/G"
            + "4xZtKUWERLYqTihO9NmL76xpPZSGmzII2tGCwMH1JZqwKHXjmy8LK0oz9Qhg2T1LOakziupVEug+u8E=";

    final DeviceServer server;
    final Store store;
    final RSAPrivateKey key;

    ShareApi(DeviceServer server) {
        this.server = server;
        this.store = server.store;
        try {
            key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text the app encrypted, or null when it is not a ciphertext of this key. */
    String decrypt(String b64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(b64.trim().replace('-', '+').replace('_', '/'));
            int block = (key.getModulus().bitLength() + 7) / 8;
            if (data.length == 0 || data.length % block != 0) return null;
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) out.write(c.doFinal(data, i, block));
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
            return null;
        }
    }

    void api(HttpExchange ex) throws IOException {
        String op = DeviceServer.query(ex).getOrDefault("operate", "");
        JsonObject b = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(DeviceServer.body(ex), StandardCharsets.UTF_8));
            if (e.isJsonObject()) b = e.getAsJsonObject();
        } catch (JsonParseException notJson) {
            // an empty or non-JSON body counts as {}
        }
        String user = decrypt(JsonApi.str(b, "username")), pwd = decrypt(JsonApi.str(b, "pwd"));
        JsonObject data = new JsonObject();
        data.addProperty("result", false);
        if (!store.checkPassword(user, pwd)) {
            JsonApi.envelope(ex, 401, "wrong user name or password", data);
            return;
        }
        synchronized (store) {
            switch (op) {
                case "createDownloadLinkWYCloud": {
                    String p = Store.norm(JsonApi.str(b, "filepath"));
                    File f = store.file(p);
                    if (Store.space(p) == 0 || !f.exists() || !store.can(user, p, false)) {
                        JsonApi.envelope(ex, f.exists() ? 403 : 404, f.exists() ? "permission denied" : "file does not exist", data);
                        return;
                    }
                    Store.Share s = new Store.Share();
                    s.uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    s.owner = user;
                    s.path = p;
                    s.name = Store.name(p);
                    s.isDir = f.isDirectory() ? 1 : 0;
                    s.password = JsonApi.str(b, "password");
                    s.sender = JsonApi.str(b, "sender");
                    s.message = JsonApi.str(b, "message");
                    s.created = System.currentTimeMillis() / 1000;
                    int days = JsonApi.num(b, "time", 0);
                    s.expires = days > 0 ? s.created + days * 86400L : 0;
                    store.st.shares.add(s);
                    data.addProperty("result", true);
                    data.addProperty("uuid", s.uuid);
                    data.addProperty("down_base_url", "/s/" + s.uuid);
                    data.addProperty("upload_base_url", "/u/" + s.uuid);
                    break;
                }
                case "getDownloadLinkListWYCloud": {
                    List<Store.Share> mine = new ArrayList<>();
                    for (Store.Share s : store.st.shares) if (s.owner.equals(user)) mine.add(s);
                    Comparator<Store.Share> byTime = Comparator.comparingLong(s -> s.created);
                    mine.sort("asc".equals(JsonApi.str(b, "sort")) ? byTime : byTime.reversed());
                    int start = Math.max(0, JsonApi.num(b, "start", 0)), length = Math.max(1, JsonApi.num(b, "length", 20));
                    JsonArray l = new JsonArray();
                    long now = System.currentTimeMillis() / 1000;
                    for (Store.Share s : mine.subList(Math.min(start, mine.size()), Math.min(mine.size(), start + length))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("uuid", s.uuid);
                        o.addProperty("name", s.name);
                        o.addProperty("filepath", s.path);
                        o.addProperty("isdir", s.isDir);
                        o.addProperty("owner", s.owner);
                        o.addProperty("url", "/s/" + s.uuid);
                        o.addProperty("originalpwd", s.password);
                        o.addProperty("sender", s.sender);
                        o.addProperty("message", s.message);
                        o.addProperty("time", Store.display(s.created));
                        o.addProperty("expiretimes", s.expires == 0 ? 0 : s.expires <= now ? -1 : (int) ((s.expires - now + 86399) / 86400));
                        l.add(o);
                    }
                    data.addProperty("result", true);
                    data.add("linkList", l);
                    data.add("list", l);
                    data.addProperty("total", mine.size());
                    break;
                }
                case "deleteDownloadLinkWYCloud": {
                    List<String> ids = JsonApi.strs(b, "uuid");
                    store.st.shares.removeIf(s -> s.owner.equals(user) && ids.contains(s.uuid));
                    data.addProperty("result", true);
                    break;
                }
                default:
                    JsonApi.envelope(ex, 404, "interface does not exist: " + op, data);
                    return;
            }
            store.save();
        }
        JsonApi.envelope(ex, 200, "ok", data);
    }

    // ---------------------------------------------------------------- /s/<uuid>, /u/<uuid>/<name>

    void link(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().substring(1).split("/", 3);
        String rest = parts.length > 2 ? DeviceServer.decodePath(parts[2]) : "";
        Store.Share s = null;
        synchronized (store) {
            for (Store.Share x : store.st.shares) if (parts.length > 1 && x.uuid.equals(parts[1])) s = x;
        }
        Map<String, String> q = DeviceServer.query(ex);
        String given = q.containsKey("pwd") ? q.get("pwd") : q.getOrDefault("password", "");
        File f = s == null ? null : store.file(s.path);
        String text = s == null || Store.space(s.path) == 0 || !f.exists() ? "no such share link"
                : s.expires != 0 && s.expires <= System.currentTimeMillis() / 1000 ? "this share link has expired"
                : !s.password.isEmpty() && !s.password.equals(given) ? "this share link wants its password: add ?pwd=<password>" : null;
        if (text != null) {
            DeviceServer.body(ex);
            DeviceServer.send(ex, text.startsWith("no") ? 404 : text.contains("expired") ? 410 : 401, "text/plain; charset=utf-8", text);
            return;
        }
        String method = ex.getRequestMethod();
        if (parts[0].equals("u")) {
            String name = Store.norm(rest);
            if (!method.equals("PUT") && !method.equals("POST")) {
                DeviceServer.send(ex, 200, "text/plain; charset=utf-8", "PUT or POST a file to /u/" + s.uuid + "/<name>");
            } else if (s.isDir == 0 || name.isEmpty() || name.indexOf('/', 1) > 0) {
                DeviceServer.body(ex);
                DeviceServer.send(ex, 403, "text/plain; charset=utf-8", "uploads go into a shared folder, one file name at a time");
            } else {
                File tmp = new File(store.root, ".stubserver/tmp/link-" + UUID.randomUUID());
                Files.copy(ex.getRequestBody(), tmp.toPath());
                String target;
                synchronized (store) {
                    target = s.path + "/" + Store.freeName(f, name.substring(1));
                    Files.move(tmp.toPath(), store.file(target).toPath());
                    store.written(s.owner, target, false, 3);
                }
                DeviceServer.send(ex, 201, "text/plain; charset=utf-8", "uploaded as " + Store.name(target));
            }
            return;
        }
        String p = s.path + Store.norm(rest);
        File g = store.file(p);
        if (!g.exists()) {
            DeviceServer.send(ex, 404, "text/plain; charset=utf-8", "no such file in this share");
        } else if (g.isFile()) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + DeviceServer.encodePath(g.getName()));
            server.dav.sendFile(ex, g);
        } else {
            DeviceServer.body(ex);
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + DeviceServer.encodePath(g.getName() + ".zip"));
            if (method.equals("HEAD")) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, 0);
            try (ZipOutputStream zo = new ZipOutputStream(ex.getResponseBody(), StandardCharsets.UTF_8)) {
                zip(zo, g, g.getName());
            }
        }
    }

    static void zip(ZipOutputStream zo, File f, String name) throws IOException {
        if (f.isDirectory()) {
            zo.putNextEntry(new ZipEntry(name + "/"));
            zo.closeEntry();
            String[] l = f.list();
            if (l != null) for (String c : l) if (!c.endsWith(".patchfile")) zip(zo, new File(f, c), name + "/" + c);
        } else {
            ZipEntry e = new ZipEntry(name);
            e.setTime(f.lastModified());
            zo.putNextEntry(e);
            Files.copy(f.toPath(), zo);
            zo.closeEntry();
        }
    }
}

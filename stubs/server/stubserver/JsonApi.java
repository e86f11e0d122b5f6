package stubserver;

/*
 * Part of a stand-in for the storage device's server, which can't be had here (see DeviceServer).
 * The JSON API: POST <root>/index.php/?controller=C&operate=O&ver=1&token=T with a JSON body;
 * every answer is HTTP 200 {"code":200,"message":"ok","data":{"result":1,...}} (api.md §2, §4).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.StreamingNotSupportedException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.ZipInputStream;

final class JsonApi {
    /** A finished archive/extract job stays in getDecompressionList this long, then leaves it (the app reloads then). */
    static final long DONE_JOB_KEEP_MS = 6000;

    static class Job {
        int id, type, progress, status;
        String name, path, user;
        long doneAt;
        volatile boolean cancelled;
    }

    final DeviceServer server;
    final Store store;
    final Map<Integer, Job> jobs = new LinkedHashMap<>();
    final Map<String, Long> seen = new HashMap<>();
    /** Running and finished searches by pid; a stopped one is dropped. */
    final Map<Integer, Search> searches = new HashMap<>();

    static class Search {
        volatile List<String> found;
    }
    long lastIn, lastOut, lastRateTime = System.currentTimeMillis();

    JsonApi(DeviceServer server) {
        this.server = server;
        this.store = server.store;
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = DeviceServer.query(ex);
        String op = q.getOrDefault("controller", "") + "/" + q.getOrDefault("operate", "");
        JsonObject b = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(DeviceServer.body(ex), StandardCharsets.UTF_8));
            if (e.isJsonObject()) b = e.getAsJsonObject();
        } catch (JsonParseException notJson) {
            // an empty or non-JSON body counts as {}
        }
        String user = null;
        if (!op.equals("deviceBaseinfo/getSupportApiVerList") && !op.equals("user/signin")) {
            user = store.userForToken(q.get("token"));
            if (user == null) {
                envelope(ex, 401, "token is invalid, sign in again", fail(0, "token is invalid, sign in again"));
                return;
            }
        }
        JsonObject data;
        synchronized (store) {
            if (user != null) seen.put(user, System.currentTimeMillis());
            try {
                // A RuntimeException here, such as a missing list or a field of the wrong type,
                // becomes result 3 inside an HTTP 200 envelope. An IOException becomes result 0.
                // In both cases the store is still saved.
                data = dispatch(op, b, user);
            } catch (RuntimeException bad) {
                data = fail(3, "parameter error: " + bad.getMessage());
            } catch (IOException e) {
                data = fail(0, "failed: " + e.getMessage());
            }
            store.save();
        }
        envelope(ex, 200, "ok", data);
    }

    static void envelope(HttpExchange ex, int code, String message, JsonObject data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        DeviceServer.sendJson(ex, o);
    }

    // ---------------------------------------------------------------- small helpers

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("resultMessage", msg);
        return o;
    }

    static String str(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject b, String k, int def) {
        JsonElement e = b.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsInt();
        } catch (RuntimeException notNumber) {
            try {
                return Integer.parseInt(e.getAsString().trim());
            } catch (RuntimeException notText) {
                return def;
            }
        }
    }

    static List<String> strs(JsonObject b, String k) {
        List<String> l = new ArrayList<>();
        if (b.has(k) && b.get(k).isJsonArray()) for (JsonElement e : b.getAsJsonArray(k)) l.add(e.getAsString());
        return l;
    }

    static <T> List<T> page(List<T> l, JsonObject b) {
        int page = Math.max(1, num(b, "page", 1)), size = Math.max(1, num(b, "pageSize", 20));
        // A page is cut from the full list, with page and size each at least 1. For example, page
        // 3 with a pageSize of 20 starts at item 40, and a start past the end gives an empty page.
        int from = (page - 1) * size;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
    }

    /** {result:1, list:[nodes of this page], count:all} */
    JsonObject nodes(String user, List<String> all, JsonObject b) {
        JsonObject d = ok();
        JsonArray a = new JsonArray();
        for (String p : page(all, b)) a.add(store.node(user, p));
        d.add("list", a);
        d.addProperty("count", all.size());
        return d;
    }

    List<String> filter(List<String> items, String keywords, int nodeType, boolean dirsOnly) {
        List<String> out = new ArrayList<>();
        String kw = keywords.toLowerCase(Locale.ROOT);
        for (String p : items) {
            boolean dir = store.file(p).isDirectory();
            if (dirsOnly && !dir) continue;
            if (nodeType != 0 && (dir || Store.nodeType(Store.name(p)) != nodeType)) continue;
            if (!kw.isEmpty() && !Store.name(p).toLowerCase(Locale.ROOT).contains(kw)) continue;
            out.add(p);
        }
        return out;
    }

    /** Folders first, then by name, size or mtime. */
    void sort(List<String> items, String by, String direction) {
        Comparator<String> key;
        if (by.equals("size")) key = Comparator.comparingLong(p -> store.file(p).length());
        else if (by.equals("mtime")) key = Comparator.comparingLong(p -> store.file(p).lastModified());
        else key = Comparator.comparing(Store::name, String.CASE_INSENSITIVE_ORDER);
        if (direction.equals("desc")) key = key.reversed();
        items.sort(Comparator.<String, Boolean>comparing(p -> !store.file(p).isDirectory()).thenComparing(key));
    }

    String real(JsonObject b, String k) {
        return Store.norm(str(b, k));
    }

    // ---------------------------------------------------------------- dispatch

    private JsonObject dispatch(String op, JsonObject b, String user) throws IOException {
        switch (op) {
            case "deviceBaseinfo/getSupportApiVerList": {
                JsonObject d = ok();
                JsonArray l = new JsonArray();
                l.add("v1");
                l.add("v2");
                l.add("v3");
                d.add("list", l);
                return d;
            }
            case "deviceBaseinfo/getSpaceTotalUsed": {
                JsonObject d = ok();
                long used = Store.size(store.root);
                // Total is made up as the folder's used bytes plus the host disk's usable space,
                // so used plus free always equals total.
                d.addProperty("total", used + store.root.getUsableSpace());
                d.addProperty("used", used);
                return d;
            }
            case "deviceBaseinfo/getOtherInfo":
                return otherInfo();
            case "user/signin": {
                String u = str(b, "username");
                // A call that sends no password at all is also let in when its token already
                // belongs to the same user name. Either way, a fresh token is issued.
                boolean good = store.checkPassword(u, str(b, "password"))
                        || (!b.has("password") && u.equals(store.st.tokens.get(str(b, "token"))));
                if (!good) return fail(24, "wrong user name or password");
                JsonObject d = ok();
                d.addProperty("token", store.signin(u));
                return d;
            }
            case "user/getConfigs": {
                JsonObject d = ok();
                d.addProperty("privateSpacePath", Store.DAV + "/home/" + user);
                d.addProperty("privateSpaceRealPath", "/home/" + user);
                d.addProperty("recycleSpacePath", Store.DAV + "/.recycle/" + user);
                d.addProperty("recycleSpaceRealPath", "/.recycle/" + user);
                d.addProperty("addressBookPath", Store.DAV + "/home/" + user);
                JsonObject info = new JsonObject();
                info.addProperty("id", store.userId(user));
                info.addProperty("username", user);
                info.addProperty("isSuper", store.isSuper(user));
                info.addProperty("super", store.isSuper(user));
                d.add("userInfo", info);
                return d;
            }
            case "user/editPassword": {
                String old = str(b, "oldPassword"), nw = str(b, "newPassword");
                if (!store.checkPassword(user, old)) return fail(6, "the old password is wrong");
                if (nw.equals(old)) return fail(7, "the new password is the same as the old one");
                if (nw.isEmpty()) return fail(3, "the new password is empty");
                store.st.passwords.put(user, nw);
                store.notice(user, "Password changed", "The password of " + user + " was changed.");
                return ok();
            }
            case "user/editLanPassword":
                store.st.lanPasswords.put(user, str(b, "password"));
                return ok();
            case "directory/getList": {
                String dir = Store.dirFor(user, num(b, "space", 1), str(b, "nodePath"));
                if (!store.file(dir).isDirectory()) return fail(12, "folder does not exist");
                if (!store.can(user, dir, false)) return fail(28, "permission denied");
                List<String> items = num(b, "searchAll", 0) == 1 ? store.walk(user, dir) : store.children(user, dir);
                items = filter(items, str(b, "keywords"), num(b, "nodeType", 0), num(b, "getDir", 0) == 1);
                sort(items, str(b, "sortBy"), str(b, "sortDirection"));
                return nodes(user, items, b);
            }
            case "directory/search":
                return search(user, b);
            case "directory/stopSearch":
                searches.remove(num(b, "pid", 0));
                return ok();
            case "directory/checkTitleList": {
                JsonObject d = ok();
                JsonArray out = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("list")) {
                    JsonObject it = e.getAsJsonObject();
                    File dir = store.file(Store.dirFor(user, num(it, "space", 1), str(it, "parentPath")));
                    String title = str(it, "title"), free = Store.freeName(dir, title);
                    JsonObject r = new JsonObject();
                    r.addProperty("title", free);
                    r.addProperty("isRename", free.equals(title) ? 0 : 1);
                    out.add(r);
                }
                d.add("list", out);
                return d;
            }
            case "directory/getFileTitleList": {
                String dir = real(b, "fullPath");
                if (dir.isEmpty() || !store.file(dir).isDirectory()) return fail(12, "folder does not exist");
                if (!store.can(user, dir, false)) return fail(28, "permission denied");
                JsonObject d = ok();
                JsonArray l = new JsonArray();
                for (String c : store.children(user, dir)) {
                    JsonObject t = new JsonObject();
                    t.addProperty("title", Store.name(c));
                    l.add(t);
                }
                d.add("list", l);
                return d;
            }
            case "directory/getSize": {
                String p = real(b, "fullPath");
                if (p.isEmpty() || !store.file(p).exists()) return fail(11, "file does not exist");
                JsonObject d = ok();
                d.addProperty("size", Store.size(store.file(p)));
                return d;
            }
            case "directory/check": {
                String p = Store.dirFor(user, num(b, "space", 1), str(b, "fullPath"));
                return store.file(p).exists() && store.can(user, p, false) ? ok() : fail(0, "path does not exist");
            }
            case "file/checkPatch": {
                String p = real(b, "filePath");
                JsonObject d = ok();
                d.addProperty("exist", store.file(p).isFile() ? 1 : 0);
                d.addProperty("patchSize", store.file(p + ".patchfile").length());
                return d;
            }
            case "file/noticePatchSuccess":
                return patchDone(user, real(b, "filePath"));
            case "file/noticePatchCancel":
                Files.deleteIfExists(store.file(real(b, "filePath") + ".patchfile").toPath());
                server.dav.patchMtimes.remove(real(b, "filePath") + ".patchfile");
                return ok();
            case "file/getStreamUrl": {
                String p = real(b, "filePath");
                if (!store.file(p).isFile()) return fail(11, "file does not exist");
                if (!store.can(user, p, false)) return fail(28, "permission denied");
                String key = null;
                for (Map.Entry<String, String> e : store.st.streams.entrySet()) if (e.getValue().equals(p)) key = e.getKey();
                if (key == null) store.st.streams.put(key = UUID.randomUUID().toString().replace("-", ""), p);
                JsonObject d = ok();
                d.addProperty("url", "/stream/" + key + "/" + DeviceServer.encodePath(Store.name(p)));
                return d;
            }
            case "file/create":
                return create(user, b);
            case "file/archive":
                return archive(user, b);
            case "file/extract":
                return extract(user, b);
            case "file/getDecompressionList": {
                long now = System.currentTimeMillis();
                // Finished jobs are dropped here, on the next poll after DONE_JOB_KEEP_MS. Failed
                // jobs (status -1) are not dropped this way and stay until
                // file/deleteDecompression removes them.
                jobs.values().removeIf(j -> j.status == 1 && now - j.doneAt > DONE_JOB_KEEP_MS);
                JsonObject d = ok();
                JsonArray l = new JsonArray();
                for (Job j : jobs.values()) {
                    if (!j.user.equals(user)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", j.id);
                    o.addProperty("type", j.type);
                    o.addProperty("name", j.name);
                    o.addProperty("progress", j.progress);
                    o.addProperty("status", j.status);
                    o.addProperty("decompressionPath", j.path);
                    l.add(o);
                }
                d.add("list", l);
                return d;
            }
            case "file/deleteDecompression": {
                Job j = jobs.get(num(b, "id", 0));
                if (j != null && j.user.equals(user)) {
                    j.cancelled = true;
                    jobs.remove(j.id);
                }
                return ok();
            }
            case "file/actionLogs": {
                String p = real(b, "nodePath");
                JsonObject d = ok();
                JsonArray l = new JsonArray();
                for (int i = store.st.logs.size() - 1; i >= 0; i--) {
                    Store.LogEntry e = store.st.logs.get(i);
                    if (!Store.under(e.path, p)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("username", e.user);
                    o.addProperty("actionTime", Store.display(e.time));
                    o.addProperty("type", e.type);
                    o.addProperty("fileName", e.fileName);
                    o.addProperty("destFilePath", e.dest);
                    o.addProperty("spaceType", e.space);
                    l.add(o);
                }
                d.add("list", l);
                return d;
            }
            case "node/getDetailTask":
            case "node/getDetail":
            case "node/detail": {
                long[] c = new long[3];
                for (String p : strs(b, "nodePaths")) {
                    String r = Store.norm(p);
                    if (!store.file(r).exists()) return fail(11, "file does not exist");
                    if (!store.can(user, r, false)) return fail(28, "permission denied");
                    count(store.file(r), c, true);
                }
                JsonObject in = new JsonObject();
                int pid = num(b, "pid", 0);
                // The details are counted in this same call, so the answer is already done (status
                // 2). A call without a pid gets a new id.
                in.addProperty("pid", pid != 0 ? pid : store.nextId());
                in.addProperty("status", 2);
                in.addProperty("size", c[0]);
                in.addProperty("fileCount", c[1]);
                in.addProperty("dirCount", c[2]);
                JsonObject d = ok();
                d.add("data", in);
                return d;
            }
            case "recycle/getList":
                return recycleList(user, b);
            case "recycle/archive":
                return recycleArchive(user, b);
            case "recycle/recover":
                return recycleRecover(user, b);
            case "recycle/delete": {
                List<String> l = new ArrayList<>();
                for (String p : strs(b, "nodePaths")) l.add(store.onDisk(user, Store.norm(p)));
                if (l.contains(null)) return fail(15, "path does not exist");
                for (String p : l) store.purge(p);
                return ok();
            }
            case "favorite/getList": {
                List<String> fav = new ArrayList<>(store.st.favorites.getOrDefault(user, Collections.emptyList()));
                Collections.reverse(fav);
                fav.removeIf(p -> !store.file(p).exists() || !store.can(user, p, false));
                return nodes(user, filter(fav, str(b, "keywords"), num(b, "nodeType", 0), false), b);
            }
            case "favorite/batchAdd": {
                List<String> l = strs(b, "nodePaths");
                for (String p : l) if (!store.file(Store.norm(p)).exists()) return fail(11, "file does not exist");
                List<String> fav = store.st.favorites.computeIfAbsent(user, k -> new ArrayList<>());
                for (String p : l) if (!fav.contains(Store.norm(p))) fav.add(Store.norm(p));
                return ok();
            }
            case "favorite/batchDelete":
                for (String p : strs(b, "nodePaths")) store.st.favorites.getOrDefault(user, new ArrayList<>()).remove(Store.norm(p));
                return ok();
            case "recent/getList": {
                JsonObject d = ok();
                JsonArray l = new JsonArray();
                for (Store.Recent r : store.st.recent.getOrDefault(user, Collections.emptyList())) {
                    if (!store.file(r.path).isFile() || !store.can(user, r.path, false)) continue;
                    JsonObject n = store.node(user, r.path);
                    n.addProperty("updateTime", r.time);
                    l.add(n);
                }
                d.add("list", l);
                return d;
            }
            case "recent/delete": {
                List<String> l = new ArrayList<>();
                for (String p : strs(b, "nodePaths")) l.add(Store.norm(p));
                store.st.recent.getOrDefault(user, new ArrayList<>()).removeIf(r -> l.contains(r.path));
                return ok();
            }
            case "message/getList":
                return messageList(user, b);
            case "message/getUserMessageList": {
                String from = store.userById(num(b, "userId", 0));
                List<JsonObject> l = new ArrayList<>();
                for (int i = store.st.messages.size() - 1; i >= 0; i--) {
                    Store.Message m = store.st.messages.get(i);
                    if (!m.to.equals(user) || !m.from.equals(from)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("type", m.type);
                    o.addProperty("userName", m.from);
                    o.addProperty("content", m.content);
                    o.addProperty("count", m.count);
                    o.addProperty("created", m.created);
                    JsonObject info = new JsonObject();
                    info.addProperty("title", m.title);
                    info.addProperty("is_dir", m.isDir);
                    info.addProperty("file_path", m.path);
                    o.add("nodeInfo", info);
                    l.add(o);
                }
                // page 1 holds the newest messages; each page reads oldest first (the app stacks older pages above)
                List<JsonObject> p = new ArrayList<>(page(l, b));
                Collections.reverse(p);
                return list(p);
            }
            case "message/clearUnread": {
                String from = b.has("userId") ? store.userById(num(b, "userId", 0)) : null;
                for (Store.Message m : store.st.messages) if (m.to.equals(user) && (from == null || m.from.equals(from))) m.read = true;
                return ok();
            }
            case "message/delete": {
                List<String> from = new ArrayList<>();
                for (String id : strs(b, "userIds")) from.add(store.userById(Integer.parseInt(id)));
                store.st.messages.removeIf(m -> m.to.equals(user) && from.contains(m.from));
                return ok();
            }
            case "notice/getList": {
                int type = num(b, "type", 0);
                List<JsonObject> l = new ArrayList<>();
                for (int i = store.st.notices.size() - 1; i >= 0; i--) {
                    Store.Notice n = store.st.notices.get(i);
                    if (!n.user.equals(user) || (type == 1 && n.read) || (type == 2 && !n.read)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", n.id);
                    o.addProperty("title", n.title);
                    o.addProperty("content", n.content);
                    o.addProperty("created", n.created);
                    o.addProperty("status", n.read ? 2 : 1);
                    l.add(o);
                }
                return list(page(l, b));
            }
            case "notice/read": {
                boolean all = num(b, "readAll", 0) == 1;
                int id = num(b, "id", 0);
                for (Store.Notice n : store.st.notices) if (n.user.equals(user) && (all || n.id == id)) n.read = true;
                return ok();
            }
            case "notice/delete": {
                List<String> ids = strs(b, "ids");
                store.st.notices.removeIf(n -> n.user.equals(user) && ids.contains(String.valueOf(n.id)));
                return ok();
            }
            case "permission/getAcl":
                return getAcl(user, real(b, "nodePath"));
            case "permission/setAcl":
                return setAcl(user, b);
            default:
                return fail(2, "interface does not exist: " + op);
        }
    }

    static JsonObject list(List<JsonObject> items) {
        JsonObject d = ok();
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        d.add("list", a);
        return d;
    }

    static void count(File f, long[] c, boolean top) {
        if (f.isDirectory()) {
            if (!top) c[2]++;
            File[] l = f.listFiles();
            if (l != null) for (File x : l) if (!x.getName().endsWith(".patchfile")) count(x, c, false);
        } else {
            c[0] += f.length();
            c[1]++;
        }
    }

    // ---------------------------------------------------------------- deviceBaseinfo/getOtherInfo

    @SuppressWarnings("deprecation")
    private JsonObject otherInfo() throws IOException {
        JsonObject d = ok();
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        int cpu = (int) Math.round(Math.max(0, os.getSystemLoadAverage()) * 100 / os.getAvailableProcessors());
        int memory = 0;
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            com.sun.management.OperatingSystemMXBean sun = (com.sun.management.OperatingSystemMXBean) os;
            // CPU and memory are the host's own figures, read from the JVM. The load average above
            // is used only when the com.sun bean is missing, and memory then stays 0.
            cpu = (int) Math.round(Math.max(0, sun.getSystemCpuLoad()) * 100);
            long total = sun.getTotalPhysicalMemorySize();
            memory = total > 0 ? (int) ((total - sun.getFreePhysicalMemorySize()) * 100 / total) : 0;
        }
        d.addProperty("cpu", Math.min(100, cpu));
        d.addProperty("memory", memory);
        long up = (System.currentTimeMillis() - server.started) / 1000;
        JsonObject uptime = new JsonObject();
        uptime.addProperty("days", up / 86400);
        uptime.addProperty("hours", up / 3600 % 24);
        uptime.addProperty("minutes", up / 60 % 60);
        uptime.addProperty("seconds", up % 60);
        d.add("uptime", uptime);
        long now = System.currentTimeMillis(), in = server.bytesIn.get(), out = server.bytesOut.get();
        // Rates are bytes moved since the previous call of this method, spread over the time
        // elapsed (at least 1 ms). For example, 2048 bytes in 2 s gives rate(1024), which reports
        // "1.0" "KB/s".
        double secs = Math.max(1, now - lastRateTime) / 1000.0;
        String[] inRate = rate((in - lastIn) / secs), outRate = rate((out - lastOut) / secs);
        lastIn = in;
        lastOut = out;
        lastRateTime = now;
        JsonObject net = new JsonObject();
        net.addProperty("inputSpeedVal", inRate[0]);
        net.addProperty("inputSpeedUnit", inRate[1]);
        net.addProperty("outSpeedVal", outRate[0]);
        net.addProperty("outSpeedUnit", outRate[1]);
        d.add("network", net);
        d.addProperty("labelSystemStatus", "normal");
        d.addProperty("fanStatus", "");
        JsonArray disks = new JsonArray();
        JsonObject disk = new JsonObject();
        // The disk is the host file store that holds the folder. Its temperature, like the fan
        // status, is left empty.
        disk.addProperty("name", Files.getFileStore(store.root.toPath()).name());
        disk.addProperty("temp", "");
        disks.add(disk);
        d.add("diskInfo", disks);
        JsonArray online = new JsonArray();
        for (Map.Entry<String, Long> e : seen.entrySet()) {
            // A user counts as online when any authenticated call from them came in the last 10
            // minutes.
            if (now - e.getValue() > 600_000) continue;
            JsonObject u = new JsonObject();
            u.addProperty("username", e.getKey());
            u.addProperty("mobile", "");
            online.add(u);
        }
        d.add("onlineuser", online);
        return d;
    }

    static String[] rate(double bytesPerSecond) {
        String[] units = {"B/s", "KB/s", "MB/s", "GB/s"};
        int u = 0;
        while (bytesPerSecond >= 1024 && u < units.length - 1) {
            bytesPerSecond /= 1024;
            u++;
        }
        return new String[]{String.format(Locale.ROOT, "%.1f", bytesPerSecond), units[u]};
    }

    // ---------------------------------------------------------------- file/*

    /** Turns "<name>.patchfile" into "<name>" (an empty file when there is none), with the mtime the PATCH gave. */
    private JsonObject patchDone(String user, String p) throws IOException {
        File f = store.file(p), pf = store.file(p + ".patchfile");
        if (p.isEmpty() || !f.getParentFile().isDirectory()) return fail(12, "folder does not exist");
        if (!store.can(user, Store.parent(p), true)) return fail(28, "permission denied");
        if (f.isDirectory()) return fail(0, "a folder with this name exists");
        boolean existed = f.exists();
        if (pf.isFile()) {
            Files.move(pf.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            new FileOutputStream(f).close();
        }
        Long mtime = server.dav.patchMtimes.remove(p + ".patchfile");
        if (mtime != null) f.setLastModified(mtime);
        store.written(user, p, existed, 3);
        return ok();
    }

    /** New Word (1), PowerPoint (2) or Excel (3) file: an empty file with the extension. */
    private JsonObject create(String user, JsonObject b) throws IOException {
        String parent = real(b, "parentPath"), name = str(b, "fileName");
        String ext = new String[]{"", ".docx", ".pptx", ".xlsx"}[Math.max(0, Math.min(3, num(b, "type", 1)))];
        if (!name.toLowerCase(Locale.ROOT).endsWith(ext)) name += ext;
        String p = parent + "/" + Store.norm(name).substring(1);
        if (!Store.parent(p).equals(parent)) return fail(3, "bad file name");
        if (!store.file(parent).isDirectory()) return fail(12, "folder does not exist");
        if (!store.can(user, parent, true)) return fail(28, "permission denied");
        if (store.file(p).exists()) return fail(0, "a file with this name exists");
        new FileOutputStream(store.file(p)).close();
        store.written(user, p, false, 12);
        return ok();
    }

    private Job job(String user, int type, int status, String name, String path) {
        Job j = new Job();
        j.id = store.nextId();
        j.user = user;
        j.type = type;
        j.status = status;
        j.name = name;
        j.path = path;
        jobs.put(j.id, j);
        return j;
    }

    /** Job state change, under the store's lock. */
    private void finish(Job j, boolean good, String what) {
        synchronized (store) {
            j.status = good ? 1 : -1;
            j.doneAt = System.currentTimeMillis();
            if (good) j.progress = 100;
            if (!j.cancelled) store.notice(j.user, good ? what + " finished" : what + " failed", j.name);
            store.save();
        }
    }

    /** File name endings of the archive types (api.md file/archive): 1 TAR, 2 GZIP, 3 BZIP, 4 XZ, 5 ZIP, 6 RAR, 7 7Z. */
    static final String[] ARCHIVE_EXT = {"", ".tar", ".tar.gz", ".tar.bz2", ".tar.xz", ".zip", ".rar", ".7z"};

    /** Packs the named items of parentPath into an archive of the given type beside them (not RAR: nothing here writes it). */
    private JsonObject archive(String user, JsonObject b) {
        String parent = real(b, "parentPath");
        List<String> names = strs(b, "fileNameList");
        int type = num(b, "type", 5);
        // Type 6 (RAR) and any type outside 1 to 7 are refused before a job is made.
        if (type < 1 || type >= ARCHIVE_EXT.length || type == 6) return fail(0, "this device cannot make this kind of archive");
        if (names.isEmpty() || !store.file(parent).isDirectory()) return fail(12, "folder does not exist");
        if (!store.can(user, parent, true)) return fail(28, "permission denied");
        List<String> items = new ArrayList<>();
        for (String n : names) {
            String p = parent + "/" + Store.norm(n).substring(1);
            if (!store.file(p).exists()) return fail(11, "file does not exist");
            if (!store.can(user, p, false)) return fail(28, "permission denied");
            items.add(p);
        }
        String first = Store.name(items.get(0));
        String base = items.size() > 1 ? (parent.isEmpty() ? "archive" : Store.name(parent))
                : store.file(items.get(0)).isDirectory() || first.lastIndexOf('.') <= 0 ? first : first.substring(0, first.lastIndexOf('.'));
        Job j = job(user, 2, 2, Store.freeName(store.file(parent), base + ARCHIVE_EXT[type]), parent);
        Thread t = new Thread(() -> {
            File tmp = new File(store.root, ".stubserver/tmp/archive-" + j.id);
            try {
                long total = 0;
                for (String p : items) total += Store.size(store.file(p));
                long[] done = {0, Math.max(1, total)};
                try (ArchiveOutputStream<?> out = packer(type, tmp)) {
                    for (String p : items) pack(out, store.file(p), Store.name(p), j, done);
                }
                synchronized (store) {
                    if (j.cancelled) throw new IOException("cancelled");
                    // The free name is checked again at move time, because another file of that
                    // name may have appeared while packing. The job then takes the name the
                    // archive actually got.
                    String target = parent + "/" + Store.freeName(store.file(parent), j.name);
                    Files.move(tmp.toPath(), store.file(target).toPath());
                    j.name = Store.name(target);
                    store.written(user, target, false, 12);
                }
                finish(j, true, "Compression");
            } catch (IOException | RuntimeException e) {
                tmp.delete();
                finish(j, false, "Compression");
            }
        }, "stubserver-archive");
        t.setDaemon(true);
        t.start();
        return ok();
    }

    /** A new archive file f of the given type (Commons Compress; 7Z through its own writer). */
    static ArchiveOutputStream<?> packer(int type, File f) throws IOException {
        if (type == 5) return new ZipArchiveOutputStream(f);
        if (type == 7) {
            SevenZOutputFile z = new SevenZOutputFile(f);
            return new ArchiveOutputStream<SevenZArchiveEntry>() {
                @Override public SevenZArchiveEntry createArchiveEntry(File file, String name) { return z.createArchiveEntry(file, name); }
                @Override public void putArchiveEntry(SevenZArchiveEntry e) { z.putArchiveEntry(e); }
                @Override public void write(byte[] buf, int off, int n) throws IOException { z.write(buf, off, n); }
                @Override public void closeArchiveEntry() throws IOException { z.closeArchiveEntry(); }
                @Override public void close() throws IOException { z.close(); }
            };
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
        if (type == 2) out = new GzipCompressorOutputStream(out);
        if (type == 3) out = new BZip2CompressorOutputStream(out);
        if (type == 4) out = new XZCompressorOutputStream(out);
        TarArchiveOutputStream tar = new TarArchiveOutputStream(out, "UTF-8");
        tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
        tar.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
        return tar;
    }

    private <E extends ArchiveEntry> void pack(ArchiveOutputStream<E> out, File f, String name, Job j, long[] done) throws IOException {
        if (j.cancelled) throw new IOException("cancelled");
        out.putArchiveEntry(out.createArchiveEntry(f, name));
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done[0] += n;
                    j.progress = (int) Math.min(99, done[0] * 100 / done[1]);
                }
            }
        }
        out.closeArchiveEntry();
        String[] l = f.isDirectory() ? f.list() : null;
        if (l != null) for (String c : l) if (!c.endsWith(".patchfile")) pack(out, new File(f, c), name + "/" + c, j, done);
    }

    /** The charset of a ZIP file's names: UTF-8, or GBK when they are not UTF-8 (UTF-8 for other formats). */
    static Charset names(File f) {
        try (ZipInputStream zi = new ZipInputStream(new FileInputStream(f), StandardCharsets.UTF_8)) {
            while (zi.getNextEntry() != null) {
                // names only: checks the charset
            }
        } catch (IllegalArgumentException notUtf8) {
            return Charset.forName("GBK");
        } catch (IOException damaged) {
            // the unpacking fails on it, as a job
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * The entries of archive f, in any format Commons Compress reads (ZIP, TAR, tar.gz, tar.bz2, tar.xz, 7Z ...);
     * read[0] counts the bytes read (of f; for 7Z, unpacked).
     */
    static ArchiveInputStream<?> unpacker(File f, long[] read) throws IOException {
        InputStream in = new BufferedInputStream(new FilterInputStream(new FileInputStream(f)) {
            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                int n = super.read(buf, off, len);
                if (n > 0) read[0] += n;
                return n;
            }
        });
        try {
            try {
                in = new BufferedInputStream(CompressorStreamFactory.getSingleton().createCompressorInputStream(in));
            } catch (CompressorException notCompressed) {
                // an archive as it is
            }
            return new ArchiveStreamFactory(names(f).name()).createArchiveInputStream(in);
        } catch (StreamingNotSupportedException sevenZ) {
            in.close();
            SevenZFile z = SevenZFile.builder().setFile(f).get();
            return new ArchiveInputStream<SevenZArchiveEntry>() {
                @Override public SevenZArchiveEntry getNextEntry() throws IOException { return z.getNextEntry(); }
                @Override public int read(byte[] buf, int off, int len) throws IOException {
                    int n = z.read(buf, off, len);
                    if (n > 0) read[0] += n;
                    return n;
                }
                @Override public void close() throws IOException { z.close(); }
            };
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
    }

    /** Unpacks an archive (see unpacker) into extractPath; clashing top-level names get "(1)". */
    private JsonObject extract(String user, JsonObject b) throws IOException {
        String p = real(b, "filePath"), dir = real(b, "extractPath");
        if (!store.file(p).isFile()) return fail(11, "file does not exist");
        if (!store.file(dir).isDirectory()) return fail(12, "folder does not exist");
        if (!store.can(user, p, false) || !store.can(user, dir, true)) return fail(28, "permission denied");
        long length = Math.max(1, store.file(p).length());
        long[] read = {0};
        ArchiveInputStream<?> archive;
        try {
            archive = unpacker(store.file(p), read);
        } catch (ArchiveException notAnArchive) {
            return fail(0, "this device cannot extract this kind of archive");
        }
        Job j = job(user, 1, 3, Store.name(p), dir);
        Thread t = new Thread(() -> {
            try (ArchiveInputStream<?> in = archive) {
                Map<String, String> tops = new HashMap<>();
                byte[] buf = new byte[65536];
                for (ArchiveEntry e; (e = in.getNextEntry()) != null; ) {
                    if (j.cancelled) throw new IOException("cancelled");
                    String rel = Store.norm(e.getName());
                    if (rel.isEmpty()) continue;
                    String top = Store.seg(rel)[0];
                    synchronized (store) {
                        if (!tops.containsKey(top)) {
                            tops.put(top, Store.freeName(store.file(dir), top));
                            store.touch(user, dir + "/" + tops.get(top), true);
                        }
                    }
                    File out = store.file(dir + "/" + tops.get(top) + rel.substring(top.length() + 1));
                    if (e.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (OutputStream o = new FileOutputStream(out)) {
                        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
                    }
                    boolean dated = !(e instanceof SevenZArchiveEntry) || ((SevenZArchiveEntry) e).getHasLastModifiedDate();
                    if (dated && e.getLastModifiedDate().getTime() > 0) out.setLastModified(e.getLastModifiedDate().getTime());
                    // Progress follows the archive bytes read so far against the archive's length,
                    // and is capped at 99 until finish sets it to 100.
                    j.progress = (int) Math.min(99, read[0] * 100 / length);
                }
                finish(j, true, "Extraction");
            } catch (IOException | RuntimeException e) {
                finish(j, false, "Extraction");
            }
        }, "stubserver-extract");
        t.setDaemon(true);
        t.start();
        return ok();
    }

    /**
     * directory/search: the first call (pid 0) starts the search on its own thread and answers its pid with status 1
     * (running); later calls with that pid answer status 2 and a page of what it found once it is done. A stopped or
     * unknown pid answers an ended search that found nothing.
     */
    private JsonObject search(String user, JsonObject b) {
        int pid = num(b, "pid", 0);
        Search s = searches.get(pid);
        if (pid == 0) {
            String dir = Store.dirFor(user, num(b, "space", 1), str(b, "nodePath"));
            if (!store.file(dir).isDirectory()) return fail(12, "folder does not exist");
            if (!store.can(user, dir, false)) return fail(28, "permission denied");
            String keywords = str(b, "keywords");
            int nodeType = num(b, "nodeType", 0);
            Search job = s = new Search();
            searches.put(pid = store.nextId(), job);
            Thread t = new Thread(() -> {
                List<String> items;
                synchronized (store) {
                    items = filter(store.walk(user, dir), keywords, nodeType, false);
                    sort(items, "name", "asc");
                }
                job.found = items;
            }, "stubserver-search");
            t.setDaemon(true);
            t.start();
        }
        List<String> found = s == null ? new ArrayList<>() : s.found;
        JsonObject d = nodes(user, found == null ? new ArrayList<>() : found, b);
        d.addProperty("pid", pid);
        // Status is 1 only while a known search has not yet set found. A pid that is unknown or
        // stopped answers status 2 with an empty list.
        d.addProperty("status", s != null && found == null ? 1 : 2);
        return d;
    }

    // ---------------------------------------------------------------- recycle/*

    /**
     * The root ("" or the user's recycleSpaceRealPath): one folder "<folder>/.recycle" per folder something was
     * deleted from, named by that path; in one, what was deleted there, newest first; below, as in a folder.
     */
    private JsonObject recycleList(String user, JsonObject b) {
        String p = real(b, "nodePath");
        List<String> items = new ArrayList<>();
        List<Store.RecycleEntry> l = new ArrayList<>(store.st.recycle);
        l.removeIf(e -> !e.user.equals(user) || !store.file(Store.binTop(e)).exists());
        if (p.isEmpty() || p.equals("/.recycle/" + user)) {
            TreeSet<String> bins = new TreeSet<>();
            for (Store.RecycleEntry e : l) bins.add(Store.bin(e));
            JsonObject d = ok();
            JsonArray a = new JsonArray();
            for (String bin : page(new ArrayList<>(bins), b)) {
                JsonObject o = store.node(user, "/.recycle/" + user);
                o.addProperty("title", bin);
                o.addProperty("realPath", bin);
                o.addProperty("location", store.location(Store.parent(bin)) + "/.recycle");
                o.addProperty("spaceType", Store.space(bin));
                a.add(o);
            }
            d.add("list", a);
            d.addProperty("count", bins.size());
            return d;
        } else if (p.endsWith("/.recycle")) {
            // Inside one bin, newer deletions, which have higher recycle ids, come first.
            l.sort(Comparator.comparingInt((Store.RecycleEntry e) -> e.id).reversed());
            for (Store.RecycleEntry e : l) if (Store.bin(e).equals(p)) items.add(Store.binTop(e));
        } else {
            String dir = store.onDisk(user, p);
            if (dir == null || !store.file(dir).isDirectory()) return fail(12, "folder does not exist");
            items = store.children(user, dir);
            sort(items, "name", "asc");
        }
        return nodes(user, items, b);
    }

    private JsonObject recycleArchive(String user, JsonObject b) throws IOException {
        JsonArray l = b.getAsJsonArray("nodeList");
        if (l.size() > 30) return fail(22, "more than 30 items at once");
        List<String> paths = new ArrayList<>();
        for (JsonElement e : l) {
            String p = real(e.getAsJsonObject(), "nodePath");
            File f = store.file(p);
            if (!f.exists() || Store.space(p) == 0) return fail(11, "file does not exist");
            if (Store.isProtected(p) || !store.can(user, p, true) || !store.can(user, Store.parent(p), true)) {
                return f.isDirectory() ? fail(14, "no permission to delete this folder") : fail(13, "no permission to delete this file");
            }
            paths.add(p);
        }
        for (String p : paths) store.recycle(user, p);
        return ok();
    }

    private JsonObject recycleRecover(String user, JsonObject b) throws IOException {
        JsonArray l = b.getAsJsonArray("nodeList");
        if (l.size() > 30) return fail(23, "more than 30 items at once");
        List<String> paths = new ArrayList<>();
        for (JsonElement e : l) {
            String p = store.onDisk(user, real(e.getAsJsonObject(), "nodePath"));
            if (p == null) return fail(15, "path does not exist");
            Store.RecycleEntry r = store.recycleEntry(p);
            String target = r.origPath + p.substring(Store.binTop(r).length());
            String dir = Store.parent(target);
            while (!store.file(dir).exists()) dir = Store.parent(dir);
            if (!store.can(user, dir, true)) {
                return store.file(p).isDirectory() ? fail(17, "no permission to restore this folder") : fail(16, "no permission to restore this file");
            }
            paths.add(p);
        }
        for (String p : paths) store.recover(user, p);
        return ok();
    }

    // ---------------------------------------------------------------- message/getList

    private JsonObject messageList(String user, JsonObject b) {
        Map<String, JsonObject> bySender = new LinkedHashMap<>();
        for (int i = store.st.messages.size() - 1; i >= 0; i--) {
            Store.Message m = store.st.messages.get(i);
            if (!m.to.equals(user)) continue;
            JsonObject o = bySender.get(m.from);
            if (o == null) {
                bySender.put(m.from, o = new JsonObject());
                o.addProperty("userId", store.userId(m.from));
                o.addProperty("userName", m.from);
                o.addProperty("created", m.created);
                o.addProperty("msgCount", 0);
            }
            if (!m.read) o.addProperty("msgCount", o.get("msgCount").getAsInt() + 1);
        }
        return list(page(new ArrayList<>(bySender.values()), b));
    }

    // ---------------------------------------------------------------- permission/*

    static JsonArray aces(List<Store.Ace> l) {
        JsonArray a = new JsonArray();
        for (Store.Ace e : l) {
            JsonObject o = new JsonObject();
            o.addProperty("type", e.type);
            o.addProperty("name", e.name);
            o.addProperty("applyTo", e.applyTo);
            o.addProperty("permission", e.permission);
            a.add(o);
        }
        return a;
    }

    private JsonObject getAcl(String user, String p) {
        if (p.isEmpty() || !store.file(p).exists()) return fail(11, "file does not exist");
        if (!store.can(user, p, false)) return fail(28, "permission denied");
        Store.Acl acl = store.st.acls.get(p);
        JsonObject d = ok();
        d.addProperty("owner", store.owner(p));
        d.add("data", aces(acl == null ? new ArrayList<>() : acl.entries));
        d.addProperty("applyToAll", acl == null ? 1 : acl.inherit);
        JsonArray parents = new JsonArray();
        boolean dir = store.file(p).isDirectory();
        // Parent ACLs are gathered upward while the ACL just seen inherits, and stop above the
        // second path segment. Only entries whose applyTo covers this kind of node are kept, and
        // an empty applyTo counts as covering everything.
        for (String a = p; (acl == null || acl.inherit != 0) && Store.seg(a = Store.parent(a)).length >= 2; ) {
            acl = store.st.acls.get(a);
            List<Store.Ace> l = new ArrayList<>();
            if (acl != null) {
                for (Store.Ace e : acl.entries) {
                    String at = e.applyTo == null || e.applyTo.isEmpty() ? "sdfa" : e.applyTo;
                    if (at.contains("a") || at.contains(dir ? "d" : "f")) l.add(e);
                }
            }
            parents.add(aces(l));
        }
        d.add("parentAcl", parents);
        d.add("userList", strings(store.users));
        d.add("groupList", strings(new ArrayList<>(store.groups.keySet())));
        d.add("adminList", strings(store.supers));
        return d;
    }

    static JsonArray strings(List<String> l) {
        JsonArray a = new JsonArray();
        for (String s : l) a.add(s);
        return a;
    }

    /** Only the owner or a super user may set it; users given, changed or losing a permission get a message (2, 3, 4). */
    private JsonObject setAcl(String user, JsonObject b) {
        String p = real(b, "nodePath");
        if (p.isEmpty() || !store.file(p).exists()) return fail(11, "file does not exist");
        if (!store.isSuper(user) && !user.equals(store.owner(p))) return fail(28, "permission denied");
        Store.Acl old = store.st.acls.get(p), acl = new Store.Acl();
        acl.inherit = num(b, "applyToAll", 1);
        if (b.has("permissionList")) {
            for (JsonElement e : b.getAsJsonArray("permissionList")) {
                JsonObject o = e.getAsJsonObject();
                Store.Ace a = new Store.Ace();
                a.type = str(o, "type");
                a.name = str(o, "name");
                a.applyTo = str(o, "applyTo");
                a.permission = str(o, "permission");
                acl.entries.add(a);
            }
        }
        Map<String, String> before = userPerms(old), after = userPerms(acl);
        for (Map.Entry<String, String> e : after.entrySet()) {
            String was = before.get(e.getKey());
            if (was == null) store.message(user, e.getKey(), 2, e.getValue(), 1, p);
            else if (!was.equals(e.getValue())) store.message(user, e.getKey(), 3, e.getValue(), 1, p);
        }
        for (String u : before.keySet()) if (!after.containsKey(u)) store.message(user, u, 4, "", 1, p);
        store.st.acls.put(p, acl);
        String owner = str(b, "owner");
        if (store.known(owner) && Store.space(p) > 1) {
            store.st.meta.computeIfAbsent(p, k -> new Store.Meta()).owner = owner;
        }
        return ok();
    }

    private Map<String, String> userPerms(Store.Acl acl) {
        Map<String, String> m = new HashMap<>();
        if (acl != null) for (Store.Ace e : acl.entries) if (!"group".equals(e.type) && store.known(e.name)) m.put(e.name, e.permission);
        return m;
    }
}

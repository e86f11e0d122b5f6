package stubserver;

/*
 * Part of a stand-in for the storage device's server, which can't be had here (see DeviceServer).
 * The store: the accounts, the real folder on disk and every piece of state the device keeps
 * (tokens, favourites, recent list, recycle bin, messages, notices, permissions, share links, action
 * logs), saved as JSON in <folder>/.stubserver/state.json.
 *
 * Layout of the folder: home/<user> = space 1 (each user's private space), bulletin = space 2
 * (bulletin board), share = space 3 (shared space), .recycle/<user>/<id>/<title> = recycle bin.
 * The JSON API shows the bin as the app reads it: one folder "<folder>/.recycle" per folder something was
 * deleted from, holding what was deleted there, whose realPaths are "<folder>/.recycle/<title>/..." and
 * whose nodePaths stay "/dav" + their path on disk.
 * A node's realPath is its path from the folder ("/home/admin/a.txt"); its nodePath (WebDAV/HTTP
 * URL path) is "/dav" + realPath.
 */

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {
    static final String DAV = "/dav";

    static class Ace { String type, name, applyTo, permission; }
    static class Acl { int inherit = 1; List<Ace> entries = new ArrayList<>(); }
    static class Meta { String owner, updater; }
    static class Recent { String path; long time; }
    static class RecycleEntry { int id; String user, title, origPath; int space; long deleted; }
    static class Message { int id; String from, to, content, path, title; int type, count, isDir; long created; boolean read; }
    static class Notice { int id; String user, title, content; long created; boolean read; }
    static class Share {
        String uuid, owner, path, name, password, sender, message; int isDir; long created, expires;
    }
    /** dest: where a move or copy went, as a path inside its space (the app puts the space's name before it). */
    static class LogEntry { String user, path, fileName, dest; int type, space; long time; }

    static class State {
        int nextId = 1;
        String deviceId = UUID.randomUUID().toString();
        String lastUser;
        Map<String, String> tokens = new HashMap<>();
        Map<String, String> passwords = new HashMap<>();
        Map<String, String> lanPasswords = new HashMap<>();
        Map<String, List<String>> favorites = new HashMap<>();
        Map<String, List<Recent>> recent = new HashMap<>();
        List<RecycleEntry> recycle = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        Map<String, Acl> acls = new HashMap<>();
        Map<String, Meta> meta = new HashMap<>();
        Map<String, String> streams = new HashMap<>();
        List<Share> shares = new ArrayList<>();
        List<LogEntry> logs = new ArrayList<>();
    }

    final File root;
    final Map<String, String> filePasswords = new TreeMap<>();
    final List<String> users = new ArrayList<>();
    final List<String> supers = new ArrayList<>();
    final Map<String, List<String>> groups = new TreeMap<>();
    final boolean acceptStaleTokens;
    final String deviceName;
    final File stateFile;
    final Gson gson = new Gson();
    final State st;

    Store(File root, File settings) throws IOException {
        this.root = root.getCanonicalFile();
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(Files.newInputStream(settings.toPath()), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String key : new TreeMap<>(p).keySet().toArray(new String[0])) {
            String v = p.getProperty(key).trim();
            if (key.startsWith("user.")) {
                String u = key.substring(5);
                String[] pw = v.split(",");
                users.add(u);
                filePasswords.put(u, pw[0].trim());
                if (pw.length > 1 && pw[1].trim().equals("super")) supers.add(u);
            } else if (key.startsWith("group.")) {
                List<String> members = new ArrayList<>();
                for (String m : v.split(",")) if (!m.trim().isEmpty()) members.add(m.trim());
                groups.put(key.substring(6), members);
            }
        }
        if (users.isEmpty()) throw new IOException("no user.<name> entry in " + settings);
        acceptStaleTokens = Boolean.parseBoolean(p.getProperty("token.acceptStale", "true").trim());
        deviceName = p.getProperty("device.name", "StandIn").trim();
        stateFile = new File(this.root, ".stubserver/state.json");
        State s = null;
        if (stateFile.isFile()) {
            try (Reader r = new InputStreamReader(Files.newInputStream(stateFile.toPath()), StandardCharsets.UTF_8)) {
                s = gson.fromJson(r, State.class);
            }
        }
        st = s != null ? s : new State();
        for (String u : users) {
            new File(this.root, "home/" + u).mkdirs();
            new File(this.root, ".recycle/" + u).mkdirs();
        }
        new File(this.root, "bulletin").mkdirs();
        new File(this.root, "share").mkdirs();
        new File(this.root, ".stubserver/tmp").mkdirs();
        save();
    }

    synchronized void save() {
        try {
            File tmp = new File(stateFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), gson.toJson(st).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("stubserver: cannot save state: " + e);
        }
    }

    synchronized int nextId() { return st.nextId++; }

    // ---------------------------------------------------------------- users and tokens

    boolean known(String u) { return u != null && filePasswords.containsKey(u); }

    synchronized String password(String u) {
        String p = st.passwords.get(u);
        return p != null ? p : filePasswords.get(u);
    }

    boolean checkPassword(String u, String pw) { return known(u) && pw != null && pw.equals(password(u)); }

    boolean isSuper(String u) { return supers.contains(u); }

    int userId(String u) { return users.indexOf(u) + 1; }

    String userById(int id) { return id >= 1 && id <= users.size() ? users.get(id - 1) : null; }

    boolean inGroup(String u, String g) { return groups.containsKey(g) && groups.get(g).contains(u); }

    synchronized String signin(String u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(t, u);
        st.lastUser = u;
        save();
        return t;
    }

    /** Old tokens stay valid; an unknown or empty one is, if the settings allow it, the last user who signed in. */
    synchronized String userForToken(String t) {
        String u = t == null ? null : st.tokens.get(t);
        if (u == null && acceptStaleTokens) u = st.lastUser;
        return known(u) ? u : null;
    }

    // ---------------------------------------------------------------- paths

    /** "/a/b" form of a realPath; "" is the folder root. Throws on "..". */
    static String norm(String p) {
        if (p == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String s : p.split("/")) {
            if (s.isEmpty() || s.equals(".")) continue;
            if (s.equals("..") || s.indexOf('\0') >= 0) throw new IllegalArgumentException("bad path " + p);
            sb.append('/').append(s);
        }
        return sb.toString();
    }

    File file(String real) { return new File(root, real); }

    static String parent(String real) { int i = real.lastIndexOf('/'); return i <= 0 ? "" : real.substring(0, i); }

    static String name(String real) { return real.substring(real.lastIndexOf('/') + 1); }

    static String[] seg(String real) { return real.isEmpty() ? new String[0] : real.substring(1).split("/"); }

    static boolean under(String p, String top) { return p.equals(top) || p.startsWith(top + "/"); }

    /** 1 private, 2 bulletin board, 3 shared space, 0 elsewhere (recycle bin, virtual folders). */
    static int space(String real) {
        String[] s = seg(real);
        if (s.length >= 2 && s[0].equals("home")) return 1;
        if (s.length >= 1 && s[0].equals("bulletin")) return 2;
        if (s.length >= 1 && s[0].equals("share")) return 3;
        return 0;
    }

    static String spaceRoot(String real) {
        String[] s = seg(real);
        return space(real) == 1 ? "/home/" + s[1] : space(real) > 1 ? "/" + s[0] : "";
    }

    static String rootFor(String user, int space) {
        return space == 2 ? "/bulletin" : space == 3 ? "/share" : "/home/" + user;
    }

    /** A realPath from a request; "" stands for the root of the given space. */
    static String dirFor(String user, int space, String path) {
        String p = norm(path);
        return p.isEmpty() ? rootFor(user, space) : p;
    }

    /** Paths nobody may move, delete or overwrite: space roots, home and recycle roots, virtual folders. */
    static boolean isProtected(String real) {
        String[] s = seg(real);
        if (s.length == 0) return true;
        if (s[0].equals("home") || s[0].equals(".recycle")) return s.length <= 2;
        if (s[0].equals("bulletin") || s[0].equals("share")) return s.length <= 1;
        return true;
    }

    synchronized RecycleEntry recycleEntry(String real) {
        String[] s = seg(real);
        if (s.length < 3 || !s[0].equals(".recycle")) return null;
        for (RecycleEntry e : st.recycle) if (String.valueOf(e.id).equals(s[2]) && e.user.equals(s[1])) return e;
        return null;
    }

    static String binTop(RecycleEntry e) { return "/.recycle/" + e.user + "/" + e.id + "/" + e.title; }

    /** The bin of the folder e was deleted from, as the JSON API shows it: "<folder>/.recycle". */
    static String bin(RecycleEntry e) { return parent(e.origPath) + "/.recycle"; }

    /** The realPath the JSON API gives a path on disk: "<folder>/.recycle/<title>/..." for one in the bin. */
    synchronized String shown(String real) {
        RecycleEntry e = recycleEntry(real);
        return e == null || !under(real, binTop(e)) ? real : bin(e) + "/" + e.title + real.substring(binTop(e).length());
    }

    /** The path on disk of something in user's bin, from the realPath the JSON API gave it; null if there is none. */
    synchronized String onDisk(String user, String shown) {
        for (RecycleEntry e : st.recycle) {
            String top = bin(e) + "/" + e.title;
            if (!e.user.equals(user) || !under(shown, top)) continue;
            String real = binTop(e) + shown.substring(top.length());
            return file(real).exists() ? real : null;
        }
        return null;
    }

    /** Display path from the space root: "/Team A/docs/a.txt". */
    String location(String real) {
        RecycleEntry e = recycleEntry(real);
        if (e != null && under(real, binTop(e))) return location(e.origPath) + real.substring(binTop(e).length());
        String r = spaceRoot(real);
        return r.isEmpty() ? real : real.substring(r.length());
    }

    static final String[][] TYPES = {
            {},
            {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "svg", "tif", "tiff", "ico"},
            {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "md", "rtf", "csv", "odt", "ods", "odp",
                    "wps", "et", "dps", "xml", "json", "html", "htm", "log", "epub", "vcf"},
            {"mp4", "mkv", "avi", "mov", "wmv", "flv", "m4v", "3gp", "ts", "webm", "mpg", "mpeg", "rmvb", "rm", "vob"},
            {"mp3", "wav", "flac", "aac", "m4a", "ogg", "wma", "ape", "amr", "opus", "mid"},
            {},
            {"zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "tbz2", "txz"}};

    /** 1 image, 2 document, 3 video, 4 audio, 5 other, 6 archive. */
    static int nodeType(String title) {
        String ext = title.lastIndexOf('.') < 0 ? "" : title.substring(title.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (int t = 1; t < TYPES.length; t++) if (Arrays.asList(TYPES[t]).contains(ext)) return t;
        return 5;
    }

    /** The node object of §2.2 (with the favourite/recent extras). */
    synchronized JsonObject node(String user, String real) {
        File f = file(real);
        String title = name(real);
        boolean dir = f.isDirectory();
        RecycleEntry e = recycleEntry(real);
        int type = dir ? 0 : nodeType(title);
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("nodePath", DAV + real);
        o.addProperty("realPath", shown(real));
        o.addProperty("location", location(real));
        o.addProperty("isDir", dir ? 1 : 0);
        o.addProperty("size", dir ? 0 : f.length());
        long mtime = f.lastModified() / 1000;
        if (e != null && real.equals(binTop(e))) mtime = e.deleted;
        o.addProperty("mtime", mtime);
        o.addProperty("created", mtime);
        o.addProperty("nodeType", type);
        o.addProperty("thumbnail", type == 1 ? "/thumb" + real : "");
        o.addProperty("spaceType", e != null ? e.space : space(real));
        List<String> fav = st.favorites.get(user);
        o.addProperty("isCollected", fav != null && fav.contains(real) ? 1 : 0);
        o.addProperty("updateTime", mtime);
        Meta m = st.meta.get(real);
        o.addProperty("updater", m != null && m.updater != null ? m.updater : owner(real));
        o.addProperty("parentNodeId", 0);
        return o;
    }

    /** Readable children, without upload temp files. */
    List<String> children(String user, String dir) {
        List<String> out = new ArrayList<>();
        String[] names = file(dir).list();
        if (names == null) return out;
        Arrays.sort(names);
        for (String n : names) {
            String c = dir + "/" + n;
            if (!n.endsWith(".patchfile") && can(user, c, false)) out.add(c);
        }
        return out;
    }

    /** Every readable node below dir. */
    List<String> walk(String user, String dir) {
        List<String> out = new ArrayList<>();
        for (String c : children(user, dir)) {
            out.add(c);
            if (file(c).isDirectory()) out.addAll(walk(user, c));
        }
        return out;
    }

    // ---------------------------------------------------------------- owners and permissions

    /** Owner: set when created or by setAcl, else the parent's owner; the home's user in space 1. */
    synchronized String owner(String real) {
        if (space(real) == 1) return seg(real)[1];
        for (String p = real; seg(p).length >= 2; p = parent(p)) {
            Meta m = st.meta.get(p);
            if (m != null && m.owner != null) return m.owner;
        }
        return supers.isEmpty() ? users.get(0) : supers.get(0);
    }

    synchronized void touch(String user, String real, boolean created) {
        Meta m = st.meta.get(real);
        if (m == null) st.meta.put(real, m = new Meta());
        if (created || m.owner == null) m.owner = user;
        m.updater = user;
    }

    /**
     * May user read (write=false) or change (write=true) real? Private space and recycle bin: their
     * user only. Bulletin board and shared space: super users and owners always; else the ACL
     * entries that apply (own ones with "s", inherited ones with "a", "d" for folders, "f" for files,
     * climbing while the ACL inherits); a tree with no ACL at all is open to everyone.
     */
    synchronized boolean can(String user, String real, boolean write) {
        String[] s = seg(real);
        if (s.length == 0) return !write;
        if (s[0].equals("home") || s[0].equals(".recycle")) return s.length == 1 ? !write : s[1].equals(user);
        if (!s[0].equals("bulletin") && !s[0].equals("share")) return false;
        if (s.length == 1 || isSuper(user)) return true;
        for (String p = real; seg(p).length >= 2; p = parent(p)) {
            Meta m = st.meta.get(p);
            if (m != null && user.equals(m.owner)) return true;
        }
        boolean dir = file(real).isDirectory(), any = false, self = true;
        StringBuilder perms = new StringBuilder();
        for (String p = real; seg(p).length >= 2; p = parent(p), self = false) {
            Acl acl = st.acls.get(p);
            if (acl == null) continue;
            for (Ace e : acl.entries) {
                any = true;
                String at = e.applyTo == null || e.applyTo.isEmpty() ? "sdfa" : e.applyTo;
                boolean applies = self ? at.contains("s") : at.contains("a") || at.contains(dir ? "d" : "f");
                if (applies && matches(e, user) && e.permission != null) perms.append(e.permission);
            }
            if (acl.inherit == 0) break;
        }
        return !any || perms.indexOf(write ? "w" : "r") >= 0;
    }

    boolean matches(Ace e, String user) {
        if ("group".equals(e.type)) return inGroup(user, e.name);
        return user.equals(e.name);
    }

    // ---------------------------------------------------------------- events

    synchronized LogEntry log(String user, String real, int type, String dest) {
        LogEntry l = new LogEntry();
        l.user = user; l.path = real; l.fileName = name(real); l.dest = dest == null ? "" : dest;
        l.type = type; l.space = space(real); l.time = System.currentTimeMillis() / 1000;
        st.logs.add(l);
        if (st.logs.size() > 10000) st.logs.remove(0);
        return l;
    }

    /** A "read" is logged and put in the recent list at most once a minute per user and file. */
    synchronized void read(String user, String real) {
        long now = System.currentTimeMillis() / 1000;
        for (int i = st.logs.size() - 1; i >= 0; i--) {
            LogEntry l = st.logs.get(i);
            if (now - l.time > 60) break;
            if (l.type == 1 && l.path.equals(real) && l.user.equals(user)) return;
        }
        log(user, real, 1, null);
        addRecent(user, real);
        save();
    }

    synchronized void addRecent(String user, String real) {
        if (space(real) == 0 || file(real).isDirectory()) return;
        List<Recent> l = st.recent.computeIfAbsent(user, k -> new ArrayList<>());
        l.removeIf(r -> r.path.equals(real));
        Recent r = new Recent();
        r.path = real; r.time = System.currentTimeMillis() / 1000;
        l.add(0, r);
        while (l.size() > 100) l.remove(l.size() - 1);
    }

    synchronized void message(String from, String to, int type, String content, int count, String real) {
        if (from.equals(to) || !known(to)) return;
        Message m = new Message();
        m.id = nextId(); m.from = from; m.to = to; m.type = type; m.content = content; m.count = count;
        m.path = real; m.title = name(real); m.isDir = file(real).isDirectory() ? 1 : 0;
        m.created = System.currentTimeMillis() / 1000;
        st.messages.add(m);
    }

    synchronized void notice(String user, String title, String content) {
        Notice n = new Notice();
        n.id = nextId(); n.user = user; n.title = title; n.content = content;
        n.created = System.currentTimeMillis() / 1000;
        st.notices.add(n);
    }

    /** After an upload, a PUT or a file creation: owner, updater, recent list, log, and a note to the owner. */
    synchronized void written(String user, String real, boolean existed, int logType) {
        touch(user, real, !existed);
        addRecent(user, real);
        log(user, real, logType, null);
        if (existed && space(real) == 3) message(user, owner(real), 5, "", 1, real);
        save();
    }

    static String display(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
    }

    // ---------------------------------------------------------------- moving state along with nodes

    private static String rebase(String p, String from, String to) {
        return under(p, from) ? to + p.substring(from.length()) : p;
    }

    private static <V> void rekey(Map<String, V> m, String from, String to) {
        Map<String, V> moved = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, V>> it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, V> e = it.next();
            if (under(e.getKey(), from)) {
                moved.put(rebase(e.getKey(), from, to), e.getValue());
                it.remove();
            }
        }
        m.putAll(moved);
    }

    /** Node moved (or renamed): every path-keyed record follows it. */
    synchronized void moved(String from, String to) {
        rekey(st.acls, from, to);
        rekey(st.meta, from, to);
        for (List<String> l : st.favorites.values()) l.replaceAll(p -> rebase(p, from, to));
        for (List<Recent> l : st.recent.values()) for (Recent r : l) r.path = rebase(r.path, from, to);
        for (Share s : st.shares) s.path = rebase(s.path, from, to);
        for (LogEntry l : st.logs) l.path = rebase(l.path, from, to);
        st.streams.replaceAll((k, p) -> rebase(p, from, to));
    }

    /** Node left its space: it is no longer a favourite nor recent. */
    synchronized void dropped(String real) {
        for (List<String> l : st.favorites.values()) l.removeIf(p -> under(p, real));
        for (List<Recent> l : st.recent.values()) l.removeIf(r -> under(r.path, real));
    }

    // ---------------------------------------------------------------- recycle bin

    /** Moves real into user's recycle bin. */
    synchronized RecycleEntry recycle(String user, String real) throws IOException {
        RecycleEntry e = new RecycleEntry();
        e.id = nextId(); e.user = user; e.origPath = real; e.space = space(real);
        // a name not yet taken in the bin of its folder
        e.title = freeName(name(real), n -> st.recycle.stream().anyMatch(o -> o.user.equals(user) && bin(o).equals(bin(e)) && o.title.equals(n)));
        e.deleted = System.currentTimeMillis() / 1000;
        String to = binTop(e);
        file(parent(to)).mkdirs();
        Files.move(file(real).toPath(), file(to).toPath());
        st.recycle.add(e);
        boolean dir = file(to).isDirectory();
        log(user, real, dir ? 9 : 8, null);
        dropped(real);
        moved(real, to);
        return e;
    }

    /** Puts a bin item (a whole entry or something inside one) back where it was; returns its new path. */
    synchronized String recover(String user, String real) throws IOException {
        RecycleEntry e = recycleEntry(real);
        String top = binTop(e);
        String target = e.origPath + real.substring(top.length());
        File parent = file(parent(target));
        parent.mkdirs();
        target = parent(target) + "/" + freeName(parent, name(target));
        Files.move(file(real).toPath(), file(target).toPath());
        moved(real, target);
        if (real.equals(top)) {
            deleteTree(file(parent(top)));
            st.recycle.remove(e);
        }
        log(user, target, file(target).isDirectory() ? 11 : 10, null);
        return target;
    }

    /** Removes a bin item for good. */
    synchronized void purge(String real) {
        RecycleEntry e = recycleEntry(real);
        String top = binTop(e);
        if (real.equals(top)) {
            deleteTree(file(parent(top)));
            st.recycle.remove(e);
        } else {
            deleteTree(file(real));
        }
        st.acls.keySet().removeIf(p -> under(p, real));
        st.meta.keySet().removeIf(p -> under(p, real));
    }

    // ---------------------------------------------------------------- files

    /** name, or "name(1).ext", "name(2).ext" ... whichever is free in dir. */
    static String freeName(File dir, String name) {
        return freeName(name, n -> new File(dir, n).exists() || n.equals(name) && new File(dir, name + ".patchfile").exists());
    }

    /** name, or "name(1).ext", "name(2).ext" ... whichever is not taken. */
    static String freeName(String name, Predicate<String> taken) {
        if (!taken.test(name)) return name;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String n = base + "(" + i + ")" + ext;
            if (!taken.test(n)) return n;
        }
    }

    static long size(File f) {
        if (!f.isDirectory()) return f.length();
        long s = 0;
        File[] l = f.listFiles();
        if (l != null) for (File c : l) s += size(c);
        return s;
    }

    static void deleteTree(File f) {
        File[] l = f.isDirectory() ? f.listFiles() : null;
        if (l != null) for (File c : l) deleteTree(c);
        f.delete();
    }

    static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] l = from.list();
            if (l != null) for (String n : l) copyTree(new File(from, n), new File(to, n));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }
}

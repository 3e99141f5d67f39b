// Stand-in for the app's backend server (config, ring lists, search, favourites, comments,
// uploads, user info, logs, ring audio). One JDK HTTP server that is also the app's HTTP proxy:
// every http:// request of the app reaches it and is answered by host and path.
// Data: stubs/server/data/ (RingStore). Alone: java -cp <classes> stubserver.StubServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static StubServer running;

    private final RingStore store;
    private HttpServer server;
    private ExecutorService pool;

    private StubServer(RingStore store) {
        this.store = store;
    }

    /**
     * Starts the server once per JVM (on http.proxyPort when it is set, else on a free port) and
     * makes it the proxy of every http:// request. Clean state unless the system property
     * stub.fresh is "false".
     */
    public static synchronized StubServer startForApp() {
        if (running == null) {
            if (System.getProperty("stub.fresh") == null) System.setProperty("stub.fresh", "true");
            try {
                StubServer s = new StubServer(new RingStore(findDataDir(), Boolean.getBoolean("stub.fresh")));
                // Started from a daemon thread: the server's threads inherit that and don't keep the JVM alive.
                IOException[] failed = new IOException[1];
                Thread t = new Thread(() -> {
                    try {
                        s.start(Integer.getInteger("http.proxyPort", 0));
                    } catch (IOException e) {
                        failed[0] = e;
                    }
                });
                t.setDaemon(true);
                t.start();
                t.join();
                if (failed[0] != null) throw failed[0];
                running = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        // Not undone by stop(): the app's real hosts must never be contacted.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.setProperty("http.nonProxyHosts", "");
        return running;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new RingStore(findDataDir(), Boolean.getBoolean("stub.fresh")));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.err.println("stub server on http://127.0.0.1:" + s.port() + "/ (data: " + s.store.dir + ")");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
    }

    /** Forgets uploads, favourites, comments and issued ring ids. */
    public void reset() throws IOException {
        store.clearRuntime();
    }

    private void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** -Dstub.data, else stubs/server/data found upwards from the working folder or the classes. */
    static File findDataDir() {
        if (System.getProperty("stub.data") != null) return new File(System.getProperty("stub.data"));
        File code = null;
        try {
            code = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception | Error noLocation) {
            // look from the working folder only
        }
        for (File start : new File[] {new File("").getAbsoluteFile(), code}) {
            for (File d = start; d != null; d = d.getParentFile()) {
                for (String rel : new String[] {"stubs/server/data", "server/data", "data"}) {
                    if (new File(d, rel + "/rings.tsv").isFile()) return new File(d, rel);
                }
            }
        }
        throw new IllegalStateException("stub server data not found; set -Dstub.data=<folder>");
    }

    // ---- one request

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Reply UNANSWERED = new Reply(404, null, null);  // logged to stderr
    private static final Reply NO_SUCH = new Reply(404, null, null);     // an unknown list or file
    private static final Reply EMPTY = new Reply(200, null, null);

    private static Reply body(String type, String s) {
        return new Reply(200, type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private Reply file(String type, String name) throws IOException {
        return new Reply(200, type, Files.readAllBytes(new File(store.dir, name).toPath()));
    }

    private static Reply json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append(quote(kv[i].toString())).append(':');
            sb.append(kv[i + 1] instanceof Number ? kv[i + 1].toString() : quote(String.valueOf(kv[i + 1])));
        }
        return body("application/json", sb.append('}').toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // A proxy request carries the absolute URI (http://host/path?query); a direct one only the path.
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            Map<String, String> p = params(path, uri.getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
                p.putAll(jsonObject(new String(in.toByteArray(), StandardCharsets.UTF_8)));
            }
            String cmd = p.containsKey("cmd") ? p.get("cmd") : p.getOrDefault("type", "");
            Reply r;
            try {
                r = answer(host, path, cmd, p);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, null, null);
            }
            if (r == UNANSWERED) {
                System.err.println("stub server: no answer for host=" + host + " path=" + path + " type=" + cmd);
            }
            if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.body == null || r.body.length == 0 || "HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(r.status, -1);
            } else {
                ex.sendResponseHeaders(r.status, r.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply answer(String host, String path, String cmd, Map<String, String> p) throws IOException {
        if (path.endsWith("/log.php") || host.startsWith("log.")) return EMPTY;
        if (path.startsWith("/ringres/")) {
            String name = path.substring("/ringres/".length());
            if (!name.matches("\\d+\\.mp3") || !new File(store.dir, "audio/" + name).isFile()) return NO_SUCH;
            return file("audio/mpeg", "audio/" + name);
        }
        if (!path.matches(".*/ring(_enc|_enc_mgr)?\\.php")) return UNANSWERED;
        String uid = p.getOrDefault("uid", "");
        String rid = p.getOrDefault("rid", "");
        switch (cmd) {
            case "getconfig":
                return file("text/xml; charset=UTF-8", "config.xml");
            case "getcategory": {
                StringBuilder sb = new StringBuilder("<list num=\"" + store.lists.size() + "\">");
                for (Map<String, String> l : store.lists) element(sb, "toplist", l, "id", "name", "type", "fixed");
                return body("text/xml", sb.append("</list>").toString());
            }
            case "getlist": {
                String id = p.getOrDefault("listid", "");
                if (RingStore.find(store.lists, "id", id) == null) return NO_SUCH;
                return ringList(store.ringsOfList(id), p, 25);
            }
            case "search":
                return ringList(store.search(p.getOrDefault("keyword", "")), p, 25);
            case "gethotkeyword":
                return file("text/plain; charset=UTF-8", "keywords.txt");
            case "genrid":
                return body("text/plain", store.newRid());
            case "uploadsucc": {
                if (!rid.matches("\\d+") || p.getOrDefault("name", "").isEmpty()) return body("text/plain", "-1");
                Map<String, String> u = RingStore.find(store.users, "uid", uid);
                String head = p.getOrDefault("headurl", "");
                store.addProduction(RingStore.row(RingStore.PRODUCTION, rid, p.get("name"), p.get("artist"),
                        String.valueOf(number(p.get("duration"), 0) / 1000), p.get("date"), p.get("url"), uid,
                        head.isEmpty() && u != null ? u.get("headUrl") : head, p.get("tags")));
                return body("text/plain", "0");
            }
            case "userringlist":
                return ringList(RingStore.newestWith(store.productions, "uid", uid), p, Integer.MAX_VALUE);
            case "adduserfavorite":
            case "deluserfavorite":
                if (store.ring(rid) == null) return json("result", "fail", "msg", "no such ring");
                store.setFavourite(uid, rid, cmd.startsWith("add"));
                return json("result", "success");
            case "getuserfavorite":
                return ringList(store.favouritesOf(uid), p, Integer.MAX_VALUE);
            case "comment": {
                String text = p.getOrDefault("comment", "").trim();
                if (text.isEmpty()) return json("result", "fail", "msg", "empty");
                if (rid.isEmpty()) return json("result", "fail", "msg", "no rid");
                Map<String, String> c = store.addComment(RingStore.row(new String[] {"rid", "uid", "comment", "tcid",
                        "tuid", "tcomment"}, rid, uid, text, p.get("tcid"), p.get("tuid"), p.get("tcomment")));
                return json("result", "success", "msg", "", "cid", c.get("cid"));
            }
            case "getcommentlist":
                return commentList(RingStore.newestWith(store.comments, "rid", rid), p);
            case "getuserinfo": {
                Map<String, String> u = RingStore.find(store.users, "uid", p.getOrDefault("tuid", uid));
                if (u == null) return json("result", "fail", "msg", "no such user");
                int rings = RingStore.newestWith(store.productions, "uid", u.get("uid")).size();
                return json("result", "success", "userName", u.get("userName"), "headUrl", u.get("headUrl"),
                        "uid", u.get("uid"), "ringsNum", rings, "followerNum", 0, "followingNum", 0);
            }
            case "duoduolog":
                return EMPTY;
            default:
                return UNANSWERED;
        }
    }

    // ---- list bodies: <list num=".." hasmore="1|0" ...> + one element per row of the page

    private static <T> List<T> page(List<T> all, Map<String, String> p, int defaultSize, boolean withPage,
                                    StringBuilder sb) {
        long page = Math.max(0, number(p.get("page"), 0));
        long size = Math.max(1, number(p.get("pagesize"), defaultSize));
        int from = (int) Math.min(all.size(), page * size);
        int to = (int) Math.min(all.size(), from + size);
        sb.append("<list num=\"").append(to - from).append("\" hasmore=\"").append(to < all.size() ? 1 : 0);
        sb.append(withPage ? "\" page=\"" + page + "\">" : "\">");
        return all.subList(from, to);
    }

    private Reply ringList(List<Map<String, String>> all, Map<String, String> p, int defaultSize) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> g : page(all, p, defaultSize, true, sb)) {
            Map<String, String> a = new LinkedHashMap<>(g);
            String url = g.containsKey("url") ? g.get("url") : "/ringres/" + g.get("rid") + ".mp3";
            a.putIfAbsent("playcnt", "0");
            a.putIfAbsent("score", "0");
            a.put("isnew", g.getOrDefault("tags", "").contains("new") ? "1" : "0");
            a.put("hurl", url);
            a.put("hbr", "128");
            a.put("mp3url", url);
            a.put("mp3br", "128");
            a.put("comment_num", String.valueOf(RingStore.newestWith(store.comments, "rid", g.get("rid")).size()));
            element(sb, "ring", a, "rid", "name", "artist", "duration", "playcnt", "score", "date", "isnew", "hurl",
                    "hbr", "mp3url", "mp3br", "uid", "head_url", "comment_num", "vurl");
        }
        return body("text/xml", sb.append("</list>").toString());
    }

    private Reply commentList(List<Map<String, String>> all, Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> c : page(all, p, 25, false, sb)) {
            Map<String, String> a = new LinkedHashMap<>(c);
            a.put("upvote", "0");
            a.put("reply", String.valueOf(RingStore.newestWith(store.comments, "tcid", c.get("cid")).size()));
            element(sb, "comment", a, "cid", "rid", "uid", "name", "head_url", "comment", "createtime", "upvote",
                    "reply", "tcid", "tuid", "tname", "tcomment");
        }
        return body("text/xml", sb.append("</list>").toString());
    }

    private static void element(StringBuilder sb, String tag, Map<String, String> values, String... attrs) {
        sb.append('<').append(tag);
        for (String a : attrs) {
            sb.append(' ').append(a).append("=\"");
            for (char c : values.getOrDefault(a, "").toCharArray()) {
                if (c == '&') sb.append("&amp;");
                else if (c == '<') sb.append("&lt;");
                else if (c == '"') sb.append("&quot;");
                else if (c == '\n' || c == '\t' || c == '\r') sb.append("&#").append((int) c).append(';');
                else if (c >= 0x20) sb.append(c);
            }
            sb.append('"');
        }
        sb.append("/>");
    }

    // ---- request parameters

    /**
     * ring.php carries the parameters in its query. ring_enc.php / ring_enc_mgr.php carry
     * cmd=..&amp;q=.., q being the same parameter string url-encoded once more (or, unencrypted
     * getconfig, left as is: then q runs on to the end of the query).
     */
    static Map<String, String> params(String path, String rawQuery) {
        Map<String, String> p = new LinkedHashMap<>();
        String q = rawQuery == null ? "" : rawQuery;
        int at = q.startsWith("q=") ? 0 : q.indexOf("&q=") + 1;   // where "q=" starts; 0 also if absent
        if (path.matches(".*/ring_enc(_mgr)?\\.php") && (at > 0 || q.startsWith("q="))) {
            parseInto(p, q.substring(0, Math.max(0, at - 1)));
            String cmd = p.get("cmd");
            String inner = q.substring(at + 2);
            if (inner.indexOf('&') < 0 && inner.indexOf('=') < 0) {
                inner = new String(percentDecode(inner), StandardCharsets.UTF_8);
            }
            parseInto(p, inner);
            if (cmd != null) p.put("cmd", cmd);
        } else {
            parseInto(p, q);
        }
        return p;
    }

    private static void parseInto(Map<String, String> p, String query) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            byte[] v = percentDecode(eq < 0 ? "" : pair.substring(eq + 1));
            // The app url-encodes search keywords in GBK; a person using curl types UTF-8.
            p.put(k, k.equals("keyword") ? gbkOrUtf8(v) : new String(v, StandardCharsets.UTF_8));
        }
    }

    private static String gbkOrUtf8(byte[] v) {
        try {
            String s = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(v)).toString();
            // GBK bytes that happen to be valid UTF-8 decode to Latin/Greek/Cyrillic letters, not CJK.
            if (s.chars().noneMatch(c -> c >= 0x80 && c < 0x800)) return s;
        } catch (CharacterCodingException notUtf8) {
            // GBK
        }
        return new String(v, Charset.forName("GBK"));
    }

    private static byte[] percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c == '+' ? ' ' : c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    private static long number(String s, long def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- JSON: quoting out, and the key/value pairs of a POST body's (flat) object in

    private static final Pattern PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-+.\\w]+)");

    static Map<String, String> jsonObject(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher pm = PAIR.matcher(body.trim().startsWith("{") ? body : "");
        while (pm.find()) {
            String v = pm.group(3) != null ? unquote(pm.group(3)) : pm.group(2);
            m.put(unquote(pm.group(1)), v.equals("null") ? "" : v);
        }
        return m;
    }

    private static String unquote(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                if (e == 'u' && i + 4 < s.length()) {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}

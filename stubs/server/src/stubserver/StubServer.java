// Stand-in for the app's backend server (config, ring lists, search, favourites, comments,
// uploads, users (profiles, follows, SMS sign-in codes, account removal), logs, ring audio; videos, tags, follows, artists, collections, feeds,
// letters, ring sheets, the singing-rooms tab's pages, live rooms and hot songs). One JDK HTTP
// server that is also the app's HTTP proxy: every http:// request of the app reaches it and is
// answered by host and path. Beside it runs the live rooms' socket server (RoomSocketServer,
// on roomPort()).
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static StubServer running;

    private final RingStore store;
    private final SheetStore sheets;
    private HttpServer server;
    private ExecutorService pool;
    private RoomSocketServer roomSockets;
    /** Numbers the guests (not signed-in users) that join a live room. */
    private final java.util.concurrent.atomic.AtomicInteger guests = new java.util.concurrent.atomic.AtomicInteger();
    /** The listening rooms' votes on an asked-for ring, by vote id: fields and the IM ids that voted. */
    private final Map<String, Map<String, String>> votes = new LinkedHashMap<>();
    private final Map<String, Set<String>> voters = new LinkedHashMap<>();
    private static final long VOTE_MS = 60_000;
    // the free colour ring: points one ring costs, points one installed offer earns
    private static final int FREE_RING_RATE = 100, FREE_RING_APP_POINT = 20;

    private StubServer(RingStore store) throws IOException {
        this.store = store;
        this.sheets = new SheetStore(store, Boolean.getBoolean("stub.fresh"));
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

    /** The loopback port of the live rooms' socket server (RoomSocketServer). */
    public int roomPort() {
        return roomSockets.port();
    }

    /** The SMS code last sent to phone (what its owner reads), or null. */
    public String smsCode(String phone) {
        Map<String, String> c = RingStore.find(store.smsCodes, "phone", phone);
        return c == null ? null : c.get("code");
    }

    public void stop() {
        server.stop(0);
        roomSockets.stop();
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
    }

    /** Forgets uploads, favourites, comments and issued ring ids. */
    public void reset() throws IOException {
        store.clearRuntime();
        sheets.clearRuntime();
        synchronized (votes) {
            votes.clear();
            voters.clear();
        }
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
        roomSockets = new RoomSocketServer(pool, rid -> {
            try {
                for (Map<String, String> r : RingStore.read(new File(store.dir, "rooms.tsv"))) {
                    if (rid.equals(r.get("rid"))) return r;
                }
            } catch (IOException ignored) {
            }
            return null;
        });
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
        return body("application/json", object(kv));
    }

    /** A live-room gift as the gift list gives it (a row of data/gifts.tsv). */
    private static String gift(Map<String, String> g) {
        return object("id", g.get("id"), "name", g.get("name"), "image", g.getOrDefault("image", ""),
                "price", number(g.get("price"), 0), "costtype", g.get("costtype"), "type", g.get("type"),
                "global", g.getOrDefault("global", "0"));
    }

    /** A flat JSON object: keys and values in turn, numbers bare, the rest quoted. */
    private static String object(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append(quote(kv[i].toString())).append(':');
            sb.append(kv[i + 1] instanceof Number ? kv[i + 1].toString() : quote(String.valueOf(kv[i + 1])));
        }
        return sb.append('}').toString();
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
            // The command is the query's; a POST body's own "type" (e.g. a sheet's) must not replace it.
            String cmd = p.containsKey("cmd") ? p.get("cmd") : p.getOrDefault("type", "");
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
                p.putAll(jsonObject(new String(in.toByteArray(), StandardCharsets.UTF_8)));
            }
            byte[] put = null;
            if ("PUT".equalsIgnoreCase(ex.getRequestMethod())) {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
                put = in.toByteArray();
            }
            Reply r;
            try {
                r = put != null ? upload(path, put) : answer(host, path, cmd, p);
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
        if (path.startsWith(UPLOAD_BUCKET)) {
            String[] target = uploadTarget(path);
            File f = target == null ? null : store.upload(target[0], target[1]);
            return f == null || !f.isFile() ? NO_SUCH : new Reply(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        if ("downloads.example".equals(host) && path.startsWith("/download/")) {
            // the singing-rooms module's downloads (its live module, the companion app): data/download
            String name = path.substring("/download/".length());
            if (!name.matches("[\\w.]+") || !new File(store.dir, "download/" + name).isFile()) return NO_SUCH;
            return file("application/octet-stream", "download/" + name);
        }
        if ("cdn.example".equals(host) && path.startsWith("/svideo/")) {
            // the short-video module's resource packs (filters …): data/svideo/<type>.zip
            String name = path.substring("/svideo/".length());
            if (!name.matches("\\w+\\.zip") || !new File(store.dir, "svideo/" + name).isFile()) return NO_SUCH;
            return file("application/zip", "svideo/" + name);
        }
        if (path.startsWith("/ringres/")) {
            String name = path.substring("/ringres/".length());
            if (!name.matches("\\d+\\.mp3") || !new File(store.dir, "audio/" + name).isFile()) return NO_SUCH;
            return file("audio/mpeg", "audio/" + name);
        }
        if (path.startsWith("/videores/")) {
            String name = path.substring("/videores/".length());
            if (!name.matches("\\d+\\.(mp4|jpg)") || !new File(store.dir, "video/" + name).isFile()) return NO_SUCH;
            return file(name.endsWith(".mp4") ? "video/mp4" : "image/jpeg", "video/" + name);
        }
        if (path.startsWith("/wallpaperres/")) {
            String name = path.substring("/wallpaperres/".length());
            if (!name.matches("\\d+\\.png") || !new File(store.dir, "wallpaper/" + name).isFile()) return NO_SUCH;
            return file("image/png", "wallpaper/" + name);
        }
        if (path.endsWith("/suggest.php")) return suggest(p);
        if (path.endsWith("/cartoon.php") && "recapp".equals(p.get("act"))) {
            // the children's page's app list (config child_app_url)
            List<String> items = new ArrayList<>();
            for (Map<String, String> a : RingStore.read(new File(store.dir, "child_apps.tsv"))) {
                items.add(object("name", a.get("name"), "pic", a.get("pic"), "des", a.get("des"), "pkg", a.get("pkg")));
            }
            return jsonList(items, false);
        }
        if ("open.snssdk.com".equals(host)) return news(path, p);
        // the app's own push messages (PushService's push_function_url)
        if ("push.example".equals(host) && path.endsWith("push.xml")) return file("text/xml; charset=UTF-8", "push.xml");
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
                if ("1".equals(p.get("iscol"))) {
                    Map<String, String> c = RingStore.find(store.collects, "id", id);
                    if (c == null) return NO_SUCH;
                    List<Map<String, String>> rings = new ArrayList<>();
                    for (String r : c.get("rids").split(",")) if (store.ring(r) != null) rings.add(store.ring(r));
                    return ringList(rings, p, 25);
                }
                if ("1".equals(p.get("isartist"))) {
                    Map<String, String> a = RingStore.find(store.artists, "id", id);
                    if (a == null) return NO_SUCH;
                    return ringList(RingStore.having(store.rings, "artist", a.get("name")), p, 25);
                }
                // an area list (25) holds the rings listed as "25:<area>"; a list that is no top list (e.g. 117, the copywriting rings) is known by its rings
                String key = "25".equals(id) ? id + ":" + p.getOrDefault("area", "") : id;
                if (RingStore.find(store.lists, "id", id) == null && store.ringsOfList(key).isEmpty()) return NO_SUCH;
                return ringList(store.ringsOfList(key), p, 25);
            }
            case "search": {
                String keyword = p.getOrDefault("keyword", "").trim().toLowerCase();
                if ("user".equals(p.get("searchtype"))) {
                    List<Map<String, String>> found = new ArrayList<>();
                    for (Map<String, String> u : store.users) {
                        if (!keyword.isEmpty() && u.get("userName").toLowerCase().contains(keyword)) found.add(u);
                    }
                    return userList(found, p);
                }
                if ("video".equals(p.get("searchtype"))) {
                    List<Map<String, String>> found = new ArrayList<>();
                    for (Map<String, String> v : store.videos) {
                        String text = v.get("name").toLowerCase() + "\n" + v.get("artist").toLowerCase();
                        if (!keyword.isEmpty() && text.contains(keyword)) found.add(v);
                    }
                    return videoList(found, p);
                }
                // a search by id (the app's "&rid=" key, sent as a parameter or inside the keyword) finds that one ring
                String byId = keyword.startsWith("&rid=") ? keyword.substring(5) : rid;
                if (!byId.isEmpty()) {
                    List<Map<String, String>> one = new ArrayList<>();
                    if (store.ring(byId) != null) one.add(store.ring(byId));
                    return ringList(one, p, 25);
                }
                return ringList(store.search(p.getOrDefault("keyword", "")), p, 25);
            }
            case "listRingByTag": {
                List<Map<String, String>> rings = store.ringsOfTag(p.getOrDefault("tagid", ""));
                Map<String, String> first = RingStore.find(rings, "rid", rid);
                if (first != null) {
                    rings.remove(first);
                    rings.add(0, first);
                }
                return ringList(rings, p, 25);
            }
            case "getuserringlist":
                return ringList(store.ringsOfUser(p.getOrDefault("tuid", uid)), p, 25);
            case "concerned": {
                List<Map<String, String>> rings = new ArrayList<>();
                for (String f : store.followingsOf(p.getOrDefault("tuid", uid))) rings.addAll(store.ringsOfUser(f));
                rings.sort((a, b) -> b.getOrDefault("date", "").compareTo(a.getOrDefault("date", "")));
                return ringList(rings, p, 25);
            }
            case "uservideolist":
                return videoList(RingStore.having(store.videos, "uid", p.getOrDefault("tuid", uid)), p);
            case "videoconcerned": {
                List<String> followed = store.followingsOf(p.getOrDefault("tuid", uid));
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> v : store.videos) if (followed.contains(v.get("uid"))) found.add(v);
                return videoList(found, p);
            }
            case "getvideofavorite":
                return videoList(store.videoFavouritesOf(p.getOrDefault("tuid", uid)), p);
            case "addvideofavorite":
            case "delvideofavorite":
                if (store.video(rid) == null) return json("result", "fail", "msg", "no such video");
                store.setVideoFavourite(uid, rid, cmd.startsWith("add"));
                return json("result", "success");
            case "listVideos": {
                // the carriers' video colour rings of one carrier (spType cm / cu), files of videos.tsv
                List<String> items = new ArrayList<>();
                for (Map<String, String> v : RingStore.read(new File(store.dir, "cailing_videos.tsv"))) {
                    if (v.get("sp").equals(p.getOrDefault("spType", "cm"))) {
                        String res = "http://www.ringservice.example/videores/" + v.get("video");
                        items.add(object("contentId", v.get("contentId"), "copyrightId", v.get("copyrightId"),
                                "name", v.get("name"), "thumblUrl", res + ".jpg", "videoUrl", res + ".mp4"));
                    }
                }
                return body("application/json", "[" + String.join(",", items) + "]");
            }
            case "listVideoTabs": {
                // the video home's tabs (data/video_tabs.tsv): those whose list holds a video
                List<String> tabs = new ArrayList<>();
                for (Map<String, String> t : RingStore.read(new File(store.dir, "video_tabs.tsv"))) {
                    if (!RingStore.having(store.videos, "lists", t.get("id")).isEmpty()) {
                        tabs.add(object("name", t.get("name"), "type", 0, "id", number(t.get("id"), 0)));
                    }
                }
                return body("application/json", "{\"resCode\":0,\"tabs\":[" + String.join(",", tabs) + "]}");
            }
            case "getrelatedvideo":
                return videoList(store.videosOfRing(rid), p);
            case "getwallpaperlist":
                return wallpaperList(p);
            case "getwallpapercategory":
            case "getwallpaperhotkeyword":
                return wallpaperCategories(cmd);
            case "getvideolist":
                return videoList(RingStore.having(store.videos, "lists", p.getOrDefault("listid", "")), p);
            case "getadminvideolist":
                return videoList(store.videos, p);
            case "delvideo":
            case "pickring":
            case "setvideoinfo": {
                // a moderator's video actions (the owner may delete his own): delete, pick for the
                // newest (0) or hottest (1) list, set the category
                Map<String, String> v = RingStore.find(store.videos, "rid", p.getOrDefault("delvideo".equals(cmd) ? "rid" : "id", ""));
                if (v == null) return json("result", "fail", "msg", "no such video");
                if (!isSuperuser(uid) && !("delvideo".equals(cmd) && uid.equals(v.get("uid")))) return json("result", "fail", "msg", "no right");
                store.editVideo(cmd, v.get("rid"), "pickring".equals(cmd) ? p.getOrDefault("listid", "") : p.getOrDefault("cate", ""));
                return json("result", "success");
            }
            case "getadminhotlist": {
                List<Map<String, String>> hot = new ArrayList<>(store.videos);
                hot.sort((a, b) -> Long.compare(number(b.get("playcnt"), 0), number(a.get("playcnt"), 0)));
                return videoList(hot, p);
            }
            case "myfollower":
            case "myfollowing":
                return userList(store.usersFollowing(p.getOrDefault("tuid", uid), cmd.equals("myfollower")), p);
            case "getFriendList": {
                // the user's friends: the users that uid follows and that follow uid back
                List<String> items = new ArrayList<>();
                for (Map<String, String> u : store.usersFollowing(uid, false)) {
                    if (store.followingsOf(u.get("uid")).contains(uid)) {
                        items.add(object("uid", u.get("uid"), "userName", u.get("userName"), "headUrl", u.get("headUrl"),
                                "sex", u.getOrDefault("sex", "")));
                    }
                }
                return body("application/json", "{\"resCode\":0,\"list\":[" + String.join(",", items) + "]}");
            }
            case "hotartist": {
                List<String> items = new ArrayList<>();
                List<Map<String, String>> all = store.artists;
                for (Map<String, String> a : slice(all, p)) {
                    items.add(object("id", a.get("id"), "name", a.get("name"), "pic", a.get("pic"), "work", a.get("work"),
                            "sale", number(a.get("sale"), 0)));
                }
                return jsonList(items, hasMore(all, p));
            }
            case "getmelnodexad": {
                List<String> items = new ArrayList<>();
                for (Map<String, String> a : store.softs) items.add(object("name", a.get("name"), "pic", a.get("pic"), "url", a.get("url")));
                return jsonList(items, false);
            }
            case "getcollects": {
                List<String> items = new ArrayList<>();
                List<Map<String, String>> all = store.collects;
                for (Map<String, String> c : slice(all, p)) {
                    items.add(object("id", c.get("id"), "title", c.get("title"), "pic", c.get("pic"),
                            "content", c.get("content"), "favNum", c.get("favNum")));
                }
                return jsonList(items, hasMore(all, p));
            }
            case "getfeeds":
                return feedList(p.getOrDefault("tuid", uid), p);
            case "getsession":
                return sessionList(uid, p);
            case "getmessage": {
                String tb = p.getOrDefault("tb", "");
                List<String> items = new ArrayList<>();
                String newest = tb;
                for (Map<String, String> m : store.lettersBetween(uid, p.getOrDefault("tuid", ""))) {
                    if (m.get("date").compareTo(tb) <= 0) continue;
                    items.add(letter(m));
                    newest = m.get("date");
                }
                return body("application/json", "{\"result\":\"success\",\"tb\":" + quote(newest)
                        + ",\"data\":[" + String.join(",", items) + "]}");
            }
            case "lyriclist":
                return commentList(lyrics(rid), p);
            case "gethotkeywordv2":
                return hotKeywords(p.get("from"));
            case "getRelatedQuery":
                return relatedWords(p.getOrDefault("word", ""), (int) number(p.get("count"), 6));
            case "genrid":
                if (needsPhone(uid)) {
                    return body("text/plain", "needphone");
                }
                return body("text/plain", store.newRid());
            case "uploadsucc": {
                if ("video".equals(p.get("action"))) {
                    // a user's video: its rid (vrid) and files, credited to the user
                    String vrid = p.getOrDefault("vrid", "");
                    if (!vrid.matches("\\d+") || store.video(vrid) != null || p.getOrDefault("video_url", "").isEmpty()) {
                        return body("text/plain", "-1");
                    }
                    store.addVideo(RingStore.row(RingStore.VIDEO, vrid, p.get("des"), p.get("username"), uid,
                            String.valueOf(number(p.get("duration"), 0) / 1000), p.get("date"), rid.equals(vrid) ? "" : rid,
                            "", "0", "0", p.get("aspect"), p.get("video_url"), p.get("cover_url"), p.get("audio_url")));
                    return body("text/plain", "0");
                }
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
            case "addCover":
                // a made ring's new cover (the uploaded picture's address), listed with the ring from now on
                return body("text/plain", store.setCover(rid, p.getOrDefault("ringCover", "")) ? "success" : "fail");
            case "comment":
            case "ringlyric": {
                String text = p.getOrDefault("comment", "").trim();
                if (text.isEmpty()) return json("result", "fail", "msg", "empty");
                if (rid.isEmpty()) return json("result", "fail", "msg", "no rid");
                if (store.marked("blacklist", uid, "")) return json("result", "fail", "msg", "您已被禁止发言");
                if (needsPhone(uid)) {
                    return json("result", "fail", "msg", "needphone");
                }
                boolean lyric = cmd.equals("ringlyric");
                Map<String, String> c = store.addComment(RingStore.row(new String[] {"rid", "uid", "comment", "tcid",
                        "tuid", "tcomment", "islyric", "songname", "artist"}, rid, uid, text, p.get("tcid"), p.get("tuid"),
                        p.get("tcomment"), lyric ? "1" : "0", p.get("ring_name"), p.get("artist")));
                return json("result", "success", "msg", "", "cid", c.get("cid"));
            }
            case "getcommentlist": {
                if (p.containsKey("tcid")) return commentList(thread(p.get("tcid")), p);
                List<Map<String, String>> all = new ArrayList<>();
                for (Map<String, String> c : RingStore.newestWith(store.comments, "rid", rid)) {
                    if (!"1".equals(c.get("islyric"))) all.add(c);
                }
                // the comment page (not the player's, source 1) opens with the ring's newest lyric, or a row to add one
                if (!"1".equals(p.get("source")) && number(p.get("page"), 0) == 0) {
                    List<Map<String, String>> lyrics = lyrics(rid);
                    Map<String, String> top = lyrics.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(lyrics.get(0));
                    top.put("islyric", "1");
                    top.put("lyricok", lyrics.isEmpty() ? "-1" : "0");
                    top.put("hasmoreLyric", lyrics.size() > 1 ? "1" : "0");
                    top.put("hint", "歌词");
                    all.add(0, top);
                }
                return commentList(all, p);
            }
            case "upvote":
            case "complain": {
                Map<String, String> c = RingStore.find(store.comments, "cid", p.getOrDefault("cid", ""));
                if (c == null) return json("result", "fail", "msg", "no such comment");
                return store.mark(cmd, uid, c.get("cid")) ? json("result", "success") : json("result", "fail", "msg", "done before");
            }
            case "delcomment": {
                Map<String, String> c = RingStore.find(store.comments, "cid", p.getOrDefault("cid", ""));
                if (c == null) return json("result", "fail", "msg", "no such comment");
                boolean mayDelete = !uid.isEmpty() && (uid.equals(c.get("uid")) || uid.equals(ringOwner(store.ring(c.get("rid"))))
                        || ("1".equals(p.get("superuser")) && isSuperuser(uid)));
                if (!mayDelete) return json("result", "fail", "msg", "no right");
                store.removeComments(o -> o == c);
                return json("result", "success");
            }
            case "admindelcomment":
            case "recovery":
            case "blacklist": {
                // a moderator blocks a user (blacklist; from the user page with destroyuser=1), unblocks (recovery)
                String tuid = p.getOrDefault("tuid", "");
                if (!isSuperuser(uid) || tuid.isEmpty()) return json("result", "fail", "msg", "no right");
                if (cmd.equals("blacklist")) {
                    store.mark("blacklist", tuid, "");
                } else if (cmd.equals("recovery")) {
                    store.unmark("blacklist", tuid, "");
                } else {
                    String lyric = "lyric".equals(p.get("from")) ? "1" : "0";
                    store.removeComments(o -> tuid.equals(o.get("uid")) && lyric.equals(o.getOrDefault("islyric", "0")));
                }
                return json("result", "success");
            }
            case "getuserinfo": {
                String tuid = p.getOrDefault("tuid", uid);
                Map<String, String> u = tuid.equals(uid) ? signedIn(p) : RingStore.find(store.users, "uid", tuid);
                if (u == null) return json("result", "fail", "msg", "no such user");
                return json("result", "success", "userName", u.get("userName"), "headUrl", u.get("headUrl"),
                        "uid", u.get("uid"), "sex", u.getOrDefault("sex", ""), "intro", u.getOrDefault("intro", ""),
                        "bgurl", u.getOrDefault("bgurl", ""), "ringsNum", store.ringsOfUser(tuid).size(),
                        "followerNum", store.usersFollowing(tuid, true).size(),
                        "followingNum", store.usersFollowing(tuid, false).size(),
                        "followed", store.followingsOf(uid).contains(tuid) ? "true" : "false",
                        "illegal", store.marked("blacklist", tuid, "") ? 1 : 0, "isSuperUser", isSuperuser(tuid) ? 1 : 0);
            }
            case "setuserinfo": {
                // the JSON body's changed values; name and intro come url-encoded
                if (uid.isEmpty() || !uid.equals(p.get("tuid"))) return json("result", "fail", "msg", "not yours");
                Map<String, String> values = new LinkedHashMap<>();
                for (String[] k : new String[][] {{"usernamev1", "userName"}, {"headurlv1", "headUrl"}, {"bgurl", "bgurl"},
                        {"sex", "sex"}, {"intro", "intro"}}) {
                    if (!p.containsKey(k[0])) continue;
                    boolean encoded = k[0].equals("usernamev1") || k[0].equals("intro");
                    values.put(k[1], encoded ? new String(percentDecode(p.get(k[0])), StandardCharsets.UTF_8) : p.get(k[0]));
                }
                if ("".equals(values.get("userName"))) return json("result", "fail", "msg", "empty name");
                store.setProfile(uid, values);
                return json("result", "success");
            }
            case "follow":
            case "unfollow": {
                String tuid = p.getOrDefault("tuid", "");
                if (signedIn(p) == null || uid.equals(tuid) || RingStore.find(store.users, "uid", tuid) == null) {
                    return json("result", "fail", "msg", "no such user");
                }
                store.setFollow(uid, tuid, cmd.equals("follow"));
                return json("result", "success");
            }
            case "setmessage": {
                // a letter from uid; the answer holds the other side's letters after tb, and tb the letter's date
                String tuid = p.getOrDefault("tuid", "");
                String msg = p.getOrDefault("msg", "").trim();
                if (uid.isEmpty() || msg.isEmpty() || RingStore.find(store.users, "uid", tuid) == null) {
                    return json("result", "fail", "msg", "无法发送");
                }
                if (store.marked("blockuser", tuid, uid)) return json("result", "fail", "msg", "对方不接收你的私信");
                String tb = p.getOrDefault("tb", "");
                List<String> replies = new ArrayList<>();
                for (Map<String, String> m : store.lettersBetween(uid, tuid)) {
                    if (m.get("uid").equals(tuid) && m.get("date").compareTo(tb) > 0) replies.add(letter(m));
                }
                Map<String, String> sent = store.addLetter(uid, tuid, msg);
                return body("application/json", "{\"result\":\"success\",\"tb\":" + quote(sent.get("date"))
                        + ",\"reply\":{\"data\":[" + String.join(",", replies) + "]}}");
            }
            case "blockuser":
            case "delsession":
                // uid takes no more letters from tuid / removes the session with tuid from its list
                if (uid.isEmpty() || p.getOrDefault("tuid", "").isEmpty()) return json("result", "fail", "msg", "no user");
                store.mark(cmd, uid, p.get("tuid"));
                return json("result", "success");
            case "send": {
                // an SMS code (made by the app) to a phone: kept for the phone's owner, who types it back
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}") || !p.getOrDefault("code", "").matches("\\d{6}")) {
                    return json("result", "fail", "Message", "bad phone or code");
                }
                store.setSmsCode(phone, p.get("code"));
                return json("result", "success");
            }
            case "phonecert": {
                // binds the phone to uid
                if (uid.isEmpty() || !p.getOrDefault("phone", "").matches("1\\d{10}")) return json("result", "fail", "msg", "bad phone");
                Map<String, String> values = new LinkedHashMap<>();
                values.put("phone", p.get("phone"));
                // a user new to the server is named as the app's phone sign-in names it: the number
                if (RingStore.find(store.users, "uid", uid) == null) values.put("userName", p.get("phone"));
                store.setProfile(uid, values);
                store.mark("phone", uid, "");
                return json("result", "success");
            }
            case "feedback":
                if (p.getOrDefault("content", "").trim().isEmpty()) return json("result", "fail", "msg", "empty");
                store.addFeedback(new LinkedHashMap<>(p));
                return json("result", "success");
            case "query3rd": {
                // the sign-in kinds whose accounts the phone is bound to
                List<String> kinds = new ArrayList<>();
                for (Map<String, String> u : store.users) {
                    if (p.getOrDefault("phone", "").equals(u.get("phone")) && !u.getOrDefault("third", "").isEmpty()) kinds.add(u.get("third"));
                }
                return body("text/plain", String.join(",", kinds));
            }
            case "connect3rd":
            case "clear3rd": {
                // binds the phone to uid's account of a sign-in kind, or frees it from the accounts of that kind
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return json("result", "fail", "msg", "bad phone");
                Map<String, String> values = new LinkedHashMap<>();
                boolean bind = cmd.equals("connect3rd");
                values.put("phone", bind ? phone : "");
                values.put("third", bind ? p.getOrDefault("3rd", "") : "");
                if (bind) {
                    if (uid.isEmpty()) return json("result", "fail", "msg", "not signed in");
                    store.setProfile(uid, values);
                }
                for (Map<String, String> u : new ArrayList<>(store.users)) {
                    if (!bind && phone.equals(u.get("phone")) && u.getOrDefault("third", "").equals(p.getOrDefault("3rd", ""))) {
                        store.setProfile(u.get("uid"), values);
                    }
                }
                return json("result", "success");
            }
            case "destroyuser": {
                // only with the phone bound to the account; an empty answer is the app's failure
                Map<String, String> u = RingStore.find(store.users, "uid", p.getOrDefault("tuid", ""));
                if (u == null || !uid.equals(u.get("uid")) || u.getOrDefault("phone", "").isEmpty()
                        || !u.get("phone").equals(p.get("phone"))) return EMPTY;
                store.removeUser(u.get("uid"));
                return json("result", "success");
            }
            case "createRingSheet":
                return body("application/json", sheets.create(p));
            case "getRingSheetList":
                return body("application/json", sheets.userSheets(p));
            case "getRankSheetList":
                return body("application/json", sheets.rankSheets());
            case "getListTopSheets":
                return body("application/json", sheets.listTopSheets(p));
            case "getRingSheetDetail":
                return body("application/json", sheets.detail(p, this::ringJson));
            case "ringSheetAddRing":
                return body("application/json", sheets.addRings(p));
            case "delRingFromSheet":
                return body("application/json", sheets.removeRings(p));
            case "editRingSheetInfo":
                return body("application/json", sheets.edit(p));
            case "deleteRingSheets":
                return body("application/json", sheets.delete(p));
            case "favRingSheet":
                return body("application/json", sheets.favourite(p));
            case "hideringsheet":
                return body("text/plain", sheets.hide(p));
            case "getSquareSheetList":
                return body("application/json", sheets.square(p));
            case "searchSheetList":
                return body("application/json", sheets.search(p));
            case "getSheetTagList":
                return body("application/json", sheets.tags(p));
            case "getroomsentry": {
                // the singing-rooms tab's pages (data/rooms_entry.tsv); status -1000 is the rooms module's "ok"
                List<String> items = new ArrayList<>();
                for (Map<String, String> e : RingStore.read(new File(store.dir, "rooms_entry.tsv"))) {
                    items.add(object("name", e.get("name"), "type", e.get("type"), "url", e.getOrDefault("url", "")));
                }
                return body("application/json", "{\"status\":-1000,\"entries\":[" + String.join(",", items) + "]}");
            }
            case "getrooms": {
                // a page of the live rooms (data/rooms.tsv), the fullest first; each with its owner
                List<Map<String, String>> rooms = RingStore.read(new File(store.dir, "rooms.tsv"));
                rooms.sort((a, b) -> Long.compare(number(b.get("people"), 0), number(a.get("people"), 0)));
                List<String> items = new ArrayList<>();
                for (Map<String, String> r : slice(rooms, p)) {
                    String owner = object("uid", r.get("owner"), "levelimage", r.get("levelimage"),
                            "auth_info", r.get("auth_info"), "authicon", r.get("authicon"));
                    String room = object("rid", r.get("rid"), "title", r.get("title"), "cover", r.get("cover"),
                            "people", number(r.get("people"), 0), "roomtype", r.get("roomtype"));
                    items.add(room.substring(0, room.length() - 1) + ",\"owner\":" + owner + "}");
                }
                return roomsPage("rooms", items, rooms, p);
            }
            case "gethotsongs": {
                // a page of the hot songs to sing (data/hot_songs.tsv, hottest first)
                List<Map<String, String>> songs = RingStore.read(new File(store.dir, "hot_songs.tsv"));
                List<String> items = new ArrayList<>();
                for (Map<String, String> g : slice(songs, p)) {
                    items.add(object("bzid", g.get("bzid"), "name", g.get("name"), "singer", g.get("singer"),
                            "singerpic", g.get("singerpic")));
                }
                return roomsPage("songs", items, songs, p);
            }
            case "getroominfo": {
                // a live room's full info (data/rooms.tsv) with its owner and the shout gifts (data/gifts.tsv)
                for (Map<String, String> r : RingStore.read(new File(store.dir, "rooms.tsv"))) {
                    if (!r.get("rid").equals(rid)) continue;
                    String owner = object("uid", r.get("owner"), "levelimage", r.get("levelimage"),
                            "auth_info", r.get("auth_info"), "authicon", r.get("authicon"));
                    String room = object("rid", r.get("rid"), "title", r.get("title"), "name", r.get("title"),
                            "cover", r.get("cover"), "people", number(r.get("people"), 0), "roomtype", r.get("roomtype"));
                    List<String> hanhua = new ArrayList<>();
                    for (Map<String, String> g : RingStore.read(new File(store.dir, "gifts.tsv"))) {
                        if ("hanhua".equals(g.get("type"))) hanhua.add(gift(g));
                    }
                    return body("application/json", "{\"status\":-1000,\"result\":" + room.substring(0, room.length() - 1)
                            + ",\"owner\":" + owner + ",\"hanhua\":[" + String.join(",", hanhua) + "]}}");
                }
                return json("status", 404, "msg", "房间不存在");
            }
            case "getliveconfig": {
                // where to join a live room: the room socket server (RoomSocketServer) on this host, as the user
                boolean known = false;
                for (Map<String, String> r : RingStore.read(new File(store.dir, "rooms.tsv"))) {
                    known |= r.get("rid").equals(rid);
                }
                if (!known) return json("status", 404, "msg", "房间不存在");
                String user = uid.isEmpty() ? "guest" + guests.incrementAndGet() : uid;
                String config = object("host", "127.0.0.1", "port", roomPort(), "uid", user, "giftflag", "0");
                return body("application/json", "{\"status\":-1000,\"result\":" + config + "}");
            }
            case "getgiftlist": {
                // the gifts of the live rooms (data/gifts.tsv)
                List<String> items = new ArrayList<>();
                for (Map<String, String> g : RingStore.read(new File(store.dir, "gifts.tsv"))) items.add(gift(g));
                return body("application/json", "{\"status\":-1000,\"gifts\":[" + String.join(",", items) + "]}");
            }
            case "getfreeringpoint": {
                // the free colour ring page: uid's points (signed in, else 0) and the exchange rules
                Map<String, String> u = signedIn(p);
                return body("text/plain", "total_point=" + (u == null ? 0 : store.balance(uid))
                        + "|ex_rate=" + FREE_RING_RATE + "|app_point=" + FREE_RING_APP_POINT);
            }
            case "addUserScore":
            case "givingGift": {
                // room points: a reward ad's points for uid, or a gift of score points from uid to tuid in
                // roomId (resCode 2 and the balance when uid has too few)
                int score = (int) number(p.get("score"), 0);
                String tuid = cmd.equals("givingGift") ? p.getOrDefault("tuid", "") : "";
                if (signedIn(p) == null || score <= 0 || tuid.equals(uid) || (cmd.equals("givingGift")
                        && RingStore.find(store.users, "uid", tuid) == null)) return json("resCode", 1);
                boolean done = store.addScore(uid, tuid, p.getOrDefault("roomId", ""), score);
                return json("resCode", done ? 0 : 2, "score", store.balance(uid));
            }
            case "getGiftRankList": {
                // the givers by the points they gave, most first; listType 1 only those given in roomId
                Map<String, Integer> given = new LinkedHashMap<>();
                boolean room = "1".equals(p.get("listType"));
                for (Map<String, String> s : store.scores) {
                    if (s.get("tuid").isEmpty() || (room && !s.get("room").equals(p.getOrDefault("roomId", "")))) continue;
                    given.merge(s.get("uid"), Integer.parseInt(s.get("score")), Integer::sum);
                }
                List<String> items = new ArrayList<>();
                given.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                    Map<String, String> u = RingStore.find(store.users, "uid", e.getKey());
                    items.add(object("uid", e.getKey(), "userName", u == null ? "" : u.get("userName"),
                            "headUrl", u == null ? "" : u.get("headUrl"), "score", e.getValue()));
                });
                return body("application/json", "{\"resCode\":0,\"list\":[" + String.join(",", items) + "]}");
            }
            case "getRoomCopywriting": {
                // a listening room's text for a scene (data/room_copywriting.tsv: notice, adminRule)
                Map<String, String> c = RingStore.find(RingStore.read(new File(store.dir, "room_copywriting.tsv")), "scene", p.getOrDefault("scene", ""));
                return c == null ? json("resCode", 1) : json("resCode", 0, "data", c.get("text"));
            }
            case "requestTobeAdmin": {
                // a member's request to moderate a room, kept once per member and room
                String txid = p.getOrDefault("txid", ""), room = p.getOrDefault("roomId", "");
                if (txid.isEmpty() || room.isEmpty() || p.getOrDefault("reason", "").isEmpty()) return json("resCode", 1, "resMsg", "申请出错");
                boolean added = store.addAdminRequest(room, txid, p.get("reason"));
                return added ? json("resCode", 0) : json("resCode", 2, "resMsg", "已经申请过了，请等待铃主处理");
            }
            case "initiateVoteRing":
            case "voteRing": {
                // a room's vote on a ring someone asked for: one open vote a room, each member (IM id)
                // counted once; every change goes to the room as the IM server's group message
                String txid = p.getOrDefault("txid", ""), room = p.getOrDefault("roomId", "");
                if (txid.isEmpty() || room.isEmpty()) return json("resCode", 1, "resMsg", "请先登录");
                Map<String, String> vote;
                synchronized (votes) {
                    long now = System.currentTimeMillis();
                    if (cmd.equals("initiateVoteRing")) {
                        for (Map<String, String> v : votes.values()) {
                            if (v.get("roomId").equals(room) && Long.parseLong(v.get("endTime")) > now) {
                                return json("resCode", 1, "resMsg", "正在投票中，请稍后再点歌");
                            }
                        }
                        Map<String, String> ring = RingStore.find(store.rings, "rid", p.getOrDefault("rid", ""));
                        if (ring == null) return json("resCode", 1, "resMsg", "铃声不存在");
                        vote = new LinkedHashMap<>();
                        vote.put("id", String.valueOf(votes.size() + 1));
                        vote.put("rid", ring.get("rid"));
                        vote.put("roomId", room);
                        vote.put("content", p.getOrDefault("username", "") + " 点了《" + ring.get("name") + "》");
                        vote.put("agree", "0");
                        vote.put("disagree", "0");
                        vote.put("endTime", String.valueOf(now + VOTE_MS));
                        votes.put(vote.get("id"), vote);
                        voters.put(vote.get("id"), new HashSet<>());
                    } else {
                        vote = votes.get(p.getOrDefault("id", ""));
                        if (vote == null || !vote.get("roomId").equals(room) || Long.parseLong(vote.get("endTime")) <= now) {
                            return json("resCode", 1, "resMsg", "投票已结束");
                        }
                        if (!voters.get(vote.get("id")).add(txid)) return json("resCode", 2, "resMsg", "你已经投过票了");
                        String key = "1".equals(p.get("vote")) ? "agree" : "disagree";
                        vote.put(key, String.valueOf(Integer.parseInt(vote.get(key)) + 1));
                    }
                }
                toRoom(room, "{\"type\":\"vote\",\"id\":" + quote(vote.get("id")) + ",\"rid\":" + quote(vote.get("rid"))
                        + ",\"roomId\":" + quote(room) + ",\"content\":" + quote(vote.get("content")) + ",\"agree\":" + vote.get("agree")
                        + ",\"disagree\":" + vote.get("disagree") + ",\"endTime\":" + vote.get("endTime") + "}");
                return json("resCode", 0);
            }
            case "getShuttedUni": {
                // a room's muted members as the IM server lists them: the app's IM stand-in, when it
                // runs in this process (none when the server runs alone)
                List<String> items = new ArrayList<>();
                try {
                    Class<?> im = Class.forName("com.tencent.imsdk.v2.V2TIMManager");
                    Object manager = im.getMethod("getInstance").invoke(null);
                    for (Object m : (List<?>) im.getMethod("getMutedMembers", String.class).invoke(manager, p.getOrDefault("roomid", ""))) {
                        items.add(object("Member_Account", String.valueOf(m)));
                    }
                } catch (ReflectiveOperationException e) {
                    // no IM here
                }
                return body("application/json", "{\"ShuttedUinList\":[" + String.join(",", items) + "]}");
            }
            case "chatshutup": {
                // a superuser mutes a room member (IM id txid) for shutuptime seconds, through the IM server
                String room = p.getOrDefault("roomid", ""), txid = p.getOrDefault("txid", "");
                if (!isSuperuser(uid)) return json("resCode", 1, "resMsg", "没有权限");
                boolean done = !txid.equals(imId(uid)) && Boolean.TRUE.equals(im("forbidSendMsg", room, txid, (int) number(p.get("shutuptime"), 0)));
                return done ? json("resCode", 0) : json("resCode", 2, "resMsg", "该用户不在房间");
            }
            case "chatReportUser": {
                // a member's report of room member tuid, kept once per reporter, room and member
                String tuid = p.getOrDefault("tuid", ""), room = p.getOrDefault("roomid", "");
                if (signedIn(p) == null || tuid.isEmpty() || room.isEmpty()) return json("resCode", 1, "resMsg", "请先登录");
                return store.mark(cmd, uid, room + "/" + tuid) ? json("resCode", 0) : json("resCode", 2, "resMsg", "已经举报过了");
            }
            case "setRoomMemberRole": {
                // the room's owner makes member txid an admin (role 300) or a plain member again (200)
                String room = p.getOrDefault("roomId", "");
                if (!Integer.valueOf(400).equals(im("getMemberRole", room, imId(uid)))) return json("resCode", 1, "resMsg", "只有铃主可以设置管理员");
                boolean done = Boolean.TRUE.equals(im("setMemberRole", room, p.getOrDefault("txid", ""), (int) number(p.get("role"), 0)));
                return done ? json("resCode", 0) : json("resCode", 2, "resMsg", "该用户不在房间");
            }
            case "acstat":
                // the singing-rooms module's download/install statistics: nothing is read back
                return EMPTY;
            case "duoduolog":
                return EMPTY;
            default:
                return UNANSWERED;
        }
    }

    // ---- the cloud storage of users' uploads (host bcs_domain_name): PUT stores, GET reads

    private static final String UPLOAD_BUCKET = "/melnodex-ring-user-upload/";

    /** Search suggestions: the names of the rings (and their artists) that match the word, a JSON array of up to count strings. */
    private Reply suggest(Map<String, String> p) {
        int count = (int) number(p.get("count"), 10);
        List<String> words = new ArrayList<>();
        for (Map<String, String> g : store.search(p.getOrDefault("word", ""))) {
            for (String w : new String[]{g.get("name"), g.get("artist")}) {
                if (w != null && !w.isEmpty() && !words.contains(w) && words.size() < count) words.add(w);
            }
        }
        List<String> quoted = new ArrayList<>();
        for (String w : words) quoted.add(quote(w));
        return body("application/json", "[" + String.join(",", quoted) + "]");
    }

    /**
     * The search page's words: {"hot":[{"txt","trend"}],"top":[..],"tag":[{"name","id","cate"}]}: keywords.txt's
     * words (a line: word, tab, rank change or "new") and the sheet tags, or for the video search the most played
     * videos' names and no tags.
     */
    private Reply hotKeywords(String from) throws IOException {
        List<String> hot = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        if ("video".equals(from)) {
            List<Map<String, String>> videos = new ArrayList<>(store.videos);
            videos.sort((a, b) -> Long.compare(number(b.get("playcnt"), 0), number(a.get("playcnt"), 0)));
            for (Map<String, String> v : videos) hot.add(object("txt", v.get("name"), "trend", "0"));
        } else {
            for (String line : Files.readAllLines(new File(store.dir, "keywords.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (!f[0].trim().isEmpty()) hot.add(object("txt", f[0].trim(), "trend", f.length > 1 ? f[1] : "0"));
            }
            for (Map<String, String> t : store.tags) {
                long id = number(t.get("id"), -1);
                if (id >= 0) tags.add(object("name", t.get("name"), "id", id, "cate", t.get("tag")));
            }
        }
        List<String> top = hot.subList(0, Math.min(3, hot.size()));
        return body("application/json", "{\"hot\":[" + String.join(",", hot) + "],\"top\":[" + String.join(",", top)
                + "],\"tag\":[" + String.join(",", tags) + "]}");
    }

    /** Words related to a search: the artists and tag names of the rings it finds, a JSON array of up to count. */
    private Reply relatedWords(String word, int count) {
        List<String> words = new ArrayList<>();
        for (Map<String, String> g : store.search(word)) {
            List<String> candidates = new ArrayList<>();
            candidates.add(g.get("artist"));
            for (String tag : g.getOrDefault("tags", "").split(",")) {
                Map<String, String> t = RingStore.find(store.tags, "tag", tag);
                if (t != null && number(t.get("id"), -1) >= 0) candidates.add(t.get("name"));
            }
            for (String w : candidates) {
                if (words.size() < count && !w.isEmpty() && !w.equalsIgnoreCase(word.trim()) && !words.contains(quote(w))) words.add(quote(w));
            }
        }
        return body("application/json", "[" + String.join(",", words) + "]");
    }

    private Reply upload(String path, byte[] data) throws IOException {
        String[] target = uploadTarget(path);
        if (target == null) return NO_SUCH;
        store.saveUpload(target[0], target[1], data);
        return EMPTY;
    }

    /** {folder, file name} of /melnodex-ring-user-upload/<folder>/<name>, or null. */
    private static String[] uploadTarget(String path) {
        if (!path.startsWith(UPLOAD_BUCKET)) return null;
        String rest = path.substring(UPLOAD_BUCKET.length());
        int slash = rest.indexOf('/');
        if (slash <= 0) return null;
        String folder = rest.substring(0, slash);
        String name = new String(percentDecode(rest.substring(slash + 1)), StandardCharsets.UTF_8);
        if (!folder.matches("[\\w-]+") || name.isEmpty() || name.contains("/") || name.startsWith(".")) return null;
        return new String[] {folder, name};
    }

    // ---- list bodies: <list num=".." hasmore="1|0" ...> + one element per row of the page

    private static <T> List<T> page(List<T> all, Map<String, String> p, int defaultSize, boolean withPage,
                                    StringBuilder sb) {
        long page = Math.max(0, number(p.get("page"), 0));
        long size = Math.max(1, number(p.get("pagesize"), defaultSize));
        int from = (int) Math.min(all.size(), page * size);
        int to = (int) Math.min(all.size(), from + size);
        sb.append("<list num=\"").append(to - from).append("\" hasmore=\"").append(to < all.size() ? 1 : 0);
        sb.append("\" total=\"").append(all.size());
        sb.append(withPage ? "\" page=\"" + page + "\">" : "\">");
        return all.subList(from, to);
    }

    // cid, ctcidv1, cucid: the ring's id at China Mobile, Telecom, Unicom (colour rings); cuvip 2: Unicom's VIP ring
    private static final String[] RING_ATTRS = {"rid", "name", "artist", "duration", "playcnt", "score", "date",
            "isnew", "hurl", "hbr", "mp3url", "mp3br", "uid", "head_url", "comment_num", "vurl", "charge",
            "cid", "ctcidv1", "cucid", "cuvip", "ringCover"};

    private Reply ringList(List<Map<String, String>> all, Map<String, String> p, int defaultSize) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> g : page(all, p, defaultSize, true, sb)) {
            element(sb, "ring", ringAttributes(g), RING_ATTRS);
        }
        return body("text/xml", sb.append("</list>").toString());
    }

    /** A ring's values as the lists give them: its audio urls, counts and flags added. */
    private Map<String, String> ringAttributes(Map<String, String> g) {
        Map<String, String> a = new LinkedHashMap<>(g);
        String url = g.containsKey("url") ? g.get("url") : "/ringres/" + g.get("rid") + ".mp3";
        a.putIfAbsent("playcnt", "0");
        a.putIfAbsent("score", "0");
        a.put("uid", ringOwner(g));
        a.put("isnew", g.getOrDefault("tags", "").contains("new") ? "1" : "0");
        a.put("hurl", url);
        a.put("hbr", "128");
        a.put("mp3url", url);
        a.put("mp3br", "128");
        a.put("comment_num", String.valueOf(RingStore.newestWith(store.comments, "rid", g.get("rid")).size()));
        a.put("charge", store.ringsOfTag("-5").contains(g) ? "1" : "0");   // a charge sound (tag -5)
        return a;
    }

    /** A ring as a JSON object with the values of a ring element of the lists (sheet details). */
    private String ringJson(Map<String, String> g) {
        Map<String, String> a = ringAttributes(g);
        Object[] kv = new Object[RING_ATTRS.length * 2];
        for (int i = 0; i < RING_ATTRS.length; i++) {
            kv[2 * i] = RING_ATTRS[i];
            kv[2 * i + 1] = a.getOrDefault(RING_ATTRS[i], "");
        }
        return object(kv);
    }

    /** Videos: ring elements with the video's url, cover and shape, playing the audio of its ring. */
    private Reply videoList(List<Map<String, String>> all, Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> v : page(all, p, 25, true, sb)) {
            Map<String, String> a = new LinkedHashMap<>(v);
            Map<String, String> u = RingStore.find(store.users, "uid", v.get("uid"));
            String audio = "/ringres/" + v.get("ringrid") + ".mp3";
            a.put("hurl", audio);
            a.put("hbr", "128");
            a.put("mp3url", audio);
            a.put("mp3br", "128");
            a.putIfAbsent("vurl", "http://www.ringservice.example/videores/" + v.get("rid") + ".mp4");
            a.putIfAbsent("vcover", "http://www.ringservice.example/videores/" + v.get("rid") + ".jpg");
            a.put("head_url", u != null ? u.get("headUrl") : "");
            a.put("comment_num", String.valueOf(RingStore.newestWith(store.comments, "rid", v.get("rid")).size()));
            a.put("vmd5", store.md5(new File(store.dir, "video/" + v.get("rid") + ".mp4")));
            element(sb, "ring", a, "rid", "name", "artist", "duration", "playcnt", "score", "date", "hurl", "hbr",
                    "mp3url", "mp3br", "uid", "head_url", "comment_num", "vurl", "vcover", "vmd5", "aspect");
        }
        return body("text/xml", sb.append("</list>").toString());
    }

    /**
     * The news for uid, newest first (after tb when it is given): comments on uid's rings and
     * replies to uid ("comment"), rings of the users uid follows ("ring"); hasletters="1" while a
     * letter to uid exists.
     */
    private Reply feedList(String uid, Map<String, String> p) {
        List<Map<String, String>> news = new ArrayList<>();
        List<String> mine = new ArrayList<>();
        for (Map<String, String> g : store.ringsOfUser(uid)) mine.add(g.get("rid"));
        for (Map<String, String> c : store.comments) {
            if (c.get("uid").equals(uid) || !(mine.contains(c.get("rid")) || uid.equals(c.get("tuid")))) continue;
            Map<String, String> g = store.ring(c.get("rid"));
            Map<String, String> a = new LinkedHashMap<>(c);
            a.put("feedtype", "comment");
            a.put("date", c.get("createtime"));
            a.put("ruid", uid);
            a.put("desc", uid.equals(c.get("tuid")) ? "回复了你的评论" : "评论了你的铃声");
            a.put("artist", g != null ? g.get("artist") : "");
            news.add(a);
        }
        for (String f : store.followingsOf(uid)) {
            Map<String, String> u = RingStore.find(store.users, "uid", f);
            for (Map<String, String> g : store.ringsOfUser(f)) {
                Map<String, String> a = new LinkedHashMap<>(g);
                String url = g.containsKey("url") ? g.get("url") : "/ringres/" + g.get("rid") + ".mp3";
                a.put("feedtype", "ring");
                a.put("uid", f);
                a.put("head_url", u != null ? u.get("headUrl") : "");
                a.put("hurl", url);
                a.put("hbr", "128");
                a.put("desc", "上传了新铃声");
                news.add(a);
            }
        }
        String tb = p.getOrDefault("tb", "");
        news.removeIf(a -> a.getOrDefault("date", "").compareTo(tb) <= 0);
        news.sort((a, b) -> b.getOrDefault("date", "").compareTo(a.getOrDefault("date", "")));
        boolean letters = false;
        for (Map<String, String> m : store.messages) letters |= m.get("tuid").equals(uid);
        StringBuilder sb = new StringBuilder();
        List<Map<String, String>> shown = page(news, p, 25, false, sb);
        sb.insert(sb.length() - 1, " hasletters=\"" + (letters ? 1 : 0) + "\"");
        for (Map<String, String> a : shown) {
            element(sb, "ring", a, "feedtype", "desc", "rid", "name", "artist", "duration", "uid", "head_url", "hurl",
                    "hbr", "date", "cid", "comment", "tcid", "tuid", "tcomment", "ruid", "createtime");
        }
        return body("text/xml", sb.append("</list>").toString());
    }

    /**
     * The asking user (uid); a user signed in on the phone comes to be known by the name (and
     * head picture) that its requests carry. Null when unknown and nameless.
     */
    /** A user not among the data's users certifies a phone (phonecert) before commenting or uploading. */
    private boolean needsPhone(String uid) throws IOException {
        return RingStore.find(RingStore.read(new File(store.dir, "users.txt")), "uid", uid) == null
                && !store.marked("phone", uid, "");
    }

    /** A group message from the IM server to a room: the app's IM stand-in, when it runs in this process. */
    private static void toRoom(String room, String data) {
        try {
            Class<?> im = Class.forName("com.tencent.imsdk.v2.V2TIMManager");
            im.getMethod("sendGroupSystemMessage", String.class, String.class).invoke(im.getMethod("getInstance").invoke(null), room, data);
        } catch (ReflectiveOperationException e) {
            // no IM here
        }
    }

    /** A call to the IM server (the app's IM stand-in, when it runs in this process): its answer, null without IM. */
    private static Object im(String name, Object... args) {
        try {
            Class<?> im = Class.forName("com.tencent.imsdk.v2.V2TIMManager");
            for (java.lang.reflect.Method m : im.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(im.getMethod("getInstance").invoke(null), args);
            }
        } catch (ReflectiveOperationException e) {
            // no IM here
        }
        return null;
    }

    /** The IM account the backend gives a user (as the app's IdEncoder makes it). */
    private static String imId(String uid) {
        return "ring_" + uid;
    }

    private Map<String, String> signedIn(Map<String, String> p) throws IOException {
        String uid = p.getOrDefault("uid", "");
        Map<String, String> u = RingStore.find(store.users, "uid", uid);
        if (u != null || uid.isEmpty() || p.getOrDefault("username", "").isEmpty()) return u;
        Map<String, String> first = new LinkedHashMap<>();
        first.put("userName", p.get("username"));
        first.put("headUrl", p.getOrDefault("headurl", ""));
        return store.setProfile(uid, first);
    }

    /** A letter as the letter lists give it. */
    private String letter(Map<String, String> m) {
        Map<String, String> u = RingStore.find(store.users, "uid", m.get("uid"));
        return object("uid", m.get("uid"), "username", u != null ? u.get("userName") : m.get("uid"),
                "headurl", u != null ? u.get("headUrl") : "", "tuid", m.get("tuid"), "msg", m.get("msg"), "date", m.get("date"));
    }

    /** uid's letter conversations, the newest first: the last letter, when, how many, both sides. */
    private Reply sessionList(String uid, Map<String, String> p) {
        Map<String, List<Map<String, String>>> byOther = new LinkedHashMap<>();
        for (Map<String, String> m : store.messages) {
            String other = m.get("uid").equals(uid) ? m.get("tuid") : m.get("tuid").equals(uid) ? m.get("uid") : null;
            if (other != null && !store.marked("delsession", uid, other)) byOther.computeIfAbsent(other, k -> new ArrayList<>()).add(m);
        }
        List<List<Map<String, String>>> sessions = new ArrayList<>(byOther.values());
        sessions.sort((a, b) -> b.get(b.size() - 1).get("date").compareTo(a.get(a.size() - 1).get("date")));
        List<String> items = new ArrayList<>();
        for (List<Map<String, String>> letters : slice(sessions, p)) {
            Map<String, String> last = letters.get(letters.size() - 1);
            String other = last.get("uid").equals(uid) ? last.get("tuid") : last.get("uid");
            items.add("{\"lastmsg\":" + quote(last.get("msg")) + ",\"modifytime\":" + quote(last.get("date"))
                    + ",\"count\":" + letters.size() + ",\"uid1\":" + sessionSide(uid) + ",\"uid2\":" + sessionSide(other) + "}");
        }
        return jsonList(items, hasMore(sessions, p));
    }

    private String sessionSide(String uid) {
        Map<String, String> u = RingStore.find(store.users, "uid", uid);
        return object("uid", uid, "name", u != null ? u.get("userName") : uid, "headurl", u != null ? u.get("headUrl") : "",
                "hasletters", 0);
    }

    private Reply userList(List<Map<String, String>> all, Map<String, String> p) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> u : slice(all, p)) {
            items.add(object("uid", u.get("uid"), "userName", u.get("userName"), "headUrl", u.get("headUrl"),
                    "ringsNum", store.ringsOfUser(u.get("uid")).size(),
                    "followerNum", store.usersFollowing(u.get("uid"), true).size(),
                    "followingNum", store.usersFollowing(u.get("uid"), false).size()));
        }
        return jsonList(items, hasMore(all, p));
    }

    // ---- JSON lists: {"result":"success","hasmore":0|1,"list":[..]}, paged by page/pagesize (25)

    private static <T> List<T> slice(List<T> all, Map<String, String> p) {
        long page = Math.max(0, number(p.get("page"), 0));
        long size = Math.max(1, number(p.get("pagesize"), 25));
        int from = (int) Math.min(all.size(), page * size);
        return all.subList(from, (int) Math.min(all.size(), from + size));
    }

    /**
     * The news library's host, from data/news.tsv (oldest first) and data/news_hot_words.tsv: a
     * category's feed (/data/stream/v3/, newest first; "__all__" is every category), a search
     * (/data/stream/search/v1/: the keyword in title, abstract or source, search_type 1 only
     * videos, pages by offset and count), the hot words, and an article's page (/a/id/).
     */
    private Reply news(String path, Map<String, String> p) throws IOException {
        List<Map<String, String>> all = RingStore.read(new File(store.dir, "news.tsv"));
        java.util.Collections.reverse(all);
        if (path.equals("/data/stream/hot_words/v1/")) {
            List<String> words = new ArrayList<>();
            for (Map<String, String> w : RingStore.read(new File(store.dir, "news_hot_words.tsv"))) {
                words.add(object("key_word", w.get("key_word"), "new", number(w.get("new"), 0), "trend", number(w.get("trend"), 0)));
            }
            return body("application/json", "[" + String.join(",", words) + "]");
        }
        Matcher article = Pattern.compile("/a/(\\d+)/").matcher(path);
        if (article.matches()) {
            Map<String, String> n = RingStore.find(all, "id", article.group(1));
            return n == null ? NO_SUCH : body("text/html", "<html><head><title>" + n.get("title").replace("<", "&lt;")
                    + "</title></head><body><p>" + n.get("source").replace("<", "&lt;") + "</p><p>"
                    + n.get("abstract").replace("<", "&lt;") + "</p></body></html>");
        }
        boolean search = path.equals("/data/stream/search/v1/");
        if (!search && !path.equals("/data/stream/v3/")) return UNANSWERED;
        String category = p.getOrDefault("category", "__all__");
        String keyword = p.getOrDefault("keyword", "").trim().toLowerCase();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> n : all) {
            boolean hit = search
                    ? !keyword.isEmpty() && (n.get("title") + "\n" + n.get("abstract") + "\n" + n.get("source")).toLowerCase().contains(keyword)
                    && (!"1".equals(p.get("search_type")) || "1".equals(n.get("video")))
                    : "__all__".equals(category) || category.equals(n.get("category"));
            if (hit) found.add(n);
        }
        int offset = search ? (int) Math.max(0, number(p.get("offset"), 0)) : 0;
        int end = (int) Math.min(found.size(), offset + Math.max(1, number(p.get("count"), 20)));
        List<String> items = new ArrayList<>();
        for (Map<String, String> n : found.subList(Math.min(offset, end), end)) {
            String url = "http://open.snssdk.com/a/" + n.get("id") + "/";
            String o = object("group_id", number(n.get("id"), 0), "title", n.get("title"), "abstract", n.get("abstract"),
                    "source", n.get("source"), "article_url", url, "share_url", url, "comment_count", number(n.get("comments"), 0),
                    "video_duration", number(n.get("duration"), 0));
            items.add(o.substring(0, o.length() - 1) + ",\"has_video\":" + "1".equals(n.get("video")) + ",\"user_info\":"
                    + object("name", n.get("source"), "follower_count", number(n.get("followers"), 0)) + "}");
        }
        return body("application/json", "{\"ret\":0,\"message\":\"success\",\"count\":" + items.size() + ",\"has_more\":"
                + (search && end < found.size()) + ",\"data\":[" + String.join(",", items) + "]}");
    }

    /**
     * A page of wallpapers (data/wallpapers.tsv): list 1 is all of them by hotness, list 0 all by
     * date, another list id a category, by date or by hotness with sort=hot.
     */
    private Reply wallpaperList(Map<String, String> p) throws IOException {
        String id = p.getOrDefault("listid", "");
        String keyword = p.getOrDefault("keyword", "").trim();
        List<Map<String, String>> all = RingStore.read(new File(store.dir, "wallpapers.tsv"));
        List<Map<String, String>> found = "0".equals(id) || "1".equals(id) ? all : RingStore.having(all, "category", id);
        if ("999999998".equals(id)) {
            // a search: the keyword in a wallpaper's name or its category's name
            found = new ArrayList<>();
            Map<String, String> category = RingStore.find(RingStore.read(new File(store.dir, "wallpaper_categories.tsv")), "name", keyword);
            for (Map<String, String> w : all) {
                if (!keyword.isEmpty() && (w.get("name").contains(keyword) || category != null && category.get("id").equals(w.get("category")))) found.add(w);
            }
        }
        boolean hot = "1".equals(id) || "hot".equals(p.get("sort"));
        found.sort((a, b) -> hot ? Long.compare(number(b.get("hot"), 0), number(a.get("hot"), 0)) : b.get("date").compareTo(a.get("date")));
        List<String> items = new ArrayList<>();
        for (Map<String, String> w : slice(found, p)) {
            String url = "http://www.ringservice.example/wallpaperres/" + w.get("id") + ".png";
            items.add(object("id", number(w.get("id"), 0), "name", w.get("name"), "thumb", url, "url", url));
        }
        return jsonList(items, hasMore(found, p));
    }

    /** The wallpaper categories (cover: the newest picture, update: how many) or the hot search keywords (categories, then the hottest names). */
    private Reply wallpaperCategories(String cmd) throws IOException {
        List<Map<String, String>> all = RingStore.read(new File(store.dir, "wallpapers.tsv"));
        all.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        List<String> items = new ArrayList<>();
        for (Map<String, String> c : RingStore.read(new File(store.dir, "wallpaper_categories.tsv"))) {
            List<Map<String, String>> in = RingStore.having(all, "category", c.get("id"));
            String cover = in.isEmpty() ? "" : "http://www.ringservice.example/wallpaperres/" + in.get(0).get("id") + ".png";
            items.add(cmd.equals("getwallpapercategory") ? object("id", number(c.get("id"), 0), "name", c.get("name"), "thumb", cover, "update", in.size())
                    : object("keyword", c.get("name")));
        }
        if (cmd.equals("getwallpaperhotkeyword")) {
            all.sort((a, b) -> Long.compare(number(b.get("hot"), 0), number(a.get("hot"), 0)));
            for (Map<String, String> w : all.subList(0, Math.min(9, all.size()))) items.add(object("keyword", w.get("name")));
        }
        return jsonList(items, false);
    }

    private static boolean hasMore(List<?> all, Map<String, String> p) {
        long page = Math.max(0, number(p.get("page"), 0));
        long size = Math.max(1, number(p.get("pagesize"), 25));
        return (page + 1) * size < all.size();
    }

    private static Reply jsonList(List<String> items, boolean hasMore) {
        return body("application/json", "{\"result\":\"success\",\"hasmore\":" + (hasMore ? 1 : 0)
                + ",\"list\":[" + String.join(",", items) + "]}");
    }

    /** A page of the singing-rooms module: {"status":-1000,"hasmore":0|1,"total":n,"<key>":[..]}. */
    private static Reply roomsPage(String key, List<String> items, List<?> all, Map<String, String> p) {
        return body("application/json", "{\"status\":-1000,\"hasmore\":" + (hasMore(all, p) ? 1 : 0)
                + ",\"total\":" + all.size() + ",\"" + key + "\":[" + String.join(",", items) + "]}");
    }

    private Reply commentList(List<Map<String, String>> all, Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> c : page(all, p, 25, false, sb)) {
            Map<String, String> a = new LinkedHashMap<>(c);
            a.put("upvote", String.valueOf(store.marksOf("upvote", c.getOrDefault("cid", ""))));
            a.put("reply", c.containsKey("cid") ? String.valueOf(thread(c.get("cid")).size()) : "0");
            element(sb, "comment", a, "cid", "rid", "uid", "name", "head_url", "comment", "createtime", "upvote",
                    "reply", "tcid", "tuid", "tname", "tcomment", "islyric", "lyricok", "hasmoreLyric", "songname",
                    "artist", "hint");
        }
        return body("text/xml", sb.append("</list>").toString());
    }

    /** The replies to the comment cid and to its replies, newest first. */
    private List<Map<String, String>> thread(String cid) {
        List<String> ids = new ArrayList<>();
        ids.add(cid);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : store.comments) {
            if (ids.contains(c.get("tcid"))) {
                ids.add(c.get("cid"));
                out.add(0, c);
            }
        }
        return out;
    }

    /** The lyrics sent for the ring rid, newest first. */
    private List<Map<String, String>> lyrics(String rid) {
        return RingStore.having(RingStore.newestWith(store.comments, "rid", rid), "islyric", "1");
    }

    /** Who uploaded the ring, or the user it is credited to; "" when none. */
    private String ringOwner(Map<String, String> g) {
        if (g == null) return "";
        if (g.containsKey("uid")) return g.get("uid");
        Map<String, String> u = RingStore.find(store.users, "userName", g.get("artist"));
        return u != null ? u.get("uid") : "";
    }

    private boolean isSuperuser(String uid) {
        return !uid.isEmpty() && RingStore.find(store.superusers, "uid", uid) != null;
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
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\[([^\\]]*)\\]|[-+.\\w]+)");

    static Map<String, String> jsonObject(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher pm = PAIR.matcher(body.trim().startsWith("{") ? body : "");
        while (pm.find()) {
            // An array of numbers or strings (ids) becomes its values joined by commas.
            String v = pm.group(3) != null ? unquote(pm.group(3)) : pm.group(4) != null ? arrayValues(pm.group(4)) : pm.group(2);
            m.put(unquote(pm.group(1)), v.equals("null") ? "" : v);
        }
        return m;
    }

    private static String arrayValues(String items) {
        List<String> out = new ArrayList<>();
        for (String item : items.split(",")) {
            String t = item.trim();
            if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) t = unquote(t.substring(1, t.length() - 1));
            if (!t.isEmpty()) out.add(t);
        }
        return String.join(",", out);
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

// Stand-in for the app's backend server: its data. Reads rings, lists and users (and videos,
// ring tags, follows, artists, collections, letters, the moderators) from the tab-separated files
// in stubs/server/data/ (first line: column names) and keeps what the app writes (uploaded rings,
// favourites, comments and lyrics, votes, complaints, blacklist and certified phones, the ring id
// counter, profiles, follows, letters, SMS codes) in data/runtime/, so that it survives a restart.
// Each row is a map from column name to value.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RingStore {
    static final String[] PRODUCTION = {"rid", "name", "artist", "duration", "date", "url", "uid", "head_url", "tags", "ringCover"};
    // a video a user uploaded (runtime/videos.tsv): the columns of videos.tsv and its files' addresses
    static final String[] VIDEO = {"rid", "name", "artist", "uid", "duration", "date", "ringrid", "lists", "playcnt",
            "score", "aspect", "vurl", "vcover", "aurl"};
    private static final String[] FAVOURITE = {"uid", "rid"};
    private static final String[] USER = {"uid", "userName", "headUrl", "sex", "intro", "bgurl", "phone", "third"};
    private static final String[] FOLLOW = {"uid", "tuid"};
    private static final String[] LETTER = {"uid", "tuid", "msg", "date"};
    private static final String[] SMS = {"phone", "code"};
    private static final String[] MARK = {"kind", "uid", "id"};
    private static final String[] SCORE = {"uid", "tuid", "room", "score"};
    private static final String[] ADMIN_REQUEST = {"room", "txid", "reason"};
    private static final String[] FEEDBACK = {"uid", "content", "contact", "from", "date"};
    private static final String[] COMMENT = {"cid", "rid", "uid", "name", "head_url", "comment", "createtime",
            "tcid", "tuid", "tname", "tcomment", "islyric", "songname", "artist"};

    final File dir;
    private final File runtime;
    final List<Map<String, String>> rings, lists;        // read-only data
    // users (uid, userName, headUrl, sex, intro, bgurl, phone, third: the sign-in kind the phone is bound for) and who follows whom (uid follows
    // tuid): data/users.txt and data/follows.tsv, then runtime/users.tsv and runtime/follows.tsv
    final List<Map<String, String>> users, follows;
    final List<Map<String, String>> productions, favourites, comments;  // oldest first
    // marks: kind upvote|complain (uid marked the comment id), blacklist (uid may not comment),
    // phone (uid certified a phone), blockuser (uid takes no letters from user id), delsession (uid
    // removed the session with user id, until the next letter between them); runtime/marks.tsv
    final List<Map<String, String>> marks;
    // uids that may moderate (data/superusers.tsv), read-only
    final List<Map<String, String>> superusers;
    // videos (a video is a ring with a video url, "ringrid" the ring it plays), ring tags,
    // artists, collections (their rings: "rids"): read-only
    final List<Map<String, String>> videos, tags, artists, collects;
    // the app's own ads: apps to install (name, picture, download address), read-only
    final List<Map<String, String>> softs;
    // video favourites (runtime/videofavourites.tsv) and letters (data/messages.tsv, then
    // runtime/messages.tsv), oldest first
    final List<Map<String, String>> videoFavourites, messages;
    // SMS codes sent to phones (runtime/sms.tsv): what the phone's owner reads and types back
    final List<Map<String, String>> smsCodes;
    // room points (runtime/scores.tsv): a row without tuid adds score to uid's balance, one with tuid is
    // a gift of score points from uid to tuid in room
    final List<Map<String, String>> scores;
    private long lastRid;

    RingStore(File dir, boolean fresh) throws IOException {
        this.dir = dir;
        runtime = new File(dir, "runtime");
        rings = read(new File(dir, "rings.tsv"));
        lists = read(new File(dir, "lists.tsv"));
        users = new ArrayList<>();
        videos = read(new File(dir, "videos.tsv"));
        tags = read(new File(dir, "tags.tsv"));
        follows = new ArrayList<>();
        artists = read(new File(dir, "artists.tsv"));
        collects = read(new File(dir, "collects.tsv"));
        softs = read(new File(dir, "softs.tsv"));
        superusers = read(new File(dir, "superusers.tsv"));
        if (fresh) deleteRuntimeFiles();
        readUsers();
        smsCodes = read(new File(runtime, "sms.tsv"));
        marks = read(new File(runtime, "marks.tsv"));
        scores = read(new File(runtime, "scores.tsv"));
        videos.addAll(read(new File(runtime, "videos.tsv")));
        for (Map<String, String> m : marks) applyVideoEdit(m.get("kind"), m.get("id"), m.get("uid"));
        productions = read(new File(runtime, "productions.tsv"));
        favourites = read(new File(runtime, "favourites.tsv"));
        comments = read(new File(runtime, "comments.tsv"));
        videoFavourites = read(new File(runtime, "videofavourites.tsv"));
        messages = read(new File(dir, "messages.tsv"));
        messages.addAll(read(new File(runtime, "messages.tsv")));
        File counter = new File(runtime, "rid.txt");
        if (counter.isFile()) {
            lastRid = Long.parseLong(new String(Files.readAllBytes(counter.toPath()), StandardCharsets.UTF_8).trim());
        }
        for (Map<String, String> g : allRings()) lastRid = Math.max(lastRid, Long.parseLong(g.get("rid")));
        for (Map<String, String> v : videos) lastRid = Math.max(lastRid, Long.parseLong(v.get("rid")));
    }

    // ---- queries

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) if (value.equals(r.get(key))) return r;
        return null;
    }

    List<Map<String, String>> allRings() {
        List<Map<String, String>> all = new ArrayList<>(rings);
        all.addAll(productions);
        return all;
    }

    Map<String, String> ring(String rid) {
        return find(allRings(), "rid", rid);
    }

    List<Map<String, String>> ringsOfList(String id) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> g : rings) if (Arrays.asList(g.get("lists").split(",")).contains(id)) out.add(g);
        return out;
    }

    List<Map<String, String>> search(String keyword) {
        List<Map<String, String>> out = new ArrayList<>();
        String k = keyword.trim().toLowerCase();
        for (Map<String, String> g : allRings()) {
            String text = g.get("name").toLowerCase() + "\n" + g.get("artist").toLowerCase();
            if (!k.isEmpty() && text.contains(k)) out.add(g);
        }
        return out;
    }

    /** Rows whose column key equals value, newest first. */
    static List<Map<String, String>> newestWith(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (value.equals(r.get(key))) out.add(r);
        Collections.reverse(out);
        return out;
    }

    List<Map<String, String>> favouritesOf(String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : newestWith(favourites, "uid", uid)) {
            Map<String, String> g = ring(f.get("rid"));
            if (g != null) out.add(g);
        }
        return out;
    }

    /** Rows whose comma-separated column key holds value. */
    static List<Map<String, String>> having(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (Arrays.asList(r.getOrDefault(key, "").split(",")).contains(value)) out.add(r);
        }
        return out;
    }

    /** A user's rings, newest first: those uploaded, then the static rings credited to the user's name. */
    List<Map<String, String>> ringsOfUser(String uid) {
        List<Map<String, String>> out = newestWith(productions, "uid", uid);
        Map<String, String> u = find(users, "uid", uid);
        if (u != null) out.addAll(having(rings, "artist", u.get("userName")));
        return out;
    }

    Map<String, String> video(String rid) {
        return find(videos, "rid", rid);
    }

    /** The videos that play the ring rid (or, for a video's rid, the same ring as it), newest first. */
    List<Map<String, String>> videosOfRing(String rid) {
        Map<String, String> v = video(rid);
        return having(videos, "ringrid", v != null ? v.get("ringrid") : rid);
    }

    /** The videos uid has favourited, newest first. */
    List<Map<String, String>> videoFavouritesOf(String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : newestWith(videoFavourites, "uid", uid)) {
            Map<String, String> v = video(f.get("rid"));
            if (v != null) out.add(v);
        }
        return out;
    }

    /** The uids that uid follows. */
    List<String> followingsOf(String uid) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> f : follows) if (f.get("uid").equals(uid)) out.add(f.get("tuid"));
        return out;
    }

    /** The users that follow uid (fans) or that uid follows. */
    List<Map<String, String>> usersFollowing(String uid, boolean fans) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : follows) {
            if (!f.get(fans ? "tuid" : "uid").equals(uid)) continue;
            Map<String, String> u = find(users, "uid", f.get(fans ? "uid" : "tuid"));
            if (u != null) out.add(u);
        }
        return out;
    }

    /** The rings carrying the tag with this id, newest first. */
    List<Map<String, String>> ringsOfTag(String tagId) {
        Map<String, String> t = find(tags, "id", tagId);
        return t == null ? new ArrayList<>() : having(rings, "tags", t.get("tag"));
    }

    /** The letters between two users, oldest first. */
    List<Map<String, String>> lettersBetween(String uid, String tuid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : messages) {
            if ((m.get("uid").equals(uid) && m.get("tuid").equals(tuid))
                    || (m.get("uid").equals(tuid) && m.get("tuid").equals(uid))) out.add(m);
        }
        return out;
    }

    // ---- changes, each written through to data/runtime/

    synchronized String newRid() throws IOException {
        lastRid++;
        write("rid.txt", lastRid + "\n");
        return String.valueOf(lastRid);
    }

    synchronized void addProduction(Map<String, String> g) throws IOException {
        productions.remove(find(productions, "rid", g.get("rid")));
        productions.add(g);
        lastRid = Math.max(lastRid, Long.parseLong(g.get("rid")));
        save("productions.tsv", PRODUCTION, productions);
    }

    /** Gives a made ring the address of its new cover; false when no made ring has the rid. */
    synchronized boolean setCover(String rid, String url) throws IOException {
        Map<String, String> g = find(productions, "rid", rid);
        if (g == null || url.isEmpty()) return false;
        g.put("ringCover", url);
        save("productions.tsv", PRODUCTION, productions);
        return true;
    }

    /** Keeps a video a user uploaded, newest last. */
    synchronized void addVideo(Map<String, String> v) throws IOException {
        videos.add(v);
        lastRid = Math.max(lastRid, Long.parseLong(v.get("rid")));
        List<Map<String, String>> uploaded = new ArrayList<>();
        for (Map<String, String> r : videos) if (r.containsKey("vurl")) uploaded.add(r);
        save("videos.tsv", VIDEO, uploaded);
    }

    synchronized void setFavourite(String uid, String rid, boolean on) throws IOException {
        favourites.removeIf(f -> f.get("uid").equals(uid) && f.get("rid").equals(rid));
        if (on) favourites.add(row(FAVOURITE, uid, rid));
        save("favourites.tsv", FAVOURITE, favourites);
    }

    synchronized void setVideoFavourite(String uid, String rid, boolean on) throws IOException {
        videoFavourites.removeIf(f -> f.get("uid").equals(uid) && f.get("rid").equals(rid));
        if (on) videoFavourites.add(row(FAVOURITE, uid, rid));
        save("videofavourites.tsv", FAVOURITE, videoFavourites);
    }

    /** The hex MD5 of a file ("" when there is none). */
    String md5(File f) {
        try {
            return String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
        } catch (Exception e) {
            return "";
        }
    }

    /** Adds a comment (keys rid, uid, comment, tcid, tuid, tcomment; a lyric's islyric, songname, artist) and gives it its cid. */
    synchronized Map<String, String> addComment(Map<String, String> c) throws IOException {
        long max = 0;
        for (Map<String, String> o : comments) max = Math.max(max, Long.parseLong(o.get("cid")));
        Map<String, String> u = find(users, "uid", c.get("uid"));
        Map<String, String> t = find(users, "uid", c.get("tuid"));
        c.put("cid", String.valueOf(max + 1));
        c.put("name", u != null ? u.get("userName") : c.get("uid"));
        c.put("head_url", u != null ? u.get("headUrl") : "");
        c.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.put("tname", t != null ? t.get("userName") : "");
        comments.add(c);
        save("comments.tsv", COMMENT, comments);
        return c;
    }

    /** Removes the comments that match; how many went. */
    synchronized int removeComments(java.util.function.Predicate<Map<String, String>> which) throws IOException {
        int before = comments.size();
        comments.removeIf(which);
        save("comments.tsv", COMMENT, comments);
        return before - comments.size();
    }

    /** Users and follows: the data files, or their runtime copies once the app has changed them. */
    private void readUsers() throws IOException {
        users.clear();
        follows.clear();
        File u = new File(runtime, "users.tsv");
        File f = new File(runtime, "follows.tsv");
        users.addAll(read(u.isFile() ? u : new File(dir, "users.txt")));
        follows.addAll(read(f.isFile() ? f : new File(dir, "follows.tsv")));
    }

    /** Sets a user's profile values (given keys only), adding the user when new. */
    synchronized Map<String, String> setProfile(String uid, Map<String, String> values) throws IOException {
        Map<String, String> u = find(users, "uid", uid);
        if (u == null) {
            u = row(USER, uid);
            users.add(u);
        }
        for (String col : USER) if (values.containsKey(col) && !col.equals("uid")) u.put(col, values.get(col));
        save("users.tsv", USER, users);
        return u;
    }

    /** Removes a user with the follows to and from the user. */
    synchronized void removeUser(String uid) throws IOException {
        users.remove(find(users, "uid", uid));
        follows.removeIf(f -> f.get("uid").equals(uid) || f.get("tuid").equals(uid));
        save("users.tsv", USER, users);
        save("follows.tsv", FOLLOW, follows);
    }

    synchronized void setFollow(String uid, String tuid, boolean on) throws IOException {
        follows.removeIf(f -> f.get("uid").equals(uid) && f.get("tuid").equals(tuid));
        if (on) follows.add(row(FOLLOW, uid, tuid));
        save("follows.tsv", FOLLOW, follows);
    }

    /** Adds a letter from uid to tuid, dated now; runtime/messages.tsv holds those the app sent. */
    synchronized Map<String, String> addLetter(String uid, String tuid, String msg) throws IOException {
        Map<String, String> m = row(LETTER, uid, tuid, msg, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        messages.add(m);
        marks.removeIf(k -> k.get("kind").equals("delsession") && (k.get("uid").equals(uid) && k.get("id").equals(tuid)
                || k.get("uid").equals(tuid) && k.get("id").equals(uid)));
        save("marks.tsv", MARK, marks);
        List<Map<String, String>> sent = new ArrayList<>(messages);
        sent.removeAll(read(new File(dir, "messages.tsv")));
        save("messages.tsv", LETTER, sent);
        return m;
    }

    boolean marked(String kind, String uid, String id) {
        for (Map<String, String> m : marks) {
            if (m.get("kind").equals(kind) && m.get("uid").equals(uid) && m.get("id").equals(id)) return true;
        }
        return false;
    }

    /** How many users marked id so. */
    int marksOf(String kind, String id) {
        int n = 0;
        for (Map<String, String> m : marks) if (m.get("kind").equals(kind) && m.get("id").equals(id)) n++;
        return n;
    }

    /** Records that uid marked id so; false when it was marked before. */
    synchronized boolean mark(String kind, String uid, String id) throws IOException {
        if (marked(kind, uid, id)) return false;
        marks.add(row(MARK, kind, uid, id));
        save("marks.tsv", MARK, marks);
        return true;
    }

    /**
     * A moderator's edit of video rid (delvideo, pickring with the list, setvideoinfo with the
     * category), kept as a mark whose uid field holds the value; the last edit of a kind wins.
     */
    synchronized void editVideo(String kind, String rid, String value) throws IOException {
        marks.removeIf(m -> m.get("kind").equals(kind) && m.get("id").equals(rid));
        mark(kind, value, rid);
        applyVideoEdit(kind, rid, value);
    }

    private void applyVideoEdit(String kind, String rid, String value) {
        Map<String, String> v = find(videos, "rid", rid);
        if (v == null) return;
        if ("delvideo".equals(kind)) videos.remove(v);
        else if ("pickring".equals(kind)) v.put("newhot", value);
        else if ("setvideoinfo".equals(kind)) v.put("cate", value);
    }

    /** Takes back uid's mark of id. */
    synchronized void unmark(String kind, String uid, String id) throws IOException {
        marks.removeIf(m -> m.get("kind").equals(kind) && m.get("uid").equals(uid) && m.get("id").equals(id));
        save("marks.tsv", MARK, marks);
    }

    /** uid's points: those added, less those given. */
    synchronized int balance(String uid) {
        int n = 0;
        for (Map<String, String> r : scores) {
            if (r.get("uid").equals(uid)) n += (r.get("tuid").isEmpty() ? 1 : -1) * Integer.parseInt(r.get("score"));
        }
        return n;
    }

    /** Adds score points to uid's balance (tuid empty), or gives them to tuid in room; false when uid has too few. */
    synchronized boolean addScore(String uid, String tuid, String room, int score) throws IOException {
        if (!tuid.isEmpty() && balance(uid) < score) return false;
        scores.add(row(SCORE, uid, tuid, room, String.valueOf(score)));
        save("scores.tsv", SCORE, scores);
        return true;
    }

    /** Keeps a member's request to moderate a room (runtime/admin_requests.tsv); false when already asked. */
    synchronized boolean addAdminRequest(String room, String txid, String reason) throws IOException {
        List<Map<String, String>> all = read(new File(runtime, "admin_requests.tsv"));
        for (Map<String, String> r : all) {
            if (r.get("room").equals(room) && r.get("txid").equals(txid)) return false;
        }
        all.add(row(ADMIN_REQUEST, room, txid, reason));
        save("admin_requests.tsv", ADMIN_REQUEST, all);
        return true;
    }

    /** Keeps a user's feedback (runtime/feedback.tsv). */
    synchronized void addFeedback(Map<String, String> f) throws IOException {
        List<Map<String, String>> all = read(new File(runtime, "feedback.tsv"));
        f.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        all.add(f);
        save("feedback.tsv", FEEDBACK, all);
    }

    /** Keeps the code last sent to phone. */
    synchronized void setSmsCode(String phone, String code) throws IOException {
        smsCodes.removeIf(c -> c.get("phone").equals(phone));
        smsCodes.add(row(SMS, phone, code));
        save("sms.tsv", SMS, smsCodes);
    }

    synchronized void clearRuntime() throws IOException {
        deleteRuntimeFiles();
        readUsers();
        smsCodes.clear();
        marks.clear();
        scores.clear();
        productions.clear();
        favourites.clear();
        comments.clear();
        marks.clear();
        videoFavourites.clear();
        videos.clear();
        videos.addAll(read(new File(dir, "videos.tsv")));
        messages.clear();
        messages.addAll(read(new File(dir, "messages.tsv")));
        lastRid = 0;
        for (Map<String, String> g : rings) lastRid = Math.max(lastRid, Long.parseLong(g.get("rid")));
        for (Map<String, String> v : videos) lastRid = Math.max(lastRid, Long.parseLong(v.get("rid")));
    }

    /** A file of the cloud storage of users' uploads: runtime/uploads/<folder>/<name>. */
    File upload(String folder, String name) {
        return new File(new File(new File(runtime, "uploads"), folder), name);
    }

    synchronized void saveUpload(String folder, String name, byte[] data) throws IOException {
        File f = upload(folder, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private void deleteRuntimeFiles() throws IOException {
        for (String f : new String[] {"productions.tsv", "favourites.tsv", "comments.tsv", "rid.txt",
                "videofavourites.tsv", "messages.tsv", "users.tsv", "follows.tsv", "sms.tsv", "feedback.tsv", "marks.tsv",
                "videos.tsv", "scores.tsv"}) {
            Files.deleteIfExists(new File(runtime, f).toPath());
        }
        deleteTree(new File(runtime, "uploads"));
    }

    private static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        Files.deleteIfExists(f.toPath());
    }

    // ---- tab-separated files; values escape tab, newline and backslash

    static Map<String, String> row(String[] cols, String... values) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < cols.length; i++) r.put(cols[i], i < values.length && values[i] != null ? values[i] : "");
        return r;
    }

    void save(String name, String[] cols, List<Map<String, String>> rows) throws IOException {
        StringBuilder sb = new StringBuilder(String.join("\t", cols)).append('\n');
        for (Map<String, String> r : rows) {
            for (int i = 0; i < cols.length; i++) {
                String v = r.getOrDefault(cols[i], "");
                sb.append(i > 0 ? "\t" : "").append(v.replace("\\", "\\\\").replace("\t", "\\t")
                        .replace("\n", "\\n").replace("\r", "\\r"));
            }
            sb.append('\n');
        }
        write(name, sb.toString());
    }

    private void write(String name, String text) throws IOException {
        runtime.mkdirs();
        File tmp = new File(runtime, name + ".tmp");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(runtime, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static List<Map<String, String>> read(File f) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!f.isFile()) return rows;
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        String[] cols = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] v = line.split("\t", -1);
            for (int j = 0; j < v.length; j++) v[j] = unescape(v[j]);
            rows.add(row(cols, v));
        }
        return rows;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                c = n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}

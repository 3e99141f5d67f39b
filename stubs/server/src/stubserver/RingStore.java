// Stand-in for the app's backend server: its data. Reads rings, lists and users from the
// tab-separated files in stubs/server/data/ (first line: column names) and keeps what the app
// writes (uploaded rings, favourites, comments, the ring id counter) in data/runtime/, so that
// it survives a restart. Each row is a map from column name to value.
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
    static final String[] PRODUCTION = {"rid", "name", "artist", "duration", "date", "url", "uid", "head_url", "tags"};
    private static final String[] FAVOURITE = {"uid", "rid"};
    private static final String[] COMMENT = {"cid", "rid", "uid", "name", "head_url", "comment", "createtime",
            "tcid", "tuid", "tname", "tcomment"};

    final File dir;
    private final File runtime;
    final List<Map<String, String>> rings, lists, users;        // read-only data
    final List<Map<String, String>> productions, favourites, comments;  // oldest first
    private long lastRid;

    RingStore(File dir, boolean fresh) throws IOException {
        this.dir = dir;
        runtime = new File(dir, "runtime");
        rings = read(new File(dir, "rings.tsv"));
        lists = read(new File(dir, "lists.tsv"));
        users = read(new File(dir, "users.txt"));
        if (fresh) deleteRuntimeFiles();
        productions = read(new File(runtime, "productions.tsv"));
        favourites = read(new File(runtime, "favourites.tsv"));
        comments = read(new File(runtime, "comments.tsv"));
        File counter = new File(runtime, "rid.txt");
        if (counter.isFile()) {
            lastRid = Long.parseLong(new String(Files.readAllBytes(counter.toPath()), StandardCharsets.UTF_8).trim());
        }
        for (Map<String, String> g : allRings()) lastRid = Math.max(lastRid, Long.parseLong(g.get("rid")));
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

    synchronized void setFavourite(String uid, String rid, boolean on) throws IOException {
        favourites.removeIf(f -> f.get("uid").equals(uid) && f.get("rid").equals(rid));
        if (on) favourites.add(row(FAVOURITE, uid, rid));
        save("favourites.tsv", FAVOURITE, favourites);
    }

    /** Adds a comment (keys rid, uid, comment, tcid, tuid, tcomment) and gives it its cid. */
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

    synchronized void clearRuntime() throws IOException {
        deleteRuntimeFiles();
        productions.clear();
        favourites.clear();
        comments.clear();
        lastRid = 0;
        for (Map<String, String> g : rings) lastRid = Math.max(lastRid, Long.parseLong(g.get("rid")));
    }

    private void deleteRuntimeFiles() throws IOException {
        for (String f : new String[] {"productions.tsv", "favourites.tsv", "comments.tsv", "rid.txt"}) {
            Files.deleteIfExists(new File(runtime, f).toPath());
        }
    }

    // ---- tab-separated files; values escape tab, newline and backslash

    static Map<String, String> row(String[] cols, String... values) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < cols.length; i++) r.put(cols[i], i < values.length && values[i] != null ? values[i] : "");
        return r;
    }

    private void save(String name, String[] cols, List<Map<String, String>> rows) throws IOException {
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

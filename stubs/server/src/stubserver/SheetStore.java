// Stand-in for the app's backend server: its ring sheets (铃单). Reads the sheets, the sheet
// square's tabs and the room tags from stubs/server/data/ (sheets.tsv, sheet_squares.tsv,
// room_tags.tsv; the sheet tags are the ring tags of tags.tsv) and keeps what the app changes (the
// sheets once changed, and users' favourite sheets) in data/runtime/. Answers the sheet commands
// with the JSON objects the app's parsers read.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SheetStore {
    private static final String[] SHEET = {"sheetId", "title", "uid", "desc", "sheetImg", "bgImg", "roomId", "roomImg",
            "isPrivate", "playCount", "favCount", "createTime", "updateTime", "type", "tags", "rids", "squares", "hidden"};
    private static final String[] FAVOURITE = {"uid", "sheetId"};
    private static final String SHEETS_FILE = "sheets.tsv";
    private static final String FAVOURITES_FILE = "sheetfavourites.tsv";

    private final RingStore store;
    private final List<Map<String, String>> squares, roomTags;
    private static final int DAILY_SIZE = 10;
    private final List<Map<String, String>> sheets = new ArrayList<>();      // runtime copy once changed
    private final List<Map<String, String>> favourites = new ArrayList<>();  // oldest first

    SheetStore(RingStore store, boolean fresh) throws IOException {
        this.store = store;
        squares = RingStore.read(new File(store.dir, "sheet_squares.tsv"));
        roomTags = RingStore.read(new File(store.dir, "room_tags.tsv"));
        if (fresh) deleteRuntimeFiles();
        load();
    }

    private void load() throws IOException {
        File changed = new File(store.dir, "runtime/" + SHEETS_FILE);
        sheets.clear();
        sheets.addAll(RingStore.read(changed.isFile() ? changed : new File(store.dir, SHEETS_FILE)));
        favourites.clear();
        favourites.addAll(RingStore.read(new File(store.dir, "runtime/" + FAVOURITES_FILE)));
    }

    /** Back to the data files' sheets, no favourites. */
    synchronized void clearRuntime() throws IOException {
        deleteRuntimeFiles();
        load();
    }

    private void deleteRuntimeFiles() throws IOException {
        Files.deleteIfExists(new File(store.dir, "runtime/" + SHEETS_FILE).toPath());
        Files.deleteIfExists(new File(store.dir, "runtime/" + FAVOURITES_FILE).toPath());
    }

    // ---- commands; p holds the query parameters and the POST body's (uid: the body's, when it has one)

    /** getRingSheetList {uid, sheetType all|mine|favorite}: the user's created and favourite sheets. */
    synchronized String userSheets(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        String type = p.getOrDefault("sheetType", "all");
        List<String> created = new ArrayList<>();
        List<String> favourite = new ArrayList<>();
        for (Map<String, String> s : sheets) {
            if (uid.equals(s.get("uid"))) created.add(sheetJson(s));
        }
        for (Map<String, String> f : RingStore.newestWith(favourites, "uid", uid)) {
            Map<String, String> s = RingStore.find(sheets, "sheetId", f.get("sheetId"));
            if (s != null && !"1".equals(s.get("hidden"))) favourite.add(sheetJson(s));
        }
        StringBuilder sb = new StringBuilder("{\"resCode\":0");
        if (!"favorite".equals(type)) sb.append(",\"createList\":[").append(String.join(",", created)).append(']');
        if (!"mine".equals(type)) sb.append(",\"favoriteList\":[").append(String.join(",", favourite)).append(']');
        return sb.append('}').toString();
    }

    /**
     * createRingSheet {uid, title, isPrivate[, room]}: a new empty sheet of the user; a public one joins the
     * square's first tab; with room=1 it is a listen-together room, whose IM group is room_<sheetId>, one a user.
     */
    synchronized String create(Map<String, String> p) throws IOException {
        String uid = p.getOrDefault("uid", "");
        String title = p.getOrDefault("title", "").trim();
        if (uid.isEmpty()) return fail(2, "请先登录");
        if (title.isEmpty()) return fail(1, "标题不能为空");
        long id = 0;
        for (Map<String, String> s : sheets) id = Math.max(id, number(s.get("sheetId")));
        boolean isPrivate = "true".equals(p.get("isPrivate"));
        String now = String.valueOf(System.currentTimeMillis());
        String square = isPrivate || squares.isEmpty() ? "" : squares.get(0).get("listId");
        String room = "1".equals(p.get("room")) ? "room_" + (id + 1) : "";
        for (Map<String, String> s : sheets) {
            if (!room.isEmpty() && uid.equals(s.get("uid")) && !s.getOrDefault("roomId", "").isEmpty()) return fail(3, "每位用户只能创建一个‘一起听’");
        }
        sheets.add(RingStore.row(SHEET, String.valueOf(id + 1), title, uid, "", "", "", room, "", isPrivate ? "1" : "",
                "0", "0", now, now, "0", "", "", square, ""));
        saveSheets();
        return "{\"resCode\":0,\"sheetId\":" + (id + 1) + ",\"roomId\":\"" + room + "\"}";
    }

    /**
     * getRingSheetDetail {sheetId[, type]}: the sheet and its rings (ring objects made by ringJson).
     * Type 2 is the daily recommend: the recommend sheet with DAILY_SIZE rings picked by the day.
     */
    synchronized String detail(Map<String, String> p, RingJson ringJson) {
        Map<String, String> s = "2".equals(p.get("type"))
                ? RingStore.find(sheets, "type", "2") : RingStore.find(sheets, "sheetId", p.getOrDefault("sheetId", ""));
        if (s == null) return fail(1, "铃单不存在");
        if ("2".equals(p.get("type"))) {
            List<Map<String, String>> all = store.allRings();
            List<String> rids = new ArrayList<>();
            int day = (int) (System.currentTimeMillis() / 86400000L);
            for (int i = 0; i < Math.min(DAILY_SIZE, all.size()); i++) rids.add(all.get((day * DAILY_SIZE + i) % all.size()).get("rid"));
            s = new LinkedHashMap<>(s);
            s.put("rids", String.join(",", rids));
        }
        List<String> rings = new ArrayList<>();
        for (Map<String, String> g : ringsOf(s)) rings.add(ringJson.of(g));
        return "{\"resCode\":0,\"info\":" + sheetJson(s) + ",\"list\":[" + String.join(",", rings) + "]}";
    }

    /**
     * ringSheetAddRing {uid, sheetId, rids, order}: the owner adds the rings at the front in their
     * order, as the sheet page shows them (order 0), or saves the sheet's whole ring list in this
     * order (order 1). Unknown rings and rings already in the sheet are left out.
     */
    synchronized String addRings(Map<String, String> p) throws IOException {
        Map<String, String> s = ownSheet(p);
        if (s == null) return fail(1, "只能修改自己的铃单");
        List<String> old = "1".equals(p.get("order")) ? new ArrayList<String>() : ids(s.get("rids"));
        List<String> rids = new ArrayList<>();
        for (String rid : ids(p.get("rids"))) {
            if (store.ring(rid) != null && !rids.contains(rid) && !old.contains(rid)) rids.add(rid);
        }
        rids.addAll(old);
        s.put("rids", String.join(",", rids));
        touch(s);
        return "{\"resCode\":0,\"ringCount\":" + rids.size() + "}";
    }

    /** delRingFromSheet {uid, sheetId, rids}: the owner removes the rings. */
    synchronized String removeRings(Map<String, String> p) throws IOException {
        Map<String, String> s = ownSheet(p);
        if (s == null) return fail(1, "只能修改自己的铃单");
        List<String> rids = ids(s.get("rids"));
        rids.removeAll(ids(p.get("rids")));
        s.put("rids", String.join(",", rids));
        touch(s);
        return "{\"resCode\":0,\"ringCount\":" + rids.size() + "}";
    }

    /** editRingSheetInfo {uid, sheetId, title, desc, tags, sheetImg, roomImg}: an empty image keeps the old one. */
    synchronized String edit(Map<String, String> p) throws IOException {
        Map<String, String> s = ownSheet(p);
        if (s == null) return fail(1, "只能修改自己的铃单");
        String title = p.getOrDefault("title", "").trim();
        if (title.isEmpty()) return fail(2, "标题不能为空");
        s.put("title", title);
        s.put("desc", p.getOrDefault("desc", ""));
        s.put("tags", p.getOrDefault("tags", ""));
        if (!p.getOrDefault("sheetImg", "").isEmpty()) s.put("sheetImg", p.get("sheetImg"));
        if (!p.getOrDefault("roomImg", "").isEmpty()) s.put("roomImg", p.get("roomImg"));
        touch(s);
        return "{\"resCode\":0}";
    }

    /** deleteRingSheets {uid, sheetType mine|favorite, sheetIds}: deletes own sheets, or unfavourites. */
    synchronized String delete(Map<String, String> p) throws IOException {
        String uid = p.getOrDefault("uid", "");
        List<String> ids = ids(p.get("sheetIds"));
        if ("mine".equals(p.get("sheetType"))) {
            sheets.removeIf(s -> ids.contains(s.get("sheetId")) && uid.equals(s.get("uid")));
            favourites.removeIf(f -> ids.contains(f.get("sheetId")) && RingStore.find(sheets, "sheetId", f.get("sheetId")) == null);
            saveSheets();
        } else {
            favourites.removeIf(f -> uid.equals(f.get("uid")) && ids.contains(f.get("sheetId")));
        }
        saveFavourites();
        return "{\"resCode\":0}";
    }

    /** favRingSheet {uid, sheetId}: the user favourites the sheet. */
    synchronized String favourite(Map<String, String> p) throws IOException {
        String uid = p.getOrDefault("uid", "");
        Map<String, String> s = RingStore.find(sheets, "sheetId", p.getOrDefault("sheetId", ""));
        if (s == null || "1".equals(s.get("hidden"))) return fail(1, "铃单不存在");
        if (uid.isEmpty()) return fail(2, "请先登录");
        boolean had = favourites.removeIf(f -> uid.equals(f.get("uid")) && s.get("sheetId").equals(f.get("sheetId")));
        favourites.add(RingStore.row(FAVOURITE, uid, s.get("sheetId")));
        if (!had) {
            s.put("favCount", String.valueOf(number(s.get("favCount")) + 1));
            saveSheets();
        }
        saveFavourites();
        return "{\"resCode\":0,\"favCount\":" + s.get("favCount") + "}";
    }

    /** hideringsheet &sheetId: hides the sheet from the square and the search; "success". */
    synchronized String hide(Map<String, String> p) throws IOException {
        Map<String, String> s = RingStore.find(sheets, "sheetId", p.getOrDefault("sheetId", ""));
        if (s == null) return "fail";
        s.put("hidden", "1");
        saveSheets();
        return "success";
    }

    /** getRankSheetList: the rank sheets (type 1). */
    synchronized String rankSheets() {
        List<Map<String, String>> all = RingStore.having(visibleSheets(), "type", "1");
        return page(new StringBuilder("{\"resCode\":0"), all, new LinkedHashMap<String, String>());
    }

    /** getListTopSheets {tagId | sheetListIdv2 | sheetListId, page, pageSize}: a tag's public sheets, or a square tab's. */
    synchronized String listTopSheets(Map<String, String> p) {
        String tagId = p.getOrDefault("tagId", "");
        String listId = p.getOrDefault("sheetListIdv2", p.getOrDefault("sheetListId", ""));
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> s : visibleSheets()) {
            if (!tagId.isEmpty() ? ids(s.get("tags")).contains(tagId) : ids(s.get("squares")).contains(listId)) all.add(s);
        }
        return page(new StringBuilder("{\"resCode\":0"), all, p);
    }

    /** getSquareSheetList {listId?, page, pageSize}: a tab's public sheets; without listId the tabs and the first tab's. */
    synchronized String square(Map<String, String> p) {
        boolean withTabs = p.getOrDefault("listId", "").isEmpty();
        String listId = withTabs ? (squares.isEmpty() ? "" : squares.get(0).get("listId")) : p.get("listId");
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> s : visibleSheets()) {
            if (ids(s.get("squares")).contains(listId)) all.add(s);
        }
        StringBuilder sb = new StringBuilder("{\"resCode\":0");
        if (withTabs) {
            List<String> tabs = new ArrayList<>();
            for (Map<String, String> t : squares) {
                tabs.add("{\"listId\":" + number(t.get("listId")) + ",\"listName\":" + quote(t.get("listName"))
                        + ",\"listType\":" + quote(t.get("listType")) + ",\"spanCount\":" + number(t.get("spanCount")) + "}");
            }
            sb.append(",\"tab\":[").append(String.join(",", tabs)).append(']');
        }
        return page(sb, all, p);
    }

    /** searchSheetList {keyword, page, pageSize}: public sheets whose title or description holds the keyword. */
    synchronized String search(Map<String, String> p) {
        String k = p.getOrDefault("keyword", "").trim().toLowerCase();
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> s : visibleSheets()) {
            String text = s.get("title").toLowerCase() + "\n" + s.get("desc").toLowerCase();
            if (!k.isEmpty() && text.contains(k)) all.add(s);
        }
        return page(new StringBuilder("{\"resCode\":0"), all, p);
    }

    /** getSheetTagList [&tagtype=room]: the sheet tags (the ring tags with an id of 0 or more), or the room tags. */
    String tags(Map<String, String> p) {
        List<String> items = new ArrayList<>();
        if ("room".equals(p.get("tagtype"))) {
            for (Map<String, String> t : roomTags) {
                items.add("{\"id\":" + number(t.get("id")) + ",\"name\":" + quote(t.get("name")) + ",\"cate\":\"room\"}");
            }
        } else {
            for (Map<String, String> t : store.tags) {
                if (number(t.get("id")) < 0) continue;
                items.add("{\"id\":" + number(t.get("id")) + ",\"name\":" + quote(t.get("name"))
                        + ",\"cate\":" + quote(t.getOrDefault("tag", "")) + "}");
            }
        }
        return "{\"resCode\":0,\"tags\":[" + String.join(",", items) + "]}";
    }

    // ---- helpers

    /** A ring as the JSON object the app's sheet parser reads. */
    interface RingJson {
        String of(Map<String, String> ring);
    }

    private List<Map<String, String>> visibleSheets() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> s : sheets) {
            if (!"1".equals(s.get("hidden")) && !"1".equals(s.get("isPrivate"))) out.add(s);
        }
        return out;
    }

    /** The sheet of p's sheetId when p's uid owns it, else null. */
    private Map<String, String> ownSheet(Map<String, String> p) {
        Map<String, String> s = RingStore.find(sheets, "sheetId", p.getOrDefault("sheetId", ""));
        return s != null && s.get("uid").equals(p.getOrDefault("uid", "")) ? s : null;
    }

    private List<Map<String, String>> ringsOf(Map<String, String> s) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String rid : ids(s.get("rids"))) {
            Map<String, String> g = store.ring(rid);
            if (g != null) out.add(g);
        }
        return out;
    }

    private String page(StringBuilder sb, List<Map<String, String>> all, Map<String, String> p) {
        long page = Math.max(0, number(p.get("page")));
        long size = Math.max(1, p.containsKey("pageSize") ? number(p.get("pageSize")) : 30);
        int from = (int) Math.min(all.size(), page * size);
        int to = (int) Math.min(all.size(), from + size);
        List<String> items = new ArrayList<>();
        for (Map<String, String> s : all.subList(from, to)) items.add(sheetJson(s));
        return sb.append(",\"list\":[").append(String.join(",", items)).append("],\"hasMore\":")
                .append(to < all.size()).append('}').toString();
    }

    private String sheetJson(Map<String, String> s) {
        Map<String, String> u = RingStore.find(store.users, "uid", s.get("uid"));
        List<Map<String, String>> rings = ringsOf(s);
        List<String> topNames = new ArrayList<>();
        for (Map<String, String> g : rings.subList(0, Math.min(3, rings.size()))) topNames.add(quote(g.get("name")));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("sheetId", number(s.get("sheetId")));
        o.put("title", s.get("title"));
        o.put("desc", s.get("desc"));
        o.put("uid", s.get("uid"));
        o.put("authorName", u == null ? "" : u.get("userName"));
        o.put("authorImg", u == null ? "" : u.get("headUrl"));
        o.put("sheetImg", s.get("sheetImg"));
        o.put("bgImg", s.get("bgImg"));
        o.put("roomId", s.get("roomId"));
        o.put("roomImg", s.get("roomImg"));
        o.put("isPrivate", "1".equals(s.get("isPrivate")));
        o.put("ringCount", rings.size());
        o.put("playCount", number(s.get("playCount")));
        o.put("favCount", number(s.get("favCount")));
        o.put("createTime", number(s.get("createTime")));
        // updateTime in seconds, as the rank page reads it; createTime in ms
        o.put("updateTime", (s.getOrDefault("updateTime", "").isEmpty() ? number(s.get("createTime")) : number(s.get("updateTime"))) / 1000);
        o.put("type", number(s.get("type")));
        o.put("online", 0);
        o.put("ownerOnline", false);
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : o.entrySet()) {
            Object v = e.getValue();
            sb.append(quote(e.getKey())).append(':')
                    .append(v instanceof Number || v instanceof Boolean ? v.toString() : quote(String.valueOf(v))).append(',');
        }
        sb.append("\"tags\":[").append(String.join(",", ids(s.get("tags")))).append("],");
        sb.append("\"topNameList\":[").append(String.join(",", topNames)).append("]}");
        return sb.toString();
    }

    private void touch(Map<String, String> s) throws IOException {
        s.put("updateTime", String.valueOf(System.currentTimeMillis()));
        saveSheets();
    }

    private void saveSheets() throws IOException {
        store.save(SHEETS_FILE, SHEET, sheets);
    }

    private void saveFavourites() throws IOException {
        store.save(FAVOURITES_FILE, FAVOURITE, favourites);
    }

    private static String fail(int code, String msg) {
        return "{\"resCode\":" + code + ",\"resMsg\":" + quote(msg) + "}";
    }

    /** The comma-separated ids of a column or of a JSON array parameter (numbers), in order. */
    private static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String id : s.split(",")) {
            String t = id.trim();
            if (t.matches("-?\\d+")) out.add(t);
        }
        return out;
    }

    private static long number(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}

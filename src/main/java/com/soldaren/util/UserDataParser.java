package com.soldaren.util;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SessionData;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.VideoTabBean;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.SearchHistory;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ui.sheet.square.SheetListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the server's answers and the app's own ring files. XML lists: a root element (its
 * "hasmore" attribute is 1 while more pages follow, "total" the size of the whole list,
 * "hasletters" 1 when unread letters wait) with one element per item, whose attributes carry the
 * item's fields: "ring" (rings, videos, feed news), "comment". JSON answers: {"result":"success",
 * "hasmore":0|1, "list":[…]} for users, artists and collections, keys named as the beans' fields;
 * sheets and sheet details with "resCode":0.
 */
public class UserDataParser {

    private static final String TAG = "UserDataParser";
    private static final Pattern TOTAL = Pattern.compile("<\\w+[^>]*?\\stotal=\"(\\d+)\"");

    /** A ring list from a stream, or null when it is no such XML. */
    public static ListContent<RingData> parseListContent(InputStream in) {
        try {
            Element root = parseXml(in);
            ListContent<RingData> content = new ListContent<>();
            content.hasMore = "1".equals(root.getAttribute("hasmore"));
            content.hasLetters = "1".equals(root.getAttribute("hasletters"));
            NodeList rings = root.getElementsByTagName("ring");
            for (int i = 0; i < rings.getLength(); i++) {
                content.data.add(parseRing(xmlAttrs(rings.item(i).getAttributes())));
            }
            return content;
        } catch (Exception e) {
            Logger.warn(TAG, "not a ring list: " + e);
            return null;
        }
    }

    /** A ring list saved in a file. */
    public static ListContent<RingData> parse(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return parseListContent(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The "total" attribute of an XML list's root: how many items all its pages hold; 0 if absent. */
    public static int parseListTotal(String xml) {
        Matcher m = TOTAL.matcher(xml == null ? "" : xml);
        return m.find() ? DateUtils2.parseInt(m.group(1), 0) : 0;
    }

    /**
     * A comment list from a stream, or null when it is no such XML. Lyrics sent for the ring
     * (islyric 1) are kept only with withLyrics; a comment's "hint" (the heading of the group it
     * starts, e.g. the hot or the newest comments) is kept only with withHints.
     */
    public static ListContent<CommentData> parseCommentList(InputStream in, boolean withLyrics, boolean withHints) {
        try {
            Element root = parseXml(in);
            ListContent<CommentData> content = new ListContent<>();
            content.hasMore = "1".equals(root.getAttribute("hasmore"));
            NodeList comments = root.getElementsByTagName("comment");
            for (int i = 0; i < comments.getLength(); i++) {
                Attrs a = xmlAttrs(comments.item(i).getAttributes());
                CommentData c = new CommentData();
                c.cid = a.get("cid");
                c.rid = a.get("rid");
                c.uid = a.get("uid");
                c.ruid = a.get("ruid");
                c.ddid = a.get("ddid");
                c.name = a.get("name");
                c.head_url = a.get("head_url");
                c.comment = a.get("comment");
                c.createtime = a.get("createtime");
                c.upvote = a.getInt("upvote");
                c.reply = a.getInt("reply");
                c.islyric = a.getInt("islyric");
                c.lyricok = a.getInt("lyricok");
                c.hasmoreLyric = a.getInt("hasmoreLyric");
                c.songname = a.get("songname");
                c.artist = a.get("artist");
                c.tcid = a.get("tcid");
                c.tuid = a.get("tuid");
                c.tname = a.get("tname");
                c.tcomment = a.get("tcomment");
                if (withHints) {
                    c.catetoryHint = a.get("hint");
                }
                if (c.islyric == 1 && !withLyrics) {
                    continue;
                }
                content.data.add(c);
            }
            return content;
        } catch (Exception e) {
            Logger.warn(TAG, "not a comment list: " + e);
            return null;
        }
    }

    /**
     * The news of followed users from a stream: one "ring" element each, with the ring's fields
     * and the news' own (feedtype "ring" or "comment", desc, comment, tcomment …); null when it
     * is no such XML.
     */
    public static ListContent<MessageData> parseFeedList(InputStream in) {
        try {
            Element root = parseXml(in);
            ListContent<MessageData> content = new ListContent<>();
            content.hasMore = "1".equals(root.getAttribute("hasmore"));
            content.hasLetters = "1".equals(root.getAttribute("hasletters"));
            NodeList feeds = root.getElementsByTagName("ring");
            for (int i = 0; i < feeds.getLength(); i++) {
                Attrs a = xmlAttrs(feeds.item(i).getAttributes());
                MessageData m = new MessageData();
                m.name = a.get("name");
                m.uid = a.get("uid");
                m.artist = a.get("artist");
                m.duration = a.getInt("duration");
                m.head_url = a.get("head_url");
                m.hurl = a.get("hurl");
                m.lurl = a.get("lurl");
                m.lbr = a.get("lbr");
                m.hbr = a.get("hbr");
                m.date = a.get("date");
                m.rid = a.get("rid");
                m.desc = a.get("desc");
                m.feedtype = a.get("feedtype");
                m.ruid = a.get("ruid");
                m.tuid = a.get("tuid");
                m.ddid = a.get("ddid");
                m.tcid = a.get("tcid");
                m.cid = a.get("cid");
                m.comment = a.get("comment");
                m.tcomment = a.get("tcomment");
                m.createtime = a.get("createtime");
                m.upvote = a.getInt("upvote");
                content.data.add(m);
            }
            return content;
        } catch (Exception e) {
            Logger.warn(TAG, "not a feed list: " + e);
            return null;
        }
    }

    // ---- users

    /** A user's profile from getuserinfo, or null when the answer is no success. */
    public static UserData parseUserData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("result") && !"success".equalsIgnoreCase(obj.optString("result"))) {
                Logger.warn(TAG, "user info: " + obj.optString("msg"));
                return null;
            }
            return parseUser(obj);
        } catch (JSONException | RuntimeException e) {
            Logger.warn(TAG, "not a user: " + e);
            return null;
        }
    }

    /** Users from a JSON array; an empty list for null. */
    public static ArrayList<UserData> parseUserList(JSONArray array) {
        ArrayList<UserData> users = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                users.add(parseUser(obj));
            }
        }
        return users;
    }

    /** A page of a user list ({"result":"success","hasmore":..,"list":[…]}), or null. */
    public static ListContent<UserData> parseUserListContent(String json) {
        JSONObject root = successObject(json);
        if (root == null) {
            return null;
        }
        ListContent<UserData> content = new ListContent<>();
        content.data.addAll(parseUserList(root.optJSONArray("list")));
        content.hasMore = root.optInt("hasmore") == 1;
        return content;
    }

    private static UserData parseUser(JSONObject o) {
        UserData u = new UserData();
        u.userName = o.optString("userName", "");
        u.headUrl = o.optString("headUrl", "");
        u.uid = o.optString("uid", "");
        u.sex = o.optString("sex", "");
        u.bgurl = o.optString("bgurl", "");
        u.intro = o.optString("intro", "");
        u.ddid = o.optString("ddid", "");
        u.followed = bool(o, "followed");
        u.ringsNum = o.optInt("ringsNum");
        u.followerNum = o.optInt("followerNum");
        u.followingNum = o.optInt("followingNum");
        u.uploadEnable = o.optInt("uploadEnable");
        u.isSuperUser = o.optInt("isSuperUser");
        u.illegal = o.optInt("illegal");
        u.phone = o.optString("phone", "");
        u.followings = o.optString("followings", "");
        u.mood = o.optString("mood", "");
        u.horoscope = o.optString("horoscope", "");
        u.area = o.optString("area", "");
        u.following = bool(o, "following");
        u.level = o.optInt("level");
        u.verify = o.optInt("verify");
        return u;
    }

    /** A page of the hot singers, or null. */
    public static ListContent<ArtistData> parseArtistList(String json) {
        JSONObject root = successObject(json);
        if (root == null) {
            return null;
        }
        ListContent<ArtistData> content = new ListContent<>();
        JSONArray list = root.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            ArtistData a = new ArtistData();
            a.id = o.optString("id", "");
            a.name = o.optString("name", "");
            a.pic = o.optString("pic", "");
            a.work = o.optString("work", "");
            a.sale = o.optInt("sale");
            content.data.add(a);
        }
        content.hasMore = root.optInt("hasmore") == 1;
        return content;
    }

    /** A page of the collections, or null. */
    public static ListContent<CollectData> parseCollectList(String json) {
        JSONObject root = successObject(json);
        if (root == null) {
            return null;
        }
        ListContent<CollectData> content = new ListContent<>();
        JSONArray list = root.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            CollectData c = new CollectData();
            c.id = o.optString("id", "");
            c.title = o.optString("title", "");
            c.pic = o.optString("pic", "");
            c.content = o.optString("content", "");
            c.favNum = o.optString("favNum", "");
            content.data.add(c);
        }
        content.hasMore = root.optInt("hasmore") == 1;
        return content;
    }

    // ---- private letters

    /**
     * A page of letter conversations, or null: each {"lastmsg","modifytime","count","uid1":{..},
     * "uid2":{..}}, the two sides as {"uid","name","headurl","hasletters"}.
     */
    public static ListContent<SessionData> parseSessionList(String json) {
        JSONObject root = successObject(json);
        if (root == null) {
            return null;
        }
        ListContent<SessionData> content = new ListContent<>();
        JSONArray list = root.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            SessionData s = new SessionData();
            s.lastmsg = o.optString("lastmsg", "");
            s.modifytime = o.optString("modifytime", "");
            s.count = o.optInt("count");
            s.uid1 = sessionSide(s, o.optJSONObject("uid1"));
            s.uid2 = sessionSide(s, o.optJSONObject("uid2"));
            content.data.add(s);
        }
        content.hasMore = root.optInt("hasmore") == 1;
        return content;
    }

    private static SessionData.Info sessionSide(SessionData session, JSONObject o) {
        if (o == null) {
            return null;
        }
        SessionData.Info info = session.new Info();
        info.uid = o.optString("uid", "");
        info.name = o.optString("name", "");
        info.headurl = o.optString("headurl", "");
        info.hasletters = o.optInt("hasletters");
        return info;
    }

    /**
     * The letters in a JSON object ({"data":[{"uid","username","headurl","tuid","msg","date"}…]},
     * oldest first): an empty list when it holds none, null when it is no JSON object.
     */
    public static ArrayList<ChatData> parseChatList(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ArrayList<ChatData> letters = new ArrayList<>();
            JSONArray data = root.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject o = data.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                ChatData c = new ChatData();
                c.uid = o.optString("uid", "");
                c.username = o.optString("username", "");
                c.headurl = o.optString("headurl", "");
                c.tuid = o.optString("tuid", "");
                c.msg = o.optString("msg", "");
                c.date = o.optString("date", "");
                letters.add(c);
            }
            return letters;
        } catch (JSONException | RuntimeException e) {
            Logger.warn(TAG, "not a letter list: " + e);
            return null;
        }
    }

    // ---- ring sheets

    /**
     * Sheets from a JSON array (keys: sheetId, title, desc, uid, authorName, authorImg, sheetImg,
     * bgImg, roomId, roomImg, isPrivate, ringCount, playCount, favCount, createTime, updateTime,
     * type, tags [ids], topNameList [names], online, ownerOnline); an empty list for null.
     */
    /**
     * The search page's words: {"hot":[{"txt","trend"}],"top":[…],"tag":[{"name","id","cate"}]}; a
     * trend is a signed rank change or "new". Empty lists when the text is no such answer.
     */
    public static SearchHistory.HotKeywordResult parseHotKeywords(String json) {
        List<HotKeywordData> hot = new ArrayList<>();
        List<HotKeywordData> top = new ArrayList<>();
        List<SheetTag> tags = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            parseKeywords(root.optJSONArray("hot"), hot);
            parseKeywords(root.optJSONArray("top"), top);
            JSONArray array = root.optJSONArray("tag");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                tags.add(new SheetTag(o.optLong("id"), o.optString("name"), o.optString("cate")));
            }
        } catch (JSONException | NullPointerException e) {
            Logger.warn(TAG, "not hot keywords: " + e);
        }
        return new SearchHistory.HotKeywordResult(hot, top, tags);
    }

    private static void parseKeywords(JSONArray array, List<HotKeywordData> out) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            HotKeywordData data = new HotKeywordData(o.optString("txt"), 0, 0);
            data.mTrendStr = o.optString("trend");
            if ("new".equals(data.mTrendStr)) {
                data.mNew = 1;
            } else {
                data.mTrend = (int) parseDouble(data.mTrendStr);
            }
            out.add(data);
        }
    }

    public static ArrayList<RingSheetInfo> parseRingSheetList(JSONArray array) {
        ArrayList<RingSheetInfo> sheets = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                sheets.add(parseSheet(o));
            }
        }
        return sheets;
    }

    /** The video home's tabs ([{"name","type","id"}…]); null when there is no array. */
    public static ArrayList<VideoTabBean> parseVideoTabs(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<VideoTabBean> tabs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                tabs.add(new VideoTabBean(o.optString("name"), o.optInt("type"), o.optInt("id")));
            }
        }
        return tabs;
    }

    /** parseRingSheetList. */
    public static ArrayList<RingSheetInfo> parseSheetList(JSONArray array) {
        return parseRingSheetList(array);
    }

    /**
     * A sheet's detail ({"resCode":0,"info":{sheet},"list":[{ring}…]}, a ring's keys being those
     * of the XML ring lists), or null when the answer is none.
     */
    public static RingSheetDetail parseRingSheetDetail(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("resCode", -1) != 0) {
                Logger.warn(TAG, "sheet detail: resCode " + root.optInt("resCode", -1));
                return null;
            }
            RingSheetDetail detail = new RingSheetDetail();
            JSONObject info = root.optJSONObject("info");
            if (info != null) {
                detail.setInfo(parseSheet(info));
            }
            List<RingData> rings = new ArrayList<>();
            JSONArray list = root.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o != null) {
                    rings.add(parseRing(jsonAttrs(o)));
                }
            }
            detail.setList(rings);
            return detail;
        } catch (JSONException | RuntimeException e) {
            Logger.warn(TAG, "not a sheet detail: " + e);
            return null;
        }
    }

    /** The tabs of the sheet square from a JSON array (keys listId, listName, listType, spanCount). */
    public static List<SheetListInfo> parseSheetListInfos(JSONArray array) {
        List<SheetListInfo> tabs = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            SheetListInfo tab = new SheetListInfo(o.optInt("listId"), o.optString("listName", ""),
                    o.optString("listType", SheetListInfo.LIST_TYPE_SHEET_LIST));
            tab.setSpanCount(o.optInt("spanCount", SheetListInfo.DEFAULT_SPAN_COUNT));
            tabs.add(tab);
        }
        return tabs;
    }

    private static RingSheetInfo parseSheet(JSONObject o) {
        RingSheetInfo s = new RingSheetInfo();
        s.setSheetId(o.optLong("sheetId"));
        s.setSheetTitle(o.optString("title", ""));
        s.setSheetDesc(o.optString("desc", ""));
        s.setAuthorId(o.optString("uid", ""));
        s.setAuthorName(o.optString("authorName", ""));
        s.setAuthorImg(o.optString("authorImg", ""));
        s.setCoverImg(o.optString("sheetImg", ""));
        s.setBgImg(o.optString("bgImg", ""));
        s.setRoomId(o.optString("roomId", ""));
        s.setRoomImg(o.optString("roomImg", ""));
        s.setPrivate(bool(o, "isPrivate"));
        s.setRingCount(o.optInt("ringCount"));
        s.setPlayCount(o.optInt("playCount"));
        s.setFavCount(o.optInt("favCount"));
        s.setCreateTime(o.optLong("createTime"));
        s.setUpdateTime(o.optLong("updateTime"));
        s.setType(o.optInt("type", RingSheetInfo.TYPE_NORMAL));
        s.setOnline(o.optInt("online"));
        s.setOwnerOnline(bool(o, "ownerOnline"));
        JSONArray tags = o.optJSONArray("tags");
        if (tags != null) {
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                ids.add(tags.optLong(i));
            }
            s.setTags(ids);
        }
        JSONArray names = o.optJSONArray("topNameList");
        if (names != null) {
            List<String> top = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                top.add(names.optString(i));
            }
            s.setTopNameList(top);
        }
        return s;
    }

    // ---- helpers

    /** The root of an answer that is {"result":"success",…}, else null. */
    private static JSONObject successObject(String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (!"success".equalsIgnoreCase(root.optString("result"))) {
                Logger.warn(TAG, "answer: " + root.optString("result") + " " + root.optString("msg"));
                return null;
            }
            return root;
        } catch (JSONException | RuntimeException e) {
            Logger.warn(TAG, "not a JSON answer: " + e);
            return null;
        }
    }

    /** true for JSON true, 1 or "1". */
    private static boolean bool(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return "1".equals(String.valueOf(v)) || "true".equalsIgnoreCase(String.valueOf(v));
    }

    private static Element parseXml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(in);
        return doc.getDocumentElement();
    }

    /** An item's fields by name: "" when it does not have one. */
    private interface Attrs {
        String get(String name);

        default int getInt(String name) {
            return DateUtils2.parseInt(get(name), 0);
        }
    }

    private static Attrs xmlAttrs(final NamedNodeMap attrs) {
        return name -> CommonUtils.getXmlAttribute(attrs, name);
    }

    private static Attrs jsonAttrs(final JSONObject obj) {
        return name -> obj.isNull(name) ? "" : obj.optString(name, "");
    }

    /** A ring from its fields (the names that the app's ring files and the ring lists use). */
    private static RingData parseRing(Attrs a) {
        RingData ring = new RingData();
        ring.rid = a.get("rid");
        ring.name = a.get("name");
        ring.longName = a.get("longName");
        ring.artist = a.get("artist");
        ring.uid = a.get("uid");
        ring.duration = a.getInt("duration");
        ring.score = a.getInt("score");
        ring.playcnt = a.getInt("playcnt");
        ring.baiduURL = a.get("bdurl");
        ring.setHighAACBitrate(a.getInt("hbr"));
        ring.setHighAACURL(a.get("hurl"));
        ring.setLowAACBitrate(a.getInt("lbr"));
        ring.setLowAACURL(a.get("lurl"));
        ring.setMp3Bitrate(a.getInt("mp3br"));
        ring.setMp3URL(a.get("mp3url"));
        ring.isNew = a.getInt("isnew");
        ring.cid = a.get("cid");
        ring.valid = a.get("valid");
        ring.hasmedia = a.getInt("hasmedia");
        ring.singerId = a.get("singerId");
        ring.ctcid = a.get("ctcidv1");
        ring.ctvalid = a.get("ctvalidv1");
        ring.cthasmedia = a.getInt("cthasmedia");
        ring.ctVip = a.getInt("ctvip");
        ring.ctWavUrl = a.get("wavurl");
        ring.cuvip = a.getInt("cuvip");
        ring.cuftp = a.get("cuftp");
        ring.cucid = a.get("cucid");
        ring.cusid = a.get("cusid");
        ring.cuurl = a.get("cuurl");
        ring.cuvalid = a.get("cuvalid");
        ring.hasshow = a.getInt("hasshow");
        ring.isHot = a.getInt("ishot");
        ring.userHead = a.get("head_url");
        ring.commentNum = a.getInt("comment_num");
        ring.date = a.get("date");
        ring.downQuality = a.getInt("down_quality");
        ring.sheetIds = a.get("sheetIds");
        ring.trend = a.get("trend");
        ring.charge = a.getInt("charge");
        ring.tags = a.get("tags");
        ring.vurl = a.get("vurl");
        ring.vcover = a.get("vcover");
        ring.ringCover = a.get("ringCover");
        ring.vmd5 = a.get("vmd5");
        ring.aspect = parseDouble(a.get("aspect"));
        ring.ddid = a.get("ddid");
        return ring;
    }

    private static double parseDouble(String s) {
        try {
            return StringUtils.isEmpty(s) ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

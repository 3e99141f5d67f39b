package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.room.message.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A live singing room as the room lists give it: id, title, cover, how many are in it, its kind
 * and its owner. Serializable, so it goes to the room screen in an Intent. The room screen asks
 * for its full info (command getroominfo: name, password, the singer on the mic and the song's
 * timer, the vice admins and VIPs, the room's shout gifts) and merges the room state the room
 * server sends.
 */
public class LiveRoom extends BaseRequest {
    private static final long serialVersionUID = 1L;
    public static final String CMD_ROOM_INFO = "getroominfo";

    /** The kinds of rooms, with the value the server sends for each. */
    public enum RoomType {
        Show("show"), Audio("audio"), Video("video"), Multi_Mic("multi_mic");

        private final String value;

        RoomType(String value) {
            this.value = value;
        }

        /** The kind of a server value (any case); an unknown value is an audio room. */
        public static RoomType fromValue(String value) {
            for (RoomType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return Audio;
        }
    }

    public String id;
    public String title;
    public String roomName;
    public String cover;
    public String password;
    public int peopleNum;
    public RoomType roomType = RoomType.Audio;
    public User owner;
    /** The singer on the mic, with the song (mBanzou) being sung. */
    public User anchorUser;
    /** Server times (ms) of the start and the end of the song being sung. */
    public long timerStart;
    public long timerEnd;
    /** The room's shout (HanHua) gifts. */
    public List<GiftInfo> hanHuaGifts = new ArrayList<GiftInfo>();
    private List<String> vices = new ArrayList<String>();
    private List<String> vips = new ArrayList<String>();

    /** Sets where the answer of request() goes; returns this room. */
    public LiveRoom load(JsonResponseListener listener) {
        setListener(listener);
        return this;
    }

    /** Asks the backend for the room's full info; the answer reaches the listener given to load. */
    public void request() {
        send(commandUrl(CMD_ROOM_INFO, "&rid=" + id));
    }

    /** The status of the last room-info answer (STATUS_OK when it was read). */
    public int getStatus() {
        return statusCode;
    }

    /**
     * Fills the room from its JSON object: a room of a list, or a room-info answer (status and
     * the room in "result"). A null object changes nothing.
     */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.has("status")) {
            if (!parseStatus(json)) {
                return;
            }
            json = json.optJSONObject("result");
            if (json == null) {
                return;
            }
        }
        id = json.optString("rid", id);
        title = json.optString("title", title);
        roomName = json.optString("name", roomName != null ? roomName : title);
        cover = json.optString("cover", cover);
        password = json.optString("password", password);
        peopleNum = json.optInt("people", peopleNum);
        if (json.has("roomtype")) {
            roomType = RoomType.fromValue(json.optString("roomtype"));
        }
        JSONObject ownerJson = json.optJSONObject("owner");
        if (ownerJson != null) {
            owner = new User();
            owner.parseUser(ownerJson);
        }
        JSONObject anchorJson = json.optJSONObject("anchor");
        if (anchorJson != null) {
            anchorUser = new User();
            anchorUser.parseUser(anchorJson);
        }
        timerStart = json.optLong("timerstart", timerStart);
        timerEnd = json.optLong("timerend", timerEnd);
        if (json.has("vices")) {
            vices = strings(json.optJSONArray("vices"));
        }
        if (json.has("vips")) {
            vips = strings(json.optJSONArray("vips"));
        }
        JSONArray hanhua = json.optJSONArray("hanhua");
        if (hanhua != null) {
            hanHuaGifts = new ArrayList<GiftInfo>();
            for (int i = 0; i < hanhua.length(); i++) {
                GiftInfo gift = GiftInfo.parse(hanhua.optJSONObject(i));
                if (gift != null) {
                    gift.type = GiftInfo.GiftType.HanHua;
                    hanHuaGifts.add(gift);
                }
            }
        }
    }

    /**
     * Takes what {@code other} (the room state the room server sent) knows into this room; what
     * it leaves empty stays as it was. A null room changes nothing.
     */
    public void merge(LiveRoom other) {
        if (other == null || other == this) {
            return;
        }
        if (!TextUtils.isEmpty(other.id)) id = other.id;
        if (!TextUtils.isEmpty(other.title)) title = other.title;
        if (!TextUtils.isEmpty(other.roomName)) roomName = other.roomName;
        if (!TextUtils.isEmpty(other.cover)) cover = other.cover;
        if (!TextUtils.isEmpty(other.password)) password = other.password;
        if (other.peopleNum > 0) peopleNum = other.peopleNum;
        if (other.roomType != null) roomType = other.roomType;
        if (other.owner != null) owner = other.owner;
        anchorUser = other.anchorUser;
        timerStart = other.timerStart;
        timerEnd = other.timerEnd;
        if (!other.vices.isEmpty()) vices = new ArrayList<String>(other.vices);
        if (!other.vips.isEmpty()) vips = new ArrayList<String>(other.vips);
        if (!other.hanHuaGifts.isEmpty()) hanHuaGifts = new ArrayList<GiftInfo>(other.hanHuaGifts);
    }

    /** Keeps the shown name and the title in step after a change of either. */
    public void refresh() {
        if (TextUtils.isEmpty(roomName)) {
            roomName = title;
        } else {
            title = roomName;
        }
    }

    /** True when {@code uid} is a vice admin of the room. */
    public boolean isVice(String uid) {
        return uid != null && vices.contains(uid);
    }

    /** True when {@code uid} is a VIP of the room. */
    public boolean isVip(String uid) {
        return uid != null && vips.contains(uid);
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i, "");
            if (!value.isEmpty()) {
                list.add(value);
            }
        }
        return list;
    }
}

package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.room.message.User;

import org.json.JSONObject;

/**
 * A live singing room as the room lists give it: id, title, cover, how many are in it, its kind
 * and its owner. Serializable, so it goes to the room screen in an Intent.
 */
public class LiveRoom extends RequestObj {
    private static final long serialVersionUID = 1L;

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
    public String cover;
    public int peopleNum;
    public RoomType roomType = RoomType.Audio;
    public User owner;

    /** Fills the room from its JSON object; a null object changes nothing. */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("rid", id);
        title = json.optString("title", title);
        cover = json.optString("cover", cover);
        peopleNum = json.optInt("people", peopleNum);
        roomType = RoomType.fromValue(json.optString("roomtype"));
        JSONObject ownerJson = json.optJSONObject("owner");
        if (ownerJson != null) {
            owner = new User();
            owner.parseUser(ownerJson);
        }
    }
}

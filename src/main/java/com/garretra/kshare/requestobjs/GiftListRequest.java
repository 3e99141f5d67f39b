package com.garretra.kshare.requestobjs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts one can give in the live rooms, asked from the backend (command getgiftlist, with
 * the room when one is given). Kept in a file once read, hence Serializable.
 */
public class GiftListRequest extends BaseRequest {
    private static final long serialVersionUID = 1L;
    public static final String CMD_GIFT_LIST = "getgiftlist";

    /** What is asked: the list of all gifts. */
    public enum RequestType {
        GiftList
    }

    public final RequestType requestType;
    public final String roomId;
    public List<GiftInfo> gifts = new ArrayList<GiftInfo>();

    public GiftListRequest(RequestType type) {
        this(type, null);
    }

    public GiftListRequest(RequestType type, String roomId) {
        this.requestType = type;
        this.roomId = roomId;
    }

    /** Sends the request; the answer reaches the listener. */
    public void request() {
        send(commandUrl(CMD_GIFT_LIST, roomId == null ? "" : "&rid=" + roomId));
    }

    /** Reads status and gifts of an answer; a failed answer leaves no gifts. */
    public void parse(JSONObject json) {
        gifts = new ArrayList<GiftInfo>();
        if (!parseStatus(json)) {
            return;
        }
        JSONArray list = json.optJSONArray("gifts");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            GiftInfo gift = GiftInfo.parse(list.optJSONObject(i));
            if (gift != null) {
                gifts.add(gift);
            }
        }
    }

    public int getStatus() {
        return statusCode;
    }
}

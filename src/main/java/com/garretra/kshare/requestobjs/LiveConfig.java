package com.garretra.kshare.requestobjs;

import org.json.JSONObject;

/**
 * Where and as whom to join a live room, asked from the backend (command getliveconfig): the
 * room server's host and port, the user id to log in with, and whether gifts play in the
 * middle of the screen (giftFlag "1"). Status 503/533: the user may not enter the room.
 */
public class LiveConfig extends BaseRequest {
    private static final long serialVersionUID = 1L;
    public static final String CMD_LIVE_CONFIG = "getliveconfig";

    public String roomId;
    public String host;
    public int port;
    public String userId;
    public String giftFlag = "0";
    /** The answer's status (STATUS_OK when the room may be joined). */
    public int status = 0;

    public LiveConfig(String roomId) {
        this.roomId = roomId;
    }

    /** Asks for the room's config as the signed-in user (or anonymous); the answer reaches the listener. */
    public void request() {
        UserAccount account = new UserAccount();
        send(commandUrl(CMD_LIVE_CONFIG, "&rid=" + roomId + "&uid=" + account.uid));
    }

    /** Reads status, host, port, user id and gift flag of an answer. */
    public void parse(JSONObject json) {
        parseStatus(json);
        status = statusCode;
        if (json == null) {
            return;
        }
        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            return;
        }
        host = result.optString("host", host);
        port = result.optInt("port", port);
        userId = result.optString("uid", userId);
        giftFlag = result.optString("giftflag", giftFlag);
    }

    public int getStatus() {
        return statusCode;
    }
}

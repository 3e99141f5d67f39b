package com.soldaren.ui.chat;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.soldaren.base.bean.RingData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's part in a listening room (一起听): the host (HostRole) plays the room's rings and
 * tells the room, the audience (AudienceRole) plays what the host plays. The host's word is a
 * command sent as the data of a room message: {"cmd":"play","ring":{the ring}}.
 */
public interface RoomRole {
    /** The id of the room's ring list (ChatRingListFragment's list), so that it marks the ring playing. */
    String LIST_ID = "sheetId";

    /** The command that tells the room the host plays this ring. */
    static String playCommand(RingData ring) {
        try {
            JSONObject command = new JSONObject();
            command.put("cmd", "play");
            command.put("ring", new JSONObject(new Gson().toJson(ring)));
            return command.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The ring of a play command; null for any other text. */
    @Nullable
    static RingData parsePlayCommand(String data) {
        if (data == null) {
            return null;
        }
        try {
            JSONObject command = new JSONObject(data);
            JSONObject ring = command.optJSONObject("ring");
            if (!"play".equals(command.optString("cmd")) || ring == null) {
                return null;
            }
            return new Gson().fromJson(ring.toString(), RingData.class);
        } catch (Exception e) {
            return null;
        }
    }
}

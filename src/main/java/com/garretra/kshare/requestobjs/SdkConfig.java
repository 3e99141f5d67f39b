package com.garretra.kshare.requestobjs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.RingHttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The singing-rooms tab's entries (its pages: a name, the kind of list and the list's url), asked
 * from the app's backend (command getroomsentry). refresh() sends the request; the answer goes to
 * the listener, which hands it to parseJson. status -1000 is a good answer.
 */
public class SdkConfig {
    public static final String CMD_ROOMS_ENTRY = "getroomsentry";
    public static final int STATUS_OK = -1000;

    /** A page of the tab. type: "room" a room list, "song" a song list. */
    public static class SdkEntry {
        public String name;
        public String type;
        public String url;
    }

    private static RequestQueue queue;

    public int status = 0;
    public List<SdkEntry> entries = new ArrayList<SdkEntry>();
    private JsonResponseListener listener;

    public void setListener(JsonResponseListener listener) {
        this.listener = listener;
    }

    /** Asks the backend for the entries again; the answer reaches the listener on the main thread. */
    public void refresh() {
        String params = RingHttpRequest.getCommonParams() + "&type=" + CMD_ROOMS_ENTRY
                + "&tstamp=" + System.currentTimeMillis();
        String url = RingHttpRequest.getUrlPrefix(CMD_ROOMS_ENTRY) + RingHttpRequest.encodeParams(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, listener);
        getQueue().add(request);
    }

    /** Reads status and entries; an entry without a name is skipped, a bad answer leaves no entries. */
    public void parseJson(JSONObject json) {
        entries = new ArrayList<SdkEntry>();
        if (json == null) {
            status = 0;
            return;
        }
        status = json.optInt("status", 0);
        JSONArray list = json.optJSONArray("entries");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null || item.optString("name").isEmpty()) {
                continue;
            }
            SdkEntry entry = new SdkEntry();
            entry.name = item.optString("name");
            entry.type = item.optString("type");
            entry.url = item.optString("url");
            entries.add(entry);
        }
    }

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(RingDDApp.getContext());
        }
        return queue;
    }
}

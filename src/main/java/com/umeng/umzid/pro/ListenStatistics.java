package com.umeng.umzid.pro;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.kernel.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's listening statistics: what the daily recommendation request sends as "statistic", so
 * the server can pick rings like the ones the user played lately and liked.
 */
public class ListenStatistics {
    /** How many rings of each list go into the summary. */
    private static final int MAX_RINGS = 20;

    private static final ListenStatistics INSTANCE = new ListenStatistics();

    private ListenStatistics() {
    }

    /** The instance. */
    public static ListenStatistics getInstance() {
        return INSTANCE;
    }

    /**
     * The summary: {"play":[rid…], "favorite":[rid…]}, the rings last played (newest first) and
     * the user's favourite rings, at most 20 of each; lists not read yet give an empty array.
     */
    public JSONObject getSummary() {
        JSONObject statistic = new JSONObject();
        try {
            statistic.put("play", rids("play_history_ring_list"));
            statistic.put("favorite", rids("favorite_ring_list"));
        } catch (JSONException e) {
            Logger.debug("ListenStatistics", "statistic: " + e);
        }
        return statistic;
    }

    private static JSONArray rids(String listId) {
        JSONArray rids = new JSONArray();
        DDList list = DataManager.getUserListManager().getList(listId);
        if (list == null) {
            return rids;
        }
        for (int i = 0; i < list.size() && rids.length() < MAX_RINGS; i++) {
            Object item = list.get(i);
            RingData ring = item instanceof RingData ? (RingData) item : null;
            if (ring != null && ring.rid != null && !ring.rid.isEmpty()) {
                rids.put(ring.rid);
            }
        }
        return rids;
    }
}

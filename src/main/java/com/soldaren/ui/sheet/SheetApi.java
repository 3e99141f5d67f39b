package com.soldaren.ui.sheet;

import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.HttpUtils;

import com.soldaren.core.data.DataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ring sheet requests of a listening room's sheet, which RingSheetListUtil does not make: rings
 * added or saved together with the room player's place, and sheets deleted from a room. The
 * answers are handled as RingSheetListUtil's (AddRingsCallback; the user's sheet data).
 */
public final class SheetApi {
    private static final String TAG = "SheetApi";

    private SheetApi() {
    }

    /** Adds the rings at the end of the sheet; playingId/playingIndex: the room player's ring ("" / -1 for none). */
    public static void addRingsToSheet(List<RingData> rings, RingSheetInfo sheet, String where, boolean silent,
                                       String playingId, int playingIndex) {
        sendRings(rings, sheet, where, silent, playingId, playingIndex);
    }

    /** Saves the sheet's rings in this order (silently), with the position and count of the room's player. */
    public static void updateSheetRings(List<RingData> rings, RingSheetInfo sheet, String listId, boolean silent,
                                        String playingPosition, int playingCount) {
        sendRings(rings, sheet, listId, silent, playingPosition, playingCount);
    }

    /** As RingSheetListUtil.addRingsToSheetOrdered (silent: order=1), with the room player's place. */
    private static void sendRings(List<RingData> rings, RingSheetInfo sheet, String where, boolean silent,
                                  String playing, int playingNumber) {
        if (rings == null || rings.isEmpty() || sheet == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray rids = new JSONArray();
            for (RingData ring : rings) {
                if (!TextUtils.isEmpty(ring.rid)) {
                    rids.put(Long.parseLong(ring.rid));
                }
            }
            body.put("uid", DataManager.getInstance().getUid()).put("rids", rids).put("order", silent ? 1 : 0)
                    .put("sheetId", sheet.getSheetId());
            if (!TextUtils.isEmpty(playing)) {
                body.put("playing", playing).put("playingNum", playingNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "sendRings: " + body);
        HttpUtils.postAsync("ringSheetAddRing", "", body, new AddRingsCallback(silent, sheet, rings, where), true);
    }

    /** RingSheetListUtil.deleteRingSheets for the sheets of a listening room (roomId; "" for none). */
    public static void deleteSheetsFromRoom(final String sheetType, String roomId, final List<RingSheetInfo> sheets) {
        if (TextUtils.isEmpty(roomId)) {
            RingSheetListUtil.deleteRingSheets(sheetType, sheets);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (RingSheetInfo sheet : sheets) {
                ids.put(sheet.getSheetId());
            }
            body.put("uid", DataManager.getInstance().getUid()).put("sheetType", sheetType).put("sheetIds", ids)
                    .put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postAsync("deleteRingSheets", "", body, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                boolean ok;
                try {
                    ok = new JSONObject(response).optInt("resCode", -1) == 0;
                } catch (JSONException e) {
                    ok = false;
                }
                RingSheetListUtil.notifySheetsRemoved(sheetType, ok ? sheets : null);
            }

            @Override
            public void onFailure(String msg, String log) {
                RingSheetListUtil.notifySheetsRemoved(sheetType, null);
            }
        }, true);
    }
}

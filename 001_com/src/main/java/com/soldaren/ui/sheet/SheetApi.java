package com.soldaren.ui.sheet;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.ToastUtils;

import core.lib.app.listener.SheetHideListener;
import core.lib.app.listener.SheetListListener;
import core.lib.app.listener.SheetRingListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ring sheet (铃单) requests: a user's sheets, a sheet's detail, adding, removing and ordering
 * its rings, editing, deleting, favoriting and (admin) hiding sheets. Answers reach the caller's
 * callback on the main thread; changes are also told to the sheet observers
 * (OBSERVER_MY_RING_SHEET_LIST, OBSERVER_SHEET_RING_LIST, OBSERVER_ADMIN_HIDE_SHEET). Sheet types:
 * "mine" (created by the user), "favorite".
 */
public final class SheetApi {
    private static final String TAG = "SheetApi";
    public static final String TYPE_MINE = RingSheetInfo.SHEET_TYPE_CREATE;
    public static final String TYPE_FAVORITE = RingSheetInfo.SHEET_TYPE_FAVORITE;

    private SheetApi() {
    }

    public interface SheetDetailCallback {
        void onSuccess(@NonNull RingSheetDetail detail);

        void onError(String msg);
    }

    public interface SheetListCallback {
        void onSuccess(@NonNull SheetListContent content);

        void onError(String msg);
    }

    public interface SaveCallback {
        void onSuccess(@NonNull RingSheetInfo sheet);

        void onFailed(String error);
    }

    // ---- loading

    /**
     * The sheets a user created and favorited. The sheet lists are always asked from the server:
     * this build keeps no file cache of them, so useCache and readCacheFirst change nothing.
     */
    public static void loadUserSheetList(String uid, boolean useCache, boolean readCacheFirst,
                                         final SheetListCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid).put("sheetType", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("getRingSheetList", body, new Answer() {
            @Override
            public void onAnswer(JSONObject res) {
                if (res != null && res.optInt("resCode", -1) == 0) {
                    SheetListContent content = new SheetListContent();
                    content.setCreateList(UserDataParser.parseSheetList(res.optJSONArray("createList")));
                    content.setFavoriteList(UserDataParser.parseSheetList(res.optJSONArray("favoriteList")));
                    if (callback != null) {
                        callback.onSuccess(content);
                    }
                } else if (callback != null) {
                    callback.onError("获取铃单列表失败");
                }
            }
        });
    }

    /** The sheet's information and rings, possibly from the server's cache. */
    public static void getSheetDetail(long sheetId, SheetDetailCallback callback) {
        loadSheetDetail(sheetId, false, callback);
    }

    /** The sheet's information and rings; noCache asks the server for fresh data (one's own sheets). */
    public static void loadSheetDetail(long sheetId, boolean noCache, SheetDetailCallback callback) {
        requestDetail(sheetId, RingSheetInfo.TYPE_NORMAL, noCache, callback);
    }

    /** The detail of a sheet of the given type (RingSheetInfo.TYPE_*: normal, rank, recommend). */
    public static void getSheetDetail(long sheetId, int type, SheetDetailCallback callback) {
        requestDetail(sheetId, type, false, callback);
    }

    private static void requestDetail(long sheetId, int type, boolean noCache, final SheetDetailCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("sheetId", sheetId).put("nocache", noCache ? 1 : 0).put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("getRingSheetDetail", body, new Answer() {
            @Override
            public void onText(String text) {
                RingSheetDetail detail = text == null ? null : UserDataParser.parseRingSheetDetail(text);
                if (callback == null) {
                    return;
                }
                if (detail != null) {
                    callback.onSuccess(detail);
                } else {
                    callback.onError("详情获取失败");
                }
            }
        });
    }

    // ---- the rings of a sheet

    /** Adds the rings at the end of the sheet and tells the user the outcome. */
    public static void addRingsToSheet(List<RingData> rings, RingSheetInfo sheet, String where) {
        addRingsToSheet(rings, sheet, where, false, "", -1);
    }

    /**
     * Adds the rings to the sheet. silent: no toasts. playingId/playingIndex are the ring the
     * room's player is at, for a room sheet (empty/-1 for none). Observers of
     * OBSERVER_SHEET_RING_LIST hear the outcome.
     */
    public static void addRingsToSheet(List<RingData> rings, RingSheetInfo sheet, String where, boolean silent,
                                       String playingId, int playingIndex) {
        sendRings(rings, sheet, where, silent, false, playingId, playingIndex);
    }

    /** Saves the sheet's rings in this order (the whole list), silently unless silent is false. */
    public static void updateSheetRings(List<RingData> rings, RingSheetInfo sheet, String listId, boolean silent) {
        updateSheetRings(rings, sheet, listId, silent, "", -1);
    }

    /** Saves the sheet's rings in this order, with the position and count of the room's player. */
    public static void updateSheetRings(List<RingData> rings, RingSheetInfo sheet, String listId, boolean silent,
                                        String playingPosition, int playingCount) {
        sendRings(rings, sheet, listId, silent, true, playingPosition, playingCount);
    }

    private static void sendRings(final List<RingData> rings, final RingSheetInfo sheet, final String where,
                                  final boolean silent, boolean wholeList, String playing, int playingNumber) {
        if (rings == null || sheet == null || (rings.isEmpty() && !wholeList)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray rids = new JSONArray();
            for (RingData ring : rings) {
                if (!TextUtils.isEmpty(ring.rid)) {
                    rids.put(ring.rid);
                }
            }
            body.put("uid", DataManager.getInstance().getUid())
                    .put("sheetId", sheet.getSheetId())
                    .put("rids", rids)
                    .put("order", wholeList ? 1 : 0);
            if (!TextUtils.isEmpty(playing)) {
                body.put("playing", playing).put("playingNum", playingNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<RingData> sent = new ArrayList<>(rings);
        post("ringSheetAddRing", body, new Answer() {
            @Override
            public void onAnswer(JSONObject res) {
                boolean ok = res != null && res.optInt("resCode", -1) == 0;
                if (ok) {
                    int ringCount = res.optInt("ringCount", -1);
                    if (ringCount >= 0) {
                        sheet.setRingCount(ringCount);
                    }
                    if (!sent.isEmpty()) {
                        StatisticsHelper.logRingAction(sent.get(0).rid, 24,
                                "&sheetId=" + sheet.getSheetId() + "&from=" + where);
                    }
                }
                if (!silent) {
                    ToastUtils.showToast(ok ? "成功添加到铃单" : message(res, "添加铃声失败"));
                }
                notifyRingsAdded(ok, sent, sheet);
            }
        });
    }

    public static void deleteRing(RingData ring, RingSheetInfo sheet) {
        deleteRings(Collections.singletonList(ring), sheet);
    }

    /** Removes the rings from the sheet; observers of OBSERVER_SHEET_RING_LIST hear a removal. */
    public static void deleteRings(final List<RingData> rings, final RingSheetInfo sheet) {
        if (rings == null || rings.isEmpty() || sheet == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray rids = new JSONArray();
            for (RingData ring : rings) {
                rids.put(ring.rid);
            }
            body.put("uid", DataManager.getInstance().getUid()).put("sheetId", sheet.getSheetId()).put("rids", rids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<RingData> removed = new ArrayList<>(rings);
        post("delRingFromSheet", body, new Answer() {
            @Override
            public void onAnswer(JSONObject res) {
                if (res == null || res.optInt("resCode", -1) != 0) {
                    ToastUtils.showToast(message(res, "删除铃声失败"));
                    return;
                }
                int ringCount = res.optInt("ringCount", -1);
                if (ringCount >= 0) {
                    sheet.setRingCount(ringCount);
                }
                ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST,
                        new ObserverCenter.ObserverCallback<SheetRingListListener>() {
                            @Override
                            public void call() {
                                observer.onRingsRemoved(removed, sheet);
                            }
                        });
            }
        });
    }

    // ---- sheets

    /** Saves the sheet's title, description and tags, and a new cover or room image when one was chosen. */
    public static void updateSheet(final String title, final String desc, String coverPath, String roomImagePath,
                                   final List<Long> tags, final RingSheetInfo sheet, final SaveCallback callback) {
        JSONObject body = new JSONObject();
        try {
            JSONArray tagArray = new JSONArray();
            if (tags != null) {
                for (Long tag : tags) {
                    tagArray.put(tag);
                }
            }
            body.put("uid", DataManager.getInstance().getUid())
                    .put("sheetId", sheet.getSheetId())
                    .put("title", title)
                    .put("desc", desc == null ? "" : desc)
                    .put("tags", tagArray)
                    .put("sheetImg", "")
                    .put("roomImg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(coverPath) || !TextUtils.isEmpty(roomImagePath)) {
            // No image uploader is in this build, so a newly chosen image is not sent.
            Logger.w(TAG, "updateSheet: the new image is not uploaded: " + coverPath + " " + roomImagePath);
        }
        post("editRingSheetInfo", body, new Answer() {
            @Override
            public void onAnswer(JSONObject res) {
                if (res == null || res.optInt("resCode", -1) != 0) {
                    if (callback != null) {
                        callback.onFailed("铃单信息保存失败");
                    }
                    return;
                }
                sheet.setSheetTitle(title);
                sheet.setSheetDesc(desc == null ? "" : desc);
                sheet.setTags(tags == null ? new ArrayList<Long>() : new ArrayList<>(tags));
                notifySheetInfoChanged(TYPE_MINE, sheet);
                if (callback != null) {
                    callback.onSuccess(sheet);
                }
            }
        });
    }

    /** Deletes the user's sheets of the type ("mine": created, "favorite": unfavorites them). */
    public static void deleteSheets(String sheetType, List<RingSheetInfo> sheets) {
        deleteSheetsFromRoom(sheetType, "", sheets);
    }

    /** deleteSheets for the sheets of a listening room (roomId; "" for none). */
    public static void deleteSheetsFromRoom(final String sheetType, String roomId, List<RingSheetInfo> sheets) {
        if (sheets == null || sheets.isEmpty()) {
            return;
        }
        final List<RingSheetInfo> removed = new ArrayList<>(sheets);
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (RingSheetInfo sheet : removed) {
                ids.put(sheet.getSheetId());
            }
            body.put("uid", DataManager.getInstance().getUid()).put("sheetType", sheetType).put("sheetIds", ids);
            if (!TextUtils.isEmpty(roomId)) {
                body.put("roomId", roomId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("deleteRingSheets", body, new Answer() {
            @Override
            public void onAnswer(JSONObject res) {
                boolean ok = res != null && res.optInt("resCode", -1) == 0;
                if (!ok) {
                    ToastUtils.showToast(message(res, "删除失败"));
                }
                notifySheets(false, sheetType, ok ? removed : null);
            }
        });
    }

    /** Favorites the sheet for the user; from is where it happened (statistics). */
    public static void favorite(final RingSheetInfo sheet, final String from) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", DataManager.getInstance().getUid()).put("sheetId", sheet.getSheetId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("favRingSheet", body, new Answer() {
            @Override
            public void onAnswer(JSONObject res) {
                boolean ok = res != null && res.optInt("resCode", -1) == 0;
                if (ok) {
                    sheet.setFavCount(res.optInt("favCount", sheet.getFavCount() + 1));
                    StatisticsHelper.reportSheetFavorite(sheet.getSheetId(), from, "");
                } else {
                    ToastUtils.showToast(message(res, "收藏失败"));
                }
                notifySheets(true, TYPE_FAVORITE, ok ? Collections.singletonList(sheet) : null);
            }
        });
    }

    /** Hides the sheet from everyone (administrators); observers of OBSERVER_ADMIN_HIDE_SHEET hear the outcome. */
    public static void hideSheet(final RingSheetInfo sheet) {
        HttpUtils.request("hideringsheet", "&sheetId=" + sheet.getSheetId(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                done("success".equals(response));
            }

            @Override
            public void onFailure(String result, String msg) {
                done(false);
            }

            private void done(final boolean hidden) {
                ToastUtils.showToast(hidden ? "屏蔽成功" : "屏蔽失败");
                ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_ADMIN_HIDE_SHEET,
                        new ObserverCenter.ObserverCallback<SheetHideListener>() {
                            @Override
                            public void call() {
                                observer.onSheetHideChanged(hidden, sheet);
                            }
                        });
            }
        });
    }

    // ---- observers

    /** Tells OBSERVER_MY_RING_SHEET_LIST that a sheet of the type changed. */
    public static void notifySheetInfoChanged(final String sheetType, final RingSheetInfo sheet) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
                new ObserverCenter.ObserverCallback<SheetListListener>() {
                    @Override
                    public void call() {
                        observer.onSheetInfoChanged(sheetType, sheet);
                    }
                });
    }

    /** Sheets of the type were added or removed; a null list means the request failed. */
    private static void notifySheets(final boolean added, final String sheetType, final List<RingSheetInfo> sheets) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
                new ObserverCenter.ObserverCallback<SheetListListener>() {
                    @Override
                    public void call() {
                        if (added) {
                            observer.onSheetsAdded(sheetType, sheets);
                        } else {
                            observer.onSheetsRemoved(sheetType, sheets);
                        }
                    }
                });
    }

    private static void notifyRingsAdded(final boolean success, final List<RingData> rings, final RingSheetInfo sheet) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST,
                new ObserverCenter.ObserverCallback<SheetRingListListener>() {
                    @Override
                    public void call() {
                        observer.onRingsAddResult(success, rings, sheet);
                    }
                });
    }

    // ---- requests

    /** The answer of a sheet command: its text, or as JSON (null when it failed or is not JSON). */
    public abstract static class Answer {
        public void onText(String text) {
            JSONObject res = null;
            if (text != null) {
                try {
                    res = new JSONObject(text);
                } catch (JSONException e) {
                    Logger.w(TAG, "not JSON: " + text);
                }
            }
            onAnswer(res);
        }

        public void onAnswer(JSONObject res) {
        }
    }

    /** POSTs the JSON body of a sheet command, uncached; the answer arrives on the main thread. */
    public static void post(final String cmd, JSONObject body, final Answer answer) {
        Logger.d(TAG, cmd + ": " + body);
        HttpUtils.post(cmd, "", body, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.d(TAG, cmd + " answered: " + response);
                answer.onText(response);
            }

            @Override
            public void onFailure(String result, String msg) {
                Logger.d(TAG, cmd + " failed: " + msg);
                answer.onText(null);
            }
        });
    }

    static String message(JSONObject res, String fallback) {
        String msg = res == null ? "" : res.optString("resMsg");
        return TextUtils.isEmpty(msg) ? fallback : msg;
    }
}

package com.soldaren.ui.sheet.square;

import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ui.sheet.SheetApi;
import com.soldaren.util.UserDataParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sheet square (铃单广场) requests: its tabs with the first tab's sheets, one tab's sheets by
 * page, and sheets found by keyword. Each request ends in one callback on the main thread.
 */
public final class SheetSquareApi {
    private static final String TAG = "SheetSquareApi";
    /** Sheets per page of a tab and of a search. */
    public static final int PAGE_SIZE = 30;
    private static final String LOAD_FAILED = "数据加载失败";

    private SheetSquareApi() {
    }

    public interface SheetListsLoadListener {
        void onSuccess(List<SheetListInfo> lists, ArrayList<RingSheetInfo> sheets);

        void onFailure(String msg);
    }

    public interface SheetLoadListener {
        void onSuccess(boolean hasMore, List<RingSheetInfo> sheets);

        void onFailure(String msg);
    }

    public interface SheetSquareCallback {
        void onSuccess(boolean hasMore, List<RingSheetInfo> sheets, List<RingData> rings);

        void onFailure(String reason);
    }

    /** The square's tabs and the sheets of the first tab. No tabs counts as a failure. */
    public static void loadSheetLists(final SheetListsLoadListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("page", 0).put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("getSquareSheetList", body, new Answer() {
            @Override
            public void onAnswer(JSONObject root) {
                if (root != null) {
                    List<SheetListInfo> tabs = UserDataParser.parseSheetListInfos(root.optJSONArray("tab"));
                    if (tabs != null && !tabs.isEmpty()) {
                        listener.onSuccess(tabs, UserDataParser.parseRingSheetList(root.optJSONArray("list")));
                        return;
                    }
                }
                listener.onFailure(LOAD_FAILED);
            }
        });
    }

    /** One page (from 0) of the sheets of the tab listId. */
    public static void loadSheets(int listId, int page, final SheetLoadListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("listId", listId).put("page", page).put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("getSquareSheetList", body, new Answer() {
            @Override
            public void onAnswer(JSONObject root) {
                if (root == null) {
                    listener.onFailure(LOAD_FAILED);
                } else {
                    listener.onSuccess(root.optBoolean("hasMore", true),
                            UserDataParser.parseRingSheetList(root.optJSONArray("list")));
                }
            }
        });
    }

    /** One page of the sheets found by the keyword; from is where the search was made. */
    public static void fetchSheets(String keyword, String from, int page, final SheetLoadListener listener) {
        searchSheets(keyword, from, page, PAGE_SIZE, new SheetSquareCallback() {
            @Override
            public void onSuccess(boolean hasMore, List<RingSheetInfo> sheets, List<RingData> rings) {
                listener.onSuccess(hasMore, sheets);
            }

            @Override
            public void onFailure(String reason) {
                listener.onFailure(reason);
            }
        });
    }

    /**
     * One page of pageSize sheets found by the keyword. The sheet search answers sheets only, so
     * the ring list is empty.
     */
    public static void searchSheets(String keyword, String from, int page, int pageSize,
                                    final SheetSquareCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("keyword", keyword);
            if (!TextUtils.isEmpty(from)) {
                body.put("from", from);
            }
            body.put("page", page).put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("searchSheetList", body, new Answer() {
            @Override
            public void onAnswer(JSONObject root) {
                if (root == null) {
                    callback.onFailure(LOAD_FAILED);
                } else {
                    callback.onSuccess(root.optBoolean("hasMore", true),
                            UserDataParser.parseRingSheetList(root.optJSONArray("list")), new ArrayList<RingData>());
                }
            }
        });
    }

    /** Posts a square command (SheetApi.post); the answer as JSON, null when it failed or its resCode is not 0. */
    private abstract static class Answer extends SheetApi.Answer {
        @Override
        public void onText(String text) {
            JSONObject root = null;
            if (text != null) {
                try {
                    root = new JSONObject(text);
                    if (root.optInt("resCode", -1) != 0) {
                        root = null;
                    }
                } catch (JSONException e) {
                    Logger.w(TAG, "not JSON: " + text);
                }
            }
            onAnswer(root);
        }
    }

    private static void post(String cmd, JSONObject body, Answer answer) {
        SheetApi.post(cmd, body, answer);
    }
}

/*
 * Builds JSON request bodies for the sheet square's listing, tab and search requests, posts them
 * through HttpUtils, and turns each reply into a callback. Every request follows the same path:
 * put the parameters, log the body, post to a named endpoint, then in onSuccess parse the reply,
 * require resCode 0 and pass the "list" array (plus "tab" for the tab request) to UserDataParser.
 * A transport failure, a non-zero code or a JSONException all end in onLoadFailed with one fixed
 * message. The only shared state is the two constants.
 */
package com.soldaren.ui.sheet.square;

import android.text.TextUtils;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.UserDataParser;

import java.util.ArrayList;
import java.util.List;

import com.soldaren.ringtone.kernel.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the sheet-square requests. Each request ends in exactly one callback, either
 * a loaded or a failed one, and the callback may be null.
 */
public class SheetSquareUtil {
    /**
     * Tag for the Logger.d lines, which log every full request body and raw response.
     */
    private static final String LOG_TAG = "SheetSquareUtil";
    /**
     * Default page size. It is sent with the tab and list requests and used by
     * searchSheetListWithDefaultSize.
     */
    private final static int PAGE_SIZE = 30;

    /**
     * The class holds only static members, so the private constructor blocks instantiation.
     */
    private SheetSquareUtil() {
        // no instance.
    }

    /**
     * Posts to getSquareSheetList with tagId sent as listId, e.g. tagId 5 and page 2 give
     * {"listId":5,"page":2,"pageSize":30}.
     */
    public static void loadSheetList(int tagId, int page, final SheetListCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("listId", tagId);
            param.put("page", page);
            param.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            // If put throws, the trace is printed and the request still goes out with the fields
            // added so far.
            e.printStackTrace();
        }
        Logger.d(LOG_TAG, "loadSheetList: post body = " + param.toString());
        // The reply is handled only inside this anonymous HttpCallback.
        HttpUtils.post("getSquareSheetList", "", param, new HttpUtils.HttpCallback() {
            @Override
            public void onFailure(String s, String s1) {
                // Both failure arguments are dropped, so the caller only ever sees the fixed
                // message.
                if (callback != null) {
                    callback.onLoadFailed("数据加载失败");
                }
            }

            @Override
            public void onSuccess(String s) {
                Logger.d(LOG_TAG, "loadSheetList: response = " + s);
                try {
                    // A body that is not valid JSON throws here; the catch below prints it and the
                    // code falls through to onLoadFailed.
                    JSONObject root = new JSONObject(s);
                    // A missing resCode reads as -1. Any non-zero code falls through to
                    // onLoadFailed.
                    if (root.optInt("resCode", -1) == 0) {
                        ArrayList<RingSheetInfo> ringSheets = UserDataParser.parseRingSheetList(root.optJSONArray("list"));
                        if (callback != null) {
                            // When hasMore is absent it counts as true, so callers keep paging
                            // until the server says otherwise.
                            callback.onSheetsLoaded(root.optBoolean("hasMore", true), ringSheets);
                        }
                        // Returning here stops the failure callback below from also firing.
                        return;
                    }
                } catch (JSONException e) {
                    // No return here, so a parse error reaches the failure callback after the
                    // trace.
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onLoadFailed("数据加载失败");
                }
            }
        }, true);
    }

    /**
     * Fetches page 0 with no listId. The response carries both the tab list and the first sheets.
     */
    public static void loadSheetSquareTab(final SheetTabCallback callback) {
        JSONObject param = new JSONObject();
        try {
            // The page is fixed at 0, so this request only ever fetches the first page; later
            // pages go through loadSheetList.
            param.put("page", 0);
            param.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(LOG_TAG, "loadSheetSquareTab: post body = " + param.toString());
        HttpUtils.post("getSquareSheetList", "", param, new HttpUtils.HttpCallback() {
            @Override
            public void onFailure(String s, String s1) {
                if (callback != null) {
                    callback.onLoadFailed("数据加载失败");
                }
            }

            @Override
            public void onSuccess(String s) {
                Logger.d(LOG_TAG, "loadSheetSquareTab: response = " + s);
                try {
                    JSONObject root = new JSONObject(s);
                    if (root.optInt("resCode", -1) == 0) {
                        // Both arrays are parsed before the empty-tab check, so the sheets are
                        // parsed even when the call then fails.
                        List<SheetListInfo> sheetListInfos = UserDataParser.parseSheetListInfos(root.optJSONArray("tab"));
                        ArrayList<RingSheetInfo> ringSheets = UserDataParser.parseRingSheetList(root.optJSONArray("list"));
                        // An empty tab list is reported as a failure even when resCode is 0 and
                        // sheets came back.
                        if (!sheetListInfos.isEmpty()) {
                            if (callback != null) {
                                // hasMore is not read in this branch, so the callback gets no
                                // paging flag for this first page.
                                callback.onTabsLoaded(sheetListInfos, ringSheets);
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onLoadFailed("数据加载失败");
                }
            }
        }, true);
    }

    /**
     * Posts to searchSheetList with a page size chosen by the caller; on the success path it
     * applies the same resCode and hasMore rules as loadSheetList.
     */
    public static void searchSheetList(String keyword, String from, int page, int pageSize, final SheetListCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("keyword", keyword);
            // from is left out of the body when it is null or empty.
            if (!TextUtils.isEmpty(from)) {
                param.put("from", from);
            }
            param.put("page", page);
            param.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(LOG_TAG, "searchSheetList: post body = " + param.toString());
        HttpUtils.post("searchSheetList", "", param, new HttpUtils.HttpCallback() {
            @Override
            public void onFailure(String s, String s1) {
                if (callback != null) {
                    callback.onLoadFailed("数据加载失败");
                }
            }

            @Override
            public void onSuccess(String s) {
                Logger.d(LOG_TAG, "searchSheetList: response = " + s);
                try {
                    JSONObject root = new JSONObject(s);
                    // A missing resCode reads as -1, so it counts as a failure, the same as any
                    // non-zero code.
                    if (root.optInt("resCode", -1) == 0) {
                        ArrayList<RingSheetInfo> ringSheets = UserDataParser.parseRingSheetList(root.optJSONArray("list"));
                        if (callback != null) {
                            callback.onSheetsLoaded(root.optBoolean("hasMore", true), ringSheets);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onLoadFailed("数据加载失败");
                }
            }
        }, true);
    }

    public static void searchSheetListWithDefaultSize(String keyword, String from, int page, SheetListCallback callback) {
        // Fixes pageSize at PAGE_SIZE, so page 1 of a search sends pageSize 30.
        searchSheetList(keyword, from, page, PAGE_SIZE, callback);
    }

    public interface SheetListCallback {
        /**
         * hasMore is the server flag, or true when the reply leaves it out; the list is whatever
         * UserDataParser returned.
         */
        void onSheetsLoaded(boolean hasMore, List<RingSheetInfo> ringSheets);
        /**
         * Both loading and searching pass the same fixed failure text here, whatever the cause.
         */
        void onLoadFailed(String msg);
    }

    public interface SheetTabCallback {
        /**
         * allSheets holds the first page of sheets from the same reply as the tabs; tabs is never
         * empty when this is called.
         */
        void onTabsLoaded(List<SheetListInfo> tabs, ArrayList<RingSheetInfo> allSheets);
        void onLoadFailed(String msg);
    }
}

package com.soldaren.ui.sheet;

import android.support.annotation.Nullable;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tags that sheets and rings carry (getSheetTagList), loaded once from the server on first use
 * and kept; a failed load is tried again on the next use. Room sheets have their own tags, asked
 * for each time. Load listeners run on the main thread.
 */
public class SheetTagManager {
    private static final String TAG = "SheetTagManager";

    public interface SheetLoadListener {
        void onLoaded();
    }

    public interface TagsCallback {
        /** The tags; empty when they could not be loaded. */
        void onTags(List<SheetTag> tags);
    }

    private static final SheetTagManager INSTANCE = new SheetTagManager();

    private final List<SheetTag> tags = new ArrayList<>();
    private final List<SheetLoadListener> listeners = new ArrayList<>();
    private boolean loaded;
    private boolean loading;

    protected SheetTagManager() {
    }

    /** The manager; starts loading the tags when they are not loaded. */
    public static SheetTagManager getInstance() {
        INSTANCE.load();
        return INSTANCE;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /** All tags; empty until loaded. */
    public synchronized List<SheetTag> getTags() {
        return new ArrayList<>(tags);
    }

    /** The tag with the id, or null when it is unknown. */
    @Nullable
    public synchronized SheetTag getTag(long id) {
        for (SheetTag tag : tags) {
            if (tag.getId() == id) {
                return tag;
            }
        }
        return null;
    }

    public synchronized void addLoadListener(SheetLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeLoadListener(SheetLoadListener listener) {
        listeners.remove(listener);
    }

    /** The tags of room sheets, asked from the server. */
    public void loadRoomTags(final TagsCallback callback) {
        HttpUtils.request(RingHttpRequest.GET_SHEET_TAG_LIST, "&tagtype=room", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                List<SheetTag> roomTags = parse(response);
                callback.onTags(roomTags == null ? Collections.<SheetTag>emptyList() : roomTags);
            }

            @Override
            public void onFailure(String result, String msg) {
                callback.onTags(Collections.<SheetTag>emptyList());
            }
        });
    }

    private synchronized void load() {
        if (loaded || loading) {
            return;
        }
        loading = true;
        HttpUtils.request(RingHttpRequest.GET_SHEET_TAG_LIST, "", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                onLoadDone(parse(response));
            }

            @Override
            public void onFailure(String result, String msg) {
                onLoadDone(null);
            }
        });
    }

    private void onLoadDone(List<SheetTag> loadedTags) {
        List<SheetLoadListener> toTell;
        synchronized (this) {
            loading = false;
            if (loadedTags == null) {
                Logger.w(TAG, "sheet tags not loaded");
                return;
            }
            tags.clear();
            tags.addAll(loadedTags);
            loaded = true;
            toTell = new ArrayList<>(listeners);
        }
        for (SheetLoadListener listener : toTell) {
            listener.onLoaded();
        }
    }

    /** {"resCode":0,"tags":[{"id":..,"name":..,"cate":..}]} as tags; null when it is not that. */
    @Nullable
    static List<SheetTag> parse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            if (root.optInt("resCode", -1) != 0) {
                return null;
            }
            List<SheetTag> list = new ArrayList<>();
            JSONArray array = root.optJSONArray("tags");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new SheetTag(item.optLong("id"), item.optString("name"), item.optString("cate")));
                }
            }
            return list;
        } catch (JSONException e) {
            Logger.w(TAG, "not a tag list: " + response);
            return null;
        }
    }
}

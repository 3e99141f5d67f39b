package com.soldaren.ui.search;

import android.support.annotation.Nullable;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.core.callback.EventObserver;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.SearchResult;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ui.sheet.SheetTagManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads what the keyword page shows: the hot search words (the search module's, loaded once from
 * the server) and the ring sheet tags (SheetTagManager). The listener gets a result at once with
 * what is already there, and a new one each time the words or the tags arrive later; it runs on
 * the main thread.
 */
class SearchKeywordPresenter {
    private static final String TAG = "SearchKeywordPresenter";

    interface ResultListener {
        void onResult(@Nullable SearchResult result);
    }

    private ResultListener listener;
    private boolean observing;

    private final EventObserver hotWordObserver = new EventObserver() {
        @Override
        public void onDataUpdated() {
            deliver();
        }
    };

    private final SheetTagManager.SheetLoadListener tagListener = new SheetTagManager.SheetLoadListener() {
        @Override
        public void onLoaded() {
            deliver();
        }
    };

    /** Null stops the deliveries (and the watching for late words and tags). */
    void setResultListener(@Nullable ResultListener listener) {
        this.listener = listener;
        if (listener == null) {
            stopObserving();
        }
    }

    /**
     * Shows what is loaded and asks for what is not. The same words serve every page the search
     * was opened from (from: null, "video" or the sheet square).
     */
    void load(@Nullable String from) {
        Logger.d(TAG, "load keywords, from " + from);
        if (!observing) {
            observing = true;
            ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_SEARCH_HOT_WORD, hotWordObserver);
            SheetTagManager.getInstance().addLoadListener(tagListener);
        }
        DataManager.getSearchManager().preload();
        deliver();
    }

    private void stopObserving() {
        if (observing) {
            observing = false;
            ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_SEARCH_HOT_WORD, hotWordObserver);
            SheetTagManager.getInstance().removeLoadListener(tagListener);
        }
    }

    private void deliver() {
        if (listener == null) {
            return;
        }
        List<HotKeywordData> hotKeywords = new ArrayList<>();
        List<String> words = DataManager.getSearchManager().getHotKeywords();
        if (words != null) {
            for (String word : words) {
                hotKeywords.add(new HotKeywordData(word, 0, 0));
            }
        }
        List<SheetTag> tags = SheetTagManager.getInstance().getTags();
        listener.onResult(new SearchResult(hotKeywords, tags));
    }
}

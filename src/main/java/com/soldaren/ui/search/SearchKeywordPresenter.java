package com.soldaren.ui.search;

import android.support.annotation.Nullable;

import com.soldaren.mod.search.SearchResult;
import com.soldaren.ringtone.kernel.Logger;

/**
 * Loads what the keyword page shows, the hot keywords and the sheet tags, through
 * SearchKeywordModel; the listener gets the result (null when none could be had) on the main
 * thread.
 */
class SearchKeywordPresenter {
    private static final String TAG = "SearchKeywordPresenter";

    interface ResultListener {
        void onResult(@Nullable SearchResult result);
    }

    private final SearchKeywordModel model = new SearchKeywordModel();

    /** Null stops the deliveries. */
    void setResultListener(@Nullable ResultListener listener) {
        model.setKeywordListener(listener == null ? null : listener::onResult);
    }

    /**
     * from is where the search was opened from: the video and sheet-square pages have words of
     * their own; any other source gets the search's words.
     */
    void load(@Nullable String from) {
        Logger.d(TAG, "load keywords, from " + from);
        boolean ownWords = SearchKeywordFragment.TYPE_VIDEO.equals(from)
                || SearchKeywordFragment.TYPE_SHEET_SQUARE.equals(from);
        model.loadHotKeywords(ownWords ? from : null);
    }
}

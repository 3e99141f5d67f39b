package com.soldaren.core.data;

import com.soldaren.core.callback.EventObserver;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.SearchHistory;
import com.soldaren.ui.search.SearchKeywordModel;

import java.util.List;

/**
 * The search module: the search page's hot keywords and sheet tags, loaded once at start
 * (SearchKeywordModel) and kept, so that the search page shows them without asking again.
 */
public class SearchModule {

    private static final SearchModule INSTANCE = new SearchModule();

    private volatile boolean loading;
    private volatile SearchHistory.HotKeywordResult hotKeywordResult;

    public static SearchModule getInstance() {
        return INSTANCE;
    }

    /** The hot keywords and sheet tags, or null while they have not arrived. */
    public SearchHistory.HotKeywordResult getHotKeywordResult() {
        return hotKeywordResult;
    }

    /** The hot keywords alone, or null while they have not arrived. */
    public List<HotKeywordData> getHotWords() {
        return hotKeywordResult != null ? hotKeywordResult.getHotKeywords() : null;
    }

    /** Loads them off the main thread, unless they are there or on their way. */
    public void preload() {
        if (loading || hotKeywordResult != null) {
            return;
        }
        loading = true;
        SearchKeywordModel model = new SearchKeywordModel();
        model.setKeywordListener(result -> {
            loading = false;
            hotKeywordResult = result;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SEARCH_HOT_WORD,
                    new ObserverCenter.ObserverCallback<EventObserver>() {
                        @Override
                        public void call() {
                            listener.onDataUpdated();
                        }
                    });
        });
        model.loadHotKeywords(null);
    }
}

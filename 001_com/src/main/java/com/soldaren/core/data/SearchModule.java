package com.soldaren.core.data;

import com.soldaren.core.callback.EventObserver;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search module: the hot search words from the server (gethotkeyword, one word a line),
 * loaded once and kept; the OBSERVER_SEARCH_HOT_WORD observers hear when they arrive.
 */
public class SearchModule {

    private static final SearchModule INSTANCE = new SearchModule();

    private volatile boolean loading;
    private volatile List<String> hotKeywords;

    public static SearchModule getInstance() {
        return INSTANCE;
    }

    /** The hot words, or null while they have not arrived. */
    public List<String> getHotKeywords() {
        return hotKeywords;
    }

    /** Loads the hot words off the main thread, unless they are there or on their way. */
    public void preload() {
        if (loading || hotKeywords != null) {
            return;
        }
        loading = true;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String text = RingHttpRequest.getHotKeyword();
                final List<String> words = new ArrayList<>();
                if (!StringUtils.isEmpty(text)) {
                    for (String line : text.split("\\r?\\n")) {
                        if (!line.trim().isEmpty()) {
                            words.add(line.trim());
                        }
                    }
                }
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (words.isEmpty()) {
                            return;
                        }
                        hotKeywords = words;
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SEARCH_HOT_WORD,
                                new ObserverCenter.ObserverCallback<EventObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onDataUpdated();
                                    }
                                });
                    }
                });
            }
        });
    }
}

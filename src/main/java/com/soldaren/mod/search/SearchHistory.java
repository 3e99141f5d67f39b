package com.soldaren.mod.search;

import android.text.TextUtils;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.util.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The searches kept by the search screen, as the hot keyword request sends them, and that
 * request's answer.
 */
public class SearchHistory {

    /** The kept searches, newest first, comma-joined and URL-encoded; "" when there are none. */
    public static String getHistory() {
        String[] items = SearchActivity.getHistory();
        // the last item is the screen's clear-history entry, not a search
        return HttpUtils.urlEncode(TextUtils.join(",", Arrays.copyOf(items, items.length - 1)));
    }

    /** The hot keywords and sheet tags of the search page, with the top keywords of the chart. */
    public static class HotKeywordResult extends SearchResult {
        private final List<HotKeywordData> topKeywords;

        public HotKeywordResult(List<HotKeywordData> hotKeywords, List<HotKeywordData> topKeywords,
                                List<SheetTag> sheetTags) {
            super(hotKeywords, sheetTags);
            this.topKeywords = topKeywords != null ? topKeywords : new ArrayList<HotKeywordData>();
        }

        public List<HotKeywordData> getTopKeywords() {
            return topKeywords;
        }
    }
}

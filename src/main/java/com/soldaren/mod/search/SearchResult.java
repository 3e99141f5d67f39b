package com.soldaren.mod.search;

import com.soldaren.base.bean.SheetTag;

import java.util.ArrayList;
import java.util.List;

/**
 * What the search page offers before a search: the hot keywords (each with its rank trend and new
 * mark) and the ring sheet tags.
 */
public class SearchResult {
    private final List<HotKeywordData> hotKeywords;
    private final List<SheetTag> sheetTags;

    public SearchResult(List<HotKeywordData> hotKeywords, List<SheetTag> sheetTags) {
        this.hotKeywords = hotKeywords != null ? hotKeywords : new ArrayList<HotKeywordData>();
        this.sheetTags = sheetTags != null ? sheetTags : new ArrayList<SheetTag>();
    }

    /** The hot keywords, most searched first; empty when there are none. */
    public List<HotKeywordData> getHotKeywords() {
        return hotKeywords;
    }

    /** The sheet tags; empty when there are none. */
    public List<SheetTag> getSheetTags() {
        return sheetTags;
    }
}

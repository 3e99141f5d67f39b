/*
 * Shows hot search keywords from the search manager in the switcher, moving on one step each time
 * rotateKeywords is called, or shows DEFAULT_TEXT when there are none. With fewer than three
 * keywords it shows one at a time; otherwise it shows three joined by " | ". rotateIndex holds
 * where the next call starts.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.core.data.DataManager;

import java.util.List;

public class SearchKeywordSwitcher extends TextSwitcherView {
    private final int keywordsPerPage = 3;
    private int rotateIndex;

    public static final String DEFAULT_TEXT = "搜索铃声、用户、视频、铃单";

    public SearchKeywordSwitcher(Context context) {
        super(context);
    }

    public SearchKeywordSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotateKeywords() {

        List<HotKeywordData> hotKeywordDataList = DataManager.getSearchManager().getHotWords();

        if (hotKeywordDataList == null || hotKeywordDataList.isEmpty()) {
            setText(DEFAULT_TEXT);
        } else {
            int keywordIndex = rotateIndex++;
            if(hotKeywordDataList.size() < keywordsPerPage) {
                // With 2 keywords and rotateIndex 2, the index wraps to 0 and the next call shows
                // index 1.
                if (keywordIndex >= hotKeywordDataList.size()) {
                    keywordIndex = 0;
                }
                setText(hotKeywordDataList.get(keywordIndex).mKeyword);
            } else {
                StringBuilder sb = new StringBuilder();
                // With 4 keywords and rotateIndex 2 this shows indices 2, 3, 0 and leaves
                // rotateIndex at 1; an index past the end always restarts at 0.
                for (int i = 0; i < keywordsPerPage; i++) {
                    keywordIndex += (i == 0 ? 0 : 1);
                    keywordIndex = keywordIndex >= hotKeywordDataList.size() ? 0 : keywordIndex;
                    if(i != 0) {
                        sb.append(" | ");
                    }
                    sb.append(hotKeywordDataList.get(keywordIndex).mKeyword);
                }

                setText(sb.toString());
            }


            rotateIndex = keywordIndex + 1;
        }
    }

}

/*
 * A VideoHomeFragment for search results: it sets listType to TYPE_SEARCH and lets a caller swap
 * in a new DataList, which is shown and then loaded lazily.
 */
package com.soldaren.ui.video;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.soldaren.data.list.DataList;

public class SearchVideoFragment extends VideoHomeFragment {

    public static SearchVideoFragment newInstance() {
        return new SearchVideoFragment();
    }

    @Override
    public void setList(@NonNull DataList list) {
        this.list = list;
        if (adapter != null) {
            recyclerView.scrollToPosition(0);
            // The view first scrolls to the top, and the new data is set on a later pass of its
            // message queue.
            recyclerView.post(this::applySearchQuery);
        }
        // Cleared before lazyLoad so the replaced list counts as not yet loaded.
        hasLoadedOnce = false;
        lazyLoad();
    }

    private void applySearchQuery() {
        adapter.setData(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = TYPE_SEARCH;
    }
}

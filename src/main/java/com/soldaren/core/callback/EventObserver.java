package com.soldaren.core.callback;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_SEARCH_HOT_WORD: the search hot words were loaded. */
public interface EventObserver extends BaseObserver {

    void onDataUpdated();
}

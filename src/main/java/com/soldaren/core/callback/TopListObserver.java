package com.soldaren.core.callback;

/** Observer of OBSERVER_TOP_LIST: the home tab's top lists were loaded (1) or failed (0). */
public interface TopListObserver {

    void onTopListLoaded(int result);
}

/*
 * Observer caller that passes the fragment's playList type and id to a ListObserver, reading both
 * when call runs rather than when the caller is built.
 */
package com.soldaren.ui.utils;

import core.lib.app.observer.ObserverManager;
import framework.ringtone.core.observer.ListObserver;

class ListUpdateCallback extends ObserverManager.Caller<ListObserver> {
    final DDListFragment fragment;

    ListUpdateCallback(DDListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        observer.onDataUpdate(fragment.playList.getListType(), fragment.playList.getListId());
    }
}

package com.umeng.umzid.pro;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.core.observer.ObserverCenter;

import core.lib.app.listener.SheetHideListener;

/** SheetHideListener under its short name: i is onSheetHideChanged. */
public interface qi0 extends SheetHideListener, BaseObserver {

    @ObserverCenter.SameAs("onSheetHideChanged")
    void i(boolean hidden, RingSheetInfo sheet);

    @Override
    default void onSheetHideChanged(boolean hidden, RingSheetInfo sheet) {
        i(hidden, sheet);
    }
}

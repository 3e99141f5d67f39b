package com.umeng.umzid.pro;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.core.observer.ObserverCenter;

import core.lib.app.listener.SheetRingListListener;

import java.util.List;

/** SheetRingListListener under its short names: b0 onRingsAddResult, g onRingsRemoved. */
public interface uj0 extends SheetRingListListener, BaseObserver {

    @ObserverCenter.SameAs("onRingsAddResult")
    void b0(boolean success, List<RingData> rings, RingSheetInfo sheet);

    @ObserverCenter.SameAs("onRingsRemoved")
    void g(List<RingData> rings, RingSheetInfo sheet);

    @Override
    default void onRingsAddResult(boolean success, List<RingData> rings, RingSheetInfo sheet) {
        b0(success, rings, sheet);
    }

    @Override
    default void onRingsRemoved(List<RingData> rings, RingSheetInfo sheet) {
        g(rings, sheet);
    }
}

package com.umeng.umzid.pro;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.core.observer.ObserverCenter;

import core.lib.app.listener.SheetListListener;

import java.util.List;

/**
 * SheetListListener under its short names: X onSheetsAdded, e onSheetsRemoved,
 * r onSheetsRefreshed, c0 onSheetInfoChanged.
 */
public interface jj0 extends SheetListListener, BaseObserver {

    @ObserverCenter.SameAs("onSheetsAdded")
    void X(String sheetType, List<RingSheetInfo> sheets);

    @ObserverCenter.SameAs("onSheetsRemoved")
    void e(String sheetType, List<RingSheetInfo> sheets);

    @ObserverCenter.SameAs("onSheetsRefreshed")
    void r(String sheetType, List<RingSheetInfo> sheets);

    @ObserverCenter.SameAs("onSheetInfoChanged")
    void c0(String sheetType, RingSheetInfo sheet);

    @Override
    default void onSheetsAdded(String sheetType, List<RingSheetInfo> sheets) {
        X(sheetType, sheets);
    }

    @Override
    default void onSheetsRemoved(String sheetType, List<RingSheetInfo> sheets) {
        e(sheetType, sheets);
    }

    @Override
    default void onSheetsRefreshed(String sheetType, List<RingSheetInfo> sheets) {
        r(sheetType, sheets);
    }

    @Override
    default void onSheetInfoChanged(String sheetType, RingSheetInfo sheet) {
        c0(sheetType, sheet);
    }
}

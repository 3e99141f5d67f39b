package com.umeng.umzid.pro;

import com.soldaren.core.listener.ScanListener;
import com.soldaren.core.observer.ObserverCenter;

/** ScanListener under its short names: v onScanStart, U onScanComplete, b onScanFail. */
public interface qj0 extends ScanListener, BaseObserver {

    @ObserverCenter.SameAs("onScanStart")
    void v();

    @ObserverCenter.SameAs("onScanComplete")
    void U();

    @ObserverCenter.SameAs("onScanFail")
    void b(String message);

    @Override
    default void onScanStart() {
        v();
    }

    @Override
    default void onScanComplete() {
        U();
    }

    @Override
    default void onScanFail(String message) {
        b(message);
    }
}

package com.umeng.umzid.pro;

import com.soldaren.core.observer.ObserverCenter;

import framework.lib.observer.callback.ChargeSwitchObserver;

/** ChargeSwitchObserver under its short name: q is onChargeSwitchChanged. */
public interface vi0 extends ChargeSwitchObserver, BaseObserver {

    @ObserverCenter.SameAs("onChargeSwitchChanged")
    void q(boolean enable);

    @Override
    default void onChargeSwitchChanged(boolean enable) {
        q(enable);
    }
}

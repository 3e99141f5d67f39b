package com.umeng.umzid.pro;

import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observers.VipListener;

/** VipListener under its short name: H is onVipStateChanged. */
public interface bk0 extends VipListener, BaseObserver {

    @ObserverCenter.SameAs("onVipStateChanged")
    void H(int vipType);

    @Override
    default void onVipStateChanged(int vipType) {
        H(vipType);
    }
}

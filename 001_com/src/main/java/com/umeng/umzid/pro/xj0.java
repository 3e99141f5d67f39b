package com.umeng.umzid.pro;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observers.UserRingObserver;

import java.util.List;

/** UserRingObserver under its short names: E onUserRingReady, l0 onRingsLoaded, S onLoadFailed. */
public interface xj0 extends UserRingObserver, BaseObserver {

    @ObserverCenter.SameAs("onUserRingReady")
    void E();

    @ObserverCenter.SameAs("onRingsLoaded")
    void l0(int result, List<RingData> rings, String listId);

    @ObserverCenter.SameAs("onLoadFailed")
    void S(String listId);

    @Override
    default void onUserRingReady() {
        E();
    }

    @Override
    default void onRingsLoaded(int result, List<RingData> rings, String listId) {
        l0(result, rings, listId);
    }

    @Override
    default void onLoadFailed(String listId) {
        S(listId);
    }
}

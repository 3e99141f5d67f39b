package com.umeng.umzid.pro;

import com.soldaren.base.bean.DDList;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observers.ListDataObserver;

/** ListDataObserver under its short name: D is onDataUpdate. */
public interface zi0 extends ListDataObserver, BaseObserver {

    @ObserverCenter.SameAs("onDataUpdate")
    void D(DDList list, int result);

    @Override
    default void onDataUpdate(DDList list, int result) {
        D(list, result);
    }
}

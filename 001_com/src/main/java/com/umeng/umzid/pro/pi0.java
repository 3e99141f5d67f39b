package com.umeng.umzid.pro;

import android.app.Activity;

import com.soldaren.core.observer.ObserverCenter;

/** ActivityObserverCallback under its short name: j0 is onActivityCreated. */
public interface pi0 extends ActivityObserverCallback, BaseObserver {

    @ObserverCenter.SameAs("onActivityCreated")
    void j0(Activity activity);

    @Override
    default void onActivityCreated(Activity activity) {
        j0(activity);
    }
}

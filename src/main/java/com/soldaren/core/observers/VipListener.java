package com.soldaren.core.observers;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_VIP: the user's VIP type changed (0 none). */
public interface VipListener extends BaseObserver {

    void onVipStateChanged(int vipType);

    /** Another name of onVipStateChanged. */
    default void onVipTypeChanged(int vipType) {
        onVipStateChanged(vipType);
    }

    /** Another name of onVipStateChanged. */
    default void onVipChanged(int vipType) {
        onVipStateChanged(vipType);
    }
}

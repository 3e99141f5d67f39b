package com.soldaren.core.observers;

import com.soldaren.base.bean.RingData;
import com.umeng.umzid.pro.BaseObserver;

import java.util.List;

/**
 * Observer of OBSERVER_USER_RING: the user's own ring lists are ready to load, a list
 * (favorite_ring_list, make_ring_list, …) was loaded (result 0 ok), or loading it failed.
 */
public interface UserRingObserver extends BaseObserver {

    default void onUserRingReady() {
    }

    default void onRingsLoaded(int result, List<RingData> rings, String listId) {
    }

    default void onLoadFailed(String listId) {
    }
}

package core.lib.app.listener;

import com.soldaren.base.bean.RingData;
import com.umeng.umzid.pro.BaseObserver;

/**
 * Observer of OBSERVER_RING_CHANGE: a ring was set as one of the phone's rings (ringType as
 * RingtoneSetter uses it, 16 the carrier cailing).
 */
public interface RingChangeObserver extends BaseObserver {

    void onRingChange(int ringType, RingData ring);
}

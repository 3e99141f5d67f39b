package core.lib.app.listener;

import com.soldaren.util.CommonUtils;
import com.umeng.umzid.pro.BaseObserver;

/**
 * Observer of OBSERVER_CAILING: the carrier's cailing (ringback) service was opened and a cailing
 * set, it was closed, or its state was checked.
 */
public interface CailingObserver extends BaseObserver {

    default void onCailingChange(CommonUtils.Carrier carrier) {
    }

    default void onCailingClosed(CommonUtils.Carrier carrier) {
    }

    default void onCailingStatusChecked(boolean enabled, CommonUtils.Carrier carrier) {
    }
}

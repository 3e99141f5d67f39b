package core.lib.app.listener;

import com.soldaren.core.observers.VipListener;

/** Another name of VipListener (the observer of OBSERVER_VIP); the work is VipListener's. */
public interface RingHttpRequest extends VipListener {
}

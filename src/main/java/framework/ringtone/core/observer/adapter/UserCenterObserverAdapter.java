package framework.ringtone.core.observer.adapter;

import com.soldaren.core.observers.UserCenterObserver;

/** A UserCenterObserver whose callers override only the events they need. */
public abstract class UserCenterObserverAdapter implements UserCenterObserver {
}

package core.lib.app.observer;

import com.soldaren.core.observer.ObserverCenter;

/** Another name of the observer hub; the work is ObserverCenter's. */
public class ObserverManager extends ObserverCenter {

    /** The notifier form whose callers write onNotify(). */
    public static abstract class ObserverCallback<T> extends ObserverCenter.ObserverCallback<T> {
        public abstract void onNotify();

        @Override
        public void call() {
            onNotify();
        }
    }
}

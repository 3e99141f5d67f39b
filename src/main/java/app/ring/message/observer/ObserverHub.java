package app.ring.message.observer;

import com.soldaren.core.observers.AppListener;

/**
 * Another name of AppListener; the work is AppListener's. Its callers also hear of network and
 * resume changes, which nothing in the app reports yet.
 */
public interface ObserverHub extends AppListener {

    default void onNetworkChanged(boolean wifi, boolean available) {
    }

    default void onAppResume() {
    }
}

package com.soldaren.core.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's observer hub: observers attach to an event type; a notifier is run once for each
 * attached observer, on the main thread. Posted work also runs on the main thread.
 */
public class ObserverCenter {

    private static ObserverCenter instance;

    private final Map<ObserverType, List<Object>> observers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ObserverCenter getInstance() {
        if (instance == null) {
            instance = new ObserverCenter();
        }
        return instance;
    }

    /** A notifier: call() runs with {@code observer} set to each attached observer in turn. */
    public static abstract class ObserverCallback<T> {
        public T observer;

        public abstract void call();
    }

    public static abstract class Caller<T> extends ObserverCallback<T> {
    }

    public static abstract class Runner<T> extends ObserverCallback<T> {
        public abstract void run();

        @Override
        public void call() {
            run();
        }
    }

    public static abstract class Task extends Runner<Object> {
    }

    public static abstract class Callback<T> extends ObserverCallback<T> {
        public abstract void notifyObserver();

        @Override
        public void call() {
            notifyObserver();
        }
    }

    public static abstract class ObserverTask<T> extends Callback<T> {
    }

    public static abstract class ObserverCallback2 extends ObserverCallback<Object> {
        public abstract void onEvent();

        @Override
        public void call() {
            onEvent();
        }
    }

    public synchronized void attach(ObserverType type, Object observer) {
        List<Object> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        if (observer != null && !list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void detach(ObserverType type, Object observer) {
        List<Object> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void addObserver(ObserverType type, Object observer) {
        attach(type, observer);
    }

    public void registerObserver(ObserverType type, Object observer) {
        attach(type, observer);
    }

    public void register(ObserverType type, Object observer) {
        attach(type, observer);
    }

    public void removeObserver(ObserverType type, Object observer) {
        detach(type, observer);
    }

    public void unregisterObserver(ObserverType type, Object observer) {
        detach(type, observer);
    }

    public void unregister(ObserverType type, Object observer) {
        detach(type, observer);
    }

    /** Runs the notifier for every observer of the type: at once on the main thread, else posted there. */
    public <T> void notifyObservers(final ObserverType type, final ObserverCallback<T> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifySync(type, callback);
        } else {
            notifyAsync(type, callback);
        }
    }

    /** Runs the notifier for every observer of the type on the calling thread. */
    @SuppressWarnings("unchecked")
    public <T> void notifySync(ObserverType type, ObserverCallback<T> callback) {
        List<Object> targets;
        synchronized (this) {
            List<Object> list = observers.get(type);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (Object target : targets) {
            callback.observer = (T) target;
            callback.call();
        }
    }

    /** Posts the notification to the main thread. */
    public <T> void notifyAsync(final ObserverType type, final ObserverCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySync(type, callback);
            }
        });
    }

    public <T> void notifyObserversAsync(ObserverType type, ObserverCallback<T> callback) {
        notifyAsync(type, callback);
    }

    public <T> void postNotify(ObserverType type, ObserverCallback<T> callback) {
        notifyAsync(type, callback);
    }

    /** Runs a piece of work on the main thread. */
    public void post(final ObserverCallback<?> task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        });
    }

    public void addCallback(ObserverCallback<?> task) {
        post(task);
    }
}

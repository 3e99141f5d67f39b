package com.soldaren.core.observer;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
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

    /**
     * A notifier: call() runs with {@code observer} (also readable as {@code listener}) set to
     * each attached observer in turn.
     */
    public static abstract class ObserverCallback<T> {
        public T observer;
        public T listener;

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

    /**
     * Runs the notifier for every observer of the type on the main thread, after the current
     * work there: a notifier may be sent before the state it reports is complete (the player
     * tells onSetPlay before it sets the current ring).
     */
    public <T> void notifyObservers(final ObserverType type, final ObserverCallback<T> callback) {
        notifyAsync(type, callback);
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
        Class<?> wanted = observerType(callback.getClass());
        for (Object target : targets) {
            T observer = (T) adapt(target, wanted);
            callback.observer = observer;
            callback.listener = observer;
            callback.call();
        }
    }

    /**
     * The observer interface a notifier class names as its type argument, or null when it names
     * none (a task, or a class argument).
     */
    private static Class<?> observerType(Class<?> notifier) {
        for (Class<?> c = notifier; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (args.length == 1 && args[0] instanceof Class && ((Class<?>) args[0]).isInterface()) {
                    return (Class<?>) args[0];
                }
            }
        }
        return null;
    }

    /**
     * One event is observed under several interface names. An observer that does not implement
     * the name the notifier uses is reached through a stand-in of that name, which passes each
     * call on to the observer's method of the same name; a call the observer has no method for
     * does nothing.
     */
    private static Object adapt(final Object target, Class<?> wanted) {
        if (wanted == null || wanted.isInstance(target)) {
            return target;
        }
        return Proxy.newProxyInstance(wanted.getClassLoader(), new Class<?>[]{wanted},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0] || target.equals(args[0]);
                            case "hashCode":
                                return target.hashCode();
                            default:
                                return target.toString();
                        }
                    }
                    Method real = findMethod(target, method.getName(), method.getParameterTypes());
                    if (real == null) {
                        return defaultValue(method.getReturnType());
                    }
                    return real.invoke(target, args);
                });
    }

    /** A public interface method of the observer with this name and these parameters. */
    private static Method findMethod(Object target, String name, Class<?>[] params) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                try {
                    return i.getMethod(name, params);
                } catch (NoSuchMethodException ignored) {
                    // not declared by this interface
                }
            }
        }
        return null;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == void.class || !type.isPrimitive()) {
            return null;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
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

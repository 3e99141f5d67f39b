package com.umeng.umzid.pro;

import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;

/** The observer hub under its short names: g attach, h detach, k notify, b notify later, l post. */
public class ki0 {

    private static final ki0 INSTANCE = new ki0();

    public static ki0 i() {
        return INSTANCE;
    }

    /** A notifier whose callers read the observer as {@code a} and write a(). */
    public static abstract class a<T> extends ObserverCenter.ObserverCallback<T> {
        public T a;

        public abstract void a();

        @Override
        public void call() {
            a = observer;
            a();
        }
    }

    /** Work for the main thread, written as a(). */
    public static abstract class b extends ObserverCenter.ObserverCallback<Object> {
        public abstract void a();

        @Override
        public void call() {
            a();
        }
    }

    public void g(ObserverType type, Object observer) {
        ObserverCenter.getInstance().attach(type, observer);
    }

    public void h(ObserverType type, Object observer) {
        ObserverCenter.getInstance().detach(type, observer);
    }

    public <T> void k(ObserverType type, a<T> callback) {
        ObserverCenter.getInstance().notifyObservers(type, callback);
    }

    public <T> void b(ObserverType type, a<T> callback) {
        ObserverCenter.getInstance().notifyAsync(type, callback);
    }

    public void l(b task) {
        ObserverCenter.getInstance().post(task);
    }
}

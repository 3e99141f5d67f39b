package com.umeng.umzid.pro;

/** The root of the app's observer interfaces: an object attached to an event at ObserverCenter. */
public interface BaseObserver {
}

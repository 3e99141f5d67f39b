package com.umeng.umzid.pro;

import app.core.base.message.ObserverListener;

/** Another name of BaseObserver; the work is BaseObserver's. */
public interface ii0 extends ObserverListener {
}

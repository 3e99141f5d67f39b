package com.umeng.umzid.pro;

import com.soldaren.core.observer.ObserverType;

/** Another name of ObserverType; the work is ObserverType's. */
public class ObserverKeys extends ObserverType {

    private ObserverKeys() {
        super("");
    }
}

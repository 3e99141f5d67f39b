package com.umeng.umzid.pro;

import com.soldaren.core.observer.ObserverType;

/** The observer event types under their short name. */
public class ji0 extends ObserverType {

    private ji0() {
        super("");
    }
}

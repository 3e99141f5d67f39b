package com.soldaren.core.observers;

/** Another name of VipListener; the work is VipListener's. */
public interface VipObserver extends VipListener {
}

package com.soldaren.core.observers;

import core.lib.app.listener.CailingObserver;

/** Another name of CailingObserver; the work is CailingObserver's. */
public interface CarrierStateListener extends CailingObserver {
}

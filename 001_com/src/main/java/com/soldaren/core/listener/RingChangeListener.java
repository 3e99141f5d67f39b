package com.soldaren.core.listener;

import core.lib.app.listener.RingChangeObserver;

/** Another name of RingChangeObserver; the work is RingChangeObserver's. */
public interface RingChangeListener extends RingChangeObserver {
}

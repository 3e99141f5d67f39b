package com.soldaren.core.listener;

import app.core.base.message.ObserverListener;

/** Another name of PlayStatusListener; the work is PlayStatusListener's. */
public interface PlayStatusObserver extends PlayStatusListener, ObserverListener {
}

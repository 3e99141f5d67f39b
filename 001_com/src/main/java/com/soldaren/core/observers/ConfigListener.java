package com.soldaren.core.observers;

import lib.core.message.observer.IConfigObserver;

/** Another name of the config observer (OBSERVER_CONFIG); the work is IConfigObserver's. */
public interface ConfigListener extends IConfigObserver {
}

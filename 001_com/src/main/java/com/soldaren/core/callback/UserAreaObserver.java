package com.soldaren.core.callback;

import common.lib.module.observer.AreaObserver;

/** Another name of AreaObserver; the work is AreaObserver's. */
public interface UserAreaObserver extends AreaObserver {
}

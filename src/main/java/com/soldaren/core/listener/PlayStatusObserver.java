package com.soldaren.core.listener;

import com.umeng.umzid.pro.BaseObserver;

/** Another name of PlayStatusListener; the work is PlayStatusListener's. */
public interface PlayStatusObserver extends PlayStatusListener, BaseObserver {
}

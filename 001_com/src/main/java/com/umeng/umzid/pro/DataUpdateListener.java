package com.umeng.umzid.pro;

import com.soldaren.core.observers.ListDataObserver;

/** Another name of ListDataObserver; the work is ListDataObserver's. */
public interface DataUpdateListener extends ListDataObserver {
}

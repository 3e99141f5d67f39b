package com.soldaren.core.observers;

import com.soldaren.base.bean.DDList;

/**
 * Observer of OBSERVER_LIST_DATA. result: 0 first page shown, 1 first page failed, 2 next page
 * added, 3 no more data, 4 a later request failed, 5 refreshed.
 */
public interface ListDataObserver {

    void onDataUpdate(DDList list, int result);
}

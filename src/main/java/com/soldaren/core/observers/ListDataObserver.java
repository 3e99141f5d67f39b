package com.soldaren.core.observers;

import com.soldaren.base.bean.DDList;

/**
 * Observer of OBSERVER_LIST_DATA. result: 0 a page was added, 1 the first page failed, 2 a next
 * page failed, 3 no more data, 4 a refresh failed, 5 refreshed.
 */
public interface ListDataObserver {

    void onDataUpdate(DDList list, int result);
}

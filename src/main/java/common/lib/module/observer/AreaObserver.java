package common.lib.module.observer;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_LIST_AREA: the user chose another area for the area list listId. */
public interface AreaObserver extends BaseObserver {

    void onAreaChanged(String area, String listId);
}

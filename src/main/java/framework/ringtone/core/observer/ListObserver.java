package framework.ringtone.core.observer;

import com.soldaren.base.bean.ListType;

/** Told that the list of this type and id has new data (ui/utils/ListUpdateCallback). */
public interface ListObserver {
    void onDataUpdate(ListType.LIST_TYPE type, String listId);
}

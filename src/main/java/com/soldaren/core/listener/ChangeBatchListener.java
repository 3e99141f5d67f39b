package com.soldaren.core.listener;

import com.soldaren.base.bean.ListType;
import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_CHANGE_BATCH: the user asked a list of this type and id for another batch. */
public interface ChangeBatchListener extends BaseObserver {

    void onChangeBatch(ListType.LIST_TYPE listType, String listId);
}

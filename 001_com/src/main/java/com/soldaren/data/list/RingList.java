package com.soldaren.data.list;

import com.soldaren.base.bean.ListType;

/** Another name of the server's ring list; the work is DataList's. */
public class RingList extends DataList {

    public RingList(ListType.LIST_TYPE type, String listId, boolean readOnly, String extra) {
        super(type, listId, readOnly, extra);
    }

    /** A search list: listId is the keyword, from where the search came. */
    public RingList(ListType.LIST_TYPE type, String keyword, String from) {
        super(type, keyword, from);
    }
}

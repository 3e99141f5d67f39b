package com.soldaren.data.list;

import com.soldaren.base.bean.ListType;

/** Another name of the server's ring list; the work is RingDataList's. */
public class CommentAdapter extends RingDataList {

    public CommentAdapter(ListType.LIST_TYPE type, String listId, boolean readOnly, String extra) {
        super(type, listId, readOnly, extra);
    }
}

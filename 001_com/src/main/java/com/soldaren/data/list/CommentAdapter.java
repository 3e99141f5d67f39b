package com.soldaren.data.list;

import com.soldaren.base.bean.ListType;

/** Another name of the server's ring list; the work is DataList's. */
public class CommentAdapter extends DataList {

    /** The system's own sounds of one kind: sys_ringtone, sys_notify or sys_alarm. */
    public CommentAdapter(ListType.LIST_TYPE type) {
        super(type);
    }

    public CommentAdapter(ListType.LIST_TYPE type, String listId, boolean readOnly) {
        super(type, listId, readOnly);
    }

    public CommentAdapter(ListType.LIST_TYPE type, String listId, boolean readOnly, String extra) {
        super(type, listId, readOnly, extra);
    }

    /** A search list: listId is the keyword, from where the search came. */
    public CommentAdapter(ListType.LIST_TYPE type, String keyword, String from) {
        super(type, keyword, from);
    }
}

package com.soldaren.data.list;

import com.soldaren.base.bean.ListType;

/**
 * Another name of DataList; the work is DataList's. (DataList is the base because callers cast
 * every ring list, whatever name made it, to DataList.)
 */
public class RingDataList extends DataList {

    /** The system's own sounds of one kind: sys_ringtone, sys_notify or sys_alarm. */
    public RingDataList(ListType.LIST_TYPE type) {
        super(type);
    }

    public RingDataList(ListType.LIST_TYPE type, String listId, boolean readOnly) {
        super(type, listId, readOnly);
    }

    public RingDataList(ListType.LIST_TYPE type, String listId, boolean readOnly, String extra) {
        super(type, listId, readOnly, extra);
    }

    public RingDataList(ListType.LIST_TYPE type, String listId, String from, boolean readOnly) {
        super(type, listId, from, readOnly);
    }

    public RingDataList(ListType.LIST_TYPE type, String listId, String from, boolean readOnly, String extra) {
        super(type, listId, from, readOnly, extra);
    }

    /** A search list: listId is the keyword, from where the search came. */
    public RingDataList(ListType.LIST_TYPE type, String keyword, String from) {
        super(type, keyword, from);
    }

    /** A search list: listId is the keyword. */
    public RingDataList(ListType.LIST_TYPE type, String keyword, String from, ContentType contentType) {
        super(type, keyword, from, contentType);
    }
}

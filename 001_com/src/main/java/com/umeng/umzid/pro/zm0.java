package com.umeng.umzid.pro;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.data.list.DataList;

import java.util.ArrayList;
import java.util.List;

/** Another name of DataList; the work is DataList's. */
public class zm0 extends DataList {

    /** The search kinds under their short name: zm0.f.ring is DataList.ContentType.ring. */
    public static final class f {
        public static final ContentType ring = ContentType.ring;
        public static final ContentType small_video = ContentType.small_video;

        private f() {
        }
    }

    public zm0(ListType.LIST_TYPE type, String listId, boolean readOnly) {
        super(type, listId, readOnly);
    }

    public zm0(ListType.LIST_TYPE type, String listId, boolean readOnly, String extra) {
        super(type, listId, readOnly, extra);
    }

    public zm0(ListType.LIST_TYPE type, String listId, String from, boolean readOnly) {
        super(type, listId, from, readOnly);
    }

    public zm0(ListType.LIST_TYPE type, String listId, String from, boolean readOnly, String extra) {
        super(type, listId, from, readOnly, extra);
    }

    public zm0(ListType.LIST_TYPE type, String keyword, String from, ContentType contentType) {
        super(type, keyword, from, contentType);
    }

    /** removeRings. */
    public void K(List<RingData> rings) {
        removeRings(rings);
    }

    /** getRingList. */
    public ArrayList<RingData> H() {
        return getRingList();
    }

    /** clear. */
    public void I() {
        clear();
    }

    /** addRings. */
    public void G(List<RingData> rings) {
        addRings(rings);
    }
}

package com.umeng.umzid.pro;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;

/** The favourite ring list under its short name: F contains, G contains by rid, I removeRing. */
public interface on0 extends DDList {

    boolean contains(RingData ring);

    boolean containsRid(String rid);

    boolean removeRing(RingData ring);

    /** contains */
    default boolean F(RingData ring) {
        return contains(ring);
    }

    /** containsRid */
    default boolean G(String rid) {
        return containsRid(rid);
    }

    /** removeRing */
    default boolean I(RingData ring) {
        return removeRing(ring);
    }
}

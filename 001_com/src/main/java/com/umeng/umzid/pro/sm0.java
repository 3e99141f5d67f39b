package com.umeng.umzid.pro;

import com.soldaren.data.list.CommentList;

/** Another name of CommentList; the work is CommentList's. */
public class sm0 extends CommentList {

    public sm0(String cid, int sourceType) {
        super(cid, sourceType);
    }

    public sm0(String id, boolean lyric, boolean replies, int sourceType) {
        super(id, lyric, replies, sourceType);
    }
}

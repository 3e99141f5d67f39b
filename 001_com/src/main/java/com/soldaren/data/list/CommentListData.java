package com.soldaren.data.list;

/** Another name of CommentList; the work is CommentList's. */
public class CommentListData extends CommentList {

    public CommentListData(String rid) {
        super(rid);
    }

    public CommentListData(String rid, boolean lyric) {
        super(rid, lyric);
    }
}

package com.umeng.umzid.pro;

import com.soldaren.base.bean.CommentData;
import com.soldaren.core.callback.CommentObserver;
import com.soldaren.core.observer.ObserverCenter;

/**
 * CommentObserver under its short names: p onCommentPosted, Q onCommentReply, M onCommentLongClick,
 * G onCommentDeleted, i0 onCommentUpVote.
 */
public interface xi0 extends CommentObserver, BaseObserver {

    @ObserverCenter.SameAs("onCommentPosted")
    void p();

    @ObserverCenter.SameAs("onCommentReply")
    void Q(CommentData comment);

    @ObserverCenter.SameAs("onCommentLongClick")
    void M(CommentData comment);

    @ObserverCenter.SameAs("onCommentDeleted")
    void G(CommentData comment);

    @ObserverCenter.SameAs("onCommentUpVote")
    void i0(CommentData comment);

    @Override
    default void onCommentPosted() {
        p();
    }

    @Override
    default void onCommentReply(CommentData comment) {
        Q(comment);
    }

    @Override
    default void onCommentLongClick(CommentData comment) {
        M(comment);
    }

    @Override
    default void onCommentDeleted(CommentData comment) {
        G(comment);
    }

    @Override
    default void onCommentUpVote(CommentData comment) {
        i0(comment);
    }
}

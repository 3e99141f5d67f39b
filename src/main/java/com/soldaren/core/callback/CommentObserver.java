package com.soldaren.core.callback;

import com.soldaren.base.bean.CommentData;
import com.umeng.umzid.pro.BaseObserver;

/**
 * Observer of OBSERVER_COMMENT: a comment was posted (lists reload), or a comment of a list was
 * clicked, long-clicked, answered, deleted, up-voted or added.
 */
public interface CommentObserver extends BaseObserver {

    default void onCommentPosted() {
    }

    default void onCommentClick(CommentData comment) {
    }

    default void onCommentReply(CommentData comment) {
    }

    default void onCommentLongClick(CommentData comment) {
    }

    default void onCommentDeleted(CommentData comment) {
    }

    default void onCommentUpVote(CommentData comment) {
    }

    default void onCommentAdded(CommentData comment) {
    }
}

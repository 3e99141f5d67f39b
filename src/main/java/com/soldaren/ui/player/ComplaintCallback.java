package com.soldaren.ui.player;

import com.soldaren.base.bean.CommentData;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;

/**
 * Result of a report request. On success the comment's cid is kept as reported and the comment is
 * removed from the fragment. On failure the code and msg are ignored apart from a generic toast.
 */
class ComplaintCallback implements HttpUtils.HttpCallback {

    final CommentFragment fragment;
    final CommentData comment;

    ComplaintCallback(CommentFragment fragment, CommentData data) {
        this.fragment = fragment;
        this.comment = data;
    }

    @Override
    public void onFailure(String code, String msg) {
        Logger.log(fragment.TAG, "complaint errror");
        ToastUtils.showToast("举报失败");
    }

    @Override
    public void onSuccess(String res) {
        Logger.log(fragment.TAG, "complaint success, res:" + res);
        ToastUtils.showToast("举报成功");
        fragment.saveComplainedId(comment.cid);
        fragment.removeCommentById(comment.cid);
    }
}

/*
 * Reports the outcome of a delete-comment HTTP request: each callback logs under the fragment's
 * TAG and shows a toast, and neither changes the fragment's comment list.
 */
package com.soldaren.ui.player;

import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;

class DeleteCommentCallback implements HttpUtils.HttpCallback {

    /**
     * Used only for its TAG when logging.
     */
    final CommentFragment fragment;

    DeleteCommentCallback(CommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String code, String msg) {
        Logger.log(fragment.TAG,  "del comment error");
        ToastUtils.showToast("删除失败");
    }

    @Override
    public void onSuccess(String res) {
        Logger.log(fragment.TAG,  "del comment:" + res);
        ToastUtils.showToast("删除成功");
    }
}

/*
 * Reports the outcome of a blacklist-user HTTP request: each result is logged under the fragment's
 * tag and shown to the user as a short failure or success toast.
 */
package com.soldaren.ui.player;

import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;

class BlacklistUserCallback implements HttpUtils.HttpCallback {
    final CommentFragment fragment;

    BlacklistUserCallback(CommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String paramString1, String paramString2) {
        Logger.log(fragment.TAG, "blacklist user error");
        ToastUtils.show("操作失败");
    }

    @Override
    public void onSuccess(String paramString) {
        Logger.log(fragment.TAG, "blacklist user:" + paramString);
        ToastUtils.show("操作成功");
    }
}

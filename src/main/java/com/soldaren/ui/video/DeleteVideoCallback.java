package com.soldaren.ui.video;

import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * The answer to an admin's "delvideo": on success the video leaves the fragment's grid.
 */
class DeleteVideoCallback implements HttpUtils.HttpCallback {
    private final WeakReference<VideoHomeFragment> fragmentRef;
    private final int position;

    DeleteVideoCallback(VideoHomeFragment fragment, int position) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.position = position;
    }

    @Override
    public void onSuccess(String response) {
        VideoHomeFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.list == null || position < 0 || position >= fragment.list.size()) {
            return;
        }
        fragment.list.del(position);
        if (fragment.adapter != null) {
            fragment.adapter.notifyItemRemoved(position);
        }
        ToastUtils.show("删除成功");
    }

    @Override
    public void onFailure(String result, String msg) {
        ToastUtils.show("删除失败：" + msg);
    }
}

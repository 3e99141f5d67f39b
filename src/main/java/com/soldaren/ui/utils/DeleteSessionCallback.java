/*
 * Handles the result of a request that deletes a chat session. A failure is only logged. A success
 * shows a toast, logs the target uid, asks the owning fragment's playList to reload, and switches
 * the fragment to the loading content state.
 */
package com.soldaren.ui.utils;

import com.soldaren.base.bean.SessionData;
import com.soldaren.util.HttpUtils.HttpCallback;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;

class DeleteSessionCallback implements HttpCallback {
    final SessionData session;
    final DDListFragment.SessionItemLongClickListener owner;

    DeleteSessionCallback(DDListFragment.SessionItemLongClickListener owner, SessionData session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onFailure(String code, String msg) {
        Logger.error("DDListFragment", "del session fail, msg:" + msg);
    }

    @Override
    public void onSuccess(String response) {
        ToastUtils.show("成功删除私信");
        Logger.info("DDListFragment", "del session success, tuid:" + session.getInfo().uid);
        owner.fragment.playList.reloadData();
        owner.fragment.setContentState(BaseListAdapter.ListContentState.LIST_LOADING);
    }
}

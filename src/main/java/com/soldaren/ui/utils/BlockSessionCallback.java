/*
 * Reports the result of a request that puts a chat session's user on the block list. A failure
 * logs the server message and a success logs the target uid; each then shows a toast. The owner
 * reference is stored but not read here.
 */
package com.soldaren.ui.utils;

import com.soldaren.base.bean.SessionData;
import com.soldaren.util.HttpUtils.HttpCallback;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;

class BlockSessionCallback implements HttpCallback {
    final SessionData session;
    final DDListFragment.SessionItemLongClickListener owner;

    BlockSessionCallback(DDListFragment.SessionItemLongClickListener owner, SessionData session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onFailure(String code, String msg) {
        Logger.error("DDListFragment", "block fail, msg:" + msg);
        ToastUtils.show("添加黑名单失败");
    }

    @Override
    public void onSuccess(String response) {
        Logger.info("DDListFragment", "block success, tuid:" + session.getInfo().uid);
        ToastUtils.show("已加入黑名单，不会收到该用户新的私信");
    }
}

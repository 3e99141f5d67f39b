/*
 * Task posted through ObserverManager that shows a cover-change success or failure toast, chosen
 * by the flag it was built with.
 */
package com.soldaren.ui.player;

import com.soldaren.util.widget.ToastUtils;

import core.lib.app.observer.ObserverManager;

class CoverUpdateCallback extends ObserverManager.Task{

    final RingCoverEditActivity activity;
    final boolean success;

    CoverUpdateCallback(RingCoverEditActivity activity, boolean result) {

        super();
        this.activity = activity;
        this.success = result;
    }

    @Override
    public void run() {
        ToastUtils.show(success ? "更换封面成功" : "更换封面失败");
    }
}

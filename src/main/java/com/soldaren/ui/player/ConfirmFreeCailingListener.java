/*
 * Confirm-button handler for a Telecom prompt: it shows the helper's checking dialog, orders the
 * VIP package for the callback's ring, source and phone with autoOpen false, then closes the
 * prompt.
 */
package com.soldaren.ui.player;

import android.content.DialogInterface;

class ConfirmFreeCailingListener implements DialogInterface.OnClickListener {
    final CailingVipCheckCallback callback;

    ConfirmFreeCailingListener(CailingVipCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.helper.showCheckingDialog("请稍候...");
        callback.helper.orderCtccVip(callback.data, callback.from, callback.phone, false);
        dialog.dismiss();
    }
}

/*
 * Confirm-button handler for a Unicom ring prompt: it shows the helper's checking dialog, orders
 * the ring for the callback's ring, source and phone, then closes the prompt.
 */
package com.soldaren.ui.player;

import android.content.DialogInterface;

class ConfirmCuccCailingListener implements DialogInterface.OnClickListener {
    final CuccVipCheckCallback callback;

    ConfirmCuccCailingListener(CuccVipCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.helper.showCheckingDialog("请稍候...");
        callback.helper.orderCuccRingWithPhone(callback.data, callback.from, callback.phone, false);
        dialog.dismiss();
    }

}

/*
 * Positive-button handler for the dialog shown by VipResultCallback. It dismisses the dialog, then
 * picks the order call by the owner's carrier: cu starts the second-confirm order and ct the
 * monthly one, both for the owner's ring and phone with true as the last flag.
 */
package com.soldaren.ui.mine;

import android.content.DialogInterface;

import com.soldaren.util.CommonUtils;

class SetRingConfirmListener implements DialogInterface.OnClickListener {
    final VipResultCallback owner;

    SetRingConfirmListener(VipResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (owner.carrier.equals(CommonUtils.Carrier.cu)) {
            owner.adapter.orderCuccSecondConfirm(owner.ring, owner.phone, true);
        } else if (owner.carrier.equals(CommonUtils.Carrier.ct)) {
            owner.adapter.orderCtccMonthly(owner.ring, owner.phone, true);
        } else if (owner.carrier.equals(CommonUtils.Carrier.cm)) {
        }
    }
}

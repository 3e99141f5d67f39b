/*
 * Confirm handler for the free set-ring dialog shown by CheckCailingTask. It shows the adapter's
 * progress dialog, then starts the cu second-confirm order for the given ring and the owner's
 * phone with the flag false.
 */
package com.soldaren.ui.mine;

import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;

class SetRingDialogListener implements DialogInterface.OnClickListener {
    final CheckCailingTask owner;
    final RingData ring;

    SetRingDialogListener(CheckCailingTask owner, RingData ring) {
        this.owner = owner;
        this.ring = ring;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.adapter.showProgressDialog("请稍候...");
        owner.adapter.orderCuccSecondConfirm(ring, owner.phone, false);
        dialog.dismiss();
    }
}

package com.soldaren.ui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ctcc.CtccCailingManager;

/**
 * Hears the cailing service state after RingListAdapter's open dialog. Once the service is open:
 * with askSetRing the user is asked whether to order the ring now (the VIP is already open),
 * otherwise the VIP order dialog follows.
 */
class RingListCailingOpenListener implements CailingInfoDialog.StatusListener {
    private final RingListAdapter adapter;
    private final boolean askSetRing;
    private final RingData ring;
    private final CommonUtils.Carrier carrier;
    private final String phone;

    RingListCailingOpenListener(RingListAdapter adapter, boolean askSetRing, RingData ring, CommonUtils.Carrier carrier,
                                String phone) {
        this.adapter = adapter;
        this.askSetRing = askSetRing;
        this.ring = ring;
        this.carrier = carrier;
        this.phone = phone;
    }

    @Override
    public void onCailingStatus(StatusType type) {
        if (!type.equals(CtccCailingManager.OpenState.open)) {
            return;
        }
        if (!askSetRing) {
            adapter.showCailingOrderDialog(ring, phone, carrier, false);
            return;
        }
        new AlertDialog.Builder(adapter.context)
                .setMessage("彩铃业务已成功受理，正在为您开通。 是否设置 《" + ring.name + "》 为您的当前彩铃？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        orderRing(adapter, ring, phone, carrier);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /** Orders the ring with the carrier's VIP (ct) or membership (cu). */
    static void orderRing(RingListAdapter adapter, RingData ring, String phone, CommonUtils.Carrier carrier) {
        if (carrier == CommonUtils.Carrier.cu) {
            adapter.showProgressDialog("请稍候...");
            adapter.orderCuccRingWithPhone(ring, phone, true);
        } else if (carrier == CommonUtils.Carrier.ct) {
            adapter.showProgressDialog("请稍候...");
            adapter.orderCtccVip(ring, phone, true);
        }
    }
}

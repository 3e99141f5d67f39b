package com.soldaren.ui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.CailingOrderDialog;
import com.soldaren.util.CommonUtils;

/**
 * Hears the VIP order of RingListAdapter's order dialog. After an accepted order the user is asked
 * whether to set the ring as cailing, except for cu under second confirmation, where the carrier's
 * page finishes the order.
 */
class RingListCailingOrderListener implements CailingOrderDialog.ResultListener {
    private final RingListAdapter adapter;
    private final CommonUtils.Carrier carrier;
    private final RingData ring;
    private final String phone;

    RingListCailingOrderListener(RingListAdapter adapter, CommonUtils.Carrier carrier, RingData ring, String phone) {
        this.adapter = adapter;
        this.carrier = carrier;
        this.ring = ring;
        this.phone = phone;
    }

    @Override
    public void onVipResult(boolean success) {
        if (!success) {
            return;
        }
        if (carrier == CommonUtils.Carrier.cu && adapter.isCuccSecondConfirm()) {
            adapter.dismissProgressDialog();
            return;
        }
        new AlertDialog.Builder(adapter.context)
                .setMessage("VIP会员业务已成功受理，正在为您开通。 是否设置 《" + ring.name + "》 为您的当前彩铃？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RingListCailingOpenListener.orderRing(adapter, ring, phone, carrier);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }
}

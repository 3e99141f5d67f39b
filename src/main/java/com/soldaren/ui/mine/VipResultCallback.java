/*
 * Receives the outcome of a CailingOrderDialog membership order. A failure does nothing. On
 * success, carrier cu with second confirm enabled only closes the progress dialog; any other case
 * asks whether to set the ring as current and hands the answer to SetRingConfirmListener, which
 * reads the fields below.
 */
package com.soldaren.ui.mine;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.CailingOrderDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.CustomDialog;

class VipResultCallback implements CailingOrderDialog.ResultListener {
    final RingListAdapter adapter;
    final CommonUtils.Carrier carrier;
    final RingData ring;
    final String phone;

    VipResultCallback(RingListAdapter adapter, CommonUtils.Carrier carrier, RingData ring, String phone) {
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

        boolean hasSecondConfirm = adapter.isCuccSecondConfirm();
        // Both conditions must hold to skip the question, so carrier ct, or cu without second
        // confirm, reaches the dialog.
        if (carrier == CommonUtils.Carrier.cu && hasSecondConfirm) {
            adapter.dismissProgressDialog();
        } else {
            new CustomDialog.AlertDialogBuilder(adapter.getContext())
                    .setMessage("乐音盒VIP会员业务已成功受理，正在为您开通。 是否设置 《" + ring.name + "》 为您的当前彩铃？")
                    .setPositiveButton("确定", new SetRingConfirmListener(this))
                    .setNegativeButton("取消", null)
                    .create().show();
        }
    }
}

/*
 * Reacts to the status a CailingInfoDialog reports for one ring. On the open status it either asks
 * whether to set the ring as the current one, passing the answer to ConfirmSetRingListener, or
 * reopens the adapter's one-key dialog. The adapter, ring, carrier and phone are fixed at
 * construction and are read by ConfirmSetRingListener through this object.
 */
package com.soldaren.ui.mine;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ctcc.CtccCailingManager;
import com.soldaren.util.widget.CustomDialog;

class CailingStatusListener implements CailingInfoDialog.StatusListener {
    final RingListAdapter adapter;
    final boolean showConfirm;
    final RingData ring;
    final CommonUtils.Carrier carrier;
    final String phone;

    CailingStatusListener(RingListAdapter adapter, boolean showConfirm, RingData ring, CommonUtils.Carrier carrier, String phone) {
        this.adapter = adapter;
        this.showConfirm = showConfirm;
        this.ring = ring;
        this.carrier = carrier;
        this.phone = phone;
    }

    @Override
    public void onCailingStatus(CailingInfoDialog.StatusListener.StatusType type) {
        if (type.equals(CtccCailingManager.CailingStatus.open)) {
            // showConfirm chooses between the confirm dialog and the one-key dialog with false as
            // its last flag; any other status does nothing.
            if (showConfirm) {
                new CustomDialog.AlertDialogBuilder(adapter.getContext())
                        .setMessage("乐音盒会员业务已成功受理，正在为您开通。 是否设置 《" + ring.name + "》 为您的当前彩铃？")
                        .setPositiveButton("确定", new ConfirmSetRingListener(this))
                        .setNegativeButton("取消", null)
                        .create().show();
            } else {
                adapter.showOneKeyOpenDialog(ring, phone, carrier, false);
            }
        }
    }
}

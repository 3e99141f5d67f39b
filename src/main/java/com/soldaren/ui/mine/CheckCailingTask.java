/*
 * Handles the result of a membership check for carrier cu on behalf of RingListAdapter. A
 * VipResult for a member leads to a free set-ring dialog whose confirm goes through
 * SetRingDialogListener. For a non-member it leads to either an area notice or the one-key open
 * dialog, and certain response codes then also start ordering by phone. Any other result shows an
 * error dialog and logs the failure.
 */
package com.soldaren.ui.mine;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.CustomDialog;

import com.soldaren.ringtone.kernel.Logger;

class CheckCailingTask extends ApiCallback {
    final RingListAdapter adapter;
    final String phone;
    final boolean fromDialog;

    CheckCailingTask(RingListAdapter adapter, String phone, boolean fromDialog) {
        this.adapter = adapter;
        this.phone = phone;
        this.fromDialog = fromDialog;
    }

    @Override
    public void onStart(CailingApiResult.Result result) {
        super.onStart(result);
    }

    @Override
    public void onResult(CailingApiResult.Result result) {
        super.onResult(result);

        // The ring is read from the adapter when the result arrives, not captured at construction,
        // so the adapter must have set selectedRing before the check returns.
        RingData ringData = adapter.selectedRing;
        if (result instanceof CailingApiResult.VipResult) {
            CailingApiResult.VipResult vipResult = (CailingApiResult.VipResult) result;
            //检测会员状态并提示用户
            boolean bIsVip = vipResult.isVip();
            if (bIsVip) {
                adapter.dismissProgressDialog();
                Logger.d("RingListRvAdapter", "会员开通，直接订购, 炫铃：" + vipResult.isXuanling());
                adapter.setVipState(true, CommonUtils.Carrier.cu);

                new CustomDialog.AlertDialogBuilder(adapter.getContext())
                        .setTitle("设置彩铃(免费)")
                        .setView(adapter.createCailingInfoView(ringData, CommonUtils.Carrier.cu, !vipResult.isXuanling()))
                        .setPositiveButton("确定", new SetRingDialogListener(this, ringData))
                        .setNegativeButton("取消", null)
                        .create().show();
            } else {
                Logger.d("RingListRvAdapter", "会员关闭，提示开通会员, 炫铃：" + vipResult.isXuanling());
                adapter.dismissProgressDialog();

                // The area notice needs both conditions: the check was not started from a dialog
                // and the area is unsupported. A check from a dialog goes to the one-key dialog
                // even when the area is unsupported.
                if (!fromDialog && !vipResult.isAreaSupported()) {
                    new CustomDialog.AlertDialogBuilder(adapter.getContext())
                            .setTitle("设置彩铃")
                            .setMessage("抱歉，您所在的当前区域不支持乐音盒的彩铃功能！")
                            .setPositiveButton("确定", null)
                            .create().show();
                } else {
                    adapter.showOneKeyOpenDialog(ringData, phone, CommonUtils.Carrier.cu, false);
                }
            }

            // 处理其他特殊情况的错误码
            switch (vipResult.response.getCode()) {
                case "40307":
                case "40308":
                    adapter.dismissProgressDialog();
                    adapter.orderCailingByPhone(phone);
                    break;
                default:
                    break;
            }

        } else {
            adapter.dismissProgressDialog();
            new CustomDialog.AlertDialogBuilder(adapter.getContext())
                    .setTitle("设置彩铃")
                    .setMessage(result != null ? result.getMessage() : "设置失败")
                    .setPositiveButton("确定", null)
                    .create().show();
            Logger.e("RingListRvAdapter", "checkCailingAndVip failed");
        }
    }
}

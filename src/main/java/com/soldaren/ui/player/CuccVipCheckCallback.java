/*
 * Handles the cu VIP query that queryCuccProvince starts once the number's location is known, and
 * carries that province result forward. A VIP user is stored as a cu VIP and shown a free set-ring
 * prompt. A non-VIP goes to the VIP order flow when the region is allowed, and is otherwise told
 * the area is unsupported. Two error codes then restart the phone-number step. A reply of the
 * wrong type closes the checking dialog and shows an error.
 */
package com.soldaren.ui.player;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.CustomDialog;

import com.soldaren.ringtone.kernel.Logger;

//为CuccCailingManager.queryCuccVip 提供回调函数.
class CuccVipCheckCallback extends ApiCallback {
    final CailingSetHelper helper;
    final RingData data;
    final String from;
    final String phone;
    /**
     * Computed by isProvinceSupported in checkCuccProvinceAndSet before this query ran.
     */
    final boolean provinceSupported;

    CuccVipCheckCallback(CailingSetHelper helper, RingData data, String from, String phone, boolean provinceSupported) {
        this.helper = helper;
        this.data = data;
        this.from = from;
        this.phone = phone;
        this.provinceSupported = provinceSupported;
    }

    @Override
    public void onFailure(CailingApiResult.Result result) {
        super.onFailure(result);
    }

    @Override
    public void onSuccess(CailingApiResult.Result result) {
        super.onSuccess(result);
        // A null or other reply fails this check and goes to the error branch.
        if (result instanceof CailingApiResult.CuccVipResult) {
            CailingApiResult.CuccVipResult cuccVipResult = (CailingApiResult.CuccVipResult) result;
            // When VIP is open, the ring is confirmed as free. The cost reminder shows only when
            // isXuanLing is false.
            if (cuccVipResult.isVip()) {
                helper.dismissCheckingDialog();
                Logger.info("CailingSetHelper", "会员开通，直接订购, 未开通炫铃会订购时自动开通， 炫铃：" + cuccVipResult.isXuanLing());
                // Saved before the prompt, so the cu VIP state is kept even if the user cancels.
                helper.setVipState(true, CommonUtils.Carrier.cu);
                CustomDialog dialog = new CustomDialog.AlertDialogBuilder(helper.context)
                        .setTitle("设置彩铃(免费)")
                        .setView(helper.createCailingInfoView(data, CommonUtils.Carrier.cu, !cuccVipResult.isXuanLing()))
                        .setPositiveButton("确定", new ConfirmCuccCailingListener(this))
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
            } else {
                Logger.info("CailingSetHelper", "会员关闭，提示开通会员, 炫铃功能：" + cuccVipResult.isXuanLing());
                // Closed before either the order dialog or the unsupported-area alert opens.
                helper.dismissCheckingDialog();
                // Either the earlier location check or the VIP result can allow the region.
                if (provinceSupported || cuccVipResult.isAreaSupported()) {
                    helper.openVipAndSetCailing(data, from, phone, CommonUtils.Carrier.cu, false);
                } else {
                    (new CustomDialog.AlertDialogBuilder(helper.context)).setTitle("设置彩铃")
                            .setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！")
                            .setPositiveButton("确定", null)
                            .create().show();
                }
            }
            // Checked after the branches above, so these codes open the phone-number dialog on top
            // of any dialog already shown.
            if (cuccVipResult.errorInfo.getCode().equals("40307") || cuccVipResult.errorInfo.getCode().equals("40308")) {
                helper.dismissCheckingDialog();
                // The queried number is handed back as checkPhoneNum, so the flow restarts from
                // the number dialog and dispatches again by the carrier of the number the user
                // confirms.
                helper.askPhoneNumAndSetCailing(data, from, phone);
            }
        } else {
            // When result is null, the fixed failure text is shown instead of a server message.
            helper.dismissCheckingDialog();
            (new CustomDialog.AlertDialogBuilder(helper.context)).setTitle("设置彩铃")
                    .setMessage((null != result) ? result.getMessage() : "设置失败")
                    .setPositiveButton("确定", null)
                    .create().show();
            Logger.error("CailingSetHelper", "checkCailingAndVip failed");
        }
    }
}

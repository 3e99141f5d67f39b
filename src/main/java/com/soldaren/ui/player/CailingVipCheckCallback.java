/*
 * Handles the reply to the ct query for ring service and VIP state that orderCtccCailing starts,
 * and picks the next step of the set-ring flow on the helper it holds. A valid reply is split into
 * four cases by whether the ring service is open and whether either VIP kind is open. Each of
 * those cases, the failure path and a reply of the wrong type all close the helper's checking
 * dialog. An open VIP is stored through the helper first. The user then sees a free set-ring
 * prompt, the VIP order dialog or the open-service confirm, or only a toast when opening is
 * already pending.
 */
package com.soldaren.ui.player;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.ctcc.CtccCailingManager;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import com.soldaren.ringtone.kernel.Logger;

//为CtccCailingManager.queryCailingAndVip 提供回调函数.
class CailingVipCheckCallback extends ApiCallback {
    /**
     * Gives the context for every dialog here and owns the checking dialog that each outcome
     * closes.
     */
    final CailingSetHelper helper;
    final RingData data;
    /**
     * Caller tag, passed on unchanged to the order and confirm steps.
     */
    final String from;
    /**
     * The number that was queried. It is also the number checked for a pending open and the one
     * passed to the order steps.
     */
    final String phone;

    CailingVipCheckCallback(CailingSetHelper helper, RingData data, String from, String phone) {
        this.helper = helper;
        this.data = data;
        this.from = from;
        this.phone = phone;
    }

    @Override
    public void onFailure(CailingApiResult.Result result) {
        // The server's message is shown as is, with no fallback text.
        super.onFailure(result);
        helper.dismissCheckingDialog();
        (new CustomDialog.AlertDialogBuilder(helper.context)).setTitle("设置彩铃")
                .setMessage(result.getMessage())
                .setPositiveButton("确定", null)
                .create().show();
    }

    @Override
    public void onSuccess(CailingApiResult.Result result) {
        super.onSuccess(result);
        // Only a CtccVipResult is read. A null or other reply fails this check and goes to the
        // error dialog at the end.
        if (result instanceof CailingApiResult.CtccVipResult) {
            CailingApiResult.CtccVipResult vipResult = (CailingApiResult.CtccVipResult) result;
            // Either the VIP or the monthly VIP counts as VIP.
            if (vipResult.isCailingOpen() && (vipResult.isVipOpen() || vipResult.isMonthlyVipOpen())) {
                helper.dismissCheckingDialog();
                //1.5a 彩铃开vip开，直接订购
                Logger.info("CailingSetHelper", "均开通，直接订购");
                // Stored before the prompt, so the ct VIP state is saved even if the user cancels.
                helper.setVipState(true, CommonUtils.Carrier.ct);
                // Passes false for isNeedCost, so the info view has no cost reminder.
                CustomDialog dialog = new CustomDialog.AlertDialogBuilder(helper.context)
                        .setTitle("设置彩铃(免费)")
                        .setView(helper.createCailingInfoView(data, CommonUtils.Carrier.ct, false))
                        .setPositiveButton("确定", new ConfirmFreeCailingListener(this))
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
            } else if (vipResult.isCailingOpen() && !vipResult.isVipOpen() && !vipResult.isMonthlyVipOpen()) {
                //1.5b 彩铃开，vip关，提示开通vip
                Logger.info("CailingSetHelper", "彩铃开，vip关，提示开通vip");
                helper.dismissCheckingDialog();
                // Ring service is open and there is no VIP, so the VIP order flow starts with
                // autoOpen false.
                helper.openVipAndSetCailing(data, from, phone, CommonUtils.Carrier.ct, false);
            } else if ((!vipResult.isCailingOpen()) && (vipResult.isVipOpen() || vipResult.isMonthlyVipOpen())) {
                //1.5c 彩铃关，vip开，提示开通彩铃
                helper.setVipState(true, CommonUtils.Carrier.ct);
                Logger.info("CailingSetHelper", "彩铃关，vip开，提示开通彩铃");
                helper.dismissCheckingDialog();
                // A pending open only shows a toast, so a second order is not started.
                if (CtccCailingManager.getInstance().getCailingStatus(phone).equals(CtccCailingManager.OpenState.wait_open)) {
                    ToastUtils.showToast("正在为您开通彩铃业务，请耐心等待一会儿...");
                } else {
                    // autoOpen true makes the later prompt ask only whether to set the ring.
                    helper.showVipOpenConfirm(data, from, CommonUtils.Carrier.ct, phone, true);
                }
            } else if (!vipResult.isCailingOpen() && !vipResult.isVipOpen() && !vipResult.isMonthlyVipOpen()) {
                //1.5d 彩铃关, vip关，提示设置彩铃
                helper.dismissCheckingDialog();
                if (CtccCailingManager.getInstance().getCailingStatus(phone).equals(CtccCailingManager.OpenState.wait_open)) {
                    ToastUtils.showToast("正在为您开通彩铃业务，请耐心等待一会儿...");
                } else {
                    // Any value other than exactly "false", including a missing one, picks the
                    // one-key open.
                    String oneKeyOpenConfig = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "ctcc_one_key_open");
                    if (!"false".equals(oneKeyOpenConfig)) {
                        Logger.info("CailingSetHelper", "均关闭，调用一键开通");
                        // autoOpen true goes to the order dialog, and after a successful order the
                        // user is asked whether to set this ring.
                        helper.openVipAndSetCailing(data, from, phone, CommonUtils.Carrier.ct, true);
                    } else {
                        Logger.info("CailingSetHelper", "均关闭，先开通彩铃基础功能");
                        // With one-key open turned off, the user confirms opening the service
                        // first. autoOpen false then leads to the VIP order flow once it is open.
                        helper.showVipOpenConfirm(data, from, CommonUtils.Carrier.ct, phone, false);
                    }
                }
            }
        } else {
            // When result is null, the message falls back to the fixed failure text.
            helper.dismissCheckingDialog();
            (new CustomDialog.AlertDialogBuilder(helper.context)).setTitle("设置彩铃")
                    .setMessage((null != result) ? result.getMessage() : "设置失败")
                    .setPositiveButton("确定", null)
                    .create().show();
            Logger.error("CailingSetHelper", "checkCailingAndVip failed");
        }
    }
}

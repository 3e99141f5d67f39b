package com.soldaren.util.cmcc;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtils;

import common.lib.carrier.CarrierService;
import core.lib.app.listener.RingChangeObserver;
import core.lib.app.observer.ObserverManager;

/**
 * China Mobile (CMCC) cailing: the user's CMCC session and state, setting a ring as the user's
 * cailing, and ordering the cailing VIP. Orders go through the carrier's SDK (CmccSdkManager);
 * no SDK session is ever open; the carrier's answers for a number come from CarrierService.
 */
public class CmccCailingManager {
    private static final String TAG = "CmccCailingManager";

    private static final CmccCailingManager INSTANCE = new CmccCailingManager();

    protected CmccCailingManager() {
    }

    public static CmccCailingManager getInstance() {
        return INSTANCE;
    }

    /** Orders go through the carrier's SDK, not through a web page. */
    public boolean isSdkMode() {
        return true;
    }

    /** Whether the carrier's SDK has started. */
    public boolean isInited() {
        return CmccSdkManager.getInstance().isInitialized();
    }

    /** Whether a CMCC session is open; none can be opened without the carrier's service. */
    public boolean isLoggedIn() {
        return false;
    }

    /** Whether the session's number has the cailing service open; false without a session. */
    public boolean isCailingOpened() {
        return isLoggedIn();
    }

    /** The CMCC account id of the session, "" without one. */
    public String getUid() {
        return "";
    }

    /**
     * Checks the cailing service and the cailing VIP of the number; a success carries a
     * CmccCheckResult. refresh asks the carrier again instead of the session's last answer.
     */
    public void checkUserStatus(ApiCallback callback, String phone, boolean refresh) {
        Logger.d(TAG, "checkUserStatus: " + phone + ", refresh " + refresh);
        if (phone == null || phone.isEmpty()) {
            unavailable(callback);
            return;
        }
        answer(callback, new CailingApiResult.VipCheckResult("0", "", CarrierService.isVip(phone),
                CarrierService.isCailingOpen(phone)));
    }

    /** Sets the ring as the session's cailing; the outcome is shown to the user. */
    public void setCailing(Context context, RingData ring, String listId) {
        orderByPhone(context, DataManager.getInstance().getUserInfo().getPhoneNum(), ring, listId);
    }

    /**
     * Sets the ring as the number's cailing; the outcome is shown to the user. A number without
     * the cailing VIP is offered the VIP instead.
     */
    public void orderByPhone(Context context, String phone, final RingData ring, String listId) {
        Logger.d(TAG, "orderByPhone: " + phone + ", " + (ring == null ? "" : ring.cid) + " from " + listId);
        if (ring == null) {
            return;
        }
        if (!CarrierService.isVip(phone)) {
            CmccVipActivity.launchWithType(context, true, CmccVipActivity.VIP_TYPE_NORMAL, "cailing");
            return;
        }
        if (!CarrierService.setRing(phone, ring.cid, ring.name, ring.artist)) {
            ToastUtils.show("设置彩铃失败：该铃声不能设为彩铃");
            return;
        }
        PrefsUtils.putString(context, "DEFAULT_CAILING_ID", ring.cid);
        ObserverManager.getInstance().postNotify(ObserverType.OBSERVER_RING_CHANGE, new ObserverManager.Runner<RingChangeObserver>() {
            @Override
            public void run() {
                observer.onRingChange(16, ring);
            }
        });
        ToastUtils.show("已成功设置为您的当前彩铃");
    }

    /** Orders the cailing VIP for the number; params are the order's log parameters. */
    public void orderVip(String phone, String params, ApiCallback callback) {
        Logger.d(TAG, "orderVip: " + phone + ", " + params);
        boolean accepted = CarrierService.order(phone, "cm_vip");
        answer(callback, new CailingApiResult.Result(accepted, accepted ? "0" : CailingApiResult.CODE_UNAVAILABLE,
                accepted ? "" : CmccSdkManager.UNAVAILABLE_MSG));
    }

    /** Orders the cailing VIP for the signed-in user's number; the outcome is shown to the user. */
    public void openCailingVip() {
        orderVip(DataManager.getInstance().getUserInfo().getPhoneNum(), "", new ApiCallback() {
            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
                ToastUtils.show("彩铃VIP开通成功");
            }

            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                ToastUtils.show("开通失败：" + (result == null ? "" : result.getMessage()));
            }
        });
    }

    private static void unavailable(ApiCallback callback) {
        answer(callback, new CailingApiResult.Result(false, CailingApiResult.CODE_UNAVAILABLE,
                CmccSdkManager.UNAVAILABLE_MSG));
    }

    private static void answer(final ApiCallback callback, final CailingApiResult.Result result) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}

package com.soldaren.util.ctcc;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;

import com.umeng.analytics.MobclickAgent;

import common.lib.carrier.CarrierService;

/**
 * China Telecom (CTCC) cailing: the state of a number's cailing service and VIP, opening the
 * service, ordering the VIP with a ring, and setting the default ring. The carrier's answers for a
 * number come from CarrierService: a ring is set only for a number with the VIP, and every paid
 * order (the service, the VIP) is refused.
 */
public class CtccCailingManager {
    private static final String TAG = "CtccCailingManager";
    static final String UNAVAILABLE_MSG = "中国电信彩铃服务暂不可用";

    /**
     * Opening state of a number's cailing service: unknown, close (not open), wait_open (an
     * opening was accepted and is pending), open. The constants are CailingInfoDialog's status
     * types, so the dialog's answer compares equal to them.
     */
    public static class OpenState extends CailingInfoDialog.StatusListener.StatusType {
        protected OpenState(String name) {
            super(name);
        }
    }

    /** Another name of OpenState; the work is OpenState's. */
    public static class CailingStatus extends OpenState {
        private CailingStatus() {
            super("");
        }
    }

    /** The number's basic cailing account as last checked: checked, and whether it was open. */
    public static class AccountStatus {
        public final boolean checked;
        public final boolean opened;

        public AccountStatus(boolean checked, boolean opened) {
            this.checked = checked;
            this.opened = opened;
        }
    }

    private static final CtccCailingManager INSTANCE = new CtccCailingManager();

    private CtccCailingManager() {
    }

    public static CtccCailingManager getInstance() {
        return INSTANCE;
    }

    /**
     * The opening state of the number's cailing service: unknown, as no check or opening can
     * reach the carrier.
     */
    public CailingInfoDialog.StatusListener.StatusType getOpenState(String phone) {
        return OpenState.unknown;
    }

    public CailingInfoDialog.StatusListener.StatusType getCailingStatus(String phone) {
        return getOpenState(phone);
    }

    /** The basic account state of the number as last checked; null, as no check can reach the carrier. */
    public AccountStatus getAccountStatus(String phone) {
        return null;
    }

    /**
     * Checks the number's cailing service, VIP and VIP package; a success carries a
     * CtccCheckResult and is kept as the number's account state.
     */
    public void checkCailingAndVip(String phone, ApiCallback callback) {
        Logger.d(TAG, "checkCailingAndVip: " + phone);
        answer(callback, new CailingApiResult.CtccVipResult("0", "", CarrierService.isCailingOpen(phone),
                CarrierService.isVip(phone), false));
    }

    /** Checks only the number's basic cailing service; fails while it is not open. */
    public void checkBasicService(String phone, ApiCallback callback) {
        if (CarrierService.isCailingOpen(phone)) {
            answer(callback, new CailingApiResult.Result(true, "0", ""));
        } else {
            unavailable(callback);
        }
    }

    /** Opens the number's basic cailing service; an accepted opening is pending (wait_open). */
    public void openCailing(String phone, ApiCallback callback) {
        Logger.d(TAG, "openCailing: " + phone);
        unavailable(callback);
    }

    /** Orders the VIP product for the number with the ring ctcid; params are the order's log parameters. */
    public void orderVip(String phone, String ctcid, String params, ApiCallback callback) {
        Logger.d(TAG, "orderVip: " + phone + ", " + ctcid + ", " + params);
        // A number that has the VIP gets the ring free; the VIP itself is a paid order.
        if (CarrierService.isVip(phone) || CarrierService.order(phone, "ct_vip")) {
            setDefaultCailing(phone, ctcid, callback);
        } else {
            unavailable(callback);
        }
    }

    /** Sets the ring ctcid as the number's default cailing. */
    public void setDefaultCailing(String phone, String ctcid, ApiCallback callback) {
        Logger.d(TAG, "setDefaultCailing: " + phone + ", " + ctcid);
        if (CarrierService.setRing(phone, ctcid, "", "")) {
            answer(callback, new CailingApiResult.Result(true, "0", ""));
        } else {
            unavailable(callback);
        }
    }

    /** Polling state of a placed video-package order (OrderQueryCallback). */
    int retryCount;
    boolean querying;

    /** Whether the number has the monthly video cailing package; fails while it does not. */
    public void queryMonthStatus(String phone, ApiCallback callback) {
        Logger.d(TAG, "queryMonthStatus: " + phone);
        if (CarrierService.isVip(phone)) {
            answer(callback, new CailingApiResult.Result(true, "0", ""));
        } else {
            unavailable(callback);
        }
    }

    /** Orders the monthly video package (a paid order); a placed order is then polled. */
    public void subscribeVip(String phone, ApiCallback callback) {
        Logger.d(TAG, "subscribeVip: " + phone);
        if (CarrierService.order(phone, "ct_video_vip")) {
            queryOrder(phone);
            answer(callback, new CailingApiResult.Result(true, "0", ""));
        } else {
            unavailable(callback);
        }
    }

    /** Asks how the order stands; OrderQueryCallback asks again while it is pending. */
    void queryOrder(String orderId) {
        querying = true;
        // the stand-in carrier keeps no placed orders to report on
        unavailable(new OrderQueryCallback(this, orderId));
    }

    /** Hands the video file to the carrier for DIY; the answer says where the carrier keeps it. */
    public void applyDiyVideo(String filePath, ApiCallback callback) {
        Logger.d(TAG, "applyDiyVideo: " + filePath);
        answer(callback, new CailingApiResult.DiyResult("0", "", filePath));
    }

    /** Sets the DIY video (its carrier url) as the number's video cailing; needs the package. */
    public void setDiyVideo(String name, String phone, String artist, String url, ApiCallback callback) {
        Logger.d(TAG, "setDiyVideo: " + phone + ", " + url);
        if (CarrierService.setRing(phone, url, name, artist)) {
            answer(callback, new CailingApiResult.Result(true, "0", ""));
        } else {
            unavailable(callback);
        }
    }

    void reportEvent(String event, String result, String msg) {
        MobclickAgent.onEvent(RingDDApp.getContext(), event, result);
    }

    static void unavailable(ApiCallback callback) {
        answer(callback, new CailingApiResult.Result(false, CailingApiResult.CODE_UNAVAILABLE, UNAVAILABLE_MSG));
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

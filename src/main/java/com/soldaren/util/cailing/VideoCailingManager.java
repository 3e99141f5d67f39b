package com.soldaren.util.cailing;

import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;

import common.lib.carrier.CarrierService;

/**
 * China Unicom (CUCC) video cailing: orders a video ring for the signed-in number, on the carrier's
 * order page when the carrier asks for one. The order is the carrier's (CarrierService), which
 * refuses it unless the number has the VIP.
 */
public class VideoCailingManager {
    private static final String TAG = "VideoCailingManager";

    /** The outcome of an order, on the main thread. */
    public interface VideoCailingCallback {
        void onUrlReady(String url);

        void onConfirmNeeded(String ringId);

        void onError(String content, String errMsg);

        void onSuccess();
    }

    private VideoCailingCallback callback;

    public void setCallback(VideoCailingCallback callback) {
        this.callback = callback;
    }

    /** Orders the video ring ringId for the signed-in number. */
    public void start(String ringId) {
        confirmOrder(ringId);
    }

    /** Sends the order of ringId to the carrier. */
    public void confirmOrder(final String ringId) {
        final String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
        Logger.d(TAG, "order video ring " + ringId + " for " + phone);
        RingDDApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!CarrierService.isVip(phone)) {
                    callback.onError(ringId, "您还未开通视频彩铃会员");
                } else if (CarrierService.setRing(phone, ringId, "", "")) {
                    callback.onSuccess();
                } else {
                    callback.onError(ringId, "运营商未受理本次订购");
                }
            }
        });
    }

    public void release() {
        callback = null;
    }
}

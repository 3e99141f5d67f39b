package com.soldaren.util.cmcc.video;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;

import common.lib.carrier.CarrierService;

/**
 * China Mobile (CMCC) video cailing account calls: the token that opens the carrier's VIP page for
 * a number, the page's log, and the VIP order that the page reports. The token is the carrier's
 * (CarrierService), which gives none without a paid order.
 */
public class VideoCailingManager {
    private static final String TAG = "VideoCailingManager";
    private static final VideoCailingManager INSTANCE = new VideoCailingManager();

    /** Receives the token, empty when none was given. */
    public interface TokenCallback {
        void onToken(String token);
    }

    private VideoCailingManager() {
    }

    public static VideoCailingManager getInstance() {
        return INSTANCE;
    }

    public void requestToken(String phoneNum, String channelCode, final TokenCallback callback) {
        final boolean given = CarrierService.order(phoneNum, channelCode);
        RingDDApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onToken(given ? channelCode : "");
            }
        });
    }

    public void uploadLog(String category, String message) {
        Logger.d(TAG, category + ": " + message);
    }

    /** The page reported a VIP order of serviceType for the number. */
    public void onVipOrdered(String phoneNum, int serviceType) {
        Logger.d(TAG, "vip ordered on the page: " + phoneNum + ", type " + serviceType);
    }
}

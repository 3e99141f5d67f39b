package com.soldaren.util.cmcc;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;

/**
 * The China Mobile (CMCC) music SDK as the app uses it: start-up, the cailing VIP state, the
 * user's default cailing, opening the cailing service and ordering a ring. The carrier's SDK is
 * not part of this build and its service cannot be reached, so the start-up fails and every
 * request answers through the caller's failure path (not initialised / not subscribed).
 */
public class CmccSdkManager {
    private static final String TAG = "CmccSdkManager";
    static final String UNAVAILABLE_MSG = "中国移动彩铃服务暂不可用";

    /** State of the SDK start-up. */
    public enum SdkStatus {
        uninit, initing, success, fail
    }

    private static final CmccSdkManager INSTANCE = new CmccSdkManager();

    private volatile SdkStatus status = SdkStatus.uninit;

    private CmccSdkManager() {
    }

    public static CmccSdkManager getInstance() {
        return INSTANCE;
    }

    public SdkStatus getInitStatus() {
        return status;
    }

    public boolean isInitialized() {
        return status == SdkStatus.success;
    }

    /**
     * Starts the SDK. The callback may be null. Without the carrier's SDK the start-up fails, and
     * the status says so.
     */
    public void initSdk(RequestCallback callback) {
        if (isInitialized()) {
            succeed(callback, new VipQueryResult.ResponseBase("0", ""));
            return;
        }
        status = SdkStatus.initing;
        Logger.d(TAG, "initSdk: the CMCC SDK is not available");
        status = SdkStatus.fail;
        fail(callback);
    }

    /** Succeeds when the SDK has started, fails otherwise. */
    public void checkInit(RequestCallback callback) {
        if (isInitialized()) {
            succeed(callback, new VipQueryResult.ResponseBase("0", ""));
        } else {
            fail(callback);
        }
    }

    /** The cailing VIP state of the SDK's user; a success carries a MobileVipResult. */
    public void queryVipState(RequestCallback callback) {
        fail(callback);
    }

    /** The default cailing of the number (the SDK's user when phone is empty); a success carries a ListResult. */
    public void queryDefaultRing(String phone, RequestCallback callback) {
        fail(callback);
    }

    /** Opens the cailing service for the number (the SDK's user when phone is empty). */
    public void openCailing(String phone, RequestCallback callback) {
        fail(callback);
    }

    /** Orders the carrier ring cid for the number. */
    public void orderRing(String phone, String cid, RequestCallback callback) {
        fail(callback);
    }

    private static void succeed(final RequestCallback callback, final VipQueryResult.ResponseBase response) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }

    private static void fail(final RequestCallback callback) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new VipQueryResult.ResponseBase(VipQueryResult.CODE_UNAVAILABLE, UNAVAILABLE_MSG));
                }
            });
        }
    }
}

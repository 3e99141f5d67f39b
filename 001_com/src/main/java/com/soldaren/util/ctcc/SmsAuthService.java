package com.soldaren.util.ctcc;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;

/**
 * China Telecom's SMS and account service: sends sign-in codes, and answers the VIP state and the
 * cailing rings of a number. Opening the cailing service and its state are CtccCailingManager's.
 * The carrier's service cannot be reached from this build, so every request answers through the
 * caller's failure path (no code sent, not subscribed).
 */
public class SmsAuthService {
    private static final String TAG = "SmsAuthService";

    /** Another name of CtccCailingManager.OpenState; the work is OpenState's. */
    public static class AuthState extends CtccCailingManager.OpenState {
        private AuthState() {
            super("");
        }
    }

    private static final SmsAuthService INSTANCE = new SmsAuthService();

    private SmsAuthService() {
    }

    public static SmsAuthService getInstance() {
        return INSTANCE;
    }

    /** Sends the sign-in code (made by the app) to the number by SMS. */
    public void sendAuthCode(String phone, String code, RequestCallback callback) {
        Logger.d(TAG, "sendAuthCode: " + phone);
        fail(callback);
    }

    /** The number's VIP state; a success carries a TelecomVipResult. */
    public void queryVipState(String phone, RequestCallback callback) {
        fail(callback);
    }

    /** The number's default cailing; a success carries a ListResult with it first. */
    public void queryDefaultRing(String phone, RequestCallback callback) {
        fail(callback);
    }

    /** All cailing rings of the number; a success carries a ListResult. */
    public void queryRingList(String phone, RequestCallback callback) {
        fail(callback);
    }

    /** Opens the number's cailing service (CtccCailingManager.openCailing). */
    public void openCailing(String phone, final RequestCallback callback) {
        CtccCailingManager.getInstance().openCailing(phone, new ApiCallback() {
            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
                if (callback != null) {
                    callback.onSuccess(new VipQueryResult.ResponseBase(result.getCode(), result.getMessage()));
                }
            }

            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                if (callback != null) {
                    callback.onFailure(result == null
                            ? new VipQueryResult.ResponseBase(VipQueryResult.CODE_UNAVAILABLE, CtccCailingManager.UNAVAILABLE_MSG)
                            : new VipQueryResult.ResponseBase(result.getCode(), result.getMessage()));
                }
            }
        });
    }

    /** The opening state of the number's cailing service (CtccCailingManager's). */
    public CailingInfoDialog.StatusListener.StatusType getOpenState(String phone) {
        return CtccCailingManager.getInstance().getOpenState(phone);
    }

    private static void fail(final RequestCallback callback) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new VipQueryResult.ResponseBase(VipQueryResult.CODE_UNAVAILABLE,
                            CtccCailingManager.UNAVAILABLE_MSG));
                }
            });
        }
    }
}

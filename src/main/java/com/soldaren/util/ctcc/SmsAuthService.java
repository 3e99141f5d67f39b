package com.soldaren.util.ctcc;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;

import common.lib.carrier.CarrierService;

/**
 * China Telecom's SMS and account service: sends sign-in codes, and answers the VIP state and the
 * cailing rings of a number. Opening the cailing service and its state are CtccCailingManager's.
 * The carrier's service cannot be reached from this build: no code is sent, the service state is
 * CarrierService's, and every order is refused.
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

    /** Has the carrier send its own verification code to the number by SMS. */
    public void getAuthCode(String phone, RequestCallback callback) {
        Logger.d(TAG, "getAuthCode: " + phone);
        fail(callback);
    }

    /** Succeeds when the number has the cailing service open. */
    public void checkCailingOpen(String phone, RequestCallback callback) {
        if (CarrierService.isCailingOpen(phone)) {
            answer(callback, true, new VipQueryResult.ResponseBase("0", ""));
        } else {
            fail(callback);
        }
    }

    /** Gives the ring ctcid from the giver's number to the receiver's, confirmed by the giver's code. */
    public void sendGift(String giverPhone, String receiverPhone, String ctcid, String code, String params,
                         RequestCallback callback) {
        Logger.d(TAG, "sendGift: " + ctcid + " from " + giverPhone + " to " + receiverPhone + params);
        if (CarrierService.order(giverPhone, ctcid)) {
            answer(callback, true, new VipQueryResult.ResponseBase("0", ""));
        } else {
            fail(callback);
        }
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

    private static void fail(RequestCallback callback) {
        answer(callback, false, new VipQueryResult.ResponseBase(VipQueryResult.CODE_UNAVAILABLE,
                CtccCailingManager.UNAVAILABLE_MSG));
    }

    private static void answer(final RequestCallback callback, final boolean success, final VipQueryResult.ResponseBase result) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(result);
                    }
                }
            });
        }
    }
}

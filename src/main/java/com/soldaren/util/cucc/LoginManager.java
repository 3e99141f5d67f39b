package com.soldaren.util.cucc;

import android.text.TextUtils;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;

/**
 * China Unicom's sign-in service: SMS codes, sign-in by code for a token, the tokens of signed-in
 * numbers (kept in prefs), and the VIP state, tones and tone settings of the signed-in number. The
 * carrier's service cannot be reached from this build, so every request answers through the
 * caller's failure path (no code sent, not signed in).
 */
public class LoginManager {
    private static final String TAG = "CuccLoginManager";
    private static final String TOKEN_KEY = "cucc_token_";

    private static final LoginManager INSTANCE = new LoginManager();

    /** The number whose token the requests carry. */
    private String currentPhone = "";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Sends a sign-in code to the number by SMS. */
    public void sendAuthCode(String phone, RequestCallback callback) {
        Logger.d(TAG, "sendAuthCode: " + phone);
        fail(callback);
    }

    /** Signs the number in with the code; a success carries a TokenResponse. */
    public void login(String phone, String code, RequestCallback callback) {
        Logger.d(TAG, "login: " + phone);
        fail(callback);
    }

    /** Keeps the number's token; an empty token forgets it. */
    public void saveToken(String phone, String token) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        PrefsUtils.putString(RingDDApp.getContext(), TOKEN_KEY + phone, token == null ? "" : token);
        currentPhone = TextUtils.isEmpty(token) ? "" : phone;
    }

    /** Whether the number has a token, i.e. is signed in. */
    public boolean hasToken(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        boolean has = !TextUtils.isEmpty(PrefsUtils.getString(RingDDApp.getContext(), TOKEN_KEY + phone, ""));
        if (has) {
            currentPhone = phone;
        }
        return has;
    }

    /** The VIP state of the signed-in number; a success carries a UnicomVipResult. */
    public void queryVipState(RequestCallback callback) {
        Logger.d(TAG, "queryVipState: " + currentPhone);
        fail(callback);
    }

    /** Opens the cailing service for the signed-in number. */
    public void openCailing(RequestCallback callback) {
        fail(callback);
    }

    /** The tone settings of the signed-in number; a success carries a ToneListResult. */
    public void queryToneSettings(RequestCallback callback) {
        fail(callback);
    }

    /** All tones of the signed-in number; a success carries a UserToneResult. */
    public void queryUserTones(RequestCallback callback) {
        fail(callback);
    }

    private static void fail(final RequestCallback callback) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new VipQueryResult.ResponseBase(VipQueryResult.CODE_UNAVAILABLE,
                            CuccCailingManager.UNAVAILABLE_MSG));
                }
            });
        }
    }
}

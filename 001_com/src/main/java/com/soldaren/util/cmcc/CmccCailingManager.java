package com.soldaren.util.cmcc;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.ToastUtils;

/**
 * China Mobile (CMCC) cailing: the user's CMCC session and state, setting a ring as the user's
 * cailing, and ordering the cailing VIP. Orders go through the carrier's SDK (CmccSdkManager);
 * the carrier's service cannot be reached from this build, so no session is ever open and every
 * request answers through the caller's failure path (not signed in / not subscribed).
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
        unavailable(callback);
    }

    /** Sets the ring as the session's cailing; the outcome is shown to the user. */
    public void setCailing(Context context, RingData ring, String listId) {
        Logger.d(TAG, "setCailing: " + (ring == null ? "" : ring.cid) + " from " + listId);
        ToastUtils.show("设置彩铃失败：" + CmccSdkManager.UNAVAILABLE_MSG);
    }

    /** Opens a CMCC session for the number and sets the ring as its cailing; the outcome is shown to the user. */
    public void orderByPhone(Context context, String phone, RingData ring, String listId) {
        Logger.d(TAG, "orderByPhone: " + phone + ", " + (ring == null ? "" : ring.cid) + " from " + listId);
        ToastUtils.show("设置彩铃失败：" + CmccSdkManager.UNAVAILABLE_MSG);
    }

    /** Orders the cailing VIP for the number; params are the order's log parameters. */
    public void orderVip(String phone, String params, ApiCallback callback) {
        Logger.d(TAG, "orderVip: " + phone + ", " + params);
        unavailable(callback);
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

    private static void unavailable(final ApiCallback callback) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new CailingApiResult.Result(false, CailingApiResult.CODE_UNAVAILABLE,
                            CmccSdkManager.UNAVAILABLE_MSG));
                }
            });
        }
    }
}

package com.soldaren.util.cucc;

import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.ToastUtils;

import common.lib.carrier.CarrierService;

/**
 * China Unicom (CUCC) cailing: membership and location of the signed-in number, ordering rings
 * (free for members), the default ring, and orders the user confirms on the carrier's page. The
 * requests carry the number's sign-in token (LoginManager). The carrier's service cannot be
 * reached from this build: the service counts as not enabled, every request answers through the
 * caller's failure path (not subscribed), and CarrierService confirms no order.
 */
public class CuccCailingManager {
    private static final String TAG = "CuccCailingManager";
    static final String UNAVAILABLE_MSG = "中国联通彩铃服务暂不可用";

    private static final CuccCailingManager INSTANCE = new CuccCailingManager();

    private CuccCailingManager() {
    }

    public static CuccCailingManager getInstance() {
        return INSTANCE;
    }

    /** Whether the CUCC cailing service can be used from the app. */
    public boolean isServiceEnabled() {
        return false;
    }

    /** The province of the number; a success carries a LocationResult. */
    public void queryUserLocation(String phone, ApiCallback callback) {
        Logger.d(TAG, "queryUserLocation: " + phone);
        unavailable(callback);
    }

    /** Whether members of the province may order; none while the service is not enabled. */
    public boolean isProvinceSupported(String provinceId) {
        return isServiceEnabled() && provinceId != null && !provinceId.isEmpty();
    }

    /** The membership of the signed-in number; a success carries a VipResult (CuccMemberResult). */
    public void queryMemberInfo(ApiCallback callback) {
        unavailable(callback);
    }

    /** Orders the membership (VIP) for the number; params are the order's log parameters. */
    public void orderVip(String phone, String params, ApiCallback callback) {
        Logger.d(TAG, "orderVip: " + phone + ", " + params);
        unavailable(callback);
    }

    /** Orders the ring cucid; params are the order's log parameters. */
    public void orderRing(String cucid, String params, ApiCallback callback) {
        Logger.d(TAG, "orderRing: " + cucid + ", " + params);
        unavailable(callback);
    }

    /** Orders the ring cucid (song cusid) free of charge for a member. */
    public void orderFreeRing(String cucid, String cusid, String phone, ApiCallback callback) {
        Logger.d(TAG, "orderFreeRing: " + cucid + ", " + phone);
        unavailable(callback);
    }

    /** The number's ring settings; a success carries a RingSettingResult. */
    public void queryRingSettings(ApiCallback callback) {
        unavailable(callback);
    }

    /**
     * Makes cailingId the all-day default ring: a new setting when the number has none
     * (noTimetype false), else it replaces defCailingId.
     */
    public void setDefaultCailing(String cailingId, boolean noTimetype, String defCailingId, ApiCallback callback) {
        Logger.d(TAG, "setDefaultCailing: " + cailingId + ", replaces " + defCailingId);
        unavailable(callback);
    }

    /** Starts an order of cucid that the user confirms on the carrier's page; a success carries an OrderConfirmResult. */
    public void checkOrderConfirm(String cucid, String phone, ApiCallback callback) {
        unavailable(callback);
    }

    /** After the user confirmed orderId on the carrier's page: asks the carrier for the order's outcome. */
    public void confirmOrder(String orderId, int orderType, String ringId, String logParams) {
        Logger.d(TAG, "confirmOrder: " + orderId + ", type " + orderType + ", ring " + ringId + logParams);
        boolean confirmed = CarrierService.order(DataManager.getInstance().getUserInfo().getPhoneNum(), orderId);
        ToastUtils.show(confirmed ? "订购成功" : "订购未成功：运营商未确认订单");
    }

    static void unavailable(final ApiCallback callback) {
        if (callback != null) {
            RingDDApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new CailingApiResult.Result(false, CailingApiResult.CODE_UNAVAILABLE, UNAVAILABLE_MSG));
                }
            });
        }
    }
}

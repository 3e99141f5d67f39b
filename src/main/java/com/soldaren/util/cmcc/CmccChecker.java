package com.soldaren.util.cmcc;

import android.support.annotation.Nullable;

import com.soldaren.core.data.DataManager;
import com.soldaren.util.CarrierUtils;

/**
 * CMCC checks and ring-month (high-quality ring membership) orders for the signed-in user's
 * number, over the ring-month page (CmccRingMonthMgr).
 */
public final class CmccChecker {

    private CmccChecker() {
    }

    /** Whether the signed-in user's number is a China Mobile number. */
    public static boolean isCmccNumber() {
        return CmccRingMonthMgr.isCmccNumber(DataManager.getInstance().getUserInfo().getPhoneNum());
    }

    /** Whether the user is a China Mobile user: by the bound number, else by the SIM. */
    public static boolean isCmccUser() {
        String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
        if (phone != null && !phone.isEmpty()) {
            return CmccRingMonthMgr.isCmccNumber(phone);
        }
        return CarrierUtils.isCmcc();
    }

    /**
     * Orders the ring-month service for the user's number. The page is started for the number
     * first when it has not been; a number that is not CMCC's, or none, is answered at once.
     */
    public static void orderMonth(final CmccRingMonthMgr.ResultCallback<CmccRingMonthMgr.MonthStateResult> callback) {
        final CmccRingMonthMgr mgr = CmccRingMonthMgr.getInstance();
        String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
        if (mgr.getMonthState2() != CmccRingMonthMgr.STATE_NONE && phone != null && phone.equals(mgr.getPhoneNumber())) {
            mgr.orderRingMonth(callback);
            return;
        }
        mgr.initSdk(new CmccRingMonthMgr.ResultCallback<CmccRingMonthMgr.MonthStateResult>() {
            @Override
            public void onResult(@Nullable CmccRingMonthMgr.MonthStateResult result) {
                if (result != null && result.getMonthState() == CmccRingMonthMgr.MonthStateResult.MONTH_STATE_UNINIT) {
                    callback.onResult(result);
                } else {
                    mgr.orderRingMonth(callback);
                }
            }
        }, phone, CmccRingMonthMgr.DEFAULT_FROM);
    }

    /** Cancels the ring-month service of the user's number; a number without it is answered at once. */
    public static void cancelMonth(CmccRingMonthMgr.ResultCallback<CmccRingMonthMgr.MonthStateResult> callback) {
        CmccRingMonthMgr mgr = CmccRingMonthMgr.getInstance();
        if (!mgr.isOrdered()) {
            CmccRingMonthMgr.MonthStateResult result = new CmccRingMonthMgr.MonthStateResult();
            result.setResCode(CmccRingMonthMgr.BaseMonthResult.CODE_FAIL);
            result.setResMsg("未开通高品质铃声包月");
            result.setMonthState(CmccRingMonthMgr.MonthStateResult.MONTH_STATE_UNORDERED);
            callback.onResult(result);
            return;
        }
        mgr.cancelRingMonth(callback);
    }
}

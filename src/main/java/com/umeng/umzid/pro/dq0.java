package com.umeng.umzid.pro;

import com.soldaren.util.cucc.CuccCailingManager;

/**
 * Obfuscated name of CuccCailingManager, as CommonWebActivity's order confirmation calls it (left
 * as written, like the VIP check beside it); the work is CuccCailingManager's.
 */
public final class dq0 {
    private static final dq0 INSTANCE = new dq0();

    private dq0() {
    }

    /** getInstance(). */
    public static dq0 A() {
        return INSTANCE;
    }

    /** confirmOrder(orderId, orderType, ringId, logParams). */
    public void K(String orderId, int orderType, String ringId, String logParams) {
        CuccCailingManager.getInstance().confirmOrder(orderId, orderType, ringId, logParams);
    }
}

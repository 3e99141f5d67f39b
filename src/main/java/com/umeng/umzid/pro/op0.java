package com.umeng.umzid.pro;

import com.soldaren.util.cailing.CailingApiResult;

/**
 * Obfuscated name of the carrier cailing answers (CailingApiResult): b is any answer
 * (BaseResult), d the CMCC user state (CmccCheckResult) with c the cailing service and d the VIP.
 */
public class op0 {

    /** Any carrier cailing answer; CailingApiResult.BaseResult is one. */
    public interface b {
    }

    /** Another name of CailingApiResult.CmccCheckResult: c is cailingStatus, d is vipStatus. */
    public static class d extends CailingApiResult.CmccCheckResult {
        public final CailingApiResult.ServiceStatus c;
        public final CailingApiResult.ServiceStatus d;

        public d(String code, String message, boolean vipOpened, boolean cailingOpened) {
            super(code, message, vipOpened, cailingOpened);
            this.c = cailingStatus;
            this.d = vipStatus;
        }
    }
}

package com.umeng.umzid.pro;

import com.soldaren.callshow.CallShowManager;
import com.soldaren.ringtone.RingDDApp;

/**
 * The call show's state as the after-call card reads it: h() tells whether the call show is on
 * (its events are reported only then).
 */
public class qf0 {
    private static final qf0 INSTANCE = new qf0();

    public static qf0 g() {
        return INSTANCE;
    }

    public boolean h() {
        CallShowInfo info = CallShowManager.SystemCallSetter.getCallShowInfo(RingDDApp.getContext());
        return info != null && info.isEnabled();
    }
}

package com.umeng.umzid.pro;

import com.soldaren.callshow.CallShowManager;
import com.soldaren.ringtone.RingDDApp;

/**
 * The call show's state as the after-call card reads it: isCallShowOn() tells whether the call
 * show is on (its events are reported only then).
 */
public class CallShowState {
    private static final CallShowState INSTANCE = new CallShowState();

    public static CallShowState getInstance() {
        return INSTANCE;
    }

    public boolean isCallShowOn() {
        CallShowInfo info = CallShowManager.SystemCallSetter.getCallShowInfo(RingDDApp.getContext());
        return info != null && info.isEnabled();
    }
}

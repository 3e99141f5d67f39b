package com.soldaren.core.incallui;

import android.telecom.InCallService;

/** Holds the system's bound in-call service while it is bound. */
public class InCallServiceRegistry {
    private static final InCallServiceRegistry INSTANCE = new InCallServiceRegistry();
    private InCallService inCallService;

    public static InCallServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void setInCallService(InCallService service) {
        inCallService = service;
    }

    public void clearInCallService() {
        inCallService = null;
    }
}

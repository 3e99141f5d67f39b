package com.soldaren.core.incallui;

import android.content.Context;

/** Follows a call's state with its audio route and the device's state (the proximity screen). */
public class CallStateTracker {
    private final Context context;
    private final AudioRouteManager audioRoutes;
    private final CallContextAdapter callContext;

    public CallStateTracker(Context context, AudioRouteManager audioRoutes, CallContextAdapter callContext) {
        this.context = context;
        this.audioRoutes = audioRoutes;
        this.callContext = callContext;
    }
}

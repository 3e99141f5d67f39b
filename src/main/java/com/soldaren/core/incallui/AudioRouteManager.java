package com.soldaren.core.incallui;

/** The call's audio as the system reports it: muted or not, the route and the routes it offers. */
public class AudioRouteManager {
    private static final AudioRouteManager INSTANCE = new AudioRouteManager();
    private boolean muted;
    private int route;
    private int supportedRouteMask;

    public static AudioRouteManager getInstance() {
        return INSTANCE;
    }

    public void onAudioStateChanged(boolean muted, int route, int supportedRouteMask) {
        this.muted = muted;
        this.route = route;
        this.supportedRouteMask = supportedRouteMask;
    }
}

package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * Holds the app's accessibility service while the user has it switched on: with it running the
 * system keeps the app's process alive.
 */
public class AccessibilityDispatcher {
    private static final AccessibilityDispatcher INSTANCE = new AccessibilityDispatcher();
    private AccessibilityService service;

    public static AccessibilityDispatcher getInstance() {
        return INSTANCE;
    }

    public void onServiceConnected(AccessibilityService service) {
        this.service = service;
    }

    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.v("AccessibilityDispatcher", "event " + event.getEventType() + " while connected: " + (service != null));
    }

    public void onInterrupt() {
    }

    public void onUnbind() {
        service = null;
    }
}

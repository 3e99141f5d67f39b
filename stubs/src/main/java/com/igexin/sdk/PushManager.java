// Stand-in for the Getui push SDK (not on Maven Central): registration does nothing, so no push arrives.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

/**
 * Entry point of the push SDK. There is no push server behind the stand-in: starting the push
 * service, registering the intent service that would receive messages and setting the quiet hours
 * do nothing, and no message or client id is ever delivered.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Would start the push connection in {@code userServiceClass}'s process. Does nothing. */
    public void initialize(Context context, Class<? extends Service> userServiceClass) {
    }

    /** Would route received messages and the client id to {@code intentServiceClass}. Does nothing. */
    public void registerPushIntentService(Context context, Class<? extends Service> intentServiceClass) {
    }

    /** Would mute pushes for {@code durationHours} hours from {@code beginHour}. Does nothing. */
    public void setSilentTime(Context context, int beginHour, int durationHours) {
    }
}

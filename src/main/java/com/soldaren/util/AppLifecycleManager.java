package com.soldaren.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.soldaren.ringtone.kernel.Logger;

/**
 * Follows whether the app is in front: counts the app's started screens from the main screen's
 * start until release(), and logs each change between front and back.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppLifecycleManager";
    private static AppLifecycleManager instance;

    private final Application application;
    private int startedCount;

    private AppLifecycleManager(Application application) {
        this.application = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public static synchronized AppLifecycleManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AppLifecycleManager(app instanceof Application ? (Application) app : null);
        }
        return instance;
    }

    /** True while one of the app's screens is started. */
    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    /** Stops following; the next getInstance starts again. */
    public void release() {
        synchronized (AppLifecycleManager.class) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            Logger.d(TAG, "app in front");
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            Logger.d(TAG, "app in back");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

package com.soldaren.callshow.service;

import android.app.Service;
import android.util.Log;

/**
 * A call show service, which writes its life to the call show's log.
 */
public abstract class BaseCallService extends Service {

    abstract void log(int priority, String msg);

    @Override
    public void onCreate() {
        super.onCreate();
        log(Log.INFO, getClass().getSimpleName() + " created");
    }

    @Override
    public void onDestroy() {
        log(Log.INFO, getClass().getSimpleName() + " destroyed");
        super.onDestroy();
    }
}

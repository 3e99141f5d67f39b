package com.umeng.umzid.pro;

import android.app.Activity;

/**
 * Observer of OBSERVER_ACTIVITY_SINGLE_TASK: a screen that should stand once tells the others of
 * its kind that it was created, and they finish.
 */
public interface ActivityObserverCallback extends BaseObserver {

    void onActivityCreated(Activity activity);
}

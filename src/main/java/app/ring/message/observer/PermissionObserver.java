package app.ring.message.observer;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_PERMISSION: the user granted the storage permission. */
public interface PermissionObserver extends BaseObserver {

    void onStoragePermissionGranted();
}

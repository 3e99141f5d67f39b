package com.soldaren.core.listener;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_SCAN_MUSIC: the scan of the phone's music started, ended, or failed. */
public interface ScanListener extends BaseObserver {

    default void onScanStart() {
    }

    default void onScanComplete() {
    }

    default void onScanFail(String message) {
    }
}

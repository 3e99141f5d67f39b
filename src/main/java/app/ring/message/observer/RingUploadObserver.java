package app.ring.message.observer;

import com.soldaren.base.bean.RingData;
import com.umeng.umzid.pro.BaseObserver;

/**
 * Observer of OBSERVER_RING_UPLOAD: a made ring's upload started, progressed (percent), needs the
 * phone number verified first, succeeded or failed.
 */
public interface RingUploadObserver extends BaseObserver {

    default void onUploadStarted(RingData ring) {
    }

    default void onUploadProgress(RingData ring, int percent) {
    }

    default void onPhoneVerifyRequired(RingData ring) {
    }

    default void onUploadSucceeded(RingData ring) {
    }

    default void onUploadFailed(RingData ring) {
    }
}

/*
 * Starts ring uploads and relays their stages to RingUploadObserver listeners through asynchronous
 * notifications. startUpload posts onUploadStarted and hands an UploadTask to AsyncExecutor; that
 * task and its ProgressTimerTask share this object's timer and progress fields and call the on*
 * methods here. Each callback writes its result into the shared MakeRingData when the notification
 * runs, not when the method is called.
 */
package app.ring.user;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.util.AsyncExecutor;

import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import app.ring.message.observer.RingUploadObserver;

import java.util.Timer;

public class RingUploader {
    private static final String TAG = "RingUploader";
    /**
     * Created anew by each UploadTask before any callback; onUploadFailed and onUploadSucceeded
     * cancel it to stop the progress ticks.
     */
    Timer timer;
    /**
     * Simulated percentage advanced by the timer, from 0 up to 95.
     */
    int progress;

    final void onUploadFailed(final MakeRingData makeRingData) {
        timer.cancel();
        ObserverManager.getInstance().notifyObserversAsync(ObserverType.OBSERVER_RING_UPLOAD, new ObserverManager.ObserverCallback<RingUploadObserver>() {
            @Override
            public void onNotify() {
                makeRingData.upload = 0;
                // percent -1 marks failure, and the rid is cleared.
                makeRingData.percent = -1;
                makeRingData.rid = "";
                observer.onUploadFailed(makeRingData);
            }
        });
    }

    final void onUploadProgress(final MakeRingData makeRingData, final int progress) {
        ObserverManager.getInstance().notifyObserversAsync(ObserverType.OBSERVER_RING_UPLOAD, new ObserverManager.ObserverCallback<RingUploadObserver>() {
            @Override
            public void onNotify() {
                makeRingData.upload = 0;
                makeRingData.percent = progress;
                observer.onUploadProgress(makeRingData, progress);
            }
        });
    }

    final void onUploadSucceeded(final MakeRingData makeRingData, final String rid) {
        timer.cancel();
        ObserverManager.getInstance().notifyObserversAsync(ObserverType.OBSERVER_RING_UPLOAD, new ObserverManager.ObserverCallback<RingUploadObserver>() {
            @Override
            public void onNotify() {
                // upload 1 and percent 100 mark success, and the server-issued rid is stored.
                makeRingData.upload = 1;
                makeRingData.percent = 100;
                makeRingData.rid = rid;
                observer.onUploadSucceeded(makeRingData);
            }
        });
    }

    /**
     * Same as startUpload with copywriting false, which sends copywriting=0.
     */
    public void uploadRing(MakeRingData makeRingData, String params) {
        startUpload(makeRingData, params, false);
    }

    /**
     *  上传时附带copywriting参数
     */
    public void startUpload(final MakeRingData makeRingData, final String params, final boolean copywriting) {
        ObserverManager.getInstance().notifyObserversAsync(ObserverType.OBSERVER_RING_UPLOAD, new ObserverManager.ObserverCallback<RingUploadObserver>() {
            @Override
            public void onNotify() {
                observer.onUploadStarted(makeRingData);
            }
        });
        AsyncExecutor.execute(new UploadTask(this, makeRingData, params, copywriting));
    }
}

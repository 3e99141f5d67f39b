/*
 * Observer callback used when the server asks for phone verification before an upload: it resets
 * the task's MakeRingData to upload 0, percent 0 and an empty rid, then passes it to
 * onPhoneVerifyRequired.
 */
package app.ring.user;

import com.soldaren.base.bean.MakeRingData;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import app.ring.message.observer.RingUploadObserver;

class PhoneVerifyCallback extends ObserverManager.ObserverCallback<RingUploadObserver> {

    private final UploadTask uploadTask;

    PhoneVerifyCallback(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void onNotify() {
        Logger.info("RingUploader", "需要验证手机号");
        MakeRingData makeRingData = uploadTask.makeRingData;
        makeRingData.upload = 0;
        makeRingData.percent = 0;
        makeRingData.rid = "";
        observer.onPhoneVerifyRequired(makeRingData);
    }
}

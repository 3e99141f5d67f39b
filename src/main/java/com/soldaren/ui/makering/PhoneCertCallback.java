package com.soldaren.ui.makering;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.widget.ToastUtils;

import app.ring.message.observer.RingUploadObserver;

/**
 * The answer to the phone check ("phonecert") asked for when an upload needs a verified phone:
 * on success the phone is kept as the user's bound number, and either way the stopped upload ends
 * for the observer (its progress dialog closes), so the user uploads again.
 */
class PhoneCertCallback implements RingHttpRequest.JsonCallback {
    private static final String TAG = "PhoneCertCallback";
    private final RingUploadObserver observer;
    private final String phone;

    PhoneCertCallback(RingUploadObserver observer, String phone) {
        this.observer = observer;
        this.phone = phone;
    }

    @Override
    public void onSuccess(String response) {
        Logger.info(TAG, "phone verified: " + phone);
        UserInfo info = DataManager.getInstance().getUserInfo();
        if (info != null) {
            info.setBindedPhoneNum(phone);
            DataManager.getInstance().saveUserInfo(info);
        }
        ToastUtils.show("手机号验证成功，请重新上传铃声");
        observer.onUploadFailed(null);
    }

    @Override
    public void onFailure(String result, String msg) {
        Logger.info(TAG, "phone verify failed: " + msg);
        ToastUtils.show("手机号验证失败" + (msg == null || msg.isEmpty() ? "" : "，" + msg));
        observer.onUploadFailed(null);
    }
}

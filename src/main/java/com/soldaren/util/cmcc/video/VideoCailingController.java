package com.soldaren.util.cmcc.video;

import android.content.Context;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;

import common.lib.carrier.CarrierService;

/**
 * China Mobile (CMCC) video cailing for one page: a number without the video VIP is sent to the
 * carrier's VIP page first; the video ring is set only for a number that the carrier
 * (CarrierService) gives the VIP. Answers reach the callback on the main thread.
 */
public class VideoCailingController {
    private static final String TAG = "VideoCailingController";

    /** The page's side of the order. */
    public interface Callback {
        void onClose();

        void onRequestOpenVip(String phoneNum, boolean orderVip, int type);

        void onStartOpenVip();

        void onAddSetting(String videoId);

        void onError(String code, String message);

        void onSuccess();
    }

    private Callback callback;
    private String phoneNum;
    private String contentId;

    public VideoCailingController(Context context) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Sets the video contentId (copyright copyrightId) as the number's video ring, asking for the VIP first when it lacks it. */
    public void start(final String phoneNum, String contentId, String copyrightId) {
        this.phoneNum = phoneNum;
        this.contentId = contentId;
        Logger.d(TAG, "start: " + phoneNum + ", " + contentId + ", " + copyrightId);
        post(new Runnable() {
            @Override
            public void run() {
                if (CarrierService.isVip(phoneNum)) {
                    callback.onAddSetting(VideoCailingController.this.contentId);
                } else {
                    callback.onRequestOpenVip(phoneNum, true, 1);
                }
            }
        });
    }

    /** Sets the video ring once the page says the VIP was ordered; the carrier checks the VIP itself. */
    public void setVideoCailing() {
        if (!CarrierService.isVip(phoneNum)) {
            notifyError("-1", "视频彩铃设置失败，您还未开通视频彩铃会员。");
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAddSetting(contentId);
                }
            });
        }
    }

    public void notifyError(final String code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    /** The page set the video ring. */
    public void notifySettingSuccess() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void release() {
        callback = null;
    }

    private void post(final Runnable answer) {
        RingDDApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    answer.run();
                }
            }
        });
    }
}

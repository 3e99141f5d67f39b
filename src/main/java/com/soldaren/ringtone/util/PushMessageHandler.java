package com.soldaren.ringtone.util;

import android.content.Context;

import com.soldaren.util.PushManager;

/**
 * The older version's name of the push manager: a push's XML is handled by PushManager, whose
 * reports reach this callback under its older names.
 */
public class PushMessageHandler {

    public interface PushCallback {
        void onStatusCode(int code);

        void onErrorCode(int errCode);

        void onFlagChanged(boolean flag);

        void onContentReady(String content);

        void onFinished();
    }

    private final PushManager manager;

    public PushMessageHandler(Context context, final PushCallback callback) {
        manager = PushManager.create(context, new PushManager.PushCallback() {
            @Override
            public void onIntOne(int message) {
                callback.onStatusCode(message);
            }

            @Override
            public void onIntTwo(int message) {
                callback.onErrorCode(message);
            }

            @Override
            public void onBoolean(boolean message) {
                callback.onFlagChanged(message);
            }

            @Override
            public void onString(String message) {
                callback.onContentReady(message);
            }

            @Override
            public void onEmpty() {
                callback.onFinished();
            }
        });
    }

    public static PushMessageHandler create(Context context, PushCallback callback) {
        return new PushMessageHandler(context, callback);
    }

    public void handleContent(String content) throws Exception {
        manager.handleXml(content);
    }
}

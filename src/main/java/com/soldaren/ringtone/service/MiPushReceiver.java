package com.soldaren.ringtone.service;

import android.content.Context;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.util.PushMessageHandler;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.d;
import com.xiaomi.mipush.sdk.e;
import com.xiaomi.mipush.sdk.f;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private final static String TAG = "MiPushReceiver";

    @Override
    public void onReceiveMessage(Context context, f message) {
        mMessage = message.c();
        Logger.log(TAG, "content:" + mMessage);
        Logger.log(TAG, "title:" + message.j());
        if (!TextUtils.isEmpty(message.e())) {
            mTopic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            mAlias = message.d();
        }
        if (!TextUtils.isEmpty(mMessage)) {
            try {
                new PushMessageHandler(context, new NoOpPushCallback()).handleContent(mMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCommandResult(Context context, e message) {
        String command = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.c() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.c() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.c() == 0) {
                mAlias = cmdArg1;
            }
        } else if (d.d.equals(command)) {
            if (message.c() == 0) {
                mTopic = cmdArg1;
            }
        } else if (d.e.equals(command)) {
            if (message.c() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.c() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    private class NoOpPushCallback implements PushMessageHandler.PushCallback {

        @Override
        public void onStatusCode(int code) {
        }

        @Override
        public void onErrorCode(int errCode) {
        }

        @Override
        public void onFlagChanged(boolean warning) {
        }

        @Override
        public void onContentReady(String msg) {
        }

        @Override
        public void onFinished() {
        }
    }
}

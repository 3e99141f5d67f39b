package com.soldaren.ringtone.activity.cailing;

import android.os.Handler;

import com.soldaren.util.HttpUtils;

/**
 * Asks the server for the user's points and the free ring's exchange rules, and hands the reply
 * ("total_point=..|ex_rate=..|app_point=..") to the page's handler as message 100; null when the
 * request failed.
 */
class UserPointsTask implements Runnable {
    private final Handler handler;

    UserPointsTask(FreeCailingActivity activity) {
        this.handler = activity.handler;
    }

    @Override
    public void run() {
        String reply = HttpUtils.request("getfreeringpoint", "");
        handler.obtainMessage(100, reply.isEmpty() ? null : reply.getBytes()).sendToTarget();
    }
}

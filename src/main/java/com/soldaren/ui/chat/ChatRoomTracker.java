package com.soldaren.ui.chat;

import android.os.SystemClock;

import com.soldaren.util.HttpUtils;

/**
 * Measures a stay in a listening room and reports its length in seconds ("chat_room_stay").
 */
public class ChatRoomTracker {
    private long enterTime = -1;

    public void onEnter() {
        enterTime = SystemClock.elapsedRealtime();
    }

    /** Reports the stay since onEnter; nothing without an onEnter before it. */
    public void onLeave() {
        if (enterTime < 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - enterTime) / 1000;
        enterTime = -1;
        HttpUtils.logEvent("chat_room_stay", String.valueOf(seconds));
    }
}

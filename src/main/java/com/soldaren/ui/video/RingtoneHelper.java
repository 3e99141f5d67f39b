package com.soldaren.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.soldaren.util.widget.ToastUtils;

/**
 * Points the set-ringtone button of the video pages out to a user who has not used it yet: the
 * button is marked, and after the user has moved on to a second video a tip explains it, once.
 */
class RingtoneHelper {
    private static final String PREFS = "video_ringtone_tip";
    private static final String KEY_SHOWN = "shown";

    private final SharedPreferences prefs;
    private int itemsSeen;

    RingtoneHelper(Activity activity) {
        prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the tip is still to be given (the button is then marked). */
    boolean isEnabled() {
        return prefs != null && !prefs.getBoolean(KEY_SHOWN, false);
    }

    /** Another video became the current one. */
    void onItemChanged() {
        if (!isEnabled()) {
            return;
        }
        itemsSeen++;
        if (itemsSeen == 2) {
            ToastUtils.show("点击右侧「设铃声」，可以把视频的声音设为来电铃声");
            prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        }
    }

    /** The screen is closing. */
    void release(Activity activity) {
        itemsSeen = 0;
    }
}

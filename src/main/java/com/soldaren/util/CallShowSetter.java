package com.soldaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "Set as ring": lets the user pick what the ring becomes (call ringtone, message sound, alarm
 * sound, or, for a ring with a video, the call show) and sets it through RingtoneSetter or the
 * call-show preview.
 */
public class CallShowSetter {

    /** Asks what to set the ring as; from is the list it came from, for the statistics. */
    public static void setRing(Context context, RingData ring, String from) {
        setRing(context, ring, from, false);
    }

    /** As setRing; with withCallShow a ring that has a video can also become the call show. */
    public static void setRing(Context context, final RingData ring, final String from, boolean withCallShow) {
        if (ring == null) {
            return;
        }
        final Activity activity = context instanceof Activity ? (Activity) context
                : RingDDApp.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<String> labels = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();
        labels.add("设为来电铃声");
        flags.add(RingtoneSetter.FLAG_CALL);
        labels.add("设为短信铃声");
        flags.add(RingtoneSetter.FLAG_MESSAGE);
        labels.add("设为闹钟铃声");
        flags.add(RingtoneSetter.FLAG_ALARM);
        labels.add("全部设置");
        flags.add(RingtoneSetter.FLAG_ALL);
        if (withCallShow && !StringUtils.isEmpty(ring.getVideoUrl())) {
            labels.add("设为来电秀");
            flags.add(RingtoneSetter.NONE);
        }
        new AlertDialog.Builder(activity)
                .setTitle(ring.name)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    dialog.dismiss();
                    int flag = flags.get(which);
                    if (flag == RingtoneSetter.NONE) {
                        set(activity, ring, from);
                    } else {
                        RingtoneSetter.setRingtone(activity, ring, from, flag, 0);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Sets the ring's video as the call show, through its preview screen. */
    public static void set(Context context, RingData ring, String from) {
        if (context != null && ring != null) {
            CallShowPreviewActivity.start4(context, ring, from);
        }
    }
}

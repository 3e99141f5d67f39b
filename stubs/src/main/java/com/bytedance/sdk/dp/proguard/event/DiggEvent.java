// Stand-in for the Douyin content (DP) SDK (not served): a video was liked (digged) or unliked.
package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.BusEvent;

/** Never posted here: the stand-in SDK shows no video to like. */
public class DiggEvent extends BusEvent {
    private long groupId;
    private int diggCount;
    private boolean digged;

    public long getGroupId() {
        return groupId;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public boolean isDigged() {
        return digged;
    }
}

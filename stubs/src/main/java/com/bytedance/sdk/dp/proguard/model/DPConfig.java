// Stand-in for the Douyin content (DP) SDK (not served): one video of the feed.
package com.bytedance.sdk.dp.proguard.model;

/** A video: its group id and its likes (diggs). */
public class DPConfig {
    private final long groupId;
    private final int diggCount;
    private final boolean digged;

    public DPConfig(long groupId, int diggCount, boolean digged) {
        this.groupId = groupId;
        this.diggCount = diggCount;
        this.digged = digged;
    }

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

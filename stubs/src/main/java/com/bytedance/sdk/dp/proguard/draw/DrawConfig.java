// Stand-in for the Douyin content (DP) SDK (not served): what a full-screen video page plays.
package com.bytedance.sdk.dp.proguard.draw;

import com.bytedance.sdk.dp.proguard.model.DPConfig;

import java.util.List;

/** The videos (one, or a list and a start position), the ad slot and the launcher (from). */
public final class DrawConfig {
    List<DPConfig> feedList;
    DPConfig feed;
    String adCodeId;
    int from;
    int position;

    private DrawConfig() {
    }

    public static DrawConfig obtain() {
        return new DrawConfig();
    }

    public DrawConfig feedList(List<DPConfig> list) {
        feedList = list;
        return this;
    }

    public DrawConfig feed(DPConfig item) {
        feed = item;
        return this;
    }

    public DrawConfig adCodeId(String codeId) {
        adCodeId = codeId;
        return this;
    }

    public DrawConfig from(int from) {
        this.from = from;
        return this;
    }

    public DrawConfig position(int position) {
        this.position = position;
        return this;
    }
}

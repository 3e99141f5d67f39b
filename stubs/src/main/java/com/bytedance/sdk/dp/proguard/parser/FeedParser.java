// Stand-in for the Douyin content (DP) SDK (not served): reads a video of the feed from JSON.
package com.bytedance.sdk.dp.proguard.parser;

import com.bytedance.sdk.dp.proguard.model.DPConfig;

import org.json.JSONObject;

public final class FeedParser {

    private FeedParser() {
    }

    /** The video in {@code json} (group_id, digg_count, user_digg), or null without one. */
    public static DPConfig parseFeed(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new DPConfig(json.optLong("group_id"), json.optInt("digg_count"), json.optInt("user_digg") == 1);
    }
}

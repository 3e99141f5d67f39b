package com.soldaren.ui.chat.gift;

import android.content.Context;

import core.common.ad.sdk.reward.RewardAdLoadListener;
import core.common.ad.sdk.reward.RewardAds;

/** Loads the reward video that gives gift points, from the ad SDK wrapper. */
class RewardAdLoader {

    void load(Context context, String rewardName, int amount, RewardAdLoadListener listener) {
        RewardAds.load(context, rewardName, amount, listener);
    }

    /** The next video is asked for by the next load. */
    void preload() {
    }

    void release() {
    }
}

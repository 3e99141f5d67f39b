package com.soldaren.core.observers;

/** Told at OBSERVER_REWARD_AD_VIDEO when a reward video has played to its end. */
public interface RewardAdObserver {
    void onRewardVideoComplete();
}

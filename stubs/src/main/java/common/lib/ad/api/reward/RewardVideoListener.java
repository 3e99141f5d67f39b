// Stand-in for the ad library's reward video callback (reward-ad SDK wrapper, not on Maven Central).
package common.lib.ad.api.reward;

public interface RewardVideoListener {
    void onAdClose();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onVideoError();
}

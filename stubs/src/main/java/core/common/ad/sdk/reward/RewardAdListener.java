// Stand-in for the ad SDK wrapper's reward video callbacks (not on Maven Central); callers override
// the ones they need.
package core.common.ad.sdk.reward;

public abstract class RewardAdListener {
    public void onAdShow() {
    }

    public void onAdClose() {
    }

    public void onAdError(int errorCode, String errorMsg) {
    }

    public void onVideoComplete() {
    }

    protected void onRewardVerify(boolean verify, int amount, String rewardName, int errorCode, String errorMsg) {
    }
}

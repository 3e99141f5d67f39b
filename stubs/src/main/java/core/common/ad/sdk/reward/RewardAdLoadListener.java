// Stand-in for the ad SDK wrapper's reward video load callback (not on Maven Central). In this
// build every load ends in onError: there is no ad.
package core.common.ad.sdk.reward;

public interface RewardAdLoadListener {
    void onAdLoaded(RewardAd ad);

    void onError(int code, String message);

    void onVideoCached();
}

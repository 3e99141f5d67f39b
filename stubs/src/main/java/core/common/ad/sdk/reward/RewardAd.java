// Stand-in for the ad SDK wrapper's reward video ad (not on Maven Central). No load hands one out
// here (see RewardAdLoadListener).
package core.common.ad.sdk.reward;

import android.app.Activity;

public interface RewardAd {
    void setRewardAdListener(RewardAdListener listener);

    void show(Activity activity);

    void release();
}

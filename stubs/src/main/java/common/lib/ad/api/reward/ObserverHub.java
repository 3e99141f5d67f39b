// Stand-in for the ad library's reward video ad (reward-ad SDK wrapper, not on Maven Central).
// No load in this build hands one out: every fetch answers "no ad".
package common.lib.ad.api.reward;

import android.app.Activity;

public interface ObserverHub {
    void setRewardAdListener(RewardVideoListener listener);

    void showRewardVideoAd(Activity activity);
}

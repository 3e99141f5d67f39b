// Stand-in for the ad SDK wrapper's reward video loader (not on Maven Central): no reward video is
// handed out here; every load answers "no ad" through the listener's onError on the main thread.
package core.common.ad.sdk.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RewardAds {
    public static final int ERROR_NO_AD = 20001;

    private RewardAds() {
    }

    /** Asks for a reward video of amount points named rewardName. */
    public static void load(Context context, String rewardName, int amount, RewardAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, "暂无广告"));
    }
}

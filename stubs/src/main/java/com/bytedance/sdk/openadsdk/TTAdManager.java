// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): the SDK's ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Makes {@link TTAdNative} request objects; reached through {@link TTAdSdk#getAdManager()}. The
 * stand-in has no ad to serve: every request answers {@link #ERROR_NO_AD} through the request's
 * own {@code onError}, on the main thread, after the call has returned, as the real SDK does after
 * its request.
 */
public class TTAdManager {

    /** The error code given when there is no ad. */
    public static final int ERROR_NO_AD = 20001;

    /** The message given with {@link #ERROR_NO_AD}. */
    public static final String NO_AD = "no ad";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
                if (listener == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, NO_AD);
                    }
                });
            }
        };
    }
}

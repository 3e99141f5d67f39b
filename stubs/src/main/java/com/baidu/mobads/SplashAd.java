// Stand-in for the Baidu mobads SDK (not on Maven Central): a splash ad that has no ad to show.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Full-screen splash ad. Creating one requests an ad for {@code adPlaceId}; the stand-in has no ad
 * to serve, so it reports {@link #NO_AD} through {@link SplashAdListener#onAdFailed} on the main
 * thread, after the constructor has returned, as the real SDK does after its request.
 */
public class SplashAd {

    /** The failure reason given when there is no ad. */
    public static final String NO_AD = "no ad";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener,
                    String adPlaceId, boolean canClick) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(NO_AD);
            }
        });
    }
}

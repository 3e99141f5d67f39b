// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): a splash ad that has no ad to show.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Full-screen splash ad. Creating one requests an ad for {@code posId}; the stand-in has no ad to
 * serve, so it reports {@link #ERROR_NO_AD} through {@link SplashADListener#onNoAD} on the main
 * thread, after the constructor has returned, as the real SDK does after its request.
 */
public class SplashAD {

    /** The error code given when there is no ad. */
    public static final int ERROR_NO_AD = 5004;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, ViewGroup adContainer, String appId, String posId,
                    final SplashADListener adListener) {
        if (adListener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                adListener.onNoAD(ERROR_NO_AD);
            }
        });
    }
}

// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): a unified native ad loader with no ads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * Loads unified native (feed) ads for one ad position. The stand-in has no ad to serve: each
 * {@link #loadData(int)} reports {@link #ERROR_NO_AD} through
 * {@link NativeADUnifiedListener#onNoAD} on the main thread, after the call has returned, as the
 * real SDK does after its request.
 */
public class NativeUnifiedAD {

    /** The error code given when there is no ad. */
    public static final int ERROR_NO_AD = 5004;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /** Requests up to {@code count} ads. */
    public void loadData(int count) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
            }
        });
    }
}

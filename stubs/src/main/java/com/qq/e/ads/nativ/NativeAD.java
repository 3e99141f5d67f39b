// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): a native ad loader with no ads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Loads native ads for one ad position. The stand-in has no ad to serve: each
 * {@link #loadAD(int)} reports {@link #ERROR_NO_AD} through {@link NativeAdListener#onNoAD} on the
 * main thread, after the call has returned, as the real SDK does after its request.
 */
public class NativeAD {

    /** The error code given when there is no ad. */
    public static final int ERROR_NO_AD = 5004;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final NativeAdListener listener;

    /** Callbacks of a native ad load. */
    public interface NativeAdListener {

        /** No ad could be loaded; {@code errCode} says why. */
        void onNoAD(int errCode);

        /** Ads were loaded. */
        void onADLoaded(List<NativeADDataRef> adList);

        /** A loaded ad's state changed (e.g. its app download). */
        void onADStatusChanged(NativeADDataRef adData);

        /** A loaded ad failed (e.g. on click). */
        void onADError(NativeADDataRef adData, int errCode);
    }

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    /** Requests up to {@code count} ads. */
    public void loadAD(int count) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(ERROR_NO_AD);
            }
        });
    }
}

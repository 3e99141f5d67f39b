// Stand-in for the Baidu mobads SDK (not on Maven Central): a native (feed) ad loader with no ads.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Loads native feed ads for one ad place. The stand-in has no ad to serve: each
 * {@link #makeRequest(RequestParameters)} reports {@link NativeErrorCode#LOAD_AD_FAILED} through
 * {@link BaiduNativeNetworkListener#onNativeFail} on the main thread, after the call has returned,
 * as the real SDK does after its request.
 */
public class BaiduNative {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final BaiduNativeNetworkListener listener;

    /** Callbacks of a native ad request. */
    public interface BaiduNativeNetworkListener {

        /** Ads were loaded. */
        void onNativeLoad(List<NativeResponse> list);

        /** No ad could be loaded; {@code errorCode} says why. */
        void onNativeFail(NativeErrorCode errorCode);
    }

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    /** Sets the app's id with the ad network; needed before the first request. */
    public static void setAppSid(Context context, String appSid) {
    }

    /** Requests ads with the given parameters. */
    public void makeRequest(RequestParameters parameters) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }
}

package app.common.ad.feed.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The app's entry to the Toutiao (Pangle) ad SDK: makes the request objects that load its ads.
 */
public class TtAdSdk {

    private static final TtAdSdk INSTANCE = new TtAdSdk();

    public static TtAdSdk getInstance() {
        return INSTANCE;
    }

    /** A request object for ads shown in {@code context}. */
    public TTAdNative createAdNative(Context context) {
        return TTAdSdk.getAdManager().createAdNative(context);
    }
}

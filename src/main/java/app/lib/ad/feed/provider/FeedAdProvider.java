package app.lib.ad.feed.provider;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.ScreenUtil;

import java.util.List;

import app.common.ad.feed.toutiao.TtAdSdk;
import app.lib.ad.feed.loader.AdLoader;
import app.lib.ad.feed.loader.FeedAdLoadListener;

/**
 * Makes feed ad loaders over the Toutiao (Pangle) SDK: each load asks for up to
 * {@link #ADS_PER_REQUEST} ads with pictures at the screen's width in 16:9, and hands the SDK's
 * answer to the loader's listener.
 */
public class FeedAdProvider {

    /** The most ads the SDK gives for one feed request. */
    public static final int ADS_PER_REQUEST = 3;

    private static final FeedAdProvider INSTANCE = new FeedAdProvider();

    public static FeedAdProvider getInstance() {
        return INSTANCE;
    }

    /** A loader for the feed ads of ad position {@code adId}. */
    public AdLoader createFeedAdLoader(final String adId, final FeedAdLoadListener<TTFeedAd> listener) {
        return new AdLoader() {
            @Override
            public void loadAd() {
                int width = ScreenUtil.getScreenWidth();
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(adId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(width, width * 9 / 16)
                        .setAdCount(ADS_PER_REQUEST)
                        .build();
                TtAdSdk.getInstance().createAdNative(RingDDApp.getContext())
                        .loadFeedAd(slot, new TTAdNative.FeedAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                listener.onError(code, message);
                            }

                            @Override
                            public void onFeedAdLoad(List<TTFeedAd> ads) {
                                listener.onFeedAdLoad(ads);
                            }
                        });
            }
        };
    }
}

// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): a loaded native ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A native ad that the SDK delivered. The stand-in SDK delivers none, so no object of this type is
 * ever made by it.
 */
public interface TTNativeAd {

    String getTitle();

    String getDescription();

    /** The advertiser's icon. */
    TTImage getIcon();

    /** The ad's pictures. */
    List<TTImage> getImageList();

    /** How the ad is laid out: 2 small picture, 3 large picture, 4 picture group, 5 video. */
    int getImageMode();

    /**
     * Registers the ad's views: the SDK records the show of {@code container} and handles clicks on
     * {@code clickView}, and tells {@code listener}.
     */
    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);

    /** Callbacks of a registered ad. */
    interface AdInteractionListener {

        /** The user clicked a plain view of the ad. */
        void onAdClicked(View view, TTNativeAd ad);

        /** The user clicked the ad's creative (e.g. its download button). */
        void onAdCreativeClick(View view, TTNativeAd ad);

        /** The ad was shown. */
        void onAdShow(TTNativeAd ad);
    }
}

// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): one loaded unified native ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import com.qq.e.ads.cfg.VideoOption;

import java.util.List;

/**
 * One ad that {@link NativeUnifiedAD} delivered. The stand-in SDK delivers none, so no object of
 * this type is ever made by it.
 */
public interface NativeUnifiedADData {

    String getTitle();

    String getDesc();

    /** URL of the advertiser's icon. */
    String getIconUrl();

    /** URL of the ad's main picture. */
    String getImgUrl();

    /** URLs of the ad's pictures when it has several. */
    List<String> getImgList();

    /**
     * Shows the ad in {@code container}: the SDK records the show and handles clicks on
     * {@code clickableViews}; {@code logoParams} places its logo (null: the default place).
     */
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                      List<View> clickableViews);

    /** Sets who hears the ad's show, click and error events. */
    void setNativeAdEventListener(NativeADEventListener listener);

    /** The ad's form; 2 is a video ad. */
    int getAdPatternType();

    /** Plays a video ad in {@code mediaView}; {@code videoOption} and {@code listener} may be null. */
    void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener);

    /** Starts a bound video ad. */
    void startVideo();

    /** Frees the ad's resources. */
    void destroy();
}

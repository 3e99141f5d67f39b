// Stand-in for the Baidu mobads SDK (not on Maven Central): one loaded native ad.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * One native ad that {@link BaiduNative} delivered. The stand-in SDK delivers none, so no object
 * of this type is ever made by it.
 */
public interface NativeResponse {

    String getTitle();

    String getDesc();

    /** URL of the advertiser's icon. */
    String getIconUrl();

    /** URL of the ad's main picture. */
    String getImageUrl();

    /** URLs of the ad's pictures when it has several. */
    List<String> getMultiPicUrls();

    /** Whether the ad may still be shown (it has not expired). */
    boolean isAdAvailable(Context context);

    /** Reports that the ad is shown in {@code view}. */
    void recordImpression(View view);

    /** Opens the ad's target after a click on {@code view}. */
    void handleClick(View view);
}

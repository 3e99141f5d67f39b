// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): one Baidu native ad.
package com.melnodex.mobads.baidu;

import android.content.Context;
import android.view.View;

/**
 * One native ad that an {@link IBaiduNative} delivered.
 */
public interface INativeResponse {

    String getTitle();

    String getDesc();

    /** URL of the advertiser's icon. */
    String getIconUrl();

    /** URL of the ad's main picture. */
    String getImageUrl();

    /** Whether the ad may still be shown (it has not expired). */
    boolean isAdAvailable(Context context);

    /** Reports that the ad is shown in {@code view}. */
    void recordImpression(View view);

    /** Opens the ad's target after a click on {@code view}. */
    void handleClick(View view);
}

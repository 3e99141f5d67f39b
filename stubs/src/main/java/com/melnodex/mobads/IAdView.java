// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): Baidu banner ad view.
package com.melnodex.mobads;

import android.view.View;

/**
 * A Baidu banner ad made by the ad jar (DBaiduUtils.getAdViewIns); its view goes into the
 * screen's banner slot, and what happens to it goes to the {@link IAdViewListener} it was made with.
 */
public interface IAdView {

    /** The banner's view. */
    View getAdView();
}

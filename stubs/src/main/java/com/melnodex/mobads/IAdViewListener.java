// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): Baidu banner ad callbacks.
package com.melnodex.mobads;

import org.json.JSONObject;

/** Callbacks of a DuoMob (Baidu) banner ad, as the ad jar's banner wrapper calls them. */
public interface IAdViewListener {
    void onAdReady(IAdView adView);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject info);
}

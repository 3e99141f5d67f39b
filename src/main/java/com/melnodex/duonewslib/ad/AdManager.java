package com.melnodex.duonewslib.ad;

/** The news feed's ad source. The host gives the news library no ads, so there is no ad. */
public class AdManager {

    public static AdData getAd() {
        return null;
    }
}

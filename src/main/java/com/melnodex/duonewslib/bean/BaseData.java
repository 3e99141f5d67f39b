/*
 * Holds one flag marking an item as an advertisement; it stays false until setAd changes it.
 */
package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.Expose;

public class BaseData {


    // 是否为广告，默认不是
    @Expose
    private boolean isAd = false;

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }
}

package com.melnodex.duonewslib.bean;

import com.umeng.umzid.pro.iz;

/**
 * Holds only the ad flag; a new instance reports false until setAd is called with true.
 */
public class BaseData {


    // 是否为广告，默认不是
    @iz
    private boolean isAd = false;

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }
}

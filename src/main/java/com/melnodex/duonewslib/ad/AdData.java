/*
 * Holds an ad entry built on BaseData: a cover image string, a list of picture strings, a show
 * count and an AdEventListener callback, each read and written through plain getters and setters.
 * Code that displays the ad uses the listener to ask whether the ad may be shown and to report
 * when it is shown or clicked.
 */
package com.melnodex.duonewslib.ad;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.bean.BaseData;
import com.google.gson.annotations.Expose;

import java.util.List;

public class AdData extends BaseData {
    private @Expose
    AdEventListener adEvent;
    private @Expose
    String coverImage;
    private @Expose
    List<String> multiPicUrls;
    /**
     * Starts at zero, and only setShowCount changes it here, so any counting is left to the
     * caller.
     */
    private @Expose
    int showCount = 0;

    public interface AdEventListener {
        /**
         * ad是否可显示
         *
         * @return 可显示返回true, 不可显示返回false
         */
        boolean isAdAvailable();

        /**
         * ad显示时需要调用的处理
         */
        void onAdShown(View adView);

        /**
         * ad点击时需要调用的处理
         */
        void onAdClicked(ViewGroup parent, View adView);
    }

    public AdEventListener getAdEvent() {
        return adEvent;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public List<String> getMultiPicUrls() {
        return multiPicUrls;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setAdEvent(AdEventListener adEvent) {
        this.adEvent = adEvent;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setMultiPicUrls(List<String> multiPicUrls) {
        this.multiPicUrls = multiPicUrls;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}

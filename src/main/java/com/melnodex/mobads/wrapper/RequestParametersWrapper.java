/*
 * Carries ad request parameters: the Builder collects a download-confirmation flag, a width and
 * height, and an Activity class, and build() copies them into a wrapper that only exposes getters.
 * Unset values fall back to no confirmation, 800 by 450, and a null class.
 */
package com.melnodex.mobads.wrapper;

import android.app.Activity;

/**
 * 广告请求参数： mSecondCheck是否确认下载; mWidth、mHeight为广告宽高; mQuitActClasz为退出时的Activity
 *
 */
public class RequestParametersWrapper {
    public static final String TAG = "DuoBdConfig";
    private boolean mSecondCheck = false;
    private int mWidth;
    private int mHeight;
    private Class<? extends Activity> mQuitActClasz;

    /**
     * Values are copied once here, so changing the builder afterwards does not affect an already
     * built wrapper.
     */
    private RequestParametersWrapper(Builder builder) {
        this.mSecondCheck = builder.mSecondCheck;
        this.mWidth = builder.mWidth;
        this.mHeight = builder.mHeight;
        this.mQuitActClasz = builder.mQuitActClasz;
    }


    /**
     * Returns null when setQuitActivity was never called or was given null.
     */
    public Class<? extends Activity> getQuitActClasz() {
        return mQuitActClasz;
    }

    public boolean isConfirmDownloading() {
        return this.mSecondCheck;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public static class Builder {
        private boolean mSecondCheck = false;
        /**
         * Sizes are stored without range checks, so zero or negative values pass through as given.
         */
        private int mWidth = 800;
        private int mHeight = 450;
        private Class<? extends Activity> mQuitActClasz = null;

        public final Builder setQuitActivity(
                Class<? extends Activity> clasz) {
            this.mQuitActClasz = clasz;
            return this;
        }

        public final Builder confirmDownloading(boolean confirmDownloading) {
            this.mSecondCheck = confirmDownloading;
            return this;
        }

        public final Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        public final Builder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        /**
         * Each call creates a new wrapper from the builder's current values, so one builder can
         * produce several variants.
         */
        public final RequestParametersWrapper build() {
            return new RequestParametersWrapper(this);
        }
    }
}

// Stand-in for the Kuaishou content SDK (not served): the start settings.
package com.kwad.sdk.api;

/** The settings of {@link KsAdSDK#init}; the stand-in starts nothing, so it keeps none. */
public final class SdkConfig {

    private SdkConfig() {
    }

    public static final class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig();
        }
    }
}

// Stand-in for the Douyin content (DP) SDK (not served): the start settings.
package com.bytedance.sdk.dp;

/** The settings of {@link DPSdk#init}; the stand-in keeps only the start listener. */
public final class DPSdkConfig {

    final InitListener initListener;

    private DPSdkConfig(Builder builder) {
        initListener = builder.initListener;
    }

    public static final class Builder {
        private InitListener initListener;

        public Builder initListener(InitListener listener) {
            initListener = listener;
            return this;
        }

        public DPSdkConfig build() {
            return new DPSdkConfig(this);
        }
    }

    /** Told whether the SDK started. */
    public interface InitListener {
        void onInitComplete(boolean success);
    }
}

// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): what an ad request asks for.
package com.bytedance.sdk.openadsdk;

/**
 * One ad request: the ad position and the wanted count and picture size, made with
 * {@link Builder}. The stand-in serves no ads, so no option changes what a request answers.
 */
public class AdSlot {

    private AdSlot() {
    }

    /** Builds an {@link AdSlot}. */
    public static class Builder {

        /** The ad position's id. */
        public Builder setCodeId(String codeId) {
            return this;
        }

        /** Whether the ad may open another app by a deep link. */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        /** The picture size wanted, in pixels. */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /** How many ads are asked for. */
        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}

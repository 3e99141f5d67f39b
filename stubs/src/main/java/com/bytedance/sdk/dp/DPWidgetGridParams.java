// Stand-in for the Douyin content (DP) SDK (not served): the video grid widget's settings.
package com.bytedance.sdk.dp;

/** The settings of a grid widget; the stand-in's widget shows nothing, so it keeps none. */
public final class DPWidgetGridParams {

    private DPWidgetGridParams() {
    }

    public static DPWidgetGridParams obtain() {
        return new DPWidgetGridParams();
    }

    public DPWidgetGridParams adDrawCodeId(String codeId) {
        return this;
    }

    public DPWidgetGridParams listener(IDPGridListener listener) {
        return this;
    }
}

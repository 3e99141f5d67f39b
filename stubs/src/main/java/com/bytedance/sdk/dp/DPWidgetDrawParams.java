// Stand-in for the Douyin content (DP) SDK (not served): the full-screen video widget's settings.
package com.bytedance.sdk.dp;

import android.view.View;

/** The settings of a draw widget; the stand-in's widget shows nothing, so it keeps none. */
public final class DPWidgetDrawParams {

    private DPWidgetDrawParams() {
    }

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams adCodeId(String codeId) {
        return this;
    }

    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener listener) {
        return this;
    }

    public DPWidgetDrawParams listener(IDPDrawListener listener) {
        return this;
    }

    public DPWidgetDrawParams adListener(IDPAdListener listener) {
        return this;
    }
}

package com.soldaren.util;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.IDPWidget;

/**
 * The app's entry to the Douyin content (DP) SDK: starts it and makes its video widgets.
 */
public class AdSdkManager {

    private static final AdSdkManager INSTANCE = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK; {@code listener} is told whether it started. */
    public void init(Context context, DPSdkConfig.InitListener listener) {
        DPSdk.init(context, "SDK_Setting.json", new DPSdkConfig.Builder().initListener(listener).build());
    }

    /** A full-screen (draw) video widget. */
    public IDPWidget createDrawWidget(DPWidgetDrawParams params) {
        return DPSdk.factory().createDraw(params);
    }

    /** A grid video widget. */
    public IDPWidget createGridWidget(DPWidgetGridParams params) {
        return DPSdk.factory().createGrid(params);
    }
}

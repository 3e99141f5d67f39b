// Stand-in for the Douyin content (DP) SDK (not served): makes the content widgets.
package com.bytedance.sdk.dp;

/** Made by {@link DPSdk#factory()}; the stand-in's widgets show nothing. */
public interface IDPWidgetFactory {
    IDPWidget createDraw(DPWidgetDrawParams params);

    IDPWidget createGrid(DPWidgetGridParams params);
}

// Stand-in for the Douyin content (DP) SDK (not served): told by DPGlobalReceiver when the network type changes.
package com.bytedance.sdk.dp.act;

public abstract class AbstractSizeCallback {

    /** The network type went from {@code oldType} to {@code newType} (0 = offline). */
    public abstract void onSizeChanged(int oldType, int newType);
}

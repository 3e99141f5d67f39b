// Stand-in for the Douyin content (DP) SDK (not served): a listener of its in-process bus.
package com.bytedance.sdk.dp.proguard.bus;

public interface BusListener {
    void onBusEvent(BusEvent event);
}

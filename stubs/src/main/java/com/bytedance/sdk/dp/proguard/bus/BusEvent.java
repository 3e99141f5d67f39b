// Stand-in for the Douyin content (DP) SDK (not served): an event of its in-process bus.
package com.bytedance.sdk.dp.proguard.bus;

public class BusEvent {
}

// Stand-in for the Douyin content (DP) SDK (not served): its in-process event bus.
package com.bytedance.sdk.dp.proguard.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each posted event to the registered listeners. */
public final class DPBus {
    private static final DPBus INSTANCE = new DPBus();
    private final List<BusListener> listeners = new CopyOnWriteArrayList<>();

    private DPBus() {
    }

    public static DPBus getInstance() {
        return INSTANCE;
    }

    public void register(BusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(BusListener listener) {
        listeners.remove(listener);
    }
}

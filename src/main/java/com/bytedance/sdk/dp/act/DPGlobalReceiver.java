/*
 * Watches connectivity broadcasts and tells registered callbacks when the network type changes.
 * register records the current type from NetworkUtils and registers the single shared receiver for
 * CONNECTIVITY_ACTION. onReceive compares the new type with the stored one and calls
 * onSizeChanged(old, new) on each listener only when the two differ. Listeners are added with
 * addListener and removed with unregister.
 */
package com.bytedance.sdk.dp.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bytedance.sdk.dp.proguard.global.DPContextHolder;
import com.bytedance.sdk.dp.proguard.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DPGlobalReceiver extends BroadcastReceiver {

    /**
     * Copy-on-write, so the loop in onReceive walks a snapshot and adding or removing listeners
     * during delivery cannot throw.
     */
    private static List<AbstractSizeCallback> listeners = new CopyOnWriteArrayList<>();
    private static DPGlobalReceiver instance = new DPGlobalReceiver();
    /**
     * Last seen type; it stays 0 until register reads the real one.
     */
    private static int networkType = 0;

    public static void register() {
        networkType = NetworkUtils.getType(DPContextHolder.getContext());
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            DPContextHolder.getContext().registerReceiver(instance, filter);
        } catch (Throwable ignore) {
        }
    }

    public static void unregister(AbstractSizeCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int old = networkType;
            int newType = NetworkUtils.getType(DPContextHolder.getContext());
            // A broadcast that leaves the type unchanged notifies nobody and keeps the stored
            // value.
            if (newType != old) {
                networkType = newType;
                if (listeners != null) {
                    for (AbstractSizeCallback l : listeners) {
                        // A listener that throws is skipped, so the rest still receive the change.
                        try {
                            if (l != null) {
                                l.onSizeChanged(old, newType);
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }
        }
    }

    public static void addListener(AbstractSizeCallback listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

}

// Stand-in for the Douyin content (DP) SDK (not served): the widget settings kept while their page is open.
package com.bytedance.sdk.dp.proguard.cache;

import android.util.SparseArray;

/** Widget settings by key ({@code params.hashCode()}), dropped when their page closes. */
public final class ParamsCache {
    private static final ParamsCache INSTANCE = new ParamsCache();
    private final SparseArray<Object> params = new SparseArray<>();

    private ParamsCache() {
    }

    public static ParamsCache getInstance() {
        return INSTANCE;
    }

    public void put(int key, Object value) {
        params.put(key, value);
    }

    public void remove(int key) {
        params.remove(key);
    }
}

/*
 * Tries once, when the class is first loaded, to load the wdj_adnetwork native library, logging
 * any failure; isNativeLoaded then reports whether it succeeded.
 */
package com.soldaren.util;

import com.soldaren.ringtone.kernel.Logger;

/**
 * 广告用的 native 库加载代码
 */

public class AdNetworkLoader {
    private static boolean nativeLoaded = true;
    static {
        try {
            System.loadLibrary("wdj_adnetwork");
        } catch (Throwable e) {
            Logger.e("wandoujia","load wandoujia lib error");
            nativeLoaded = false;
        }
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }
}

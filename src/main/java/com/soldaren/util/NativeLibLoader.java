package com.soldaren.util;

import com.soldaren.ringtone.kernel.Logger;

/**
 * Loads the app's native libraries (the audio decoders, the mp3 encoder). A library that cannot be
 * loaded is reported as not loaded instead of failing the caller's class, so the caller can fall
 * back to code that needs no native library.
 */
public class NativeLibLoader {
    private static final String TAG = "NativeLibLoader";

    /** Loads lib{name}.so; true when it loaded, false when it is missing or cannot be linked. */
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logger.warn(TAG, "native library " + name + " not loaded: " + e.getMessage());
        } catch (SecurityException e) {
            Logger.warn(TAG, "native library " + name + " not allowed: " + e.getMessage());
        }
        return false;
    }
}

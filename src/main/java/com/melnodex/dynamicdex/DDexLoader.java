package com.melnodex.dynamicdex;

import java.io.File;

/**
 * Loads the DuoMob ad jar (the ad SDK wrappers) from a file or from its online address and hands
 * back its class loader. The ad jar is outside code that this build does not have and cannot
 * run, so every load ends in {@link DexLoadListener#loadFailed} with a DuoMobAdUtils error code,
 * and the ad getters of DBaiduUtils and DGdtUtils then give no ads.
 */
public enum DDexLoader {
    Ins;

    /** Result of a load. */
    public interface DexLoadListener {

        /** The jar was loaded; its classes come from {@code loader}. */
        void loaded(ClassLoader loader);

        /** The jar could not be loaded; {@code errCode} is one of DuoMobAdUtils' ERROR_ codes. */
        void loadFailed(int errCode);
    }

    /** Fetches the jar from {@code onlineUrl}, saves it as {@code jarName}, then loads it. */
    public void load(String onlineUrl, String jarName, DexLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (onlineUrl == null || onlineUrl.isEmpty()) {
            listener.loadFailed(DuoMobAdUtils.ERROR_ONLINE_NULL);
        } else {
            listener.loadFailed(DuoMobAdUtils.ERROR_LOAD_CLASS_FAILED);
        }
    }

    /** Loads the jar saved at {@code jarFile}. */
    public void loadFmStorage(String jarFile, DexLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (jarFile == null || !new File(jarFile).isFile()) {
            listener.loadFailed(DuoMobAdUtils.ERROR_FILE_NOT_FOUND);
        } else {
            listener.loadFailed(DuoMobAdUtils.ERROR_LOAD_CLASS_FAILED);
        }
    }
}

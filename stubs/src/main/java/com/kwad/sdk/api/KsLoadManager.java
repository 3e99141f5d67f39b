// Stand-in for the Kuaishou content SDK (not served): loads content pages.
package com.kwad.sdk.api;

/** Made by {@link KsAdSDK#getLoadManager()}. */
public final class KsLoadManager {

    KsLoadManager() {
    }

    /** No content: always null, which the caller takes as "no page". */
    public KsContentPage loadContentPage(KsScene scene) {
        return null;
    }
}

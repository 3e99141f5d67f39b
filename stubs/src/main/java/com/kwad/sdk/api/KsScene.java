// Stand-in for the Kuaishou content SDK (not served): the placement a page is asked for.
package com.kwad.sdk.api;

/** A placement, made by {@link Builder}; the stand-in serves no placement, so it keeps no id. */
public final class KsScene {

    private KsScene() {
    }

    public static final class Builder {

        public Builder(long posId) {
        }

        public KsScene build() {
            return new KsScene();
        }
    }
}

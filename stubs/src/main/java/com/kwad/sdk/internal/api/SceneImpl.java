// Stand-in for the Kuaishou content SDK (not served): the placement a page is loaded for.
package com.kwad.sdk.internal.api;

import com.kwad.sdk.api.KsScene;

public class SceneImpl {
    final KsScene scene;

    public SceneImpl(KsScene scene) {
        this.scene = scene;
    }
}

// Stand-in for the Kuaishou content SDK (not served): turns a page of live rooms into feed items.
package com.kwad.sdk.live.mode;

import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.api.SceneImpl;

import java.util.ArrayList;
import java.util.List;

public final class LiveInfoHelper {

    private LiveInfoHelper() {
    }

    /** One item per live room; the stand-in's pages hold none. */
    public static List<AdTemplate> toAdTemplates(LiveInfoResultData data, SceneImpl scene) {
        return new ArrayList<>();
    }
}

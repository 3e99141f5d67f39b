// Stand-in for the Kuaishou content SDK (not served): one item (video or live room) of a feed.
package com.kwad.sdk.core.response.model;

public class AdTemplate {
    public LiveInfo mLiveInfo;

    /** The live room of a live item, with the cursor of the page it came in. */
    public static class LiveInfo {
        public String pcursor;
    }
}

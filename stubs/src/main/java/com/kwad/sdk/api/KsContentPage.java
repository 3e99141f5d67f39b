// Stand-in for the Kuaishou content SDK (not served): a content page (never handed out).
package com.kwad.sdk.api;

import android.support.v4.app.Fragment;

/** A page of short videos; the stand-in SDK has none to hand out. */
public interface KsContentPage {

    void setVideoListener(VideoListener listener);

    Fragment getFragment();

    /** One video of the page. */
    class ContentItem {
        public String id;
    }

    /** Playback events of the page's videos. */
    interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);
    }
}

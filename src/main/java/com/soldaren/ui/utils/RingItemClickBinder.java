package com.soldaren.ui.utils;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.StringUtils;

import java.util.List;

/**
 * Takes over a ring list's video-button clicks for the rings of one result list (the search's
 * rings): a ring of that list with a video opens it through the screen's own opener.
 */
public class RingItemClickBinder {

    /** Opens a ring's video. */
    public interface VideoOpener {
        void openVideo(RingData ring);
    }

    private final RingListAdapter adapter;
    private final List<RingData> rings;
    private final VideoOpener opener;

    public RingItemClickBinder(RingListAdapter adapter, List<RingData> rings, VideoOpener opener) {
        this.adapter = adapter;
        this.rings = rings;
        this.opener = opener;
    }

    /** True when the click was this binder's: the ring is one of its rings and has a video. */
    public boolean handleVideoClick(RingData ring) {
        if (ring == null || StringUtils.isEmpty(ring.vurl) || !rings.contains(ring)) {
            return false;
        }
        opener.openVideo(ring);
        return true;
    }
}

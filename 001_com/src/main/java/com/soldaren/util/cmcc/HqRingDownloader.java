package com.soldaren.util.cmcc;

/** Another name of CmccRingManager; the work is CmccRingManager's. */
public class HqRingDownloader extends CmccRingManager {

    private HqRingDownloader() {
    }
}

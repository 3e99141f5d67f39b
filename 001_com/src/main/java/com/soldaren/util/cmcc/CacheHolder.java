package com.soldaren.util.cmcc;

/**
 * Another name of CmccRingMonthMgr; the work is CmccRingMonthMgr's: the main screen creates its
 * page holder on the main thread when it opens, and detaches it when it closes.
 */
public final class CacheHolder {

    private CacheHolder() {
    }

    public static CmccRingMonthMgr getInstance() {
        return CmccRingMonthMgr.getInstance();
    }
}

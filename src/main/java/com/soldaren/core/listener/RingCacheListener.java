package com.soldaren.core.listener;

import com.soldaren.base.bean.RingCacheData;

/**
 * Listener of RingDownloadManager, told on the download thread about a ring file being cached.
 * Each call gets a copy of the cache record as it stands at that moment.
 */
public interface RingCacheListener {

    /** The server answered: totalSize (-1 when unknown), format, url and bitrate are known. */
    void onDownloadStart(RingCacheData cache);

    /** More of the file has arrived: downSize bytes so far. */
    void onDownloadProgress(RingCacheData cache);

    /** The whole file is in the cache. */
    void onDownloadFinish(RingCacheData cache);

    /** The download stopped; code is one of RingDownloadManager's ERROR_* codes. */
    void onDownloadError(RingCacheData cache, int code);

    /** The cache record of a ring changed and should be stored with updateCache. */
    void onCacheUpdate(RingCacheData cache);
}

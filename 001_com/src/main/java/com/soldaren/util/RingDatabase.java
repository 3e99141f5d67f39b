package com.soldaren.util;

import android.content.Context;

/** Another name of RingDownloadManager; the work is RingDownloadManager's. */
public class RingDatabase {

    public static RingDownloadManager getInstance(Context context) {
        return RingDownloadManager.getInstance(context);
    }
}

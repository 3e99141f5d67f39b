package com.soldaren.util;

import android.content.Context;

/** Another name of ChildAppDownloadTask; the work is ChildAppDownloadTask's. */
public class ApkDownloadTask extends ChildAppDownloadTask {

    public ApkDownloadTask(Context context, String url) {
        super(context, url);
    }
}

package com.soldaren.util;

import android.content.Context;
import android.net.Uri;

/**
 * Downloads and installs one app package from a URL (a partner app, the app's update), through
 * DownloadManager; named after the package file of the URL.
 */
public class ChildAppDownloadTask {

    private final Context context;
    private final String url;

    public ChildAppDownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void execute() {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (StringUtils.isEmpty(name)) {
            name = "应用";
        } else if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        DownloadManager.getInstance(context).startDownload(url, name);
    }
}

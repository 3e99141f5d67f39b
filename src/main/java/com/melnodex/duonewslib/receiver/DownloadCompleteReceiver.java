package com.melnodex.duonewslib.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.ringtone.kernel.Logger;

/**
 * Hears the system's finished downloads while the news tabs are shown. The news library starts
 * no download of its own, so it only notes which one finished.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("DownloadCompleteReceiver", "download finished: " + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
    }
}
